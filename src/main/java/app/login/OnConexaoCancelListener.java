/*
 * Cancels the EventoActivity request kept in conexaoBuscarEvento when the dialog this listener is
 * attached to is cancelled.
 */
package app.login;

import android.content.DialogInterface;

import api.request.AppConfig;
import br.com.ralratro.mobitsplaza.EventoActivity;

public final class OnConexaoCancelListener implements DialogInterface.OnCancelListener {
    public final EventoActivity activity;

    public OnConexaoCancelListener(EventoActivity eventoActivity) {
        this.activity = eventoActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        AppConfig appConfig = this.activity.conexaoBuscarEvento;
        if (appConfig != null) {
            appConfig.cancel();
            // Clearing the field prevents a second cancel and shows that nothing is loading.
            this.activity.conexaoBuscarEvento = null;
        }
    }
}
