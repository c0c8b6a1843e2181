/*
 * Cancels the ListarServicosDoShoppingActivity request kept in conexaoBuscarServicos when the
 * dialog this listener is attached to is cancelled, for example by a back press.
 */
package app.login;

import android.content.DialogInterface;

import api.request.AppConfig;
import br.com.ralratro.mobitsplaza.ListarServicosDoShoppingActivity;

public final class ServicosCancelListener implements DialogInterface.OnCancelListener {

    public final ListarServicosDoShoppingActivity activity;

    public ServicosCancelListener(ListarServicosDoShoppingActivity listarServicosDoShoppingActivity) {
        this.activity = listarServicosDoShoppingActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        ListarServicosDoShoppingActivity listarServicosDoShoppingActivity = this.activity;
        AppConfig appConfig = listarServicosDoShoppingActivity.presenter;
        if (appConfig != null) {
            appConfig.cancel();
            // Clearing the field tells the activity that no fetch is pending, and turns a repeated
            // cancel into a no-op because the null check then fails.
            listarServicosDoShoppingActivity.presenter = null;
        }
    }
}
