/*
 * Dialog click listener that does nothing, whichever button is clicked.
 */
package parking.ui;

import android.content.DialogInterface;

public final class NoOpDialogClickListener2 implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
