/*
 * Click handler that logs an abrir_aplicativo event, opens another app's store page and then
 * closes the intervention screen.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.IntervencaoOnyoActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

public final class OnyoStoreClickListener implements View.OnClickListener {

    public final IntervencaoOnyoActivity activity;

    public OnyoStoreClickListener(IntervencaoOnyoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final Bundle bundle = new Bundle();
        bundle.putString("categoria", activity.truncateText(activity.getString(R.string.ga_onyo)));
        bundle.putString("aplicativo", activity.truncateText(activity.getString(R.string.ga_loja_de_apps)));
        bundle.putString("origem", activity.truncateText(activity.getString(R.string.ga_tela_inicial)));
        activity.analytics.logEvent("abrir_aplicativo", bundle);
        // Both intents are started from the activity's own activity field, not from the listener's
        // activity reference.
        Activity pActivity = activity.activity;
        final String market = activity.getString(R.string.url_onyo_market);
        final String googlePlay = activity.getString(R.string.url_onyo_google_play);
        // The market URL is tried first. If starting it throws, for example
        // ActivityNotFoundException when no store app handles it, the web Google Play URL is
        // opened instead, and finish runs after whichever launch worked.
        try {
            pActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(market)));
        } catch (Exception e) {
            pActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlay)));
        }
        activity.finish();
    }
}
