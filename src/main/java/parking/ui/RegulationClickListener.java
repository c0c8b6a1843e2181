/*
 * Click handler that logs an "exibir_termos" tracking event and a promotion analytics event for
 * the fragment's promotion. It then opens ExibirSiteActivity with the promotion's regulation URL
 * and a title string as extras.
 */
package parking.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import br.com.ralratro.frameworkestacionamento.DescontoEstacionamentoFragment;
import br.com.ralratro.frameworkestacionamento.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import analytics.AnalyticsTracker;
import util.TrackingEvent;

public final class RegulationClickListener implements View.OnClickListener {

    public final DescontoEstacionamentoFragment fragment;
    public RegulationClickListener(DescontoEstacionamentoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // requireContext throws IllegalStateException when the fragment is not attached, so
        // nothing is logged or opened in that case.
        Context context = fragment.requireContext();
        String promocaoId = String.valueOf(fragment.promocao.getIdPromocao());
        String promocaoNome = fragment.promocao.getTitulo();
        TrackingEvent trackingEvent = new TrackingEvent(context, "exibir_termos", R.string.mb_fb_cat_desconto_estacionamento);
        // Unlike the discount handler, this one sets the item name even when the title is null,
        // and sets no item type.
        trackingEvent.setItemId(promocaoId);
        trackingEvent.setItemName(promocaoNome);
        AnalyticsTracker.logPromotionEvent(fragment.getActivity(), fragment.getString(R.string.mb_ga_promocao),
                fragment.getString(R.string.mb_ga_ver_regulamento), null, fragment.promocao.getTitulo(), null, String.valueOf(fragment.promocao.getIdPromocao()), trackingEvent);
        // Opens the regulation page of the promotion.
        Intent intent = new Intent(fragment.getActivity(), ExibirSiteActivity.class);
        // The regulation value is passed as returned, keyed "url", next to the action-bar title
        // under "titulo".
        intent.putExtra("url", fragment.promocao.getRegulamento());
        intent.putExtra("titulo", fragment.getString(R.string.mb_actionbar_regulamento));
        // Started through the fragment, which uses its host activity to launch the screen.
        fragment.startActivity(intent);
    }
}
