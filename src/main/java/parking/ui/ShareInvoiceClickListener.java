/*
 * Handles the tax-receipt send button of the parking discount screen: it logs an enviar_item event
 * with the promotion and ticket, then calls the fragment's enviarCupomFiscal.
 */
package parking.ui;

import android.view.View;

import br.com.ralratro.frameworkestacionamento.DescontoEstacionamentoFragment;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import util.TrackingEvent;

import analytics.AnalyticsTracker;

public final class ShareInvoiceClickListener implements View.OnClickListener {
        public final DescontoEstacionamentoFragment fragment;

        public ShareInvoiceClickListener(final DescontoEstacionamentoFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Logging runs before the send, so the event is recorded even if sending then fails. The
         * fragment's promocao and ticket must be non-null because they are read directly.
         */
        @Override public final void onClick(View v) {
            TrackingEvent event = new TrackingEvent(fragment.requireContext(), "enviar_item", R.string.mb_fb_cat_desconto_estacionamento);
            event.setItemType(R.string.mb_fb_item_tipo_nota_fiscal);
            event.setPromotionId(String.valueOf(this.fragment.promocao.getIdPromocao()));
            event.setTicketNumber(this.fragment.ticket.codigo);

            // The promotion title goes in the label argument and the plate argument is null; only
            // the ticket code and promotion id identify the item.
            AnalyticsTracker.logTicketEvent(fragment.getActivity(), fragment.getString(R.string.mb_ga_promocao), fragment.getString(R.string.mb_ga_enviar_cupom_fiscal),
                    this.fragment.promocao.getTitulo(),
                    this.fragment.ticket.codigo,
                    null,
                    "" + this.fragment.promocao.getIdPromocao(),
                    event
            );

            fragment.enviarCupomFiscal();
        }
    }
