package app.login;

import android.content.DialogInterface;

/**
 * "No" button of the delete-card confirmation: closes the dialog and keeps the card.
 */
public final class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
