/*
 * Cancelling the loading dialog of the edit-account screen stops loading the account and closes
 * the screen, since there is nothing to edit without it.
 */
package app.login;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.EditarContaActivity;

public final class CancelarCarregamentoListener implements DialogInterface.OnCancelListener {

    public final EditarContaActivity activity;

    public CancelarCarregamentoListener(EditarContaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.accountRequest != null) {
            activity.accountRequest.cancel();
            activity.accountRequest = null;
        }
        activity.finish();
    }
}
