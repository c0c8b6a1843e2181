/* "No" of the log-out question on the account screen: closes the question and keeps the session. */
package app.login;

import android.content.DialogInterface;

public final class CancelLogoutListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
