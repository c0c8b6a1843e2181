package app.login;

import android.content.DialogInterface;

/**
 * "No" button of the payment confirmation: closes the dialog and sends nothing.
 */
public final class CancelListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
