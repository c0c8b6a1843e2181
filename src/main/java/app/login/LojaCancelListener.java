/*
 * Cancelling the attached dialog cancels the activity's pending conexao, if any, and clears the
 * field so that no request stays held.
 */
package app.login;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.LojaActivity;

public final class LojaCancelListener implements DialogInterface.OnCancelListener {
    public final LojaActivity activity;

    public LojaCancelListener(LojaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (this.activity.conexao != null) {
            this.activity.conexao.cancel();
            this.activity.conexao = null;
        }

    }
}
