/*
 * Positive-button handler for the server-message alert; its body is empty, so a click only closes
 * the dialog.
 */
package app.login;

import android.content.DialogInterface;

public final class LoginNtkErrorListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
