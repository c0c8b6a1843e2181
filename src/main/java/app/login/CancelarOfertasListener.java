/*
 * Cancels the ListarOfertasActivity request kept in conexaoBuscarOfertas when the dialog this
 * listener watches is cancelled.
 */
package app.login;

import android.content.DialogInterface;

import api.request.AppConfig;
import br.com.ralratro.mobitsplaza.ListarOfertasActivity;

public final class CancelarOfertasListener implements DialogInterface.OnCancelListener {

    public final ListarOfertasActivity activity;

    public CancelarOfertasListener(ListarOfertasActivity listarOfertasActivity) {
        this.activity = listarOfertasActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        ListarOfertasActivity listarOfertasActivity = this.activity;
        AppConfig appConfig = listarOfertasActivity.conexao;
        if (appConfig != null) {
            appConfig.cancel();
            // After the cancel, the reference is cleared so the activity treats the fetch as gone
            // and a repeated cancel finds null.
            listarOfertasActivity.conexao = null;
        }
    }
}
