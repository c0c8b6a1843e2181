/*
 * OK-button listener for the expired-session dialog shown after a failed coupon reservation. Any
 * click calls returnToLogin on the payment strategy's activity, passing the activity that showed
 * the dialog.
 */
package app.coupon;

import android.app.Activity;
import android.content.DialogInterface;

public final class ReturnToLoginListener implements DialogInterface.OnClickListener {
    public final ReserveCouponCallback callback;
    public final Activity activity;

    public ReturnToLoginListener(ReserveCouponCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.callback.service.activity.returnToLogin(this.activity);
    }
}
