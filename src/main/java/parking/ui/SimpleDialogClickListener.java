/*
 * Closes the dialog in one of two ways by mode: 2 cancels, which also fires its cancel listener,
 * and 1 only dismisses. Mode 0 or any other mode does nothing.
 */
package parking.ui;

import android.content.DialogInterface;

public final class SimpleDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public SimpleDialogClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            default: {
                return;
            }
            case 2: {
                dialogInterface.cancel();
                return;
            }
            case 1: {
                dialogInterface.dismiss();
                return;
            }
            case 0: 
        }
    }
}
