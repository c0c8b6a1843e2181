/*
 * Cancels the ListarFavoritosActivity request held in conexaoBuscarFavoritos when the dialog this
 * listener is attached to is cancelled.
 */
package app.login;

import android.content.DialogInterface;

import api.request.AppConfig;
import br.com.ralratro.mobitsplaza.ListarFavoritosActivity;

public final class FavoritosCancelListener implements DialogInterface.OnCancelListener {

    public final ListarFavoritosActivity activity;

    public FavoritosCancelListener(ListarFavoritosActivity listarFavoritosActivity) {
        this.activity = listarFavoritosActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        ListarFavoritosActivity listarFavoritosActivity = this.activity;
        AppConfig appConfig = listarFavoritosActivity.consultaTask;
        if (appConfig != null) {
            appConfig.cancel();
            // Nulling the field after the cancel leaves the activity with no request in flight and
            // makes a repeated cancel a no-op.
            listarFavoritosActivity.consultaTask = null;
        }
    }
}
