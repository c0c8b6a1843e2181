/*
 * Handles cancellation of the payment-check dialog by cancelling the pending
 * VerificarPagamentoTask and then logging a cancel event with the ticket code, the promotion id,
 * the applied coupon id and the plate.
 */
package parking.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import util.TrackingEvent;

import analytics.AnalyticsTracker;

public final class PagarCancelListener implements DialogInterface.OnCancelListener {
    public final PagarTicketWPSActivity activity;
    public final PagarTicketWPSActivity.VerificarPagamentoTask task;

    public PagarCancelListener(final PagarTicketWPSActivity activity, final PagarTicketWPSActivity.VerificarPagamentoTask task) {
        this.activity = activity;
        this.task = task;
    }

    /**
     * The task is cancelled first, with interruption allowed, so a running check is asked to stop
     * before the analytics work begins. The activity's ticket must be non-null because its fields
     * are read directly.
     */
    @Override public final void onCancel(final DialogInterface dialog) {
        PagarTicketWPSActivity activity = this.activity;
        AsyncTask task = this.task;

        task.cancel(true);

        String ticketId = activity.ticket.codigo;
        // Promotion and coupon ids are null when absent. Only the promotion id is skipped on the
        // event; setCouponId receives null as is.
        String promocaoId = activity.ticket.promocao != null ? String.valueOf(activity.ticket.promocao.getIdPromocao()) : null;
        String cupomId = MBFrameworkEstacionamento.getInstance(activity).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(activity).getCupomEstacionamentoWPSAplicado().getIdCupom() : null;

        TrackingEvent event = new TrackingEvent(activity, "cancelar_pagar_estacionamento", R.string.mb_fb_cat_estacionamento);
        event.setTicketNumber(ticketId);

        if (promocaoId != null) {
            event.setPromotionId(promocaoId);
        }

        event.setCouponId(cupomId);
        // setPlate returns the event, and that returned event is the one passed to the log call
        // below.
        event = event.setPlate(MBFrameworkEstacionamento.getInstance(activity).getPlaca());

        // String concatenation turns a null ticket code into the text "null" rather than passing
        // null.
        AnalyticsTracker.logTicketEvent(activity, activity.getString(R.string.mb_ga_pagar_estacionamento), activity.getString(R.string.mb_ga_cancelar_pagar_ticket), null, "" + activity.ticket.codigo, MBFrameworkEstacionamento.getInstance(activity).getPlaca(), activity.ticket.promocao != null ? "" + activity.ticket.promocao.getIdPromocao() : null, event);
    }
}
