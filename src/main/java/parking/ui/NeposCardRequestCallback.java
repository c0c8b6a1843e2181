/*
 * Handles the reply to a card registration request made from the Nepos pay screen. On success it
 * stores the returned tokenization id on the activity and opens the returned URL in
 * ExibirSiteNeposActivity. On failure it shows the card registration error. Either way the
 * activity's progress dialog is closed first.
 */
package parking.ui;

import android.content.Intent;

import br.com.ralratro.frameworkestacionamento.ExibirSiteNeposActivity;
import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import connection.CardRequestResult;
import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;
import util.TrackingEvent;
import analytics.AnalyticsTracker;

public final class NeposCardRequestCallback implements ConexaoGaragemListener{
    public final PagarTicketNeposActivity activity;
    public NeposCardRequestCallback(PagarTicketNeposActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ConsultaResult consultaResult) {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        TrackingEvent track = new TrackingEvent(activity, "solicitar_salvar_item", R.string.mb_fb_cat_estacionamento);
        track.setItemTipo(R.string.mb_fb_item_tipo_cartao_de_credito);
        AnalyticsTracker.trackEvent(activity, activity.getString(R.string.mb_ga_pagar_estacionamento), activity.getString(R.string.mb_ga_solicitar_cadastro_cartao_credito), null, null, track);

        // Stored on the activity so that the later token polls in CardSaveTimer's CardTokenTask
        // use this same tokenization id. The result must be a CardRequestResult, or the cast
        // fails.
        activity.tokenizationId = ((CardRequestResult)consultaResult).tokenizationId;

        String url = ((CardRequestResult)consultaResult).url;

        Intent intent = new Intent(activity, ExibirSiteNeposActivity.class);
        intent.putExtra("titulo", activity.getString(R.string.mb_actionbar_cartao));
        intent.putExtra("url", url);
        // Started through activityResultLauncher, so the activity's launcher callback receives the
        // page's result instead of this being a plain start.
        activity.activityResultLauncher.launch(intent);
    }

    @Override
    public void onFailure(ConsultaResult consultaResult) {

        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.showErrorDialog( activity, R.string.mb_titulo_erro_cadastrar_cartao);

    }

}
