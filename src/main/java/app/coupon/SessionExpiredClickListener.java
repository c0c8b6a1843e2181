/*
 * Works like ReturnToLoginListener but is bound to ReserveCouponSessionCallback. Any click on the
 * dialog's button asks the strategy's activity to return to login, passing the activity that
 * showed the dialog.
 */
package app.coupon;

import android.app.Activity;
import android.content.DialogInterface;

public final class SessionExpiredClickListener implements DialogInterface.OnClickListener {
    public final ReserveCouponSessionCallback callback;
    public final Activity activity;

    public SessionExpiredClickListener(ReserveCouponSessionCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.callback.service.activity.returnToLogin(this.activity);
    }
}
