/*
 * Cancels the fetch that ListarFilmesActivity keeps in conexaoBuscarFilmes when the dialog this
 * listener is attached to is cancelled.
 */
package app.login;

import android.content.DialogInterface;

import api.request.AppConfig;
import br.com.ralratro.mobitsplaza.ListarFilmesActivity;

public final class FilmesCancelListener implements DialogInterface.OnCancelListener {

    public final ListarFilmesActivity activity;

    public FilmesCancelListener(ListarFilmesActivity listarFilmesActivity) {
        this.activity = listarFilmesActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        ListarFilmesActivity listarFilmesActivity = this.activity;
        AppConfig appConfig = listarFilmesActivity.conexaoBuscarFilmes;
        if (appConfig != null) {
            appConfig.cancel();
            // Clearing the reference signals that nothing is loading, and a second cancel finds
            // null and skips the call.
            listarFilmesActivity.conexaoBuscarFilmes = null;
        }
    }
}
