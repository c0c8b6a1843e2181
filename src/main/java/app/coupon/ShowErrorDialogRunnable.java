/*
 * Shows the coupon-list error dialog with the given message. ListCouponsCallback posts it with
 * runOnUiThread because dialogs must be built on the UI thread. The OK button gets an
 * ErrorDialogClickListener that carries returnToLogin, so only the expired-session case leads back
 * to login.
 */
package app.coupon;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

public final class ShowErrorDialogRunnable implements Runnable {
    public final ListCouponsCallback callback;
    public final Context context;
    /**
     * String resource id, either the session-expired message or the list-coupons error message, as
     * chosen by ListCouponsCallback.
     */
    public final int messageId;
    public final boolean returnToLogin;
    public final Activity activity;

    public ShowErrorDialogRunnable(ListCouponsCallback callback, Context context, int messageId, boolean returnToLogin, Activity activity) {
        this.callback = callback;
        this.context = context;
        this.messageId = messageId;
        this.returnToLogin = returnToLogin;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.erro);
        builder.setMessage(this.messageId);
        builder.setPositiveButton(R.string.ok, new ErrorDialogClickListener(this.callback, this.returnToLogin, this.activity));
        builder.create();
        builder.show();
    }
}
