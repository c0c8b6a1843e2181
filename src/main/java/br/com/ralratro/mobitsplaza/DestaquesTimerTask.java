/*
 * Timer step that starts a new search only when the activity's search text differs, ignoring case,
 * from the last text searched. For example, "Loja" followed by "loja" counts as unchanged and
 * sends nothing. When the text has changed, it cancels any earlier request, starts a new one with
 * the stored cookie, and then refreshes the screen on the UI thread if a result list exists.
 */
package br.com.ralratro.mobitsplaza;

import api.request.SearchRequest;

import util.CookieHelper;

import java.util.TimerTask;

public final class DestaquesTimerTask extends TimerTask {
    public final DestaquesActivity.DestaquesTimerHolder holder;

    public DestaquesTimerTask(DestaquesActivity.DestaquesTimerHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        if (this.holder.activity.textoBusca.equalsIgnoreCase(this.holder.activity.ultimaBusca))
            return;

        // ultimaBusca is updated before the request is built, so the next timer tick compares
        // against this text.
        this.holder.activity.ultimaBusca = this.holder.activity.textoBusca;

        if (this.holder.activity.conexaoBusca != null) {
            this.holder.activity.conexaoBusca.cancel();
        }

        this.holder.activity.conexaoBusca = new SearchRequest(this.holder.activity, this.holder.activity.ultimaBusca, CookieHelper.getCookie(this.holder.activity));
        this.holder.activity.conexaoBusca.execute();

        // run() executes on the timer's thread, so the screen refresh is posted to the activity's
        // UI thread.
        this.holder.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (DestaquesTimerTask.this.holder.activity.listaResultados != null)
                    DestaquesActivity.atualizarTela(DestaquesTimerTask.this.holder.activity);
            }
        });

    }
}
