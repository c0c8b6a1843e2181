/*
 * In-app browser. It reads a URL and an optional title from the launching intent and normalises
 * the URL: PDF links are wrapped in an embedded viewer prefix and bare www hosts get an http
 * scheme. It then loads the URL in a WebView. A WebViewClient keeps navigation inside the view and
 * shows or hides the progress bar, while a WebChromeClient feeds load percentages to it. The back
 * and forward buttons start dimmed and are re-enabled from the WebView history each time a page
 * finishes. Subclasses reuse the public fields and can replace the client.
 */
package br.com.ralratro.frameworkestacionamento;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import parking.ui.BaseActivity;

public class ExibirSiteActivity extends BaseActivity {
    public WebView webView;
    public ProgressBar progressBar;
    public String url;
    public ImageButton backButton;
    public ImageButton forwardButton;
    /**
     * Disables the button and draws its background at 125 of 255 alpha, about half opacity, so it
     * reads as unavailable. updateNavigationButtons restores 255 when history allows the move.
     */
    public final void dimButton(ImageView button) {
        button.setEnabled(false);
        button.getBackground().setAlpha(125);
    }
    /**
     * Syncs both arrows with the WebView history. It is called from onPageFinished, so during a
     * load the arrows still reflect the previous page.
     */
    public final void updateNavigationButtons() {
        if (webView.canGoBack()) {
            backButton.setEnabled(true);
            backButton.getBackground().setAlpha(255);
        } else {
            dimButton(backButton);
        }
        if (webView.canGoForward()) {
            forwardButton.setEnabled(true);
            forwardButton.getBackground().setAlpha(255);
        } else {
            dimButton(forwardButton);
        }
    }
    public void atualizarPagina(View v) {
        webView.reload();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_webview_simples);

        webView = findViewById(R.id.webview_exibicao);
        progressBar = findViewById(R.id.webview_progress_nota);
        // onProgressChanged reports percentages, so the bar range is fixed at 0 to 100.
        progressBar.setMax(100);

        backButton = findViewById(R.id.bt_voltar);
        // A new WebView has no history, so both arrows begin disabled.
        dimButton(backButton);
        forwardButton = findViewById(R.id.bt_avancar);
        dimButton(forwardButton);
        ImageButton reloadButton = findViewById(R.id.bt_atualizar);

        Intent i = getIntent();

        if (i != null) {
            url = i.getStringExtra("url");

            // The lowercase copy is used only for matching. The prefix is prepended to the
            // original url, so the case of the link is kept.
            String targetUrl = url.toLowerCase();
            // URLs already in viewer form are skipped, so the prefix is never nested twice.
            if (! targetUrl.startsWith("http://docs.google.com/gview?embedded=true&url=")) {
                String mime = "";

                // The extension is whatever follows the last dot. For a url ending in manual.PDF
                // the copy yields pdf and the link is wrapped. With no dot past index 0, mime
                // stays empty and nothing is wrapped. Query strings are not stripped, so a.pdf?x=1
                // gives pdf?x=1 and is loaded unwrapped.
                int lastSeparator = targetUrl.lastIndexOf('.');
                if (lastSeparator > 0) {
                    mime = targetUrl.substring(lastSeparator + 1);
                }

                if (mime.equals("pdf")) {
                    url = "http://docs.google.com/gview?embedded=true&url=" + url;
                }
            }

            // Only input starting with www gets a scheme added; other schemeless input is loaded
            // unchanged.
            if (url.toLowerCase().startsWith("www")) {
                url = "http://" + url;
            }

            String titulo = i.getStringExtra("titulo");

            // An explicit title is set straight on the layout's toolbar. Without one, setupToolbar
            // shows the default browser title.
            if (titulo != null) {
                Toolbar toolbar = findViewById(R.id.toolbar);
                if (toolbar != null) {
                    toolbar.setTitle(titulo);
                    setSupportActionBar(toolbar);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                } else {
                    Log.e("BaseActivity", "Não foi possivel configurar a toolbar, pois ela está null");
                }
            } else {
                setupToolbar(R.string.mb_actionbar_navegador);
            }

            // JavaScript and DOM storage are enabled for the shown sites. Wide viewport plus
            // overview mode fit wide pages to the screen. Pinch zoom stays on while the on-screen
            // zoom buttons are hidden.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setDomStorageEnabled(true);

            // Links open inside this WebView instead of being handed to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                /*
                From the docs: "Give the host application a chance to take control
                when a URL is about to be loaded in the current WebView. If WebViewClient is not provided, by
                default WebView will ask Activity Manager to choose the proper handler for the url. If
                WebViewClient is provided, return true means the host application handles the url, while
                return false means the current WebView handles the url."
                 */
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url){
                    super.onPageFinished(view, url);
                    // The bar is set to full and hidden, then the arrows are refreshed now that
                    // the finished page is in history.
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                    updateNavigationButtons();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon){
                    super.onPageStarted(view, url, favicon);
                    // Each new page shows the bar again from zero, and onProgressChanged raises it
                    // as loading advances.
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    progressBar.setProgress(progress);
                }

                // Left empty so a page's own title never replaces the toolbar title chosen in
                // onCreate.
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // Mantém o título definido na activity
                }

            });
            // Loading happens last, after both clients are installed, so the first page already
            // reports progress and stays in this view.
            webView.loadUrl(url);
        }
    }

    @Override
    public void onPause() {
        // The WebView pauses before the activity does and resumes only after the activity has
        // resumed, mirroring the lifecycle order.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    public void proximaPagina(View v) {
        webView.goForward();
    }

    public void voltarPagina(View v) {
        webView.goBack();
    }
}
