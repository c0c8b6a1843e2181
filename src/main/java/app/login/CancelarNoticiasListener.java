/*
 * Stops the news loading of ListarNoticiasActivity when its dialog is cancelled. It does this by
 * flagging the NewsLoaderThread the activity keeps, not by cancelling a request.
 */
package app.login;

import android.content.DialogInterface;

import api.request.NewsLoaderThread;
import br.com.ralratro.mobitsplaza.ListarNoticiasActivity;

public final class CancelarNoticiasListener implements DialogInterface.OnCancelListener {

    public final ListarNoticiasActivity activity;

    public CancelarNoticiasListener(ListarNoticiasActivity listarNoticiasActivity) {
        this.activity = listarNoticiasActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        ListarNoticiasActivity listarNoticiasActivity = this.activity;
        NewsLoaderThread newsLoaderThread = listarNoticiasActivity.newsLoaderThread;
        if (newsLoaderThread != null) {
            // The thread is not interrupted; only its finished flag is set, and the activity's
            // reference is dropped so a second cancel does nothing.
            newsLoaderThread.finished = true;
            listarNoticiasActivity.newsLoaderThread = null;
        }
    }
}
