/*
 * Dialog click listener with an empty body, so pressing its button runs no code of its own.
 */
package app.login;

import android.content.DialogInterface;

public final class SelectionDialog implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
    
}
