/*
 * Handles a tap on the copy button of the Pix payment screen. It first sends one analytics event
 * built from the fragment's ticket, promotion, applied coupon and plate. It then puts the current
 * text of the fragment's code field on the clipboard and confirms with a short snackbar. Every
 * value it uses is read at click time from the PixPaymentFragment it holds, so that fragment must
 * already have its ticket and code field set.
 */
package parking.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import util.TrackingEvent;

import analytics.AnalyticsTracker;

public final class CopyPixCodeClickListener implements View.OnClickListener {
    public final PixPaymentFragment fragment;

    public CopyPixCodeClickListener(PixPaymentFragment pixPaymentFragment) {
        this.fragment = pixPaymentFragment;
    }

    @Override
    public final void onClick(View view) {
        PixPaymentFragment pixPaymentFragment = this.fragment;
        Context context = pixPaymentFragment.requireContext();
        String numeroTicket = pixPaymentFragment.ticket.codigo;
        String descricaoPromocao = null;
        // idPromocao stays null when the ticket has no promotion, and only then is setPromotion
        // skipped. setCoupon below always runs and receives null when no coupon is applied.
        String idPromocao = pixPaymentFragment.ticket.promocao != null ? String.valueOf(pixPaymentFragment.ticket.promocao.getIdPromocao()) : null;
        String idCupom = MBFrameworkEstacionamento.getInstance(pixPaymentFragment.requireContext()).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(pixPaymentFragment.requireContext()).getCupomEstacionamentoWPSAplicado().getIdCupom() : null;
        String placa = MBFrameworkEstacionamento.getInstance(pixPaymentFragment.requireContext()).getPlaca();
        TrackingEvent trackingEvent = new TrackingEvent(context, "copiar_item", R.string.mb_fb_cat_estacionamento);
        trackingEvent.setItemType(R.string.mb_fb_item_tipo_pix);
        trackingEvent.setTicket(numeroTicket);
        if (idPromocao != null) {
            trackingEvent.setPromotion(idPromocao);
        }
        trackingEvent.setCoupon(idCupom);
        // setPlate returns the event, and that returned event is what goes to trackEvent.
        trackingEvent = trackingEvent.setPlate(placa);
        Context trackerContext = pixPaymentFragment.requireContext();
        String categoria = pixPaymentFragment.getString(R.string.mb_ga_pagar_estacionamento);
        String acao = pixPaymentFragment.getString(R.string.mb_ga_copiar_codigo_pix);
        // Appending to an empty builder turns a null ticket code into the text "null", so the
        // label is never null.
        String rotulo = new StringBuilder("").append(pixPaymentFragment.ticket.codigo).toString();
        String placaAtual = MBFrameworkEstacionamento.getInstance(pixPaymentFragment.requireContext()).getPlaca();
        // descricaoPromocao holds the same promotion id as idPromocao, and it stays null when
        // there is no promotion.
        if (pixPaymentFragment.ticket.promocao != null) {
            StringBuilder builder = new StringBuilder("");
            descricaoPromocao = builder.append(pixPaymentFragment.ticket.promocao.getIdPromocao()).toString();
        }
        AnalyticsTracker.trackEvent(trackerContext, categoria, acao, null, rotulo, placaAtual, descricaoPromocao, trackingEvent);
        ClipboardManager clipboardManager = (ClipboardManager) pixPaymentFragment.getActivity().getSystemService("clipboard");
        // Copies whatever the field shows at the moment of the tap, under the clip label "Pix".
        clipboardManager.setPrimaryClip(ClipData.newPlainText("Pix", pixPaymentFragment.codigoPixField.getText()));
        // The snackbar is anchored to the code field, so it needs that view to still be attached.
        Snackbar.make(pixPaymentFragment.codigoPixField, R.string.mb_aviso_codigo_copiado, Snackbar.LENGTH_SHORT).show();
    }
}
