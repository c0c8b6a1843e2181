/*
 * Handles OK on the coupon-list error dialog. When the session has expired, it sends the user back
 * to login through the payment strategy's activity that the callback holds; otherwise the click
 * only lets the dialog close.
 */
package app.coupon;

import android.app.Activity;
import android.content.DialogInterface;

public final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    public final ListCouponsCallback callback;
    public final boolean returnToLogin;
    public final Activity activity;

    public ErrorDialogClickListener(ListCouponsCallback callback, boolean returnToLogin, Activity activity) {
        this.callback = callback;
        this.returnToLogin = returnToLogin;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (this.returnToLogin) {
            this.callback.service.activity.returnToLogin(this.activity);
        }
    }
}
