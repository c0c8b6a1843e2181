/*
 * Shows the loyalty program rules page in a WebView and reports the user's decision back to the
 * caller through the activity result. If the user accepts and the activity was started with the
 * "autenticado" extra set to true, it shows a non-cancelable progress dialog, starts a
 * LoyaltyRequest with the session cookie and waits for the ConnectionListener callbacks. Otherwise
 * acceptance returns RESULT_OK at once. Declining or pressing back returns RESULT_CANCELED with
 * "aceiteRegulamento" false. A -401 error clears the cookie and marks the result with
 * "sessaoExpirada". Every outcome logs an analytics event.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.InflateException;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import model.Customer;

import analytics.AnalyticsTracker;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.LoyaltyRequest;

import app.login.BaseActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import util.CookieHelper;

public class AceiteRegulamentoFidelidadeActivity extends BaseActivity implements ConnectionListener {

    /**
     * Created only in the authenticated branch of aceitarTermo, and detached and cleared in
     * onDestroy.
     */
    public LoyaltyRequest loyaltyRequest;
    public WebView webView;
    /**
     * Assigned only in aceitarTermo's authenticated branch. Both connection callbacks dereference
     * it, so they rely on the request having been started from there.
     */
    public ProgressDialog progressDialog;
    /**
     * Stays false when there is no intent or the extra is absent, which makes acceptance a purely
     * local RESULT_OK.
     */
    public boolean autenticado = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The whole setup is inside the try so an InflateException thrown while building the
        // layout, such as one raised by creating the WebView, is caught here instead of crashing.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.aceite_regulamento_fidelidade);

            Intent intent = this.getIntent();
            if (intent != null) {
                autenticado = intent.getBooleanExtra("autenticado", false);
            }

            // Rules URL built from the application's base URL, with the platform passed as a query
            // parameter.
            String url = RalratroPlazaApplication.getBaseUrl() + "/api/v1/fidelidade/regulamento?plataforma=android";

            webView = findViewById(R.id.aceite_regulamento_webview);
            // JavaScript and DOM storage are enabled for the page. Wide viewport together with
            // overview mode fits the page to the screen width. Pinch zoom works while the
            // on-screen zoom buttons stay hidden.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setDomStorageEnabled(true);

            webView.setWebViewClient(new RegulamentoWebViewClient());

            // exibe a página
            webView.loadUrl(url);

        } catch (InflateException e) {
            // Only an inflate error whose message mentions "XML" gets the dialog. Any other
            // InflateException is caught and nothing more happens.
            if (e.getMessage() != null && e.getMessage().contains("XML")) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(AceiteRegulamentoFidelidadeActivity.this);
                dialog.setTitle(R.string.erro);
                dialog.setCancelable(false);
                String texto = getString(R.string.erro_webview);
                dialog.setMessage(texto);
                // The only button dismisses the dialog and finishes the activity, because the page
                // cannot be shown.
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                });
                dialog.show();
            }
        }

    }

    @Override
    public void onDestroy() {


        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The pending request is detached and dropped before the activity is torn down.
        if (loyaltyRequest != null) {
            loyaltyRequest.cancel();
            loyaltyRequest = null;

        }


        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Screen view is tracked on every resume, not just the first.
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_aceite_regulamento_fidelidade));
    }

    @Override
    public void conexaoRetornouComSucesso(AppConfig conexao) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // evento de GA
        {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncateText(getString(R.string.ga_fidelidade)));
            bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
            analytics.logEvent("exibir_termos_concluido", bundle);
        }

        // The request result is expected to be a Customer. It is bound to this activity before the
        // activity finishes.
        Customer customer = (Customer) conexao.getResult();
        customer.bindActivity(this);

        Intent resultado = new Intent();
        // RESULT_OK with an empty intent tells the caller that the rules were accepted and the
        // server call succeeded.
        setResult(RESULT_OK, resultado);
        finish();
    }

    @Override
    public void conexaoRetornouComErro(AppConfig conexao) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // verificar se foi erro de sessão expirada
        if (conexao.error.getCode() == -401) {
            // crio um AlertDialog para avisar o usuario da sessão ter expirado
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Session-expired branch, error code -401. The dialog only warns the user; its OK
            // button just finishes. The result and cookie cleanup below run immediately, before
            // the user taps.
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);


            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();

                }
            });

            builder.setCancelable(false);
            builder.show();

            // evento de GA
            {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncateText(getString(R.string.ga_fidelidade)));
                bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
                analytics.logEvent("aceitar_termos_concluido", bundle);
            }

            // se o erro for de sessão expirada, limpo o cookie
            CookieHelper.clearCookie(this);

            // Result is set now, but finish happens only when OK is tapped, so the caller receives
            // RESULT_CANCELED with sessaoExpirada true.
            Intent resultado = new Intent();
            resultado.putExtra("sessaoExpirada", true);
            setResult(RESULT_CANCELED, resultado);

        } else {
            // For any other error a snackbar is shown and the activity stays open, so the user can
            // tap accept again.
            Snackbar.make(findViewById(R.id.aceite_regulamento_fidelidade_layout), R.string.erro_conexao_fidelidade, Snackbar.LENGTH_SHORT).show();

            // evento de GA
            {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncateText(getString(R.string.ga_fidelidade)));
                bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
                analytics.logEvent("exibir_termos_concluido", bundle);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back press is handled exactly like tapping the decline button.
        finishWithoutAccepting();
    }

    public void recusarTermo(View v) {
        finishWithoutAccepting();
    }

    /**
     * Shared decline path: logs a failed event, returns RESULT_CANCELED with aceiteRegulamento
     * false, and closes.
     */
    public void finishWithoutAccepting() {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_fidelidade)));
        bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
        analytics.logEvent("exibir_termos_concluido", bundle);

        Intent resultado = new Intent();
        resultado.putExtra("aceiteRegulamento", false);
        setResult(RESULT_CANCELED, resultado);
        finish();
    }

    public void aceitarTermo(View v) {
        // Authenticated users must confirm acceptance with the server. The progress dialog cannot
        // be cancelled, so the screen is blocked until a callback dismisses it.
        if (autenticado) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
            progressDialog.setCancelable(false);

            loyaltyRequest = new LoyaltyRequest(this, CookieHelper.getCookie(this), 0);
            loyaltyRequest.start();
        } else {
            // Without authentication no request is made. The acceptance is logged as a success and
            // returned as RESULT_OK.
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncateText(getString(R.string.ga_fidelidade)));
            bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
            analytics.logEvent("exibir_termos_concluido", bundle);

            Intent resultado = new Intent();
            setResult(RESULT_OK, resultado);
            finish();
        }

    }
}
