/*
 * Cancels the ListarPromocoesActivity request kept in conexaoBuscarPromocoes when the dialog this
 * listener watches is cancelled.
 */
package app.login;

import android.content.DialogInterface;

import api.request.AppConfig;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;

public final class PromocoesCancelListener implements DialogInterface.OnCancelListener {

    public final ListarPromocoesActivity activity;

    public PromocoesCancelListener(ListarPromocoesActivity listarPromocoesActivity) {
        this.activity = listarPromocoesActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        ListarPromocoesActivity listarPromocoesActivity = this.activity;
        AppConfig appConfig = listarPromocoesActivity.conexaoBuscarPromocoes;
        if (appConfig != null) {
            appConfig.cancel();
            // Clearing the field after the cancel marks the fetch as gone, so a repeated cancel
            // finds null and does nothing.
            listarPromocoesActivity.conexaoBuscarPromocoes = null;
        }
    }
}
