/*
 * Stops the ListarEventosActivity fetch when the dialog this listener watches is cancelled, by
 * cancelling the AppConfig request the activity keeps in conexaoBuscarEventos.
 */
package app.login;

import android.content.DialogInterface;

import api.request.AppConfig;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;

public final class EventosCancelListener implements DialogInterface.OnCancelListener {

    public final ListarEventosActivity activity;

    public EventosCancelListener(ListarEventosActivity listarEventosActivity) {
        this.activity = listarEventosActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        ListarEventosActivity listarEventosActivity = this.activity;
        AppConfig appConfig = listarEventosActivity.conexaoBuscarEventos;
        if (appConfig != null) {
            appConfig.cancel();
            // Clearing the field marks that no fetch is in flight; a second cancel then finds null
            // and does nothing.
            listarEventosActivity.conexaoBuscarEventos = null;
        }
    }
}
