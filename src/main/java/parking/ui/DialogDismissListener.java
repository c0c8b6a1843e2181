/*
 * Dialog button handler that cancels the dialog for any button, so the dialog's cancel listener
 * fires too.
 */
package parking.ui;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
