/*
 * Payment strategy bound to an activity that reports it is not a framework payment.
 */
package app.coupon;

import app.login.BaseActivity;

public final class CouponActivity extends PaymentStrategy {
    public CouponActivity(BaseActivity activity) {
        super(activity);
    }

    @Override
    public final boolean isFrameworkPayment() {
        return false;
    }
}
