/*
 * Cancelling the attached dialog cancels the host's pending conexaoExtrato, if one is held, and
 * sets the field to null.
 */
package app.login;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ExtratoEstacionamentoActivity;

public final class RequestCancelListener implements DialogInterface.OnCancelListener {
    public final ExtratoEstacionamentoActivity host;

    public RequestCancelListener(ExtratoEstacionamentoActivity host) {
        this.host = host;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (this.host.conexaoExtrato != null) {
            this.host.conexaoExtrato.cancel();
            // Cleared so a later null check in the host sees no running request.
            this.host.conexaoExtrato = null;
        }

    }
}
