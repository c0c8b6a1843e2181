/*
 * Dispatches a view click by action code to one of four parking flows: scanning a Linkc ticket,
 * consulting a ticket with the stored plate cleared, opening the parking discount list, or
 * consulting a ticket from the Linkc parking fragment. The target is stored as Object and cast to
 * the class each code expects, so a mismatched pair throws ClassCastException.
 */
package parking.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.ralratro.frameworkestacionamento.ListarPromocoesEstacionamentoWPSActivity;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoLinkcFragment;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import analytics.AnalyticsTracker;

import util.TrackingEvent;

public final class ParkingActionClickListener implements View.OnClickListener {

    public final Object target;
    public final int action;

    /**
     * Unlike the other click listeners here, this constructor takes the action code before the
     * target.
     */
    public ParkingActionClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                // Same flow as the other ticket scan: hide the keyboard, log a scan event, open
                // the scanner, here with format code 1711.
                TicketLinkcFragment fragment = (TicketLinkcFragment) this.target;
                ((InputMethodManager) fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
                Context context = fragment.requireContext();
                TrackingEvent tracking = new TrackingEvent(context, "escanear_item",
                        R.string.mb_fb_cat_estacionamento);
                tracking.setItemType(R.string.mb_fb_item_tipo_ticket);
                AnalyticsTracker.trackAction(fragment.requireContext(),
                        fragment.getString(R.string.mb_ga_estacionamento),
                        fragment.getString(R.string.mb_ga_escanear_codigo_barras), tracking);
                fragment.escanearCodigoBarras(1711);
                break;
            }
            case 1: {
                ParkingTicketFragment fragment = (ParkingTicketFragment) this.target;
                ((InputMethodManager) fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The plate in the shared framework instance is cleared before consultarTicket
                // runs, so anything the consult reads from it finds null.
                MBFrameworkEstacionamento.getInstance(fragment.requireContext()).setPlaca(null);
                fragment.consultarTicket(false);
                break;
            }
            case 2: {
                PagarTicketWPSActivity activity = (PagarTicketWPSActivity) this.target;
                TrackingEvent tracking = new TrackingEvent(activity, "ver_lista_de_itens",
                        R.string.mb_fb_cat_estacionamento);
                tracking.setItemType(R.string.mb_fb_item_tipo_descontos_estacionamento);
                AnalyticsTracker.trackAction(activity, activity.getString(R.string.mb_ga_pagar_estacionamento),
                        activity.getString(R.string.mb_ga_exibir_descontos_estacionamento), tracking);
                // The current ticket is passed as the "ticket" extra, and request code 108
                // identifies this launch when the result comes back to the activity's
                // onActivityResult.
                Intent intent = new Intent(activity.getApplicationContext(),
                        ListarPromocoesEstacionamentoWPSActivity.class);
                intent.putExtra("ticket", activity.ticket);
                activity.startActivityForResult(intent, 108);
                break;
            }
            // Any code other than 0, 1 or 2 lands here.
            default:
                EstacionamentoLinkcFragment.consultarTicketClick((EstacionamentoLinkcFragment) this.target, v);
                break;
        }
    }
}
