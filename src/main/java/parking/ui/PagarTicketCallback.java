/*
 * Receives the result of a NEPOS ticket lookup for the payment activity. On success it closes the
 * progress dialog, stores the returned ticket, refreshes the screen, records the success and
 * starts a TicketPaymentTask tagged "consulta_ticket". On failure it records the error and, only
 * when a tracking id is set, starts the same task marked as failed, with the error message and
 * payload.
 */
package parking.ui;

import android.os.Bundle;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.parking.ParkingSessionStatus;

import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;
import app.parking.request.TicketPaymentTask;

import util.TrackingEvent;

import analytics.AnalyticsTracker;

import events.DialogFactory;

public final class PagarTicketCallback implements ConexaoGaragemListener {

    public final PagarTicketNeposActivity activity;

    public PagarTicketCallback(PagarTicketNeposActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(ConsultaResult consultaResult) {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // The result must be a ParkingSessionStatus. It replaces the activity's ticket before the
        // view update and the tracking, so both use the returned ticket's media id.
        activity.ticket = ((ParkingSessionStatus) consultaResult.result);
        activity.updateTicketView();
        TrackingEvent tracking = DialogFactory.createTrackingEvent(activity,
                R.string.mb_fb_cat_estacionamento, true, activity.ticket.mediaId);
        AnalyticsTracker.trackEvent(activity, activity.getString(R.string.mb_ga_pagar_estacionamento),
                activity.getString(R.string.mb_ga_sucesso_ao_consultar_ticket), null,
                new StringBuilder().append(activity.ticket.mediaId).toString(), tracking);
        // Passes the client code and media id together with the full consult result.
        new TicketPaymentTask(activity, consultaResult, "consulta_ticket",
                MBFrameworkEstacionamento.getInstance(activity).getCodigoCliente(),
                activity.ticket.mediaId).start();
    }

    @Override
    public final void onFailure(ConsultaResult consultaResult) {
        // The generic error text is used in analytics and also as the fallback for the task's
        // message.
        String message = activity.getString(R.string.mb_ga_erro_ao_consultar_ticket);

        // GA EVENT ERROR
        TrackingEvent tracking = DialogFactory.createTrackingEvent(activity,
                R.string.mb_fb_cat_estacionamento, false, activity.ticket.mediaId);
        ((Bundle) tracking.bundle).putString("mensagem", message);
        AnalyticsTracker.trackEvent(activity, activity.getString(R.string.mb_ga_pagar_estacionamento),
                activity.getString(R.string.mb_ga_erro_ao_consultar_ticket), message,
                new StringBuilder().append(activity.ticket.mediaId).toString(), tracking);

        // A null or empty tracking id skips the task, so the failure is only recorded in
        // analytics.
        if (MBFrameworkEstacionamento.getInstance(activity).getTrackingId() != null &&
                !MBFrameworkEstacionamento.getInstance(activity).getTrackingId().isEmpty())  {
            // The server's message is preferred; an empty one, compared ignoring case against "",
            // falls back to the generic text.
            String msg = !consultaResult.erro.getMensagem().equalsIgnoreCase("") ?
                    consultaResult.erro.getMensagem() : message;

            TicketPaymentTask task = new TicketPaymentTask(activity, consultaResult,
                    "consulta_ticket",
                    MBFrameworkEstacionamento.getInstance(activity).getCodigoCliente(),
                    new StringBuilder().append(activity.ticket.mediaId).toString());

            // The failed flag, message and payload are set before start, so the task has them when
            // it runs.
            task.failed = true;
            task.errorMessage = msg;
            task.payload = consultaResult.getPayload();
            task.start();
        }
    }
}
