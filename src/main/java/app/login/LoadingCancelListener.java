/*
 * Stops the mall-information request when its loading dialog is cancelled.
 */
package app.login;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ShoppingActivity;

/**
 * Cancels the mall-information request when its progress dialog is cancelled.
 */
public final class LoadingCancelListener implements DialogInterface.OnCancelListener {

    public final ShoppingActivity activity;

    public LoadingCancelListener(ShoppingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (activity.request != null) {
            // The field is cleared after cancelling so the activity sees no request in flight.
            activity.request.cancel();
            activity.request = null;
        }
    }
}
