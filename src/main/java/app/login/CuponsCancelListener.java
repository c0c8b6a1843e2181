/*
 * Cancels the ListarMeusCuponsActivity request kept in conexaoBuscarCupons once the dialog this
 * listener watches is cancelled.
 */
package app.login;

import android.content.DialogInterface;

import api.request.AppConfig;
import br.com.ralratro.mobitsplaza.ListarMeusCuponsActivity;

public final class CuponsCancelListener implements DialogInterface.OnCancelListener {

    public final ListarMeusCuponsActivity activity;

    public CuponsCancelListener(ListarMeusCuponsActivity listarMeusCuponsActivity) {
        this.activity = listarMeusCuponsActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        ListarMeusCuponsActivity listarMeusCuponsActivity = this.activity;
        AppConfig appConfig = listarMeusCuponsActivity.conexaoBuscarCupons;
        if (appConfig != null) {
            appConfig.cancel();
            // The field is cleared after the cancel so the activity sees no request in flight and
            // a later cancel does nothing.
            listarMeusCuponsActivity.conexaoBuscarCupons = null;
        }
    }
}
