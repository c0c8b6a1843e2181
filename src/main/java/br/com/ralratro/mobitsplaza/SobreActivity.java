/*
 * About screen. onCreate shows the installed version name with a "v" prefix. The click handlers
 * open the contact screen, a site message and the store rating page, logging analytics events for
 * the last two. The screen view is tracked on every resume.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import analytics.AnalyticsTracker;

import app.login.BaseActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

public class SobreActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.sobre);
        // Starts empty, so a failed lookup still shows just "v". A version name x is shown as
        // "vx".
        String versionName = "";
        try {
            // Looks up this app's own package. If the lookup throws, the exception is ignored and
            // the empty default is kept.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException unused) {
        }
        TextView textView = (TextView) findViewById(R.id.sobre_versao);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("v");
        stringBuilder.append(versionName);
        textView.setText(stringBuilder.toString());
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getApplication().getString(R.string.ga_sobre));
    }

    public void enviarEmail(View view) {
        // The router chooses the contact activity class. Unlike the other handlers, this one logs
        // no analytics event.
        startActivity(new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(ContatoActivity.class).getClass()));
    }

    public void irParaSite(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_sobre)));
        bundle.putString("mini_browser", truncateText(getString(R.string.ga_sucesso_nao)));
        analytics.logEvent("abrir_navegador", bundle);
        showMessage(getString(R.string.url_site_ralratro_plaza));
    }

    public void irParaPaginaDeAvaliacao(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_sobre)));
        bundle.putString("aplicativo", truncateText(getString(R.string.ga_loja_de_apps)));
        analytics.logEvent("abrir_aplicativo", bundle);
        // The store address is a fixed prefix from resources with this app's package name
        // appended.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.url_fixa_avaliacao_google_play) + getPackageName()));
        intent.addFlags(524288);
        startActivity(intent);
    }
}
