/*
 * When the loading dialog of a Linkc ticket payment is cancelled, stops the pending load task and
 * records the cancellation in analytics, using the ticket number as both item id and label.
 */
package parking.ui;

import android.content.DialogInterface;

import br.com.ralratro.frameworkestacionamento.PagarTicketLinkcActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import analytics.AnalyticsTracker;

import util.TrackingEvent;

public final class PagarTicketCancelListener implements DialogInterface.OnCancelListener {

    public final PagarTicketLinkcActivity activity;
    public final PagarTicketLinkcActivity.CarregarListenerTask task;

    public PagarTicketCancelListener(PagarTicketLinkcActivity activity,
                              PagarTicketLinkcActivity.CarregarListenerTask task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // The task is cancelled first, before any tracking work is done.
        task.cancel(true);
        // The ticket's ticket field serves as the media id for both the item id and the event
        // label.
        String mediaId = activity.ticket.ticket;
        TrackingEvent tracking = new TrackingEvent(activity, "cancelar_pagar_estacionamento",
                R.string.mb_fb_cat_estacionamento);
        tracking.setItemId(mediaId);
        AnalyticsTracker.trackEvent(activity, activity.getString(R.string.mb_ga_pagar_estacionamento),
                activity.getString(R.string.mb_ga_cancelar_pagar_ticket), null,
                new StringBuilder().append(activity.ticket.ticket).toString(), tracking);
    }
}
