/*
 * Shows the nota page given by the "url" extra in a WebView and lets the user confirm it.
 * Confirming opens a loading dialog that the user cannot dismiss. It then runs a script that
 * returns the HTML of the page body, or of the first iframe's body when that is readable, to
 * HtmlNotaCallback. NotaHtmlConnection results arrive through the ConnectionListener methods. On
 * success the activity reports notaUrl to the ReaderManager listener and finishes with RESULT_OK;
 * on failure it dismisses the dialog and shows an alert but keeps the page open. Every path that
 * finishes sets RESULT_OK, which the launching barcode screen takes as a signal to close too.
 */
package br.com.ralratro.mbleitornf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import loading.LoadingDialog;

import network.BaseConnection;
import network.ConnectionListener;
import network.NotaHtmlConnection;

import reader.BaseActivity;
import reader.HtmlNotaCallback;
import reader.NotaListener;
import reader.ReaderManager;

public class MBLExibirNotaActivity extends BaseActivity implements ConnectionListener {
    public static final int DEFAULT_CODE = 0;

    public String extraUrl;
    /**
     * Cancelled and cleared in onDestroy.
     */
    public NotaHtmlConnection pendingTask;
    /**
     * Null until the confirm button is first pressed, which is why every dismiss site checks for
     * null first.
     */
    public LoadingDialog loadingDialog;
    /**
     * Read from the "url" extra in onCreate and used to load, reload and report the nota.
     */
    public String notaUrl;
    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public final void onConnectionSuccess(BaseConnection connection) {
        // The loading dialog is dismissed before anything else, so it never stays on screen after
        // a result.
        LoadingDialog loading = this.loadingDialog;
        if (loading != null && loading.dialog.isShowing()) {
            this.loadingDialog.dialog.dismiss();
        }
            if (connection instanceof NotaHtmlConnection) {
                NotaListener callback = (NotaListener) ReaderManager.getInstance(this).listener;
                if (callback != null) {
                    callback.onNotaLida(notaUrl);
                }
                // RESULT_OK makes MBLBarcodeActivity, whose launcher finishes on -1, close as
                // well.
                setResult(RESULT_OK);
                finish();
            }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.mbl_webview_nota);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle((CharSequence) null);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            // Without a toolbar the screen still loads; only the title bar setup is skipped.
            Log.e("BaseActivity", "Não foi possivel configurar a toolbar, pois ela está null");
        }
        webView = findViewById(R.id.webview_nota);
        progressBar = findViewById(R.id.webview_progress_bar);
        // The bar runs from 0 to 100, the range of the progress values that WebChromeClient
        // reports.
        progressBar.setMax(100);
        ((Button) findViewById(R.id.botao_confirmar_nota)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A new dialog is built on every press and replaces the reference to any earlier
                // one.
                loadingDialog = new LoadingDialog(MBLExibirNotaActivity.this);
                LoadingDialog loading = loadingDialog;
                // Set before the builder reads it, so back presses and outside taps cannot dismiss
                // the dialog. Only a connection result or onDestroy removes it.
                loading.cancelable = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(MBLExibirNotaActivity.this, R.style.MBLCustomLoadingDialogStyle);
                View loadingView = getLayoutInflater().inflate(R.layout.mbl_custom_loading_dialog, null);
                builder.setView(loadingView);
                builder.setCancelable(loading.cancelable);
                loading.dialog = builder.create();
                loading.dialog.show();
                // The script prefers the body of the first iframe when its contentDocument is
                // readable, which a cross-origin frame's is not, and otherwise returns the main
                // document's body. evaluateJavascript passes the result to HtmlNotaCallback as a
                // JSON-encoded string.
                webView.evaluateJavascript("(function() {let documentBody = document.body; if (document.querySelector(\"iframe\") != undefined && document.querySelector(\"iframe\").contentDocument != undefined) { documentBody = document.querySelector(\"iframe\").contentDocument.body; }; return (documentBody.innerHTML);} ) ()", new HtmlNotaCallback(MBLExibirNotaActivity.this));
            }
        });
        ((Button) findViewById(R.id.botao_mudar_envio)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Leaves with RESULT_OK without sending the page, so the barcode screen closes
                // too.
                setResult(RESULT_OK);
                finish();
            }
        });
        // With no intent, nothing is configured or loaded and notaUrl stays null.
        if (getIntent() != null) {
            notaUrl = getIntent().getStringExtra("url");
            // JavaScript must be enabled for the confirm script to run at all.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            // Pinch zoom stays available while the on-screen zoom buttons stay hidden. The wide
            // viewport with overview mode fits the full page width on screen.
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public final void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Fills the bar before hiding it, in case the last progress event was below
                    // 100.
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
                    super.onPageStarted(view, url, bitmap);
                    progressBar.setVisibility(View.VISIBLE);
                    // Each new page, including redirects and refreshes, shows the bar again from
                    // zero.
                    progressBar.setProgress(0);
                }

                @Override
                public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
                    // The default handling cancels the load, so a page with a certificate error is
                    // not shown.
                    super.onReceivedSslError(view, handler, sslError);
                }

                @Override
                public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Followed links load in this same WebView instead of being handed to another
                    // app.
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public final void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    progressBar.setProgress(progress);
                }

                @Override
                public final void onReceivedTitle(WebView view, String title) {
                }
            });
            webView.loadUrl(notaUrl);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Adds the refresh item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.mbl_menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        LoadingDialog loading = this.loadingDialog;
        // Dismissing here keeps the dialog from outliving the activity's window.
        if (loading != null && loading.dialog.isShowing()) {
            this.loadingDialog.dialog.dismiss();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bt_atualizar) {
            // Refresh reloads the original nota URL, not any page the user has navigated to since.
            webView.loadUrl(notaUrl);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        // The WebView is paused before the activity and resumed before it, keeping it in step with
        // the screen.
        webView.onPause();
        super.onPause();
    }

    @Override
    public final void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public final void onConnectionFailure(BaseConnection connection) {
        LoadingDialog loading = this.loadingDialog;
        if (loading != null && loading.dialog.isShowing()) {
            this.loadingDialog.dialog.dismiss();
        }
            // Neither alert finishes the activity, so the user stays on the page and can press
            // confirm again.
            if (connection instanceof NotaHtmlConnection) {
                String getString = getString(R.string.mbl_erro_conexao_inesperado);
                // Only error code -400 with a non-empty message shows the server's text. For
                // example, -400 with a null or empty message, or any other code, falls to the
                // generic mbl_erro_conexao_inesperado text.
                if (connection.error.errorCode == -400 && !(connection.error.message == null ? "" : connection.error.message).equalsIgnoreCase("")) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                    builder.setTitle(R.string.mbl_titulo_atencao);
                    Object obj = connection.error.message;
                    // A null message is shown as an empty string rather than passed on as null.
                    if (obj == null) {
                        obj = "";
                    }
                    builder.setMessage((String) obj);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.mbl_entendi, null);
                    builder.show();
                } else {
                    MaterialAlertDialogBuilder builder2 = new MaterialAlertDialogBuilder(this);
                    builder2.setTitle(R.string.mbl_titulo_atencao);
                    builder2.setMessage(getString);
                    builder2.setCancelable(false);
                    builder2.setPositiveButton(R.string.mbl_entendi, null);
                    builder2.show();
                }
            }
    }
}
