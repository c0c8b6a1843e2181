/*
 * Dialog button listener whose kind picks the effect: kind 0 leaves the dialog open and showing,
 * while kind 1 and every other value dismiss it.
 */
package parking.ui;

import android.content.DialogInterface;

public final class ActionDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public ActionDialogClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        if (kind == 0) {
            // this kind leaves the dialog as it is
        } else if (kind == 1) {
            dialog.dismiss();
        } else {
            dialog.dismiss();
        }
    }
}
