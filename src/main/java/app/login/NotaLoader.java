/*
 * When run, asks the activity's loader to load the activity's nota and starts what load returns.
 */
package app.login;

import br.com.ralratro.mobitsplaza.NotaActivity;

public final class NotaLoader implements Runnable {
    public final NotaActivity activity;

    public NotaLoader(NotaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run(){
        activity.loader.load(activity.nota).start();
    }
}
