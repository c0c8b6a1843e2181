/*
 * Starts a ticket lookup when a dialog button is clicked. It records an analytics event for the
 * ticket's media id, shows a cancelable progress dialog, and then starts a consult task whose
 * result goes to PagarTicketCallback.
 */
package parking.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.parking.request.NeposTicketConsultTask;

import util.TrackingEvent;

import analytics.AnalyticsTracker;

import events.DialogFactory;

public final class ConsultTicketClickListener implements DialogInterface.OnClickListener {

    public final PagarTicketNeposActivity activity;

    public ConsultTicketClickListener(PagarTicketNeposActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TrackingEvent tracking = DialogFactory.createTicketTrackingEvent(activity,
                activity.ticket.mediaId);
        // The event label is the media id turned into text, and the tracking event built just
        // above carries the same id.
        AnalyticsTracker.trackEvent(activity, activity.getString(R.string.mb_ga_pagar_estacionamento),
                activity.getString(R.string.mb_ga_consultar_ticket), null,
                new StringBuilder().append(activity.ticket.mediaId).toString(), tracking);

        // Mostra texto informativo para o usuário
        activity.progressDialog = new ProgressDialog(activity, R.style.MBAlertDialog);
        activity.progressDialog.setMessage(activity.getString(R.string.mb_consultando));
        activity.progressDialog.setIndeterminate(true);
        activity.progressDialog.setCancelable(true);
        // Because the dialog is cancelable, the back key cancels it and runs
        // PagarTicketDialogCancelListener for this activity.
        activity.progressDialog.setOnCancelListener(new PagarTicketDialogCancelListener(activity));
        activity.progressDialog.show();

        // The new dialog is stored on the activity before the task starts, because
        // PagarTicketCallback reads and dismisses activity.progressDialog when the lookup
        // succeeds.
        activity.consultaTicketTask = new NeposTicketConsultTask(activity,
                new PagarTicketCallback(activity), activity.ticket.mediaId);
        activity.consultaTicketTask.start();
    }
}
