/*
 * The mall account's terms of use, shown in a WebView from
 * base_url/api/v1/conta/termos_de_uso?plataforma=android. Opened with "aceitar_termo" after a
 * sign-in whose customer has not accepted them: accepting posts the acceptance (CatalogRequest
 * variant 0), saves the returned customer and returns RESULT_OK; declining or going back returns
 * RESULT_CANCELED, which the sign-in screen turns into a log-out. Opened with "VERTERMO" the terms
 * are only read.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import analytics.AnalyticsTracker;

import api.request.AppConfig;
import api.request.CatalogRequest;
import api.request.ConnectionListener;

import app.login.BaseActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Customer;

import util.CookieHelper;

public class TermoDeUsoRalratroPlazaActivity extends BaseActivity implements ConnectionListener {

    public WebView webView;
    public CatalogRequest aceiteTask;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.termo_de_uso_conta);

        // The buttons show only when aceitar_termo is true and VERTERMO is false, so an intent
        // carrying both flags as true gets the read-only view with no way to post an acceptance.
        boolean aceitar = getIntent().getBooleanExtra("aceitar_termo", false)
                && !getIntent().getBooleanExtra("VERTERMO", false);
        findViewById(R.id.termo_conta_layout_botoes).setVisibility(aceitar ? View.VISIBLE : View.GONE);

        webView = findViewById(R.id.termo_conta_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new RegulamentoWebViewClient());
        webView.loadUrl(RalratroPlazaApplication.getBaseUrl() + "/api/v1/conta/termos_de_uso?plataforma=android");
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_conta_shopping));
    }

    /**
     * Takes a View so it can act as a click handler, and its result arrives later in
     * conexaoRetornouComSucesso or conexaoRetornouComErro. The dialog cannot be cancelled, which
     * keeps the user on this screen until one of those callbacks dismisses it.
     */
    public void aceitarTermo(View view) {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        progressDialog.setCancelable(false);
        // The session cookie ties the acceptance to the signed-in customer, and the request is
        // kept in aceiteTask so onDestroy can cancel it.
        aceiteTask = new CatalogRequest(this, CookieHelper.getCookie(this), 0);
        aceiteTask.start();
    }

    /**
     * Declining has the same outcome as the back key below. Both end with RESULT_CANCELED and no
     * server call.
     */
    public void recusarTermo(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void conexaoRetornouComSucesso(AppConfig request) {
        // progressDialog is assigned only in aceitarTermo, so both callbacks depend on that method
        // having run first.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ((Customer) request.getResult()).save(this);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void conexaoRetornouComErro(AppConfig request) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A null or empty server message falls back to the generic account error. The screen stays
        // open, so the user can accept again or decline.
        String mensagem = request.error.getMessage();
        new AlertDialog.Builder(this)
                .setTitle(R.string.erro)
                .setMessage(mensagem == null || mensagem.isEmpty() ? getString(R.string.erro_conexao_conta) : mensagem)
                .setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) null)
                .show();
    }

    @Override
    public void onDestroy() {
        // Any pending acceptance request is cancelled when the screen is destroyed.
        if (aceiteTask != null) {
            aceiteTask.cancel();
            aceiteTask = null;
        }
        super.onDestroy();
    }
}
