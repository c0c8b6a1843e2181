/*
 * Click handler that builds a tracking event from the fragment's promotion and logs it as a
 * promotion event. The event carries a category, item type, id and, when present, the title. The
 * handler then calls the fragment's consultDiscount.
 */
package parking.ui;

import android.content.Context;
import android.view.View;

import analytics.AnalyticsTracker;
import br.com.ralratro.frameworkestacionamento.DescontoEstacionamentoFragment;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import util.TrackingEvent;

public final class DiscountClickListener implements View.OnClickListener {

    public final DescontoEstacionamentoFragment fragment;

    public DiscountClickListener(DescontoEstacionamentoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // requireContext throws IllegalStateException when the fragment is not attached, before
        // anything is logged.
        Context context = fragment.requireContext();
        String promocaoId = String.valueOf(fragment.promocao.getIdPromocao());
        String promocaoNome = fragment.promocao.getTitulo();
        TrackingEvent trackingEvent = new TrackingEvent(context, "consultar_item_iniciado",
                R.string.mb_fb_cat_desconto_estacionamento);
        trackingEvent.setItemType(R.string.mb_fb_item_tipo_desconto_simples);
        trackingEvent.setItemId(promocaoId);
        // The item name is set only for a non-null title. The title is still passed twice to the
        // analytics call either way.
        if (promocaoNome != null) {
            trackingEvent.setItemName(promocaoNome);
        }
        AnalyticsTracker.logPromotionEvent(fragment.getActivity(), fragment.getString(R.string.mb_ga_promocao),
                fragment.getString(R.string.mb_ga_consultar_desconto_simples), fragment.promocao.getTitulo(), fragment.promocao.getTitulo(), null, 
                String.valueOf(fragment.promocao.getIdPromocao()), trackingEvent);
        fragment.consultDiscount();
    }
}
