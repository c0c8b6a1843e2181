/*
 * Starts account deletion after the user confirms: it shows a progress dialog, logs an analytics
 * start event and starts a CustomerRequest built with the session cookie. The request is stored on
 * ExcluirContaActivity before it starts, so the activity holds the reference to the running
 * deletion.
 */
package app.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import api.request.CustomerRequest;
import util.CookieHelper;
import br.com.ralratro.mobitsplaza.ExcluirContaActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

public final class ContaDeleteConfirmListener implements DialogInterface.OnClickListener {

    public final ExcluirContaActivity activity;

    public ContaDeleteConfirmListener(ExcluirContaActivity excluirContaActivity) {
        this.activity = excluirContaActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ExcluirContaActivity excluirContaActivity = this.activity;
        // The dialog is kept in the activity's progressDialog field rather than in a local
        // variable.
        excluirContaActivity.progressDialog = ProgressDialog.show(excluirContaActivity, null, excluirContaActivity.getString(R.string.carregando), true);
        Bundle bundle = new Bundle();
        bundle.putString("categoria", excluirContaActivity.truncateText(excluirContaActivity.getString(R.string.ga_conta_shopping)));
        excluirContaActivity.analytics.logEvent("excluir_conta_iniciado", bundle);
        CustomerRequest customerRequest = new CustomerRequest(excluirContaActivity, CookieHelper.getCookie(excluirContaActivity), 1);
        // Storing the request before start() means the field is already set when the request
        // begins its work.
        excluirContaActivity.requisicaoAtual = customerRequest;
        customerRequest.start();
    }
}
