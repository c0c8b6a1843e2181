/*
 * When its dialog is cancelled, cancels the AppConfig request that PromocaoActivity keeps in
 * conexaoBuscarPromocao.
 */
package app.login;

import android.content.DialogInterface;

import api.request.AppConfig;
import br.com.ralratro.mobitsplaza.PromocaoActivity;

public final class ProgressCancelListener implements DialogInterface.OnCancelListener {

    public final PromocaoActivity activity;

    public ProgressCancelListener(PromocaoActivity promocaoActivity) {
        this.activity = promocaoActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        PromocaoActivity promocaoActivity = this.activity;
        AppConfig appConfig = promocaoActivity.conexaoBuscarPromocao;
        // With no request pending the cancel event is ignored; otherwise the request is cancelled
        // and its field cleared, so it cannot be cancelled twice.
        if (appConfig != null) {
            appConfig.cancel();
            promocaoActivity.conexaoBuscarPromocao = null;
        }
    }
}
