/*
 * Shows one news item, meaning its title, an optional date, and a body rendered through an HTML
 * template in a WebView, while a background thread shortens the item's URL for sharing. A progress
 * dialog opened in onCreate stays up until both the shortening thread and the WebView page load
 * have set their flags, and decidirSeDispensaCarregando checks the pair. The host activity must
 * implement NoticiaListener. onAttach casts it, and stop, restart, destroy and shortening-finished
 * events are forwarded to it. Sharing reads shortUrl, which holds the full URL until shortening
 * succeeds.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import model.NewsItem;

import java.io.InputStream;

import analytics.AnalyticsTracker;

import shortener.UrlShortener;

public class NoticiaFragment extends RalratroPlazaFragment {
    public NewsItem noticia;
    public WebView webView;
    /**
     * Written on the worker thread by encurtarUrl and read on the UI thread when sharing.
     */
    private String shortUrl;
    /**
     * Together with fimLoadingWebview, both must be true before the progress dialog is dismissed.
     */
    private boolean fimLoadingEncurtador;
    public boolean fimLoadingWebview;
    private ProgressDialog carregando;
    public Thread bitlyService;
    /**
     * Set in onStop, so onStart notifies the listener only on a return after a stop, not on the
     * first start.
     */
    private boolean foiParaBackground;
    private NoticiaListener mListener;

    private void encurtarUrl() {
        // Pre-filled so a share before the thread finishes still carries a working link.
        shortUrl = noticia.link;
        bitlyService = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is a static field, so the chosen service applies to every UrlShortener,
                    // not just this instance.
                    UrlShortener.service = UrlShortener.Service.BITLY;
                    UrlShortener bitly = new UrlShortener();
                    shortUrl = bitly.shorten(noticia.link);
                } catch (Exception e) {
                    shortUrl = noticia.link;
                }
                fimLoadingEncurtador = true;
                // Skipped once the fragment is detached, because getActivity() would then have
                // nothing to post to.
                if (NoticiaFragment.this.isAdded())
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread. Whichever of this or onPageFinished comes
                            // last closes the dialog.
                            decidirSeDispensaCarregando();
                            mListener.atualizarNoticia();
                        }
                    });
            }
        });
        bitlyService.start();
    }

    /**
     * Logs a share event with truncated fields, then shares the text "title - link". For a title
     * "Promo" it produces "Promo - " followed by shortUrl.
     */
    private void escolherCompartilhamento() {
        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_noticia)));
        params.putString("item_nome", truncarFirebase(noticia.title));
        params.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
        getmFirebaseAnalytics().logEvent("compartilhar", params);
        String titulo = noticia.title;
        String conteudo = titulo + " - " + shortUrl;
        compartilhar(titulo, conteudo);
    }

    public void compartilharNoticia() {
        escolherCompartilhamento();
    }

    /**
     * Called from both completion paths. Dismissing only when both flags are set keeps the dialog
     * until the slower task ends.
     */
    public void decidirSeDispensaCarregando() {
        if (fimLoadingEncurtador && fimLoadingWebview)
            if (carregando.isShowing())
                carregando.dismiss();
    }

    public void mostrarNoNavegador(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The flag lets the opened browser activity be cleared from this task when the task is
        // reset.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Snackbar.make(getView(),
                    R.string.nao_eh_possivel_abrir_link,
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host must implement NoticiaListener. Otherwise attaching fails with a
            // ClassCastException naming the activity.
            mListener = (NoticiaListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity
                    .toString() + " deve implementar FuncoesNoticiaListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();

        // Arguments must be present and carry a "noticia" parcelable, since every later step
        // dereferences noticia.
        noticia = arguments.getParcelable("noticia");
        int noticiaSelecionada = arguments.getInt("posicao", -1);

        foiParaBackground = false;

        // Cancelable, so the user can close it with back even if a load never finishes.
        carregando = ProgressDialog.show(getActivity(), null,
                getString(R.string.carregando), true);
        carregando.setCancelable(true);

        // Both flags are reset before the thread starts, so a fast shortener cannot have its
        // result overwritten.
        fimLoadingWebview = false;
        fimLoadingEncurtador = false;
        encurtarUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View root;
        try {
            // Inflation can fail when the device's WebView is unavailable.
            View view = inflater.inflate(R.layout.noticia_frag, parent, false);
            root = preencherTelaComNoticia(view);
        } catch (InflateException e) {
            // Falha ao inflar o WebView: avisa o usuário e fecha a tela
            if (e.getMessage() != null)
                if (e.getMessage().contains("XML")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle(R.string.erro);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.erro_webview));
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requireActivity().finish();
                        }
                    });
                    builder.show();
                }
            root = null;
        }

        return root;
    }

    @Override
    public void onDestroy() {
        // Interrupts the shortening thread so its result is not delivered after the fragment goes
        // away.
        if (bitlyService != null)
            bitlyService.interrupt();
        if (carregando != null && carregando.isShowing())
            carregando.dismiss();
        super.onDestroy();
        mListener.onNoticiaDestroyed();
        if (webView != null)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.destroy();
                }
            }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.registrarTela(getActivity(),
                getActivity().getApplication()
                        .getString(R.string.ga_noticia));
    }

    @Override
    public void onStart() {
        super.onStart();
        // On a return from background the listener is asked to refresh and told the fragment
        // restarted.
        if (foiParaBackground) {
            mListener.atualizarNoticia();
            mListener.onNoticiaStarted();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mListener.onNoticiaStopped();
        foiParaBackground = true;
    }

    public View preencherTelaComNoticia(View view) {
        // An empty title leaves the layout's default text in place.
        if (!TextUtils.isEmpty(noticia.title)) {
            ((TextView) view.findViewById(R.id.noticia_topo_titulo))
                    .setText(noticia.title);
        }

        // A null date or one at or before the epoch (getTime() <= 0) hides the date view instead
        // of showing it.
        if (noticia.pubDate != null && noticia.pubDate.getTime() > 0) {
            ((TextView) view.findViewById(R.id.noticia_topo_data))
                    .setText(noticia.getDataFormatada(getContext()));
        } else {
            view.findViewById(R.id.noticia_topo_data)
                    .setVisibility(View.GONE);
        }

        preencherWebviewDaNoticia(view);
        return view;
    }

    public void preencherWebviewDaNoticia(View view) {
        // With an empty body the WebView is never configured and webView stays null, and the
        // WebView part counts as done at once.
        if (!TextUtils.isEmpty(noticia.content)) {

            String html = "";
            try {
                InputStream in = getActivity().getAssets().open(
                        "noticia.html");
                // Reads the whole "noticia.html" asset and substitutes the body for the "$corpo"
                // placeholder.
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                in.close();
                html = new String(buffer);
                html = html.replace("$corpo",
                        noticia.content);
            } catch (Exception e) {
                Log.e(NoticiaFragment.class.getName(),
                        getResources().getString(
                                R.string.erro_abrir_asset_noticia_html));
                e.printStackTrace();
                // On any read error the page is loaded empty and the error is logged.
                html = "";
            }

            webView = (WebView) view.findViewById(R.id.noticia_webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            // The shopping URL string is the base, so relative links and resources in the body
            // resolve against it.
            webView.loadDataWithBaseURL(getString(R.string.url_shopping),
                    html,
                    "text/html", webView.getSettings()
                            .getDefaultTextEncodingName(), null);
            // The client is set after the load call. onPageFinished then marks the WebView part
            // done.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    fimLoadingWebview = true;
                    decidirSeDispensaCarregando();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    mostrarNoNavegador(url);
                    // Returning true sends every navigation from the body to the external browser,
                    // and the WebView never leaves the article.
                    return true;
                }
            });

        } else {
            fimLoadingWebview = true;
            decidirSeDispensaCarregando();
        }
    }

    /**
     * Callbacks the host activity must supply: lifecycle notices and a refresh request after
     * shortening or a restart.
     */
    public interface NoticiaListener {
        void onNoticiaDestroyed();

        void onNoticiaStarted();

        void onNoticiaStopped();

        void atualizarNoticia();
    }
}
