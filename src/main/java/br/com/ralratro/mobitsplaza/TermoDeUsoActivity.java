package br.com.ralratro.mobitsplaza;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import app.login.BaseActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

public class TermoDeUsoActivity extends BaseActivity {
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Replaced only by a non-empty URL extra, then rewritten by the PDF and www rules in onCreate.
     */
    public String url = "";

    class TermoWebViewClient extends WebViewClient {
        TermoWebViewClient() {
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // When a page finishes, the bar is filled and then hidden.
            TermoDeUsoActivity.this.progressBar.setProgress(100);
            TermoDeUsoActivity.this.progressBar.setVisibility(View.GONE);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Every link is loaded inside this same WebView, not handed to another app.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            // Each new page shows the bar again at zero, and onProgressChanged then advances it.
            TermoDeUsoActivity.this.progressBar.setVisibility(View.VISIBLE);
            TermoDeUsoActivity.this.progressBar.setProgress(0);
        }
    }

    class TermoWebChromeClient extends WebChromeClient {
        @Override
        public final void onReceivedTitle(WebView webView, String title) {
        }

        TermoWebChromeClient() {
        }

        @Override
        public final void onProgressChanged(WebView webView, int progress) {
            super.onProgressChanged(webView, progress);
            // Progress values from 0 to 100 fit the maximum set in onCreate.
            TermoDeUsoActivity.this.progressBar.setProgress(progress);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            setContentView(R.layout.termo_de_uso);
            Intent intent = getIntent();
            if (intent != null) {
                // When VERTERMO is true, the accept button's container is hidden, so the screen
                // can only be read and closed.
                if (intent.getBooleanExtra("VERTERMO", false)) {
                    findViewById(R.id.termo_de_uso_layout_botao).setVisibility(View.GONE);
                }
                // An absent or empty URL extra leaves url unchanged.
                if (!(intent.getExtras() == null || intent.getExtras().getString("URL", "").equalsIgnoreCase(""))) {
                    this.url = intent.getExtras().getString("URL", "");
                }
                // PDF files are shown through the Google Docs viewer
                if (!this.url.toLowerCase().startsWith("http://docs.google.com/gview?embedded=true&url=")) {
                    String toLowerCase = this.url.toLowerCase();
                    // The extension is the text after the last dot. For example, "a/Terms.PDF"
                    // lowercases to end in "pdf", so the viewer prefix is placed before the URL in
                    // its original case. The prefix check above stops a URL from being wrapped
                    // twice.
                    int lastIndexOf = toLowerCase.lastIndexOf(46);
                    if ((lastIndexOf > 0 ? toLowerCase.substring(lastIndexOf + 1) : "").equals("pdf")) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("http://docs.google.com/gview?embedded=true&url=");
                        stringBuilder.append(this.url);
                        this.url = stringBuilder.toString();
                    }
                }
                if (this.url.toLowerCase().startsWith("www")) {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("http://");
                    stringBuilder2.append(this.url);
                    this.url = stringBuilder2.toString();
                }
            }
            this.progressBar = (ProgressBar) findViewById(R.id.termo_de_uso_webview_progress);
            // A maximum of 100 matches the 0 to 100 range that onProgressChanged reports.
            this.progressBar.setMax(100);
            webView = (WebView) findViewById(R.id.termo_de_uso_webview);
            // JavaScript and DOM storage are enabled. The wide viewport and overview mode open
            // pages zoomed out to fit, and pinch zoom works without on-screen zoom buttons.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new TermoWebViewClient());
            webView.setWebChromeClient(new TermoWebChromeClient());
            webView.loadUrl(this.url);
        } catch (InflateException e) {
            // Only an InflateException whose message mentions XML shows the dialog. Any other
            // leaves the screen open with nothing loaded.
            if (e.getMessage() != null && e.getMessage().contains("XML")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.erro);
                builder.setCancelable(false);
                String string = getString(R.string.erro_webview);
                builder.setMessage(string);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Closing from the dialog sets no result, so the caller receives the
                        // default RESULT_CANCELED.
                        TermoDeUsoActivity.this.finish();
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The up arrow and back both report RESULT_CANCELED with an empty Intent.
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return true;
        } else if (menuItem.getItemId() == R.id.menu_bt_atualizar) {
            // Reloads the stored url, already rewritten, rather than whatever page the WebView has
            // navigated to.
            webView.loadUrl(this.url);
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public final void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    public void aceitarTermo(View view) {
        // This is the only path that reports acceptance to the caller.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
