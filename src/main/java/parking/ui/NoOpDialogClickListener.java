/*
 * Dialog click listener that does nothing, leaving the dialog's default button behaviour.
 */
package parking.ui;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
