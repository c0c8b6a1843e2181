package br.com.ralratro.mobitsplaza;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.login.BaseActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import ui.drawer.CustomFontSpan;

public class ExibirSiteActivity extends BaseActivity {

    /**
     * A variável que guarda a {@link WebView} que será utilizada nesta tela.
     */
    public WebView webView;

    /**
     * A variável que guarda a {@link String} com a url atual do site que está abaixo
     * da {@link WebView}
     */
    public String urlAtual;

    /**
     * A variavel que guarda um boolean para verificar se a tela veio de uma Notificacao ou nao.
     */
    public boolean veioDePush;

    /**
     * A variavel que guarda a {@link ProgressBar} que mostrará o progresso duarante o
     * carregamento da página.
     */
    public ProgressBar barraProgresso;

    /**
     * A variavel que guarda a {@link ImageView} do botao voltar.
     */
    public ImageView botaoVoltar;

    /**
     * A variavel que guarda a {@link ImageView} do botao avancar.
     */
    public ImageView botaoProximo;

    /**
     * One method to disable and change the opacity of the button voltar and next
     *
     * @param _view corresponds to de button to be disabled
     */
    public final void desativarBotao(ImageView _view) {
        // An alpha of 125 out of 255 dims the button to about half opacity; onPageFinished
        // restores 255 when navigation becomes possible again.
        _view.setEnabled(false);
        Drawable background = _view.getBackground();
        background.setAlpha(125);
    }

    /**
     * Método que atualiza a página ao clickar no botão de atualizar página.
     */
    public void atualizarPagina(View _view) {
        // The View parameter is unused. The reload passes through onPageStarted and
        // onPageFinished, so the progress bar and button states refresh.
        webView.reload();
    }

    /**
     * Método de criação da {@link Activity}.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            /* Chamada ao metodo da superclasse */
            super.onCreate(savedInstanceState);
            indeterminateProgress = true;

            setContentView(R.layout.webview_simples);
            webView = (WebView) findViewById(R.id.webview_exibicao);
            // The bar's range is set to 0 to 100 to match the percentage that onProgressChanged
            // reports.
            barraProgresso = (ProgressBar) findViewById(R.id.webview_progress_nota);
            /* define o valor máximo da barra. */
            barraProgresso.setMax(100);

            botaoVoltar = (ImageView) findViewById(R.id.webview_bt_voltar);
            botaoProximo = (ImageView) findViewById(R.id.webview_bt_proximo);

            // Both navigation buttons start disabled because the WebView has no history yet.
            desativarBotao(botaoVoltar);
            desativarBotao(botaoProximo);

            /* verifica se o intent não é nulo e pega a url da webview. */
            String StringNotificacaoUm = "";
            Intent intent = getIntent();
            if (intent != null) {
                /* Guarda o parâmetro que possui a urlAtual de exibição da WebView */
                urlAtual = intent.getStringExtra("url");
                /*
                 * Trata urls de arquivos PDF, exibidos pelo visualizador do Google Docs
                 */
                try {
                    /*
                     * Verifica se a string urlAtual começa com "http://docs.google.com/gview?embedded=true&url="
                     * Se não tiver vai tratar o final do link pra pegar o pdf
                     */
                    if (!(urlAtual.toLowerCase().startsWith("http://docs.google.com/gview?embedded=true&url="))) {
                        // The extension is the lower-cased text after the last dot, so
                        // ".../menu.PDF" gives "pdf" and the URL is wrapped in the viewer prefix.
                        // lastIndex > 0 leaves the extension empty when there is no dot or the
                        // only dot comes first. URLs that already carry the viewer prefix skip
                        // this step, so they are never wrapped twice.
                        String urlLowerCase = urlAtual.toLowerCase();
                        String extensao = "";

                        int lastIndex = urlLowerCase.lastIndexOf('.');
                        if (lastIndex > 0) {
                            extensao = urlLowerCase.substring(lastIndex + 1);
                        }

                        if (extensao.equals("pdf")) {
                            urlAtual = ("http://docs.google.com/gview?embedded=true&url=" + urlAtual);
                        }
                    }

                    // The check runs on the URL after the PDF step, so only addresses that still
                    // begin with "www" get the scheme added.
                    if (urlAtual.toLowerCase().startsWith("www")) {
                        //noinspection SpellCheckingInspection
                        urlAtual = "http://" + urlAtual;
                    }
                } catch (InflateException e) {
                    if (e.getMessage() != null && e.getMessage().contains("XML")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ExibirSiteActivity.this);
                        builder.setTitle(R.string.erro);
                        builder.setMessage(getString(R.string.erro_webview));
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ExibirSiteActivity.this.finish();
                            }
                        });
                        builder.show();
                    }
                }

                // The notification text and push flag default to null and false when the extras
                // are absent.
                StringNotificacaoUm = intent.getStringExtra("textoNotificacao");
                veioDePush = intent.getBooleanExtra("veioDePush", false);
                final java.lang.String titulo = intent
                        .getStringExtra("titulo");
                /* exibe o texto da notificao no título */
                if (titulo != null) {
                    // The title is replaced only when both the title extra and the title font
                    // resource are present. It is upper-cased when capitalize_title_actionbar is
                    // true, and the whole text gets a LinkSpan built with that font.
                    String _fonteTitulo = getString(R.string.fonte_titulo_actionbar);
                    if (!TextUtils.isEmpty(_fonteTitulo)) {
                        String title = titulo;
                        if (getResources().getBoolean(R.bool.capitalize_title_actionbar)) {
                            title = title.toUpperCase();
                        }
                        SpannableString s = new SpannableString(title);
                        s.setSpan(new CustomFontSpan(ExibirSiteActivity.this, _fonteTitulo), 0, s.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        getSupportActionBar().setTitle(s);
                    }
                }

                /* define que a webview irá utilizar o javascript */
                webView.getSettings().setJavaScriptEnabled(true);

                /* Habilita o zoom */
                webView.getSettings().setSupportZoom(true);
                // Pinch zoom stays on while the on-screen zoom buttons are hidden, and overview
                // mode with a wide viewport fits the page to the screen width.
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);

                // DOM storage lets pages that use localStorage or sessionStorage work.
                webView.getSettings().setDomStorageEnabled(true);

                /* specifies an object to override some of the events that can occur during the loading process. */
                webView.setWebViewClient(new WebViewClient() {
                    // Each finished load fills and hides the bar. It then enables each navigation
                    // button at full opacity, or disables it through desativarBotao, according to
                    // the WebView's history.
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        /* set the value of the progress bar. */
                        barraProgresso.setProgress(100);
                        /* visibility of the progress bar. */
                        barraProgresso.setVisibility(View.GONE);

                        /* allows / denies taking a step back. */
                        if (webView.canGoBack()) {
                            botaoVoltar.setEnabled(true);
                            Drawable background = botaoVoltar.getBackground();
                            background.setAlpha(255);
                        } else {
                            desativarBotao(botaoVoltar);
                        }

                        /* allows / denies taking a step forward. */
                        if (webView.canGoForward()) {
                            botaoProximo.setEnabled(true);
                            Drawable background = botaoProximo.getBackground();
                            background.setAlpha(255);
                        } else {
                            desativarBotao(botaoProximo);
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url,
                                              Bitmap favicon) {
                        // Each new page shows the bar again from zero, so consecutive navigations
                        // start from an empty bar.
                        super.onPageStarted(view, url, favicon);
                        /* visibility of the progress bar. */
                        barraProgresso.setVisibility(View.VISIBLE);
                        /* set the value of the progress bar. */
                        barraProgresso.setProgress(0);
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                                                            String url) {
                        /* Carrega a url da página */
                        view.loadUrl(url);
                        // Each followed link is loaded with loadUrl in this same WebView, keeping
                        // navigation inside the screen.
                        return true;
                    }
                });

                /* WebChromeClient updates the progress bar while the page loads. */
                webView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        // Progress arrives as 0 to 100, matching the bar's maximum.
                        super.onProgressChanged(view, progress);
                        /* set the value of the progress bar. */
                        barraProgresso.setProgress(progress);
                    }

                    // Page titles are ignored, so the action bar keeps the title set from the
                    // intent.
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                    }
                });

                /* Carrega a web view com a página */
                webView.loadUrl(urlAtual);
            }
            // Runs after the intent block, so a missing intent leaves the message as an empty
            // string. The notification text is recorded under the notification category.
            if (veioDePush) {
                final Bundle firebaseBundle = new Bundle();
                /* Category */
                firebaseBundle.putString("categoria", truncateText(getString(R.string.ga_notificacao)));
                /* Message */
                firebaseBundle.putString("mensagem", truncateText(StringNotificacaoUm));
                analytics.logEvent("abrir_notificacao", firebaseBundle);
            }
        } catch (InflateException e) {
            // Only inflation failures whose message mentions XML show the unexpected-error toast
            // and close the screen. Other InflateExceptions are caught with no further action, and
            // the activity stays open.
            if (e.getMessage() != null && e.getMessage().contains("XML")) {
                Toast.makeText(ExibirSiteActivity.this, R.string.erro_inesperado, Toast.LENGTH_SHORT).show();
                ExibirSiteActivity.this.finish();
            }
        }
    }

    /**
     * Destroys the {@link WebView} that is in the {@link Activity} after one
     * second
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The Handler binds to the looper of the thread running onDestroy, so the destroy call
            // runs on the thread that owns the WebView.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    webView.destroy();
                }
            }, 1000);
        }
    }

    /**
     * Activity lifecycle method that pauses the {@link WebView},
     */
    @Override
    public final void onPause() {
        // webView is assigned in onCreate right after the layout is set, and this method reads it
        // without a null check.
        webView.onPause();
        super.onPause();
    }

    /**
     * Activity lifecycle method that resumes the {@link WebView},
     */
    @Override
    public final void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Goes to the next page.
     */
    public void proximaPagina(View _view) {
        // The View argument is unused, and the button is only enabled when canGoForward was true
        // at the last page finish.
        webView.goForward();
    }

    /**
     * Method returns to the previous page by clicking on the back button.
     */
    public void voltarPagina(View _view) {
        // The View argument is unused, and the button is only enabled when canGoBack was true at
        // the last page finish.
        webView.goBack();
    }
}
