/*
 * When the coupon dialog is cancelled, this detaches the activity's pending couponRequest and
 * clears the field. If no request is pending, it does nothing.
 */
package app.login;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.VerCupomActivity;

public final class CouponCancelListener implements DialogInterface.OnCancelListener {
    
    public final VerCupomActivity activity;

    public CouponCancelListener(VerCupomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if(activity.couponRequest != null) {
            activity.couponRequest.cancel();
            activity.couponRequest = null;
        }
    }
    
}
