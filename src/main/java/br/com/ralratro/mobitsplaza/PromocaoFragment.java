/*
 * Shows one promotion on screen and routes the user to its store, its site or a partner app.
 * onCreate reads the promotion from the "promocao" argument, and onCreateView fills the inflated
 * layout through preencherTelaComPromocao. The host activity must implement PromocaoListener and
 * extend BaseActivity, since both casts happen on attach and create. Partner buttons open the
 * partner flow directly when the user is logged in; otherwise they open the account screen first,
 * and onActivityResult resumes the flow after a successful login. onStop and onStart together tell
 * the host when the screen comes back from the background.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import analytics.AnalyticsTracker;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;



import util.CookieHelper;

import integration.BePromosIntegrator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import model.Promo;
import model.Store;

import app.login.BaseActivity;
import images.ImageLoader;
import images.ImageRequest;
import images.ImageLoadCallback;

public class PromocaoFragment extends RalratroPlazaFragment {

    /**
     * Assigned in onAttach, which runs before onCreate, so it is set before every other lifecycle
     * method and preencherTelaComPromocao use it.
     */
    private PromocaoListener mListener;
    /**
     * Starts false in onCreate and becomes true on every onStop. It is never set back to false, so
     * every start after the first stop is reported to the host.
     */
    private boolean foiParaBackground;

    /**
     * Must be non-null by the time onCreateView runs, because preencherTelaComPromocao
     * dereferences it with no null check.
     */
    public Promo promocao;
    /**
     * Copied from promocao.store during rendering, and read later by the store button's click
     * listener.
     */
    public Store loja;

    /**
     * Built in onCreate from the host activity cast to BaseActivity. A host that is not a
     * BaseActivity fails there with a ClassCastException.
     */
    private BePromosIntegrator integradorBePromos;

    /**
     * The host receives store navigation, the antecipado launch, the store-blocking flag,
     * destruction and return-from-background events through this interface.
     */
    public interface PromocaoListener {
        void abrirLoja(Store loja);

        void abrirAplicativoAntecipado();

        boolean isLojaBloqueada();

        void onPromocaoDestroyed();

        void onReturnFromBackground();
    }

    private void irParaAntecipado() {
        mListener.abrirAplicativoAntecipado();
    }

    /**
     * The promo is assigned just before launch, so the integrator always works on the promotion
     * this fragment currently shows.
     */
    private void irParaBesistemas() {
        integradorBePromos.promo = promocao;
        integradorBePromos.launch();
    }

    /**
     * Request code 4000 is the value onActivityResult matches to continue the partner flow after
     * login.
     */
    private void irParaEntrarConta() {
        Intent cadastrarContaIntent = new Intent(getContext(), RalratroPlazaApplication.router.resolve(CadastrarContaActivity.class).getClass());
        cadastrarContaIntent.putExtra("index_tela", 103);
        startActivityForResult(cadastrarContaIntent, 4000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs only when the account screen for code 4000 returns RESULT_OK. A cancelled login
        // does nothing. The two flags are checked independently, not as an else-if chain.
        if (requestCode == 4000 && resultCode == Activity.RESULT_OK) {
            if (promocao.antecipado) {
                irParaAntecipado();
            }
            if (promocao.beSistemas) {
                irParaBesistemas();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement PromocaoListener fails here, at attach time,
            // rather than later when a listener method is called.
            mListener = (PromocaoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " deve implementar FuncoesPromocaoListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() must return a bundle holding "promocao". Without arguments, this line
        // throws a NullPointerException.
        promocao = args.getParcelable("promocao");
        args.getInt("posicao", -1);
        foiParaBackground = false;
        // getActivity() is non-null here because onAttach has already run.
        integradorBePromos = new BePromosIntegrator((BaseActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.promocao_frag, container, false);
        return preencherTelaComPromocao(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The host is told after the superclass finishes destroying the fragment.
        mListener.onPromocaoDestroyed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen counts as a new screen view.
        AnalyticsTracker.trackScreen(getActivity(), getActivity().getString(R.string.ga_promocao));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first start after onCreate sees false and reports nothing. Any start after an onStop
        // sees true and calls onReturnFromBackground.
        if (foiParaBackground) {
            mListener.onReturnFromBackground();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        foiParaBackground = true;
    }

    /**
     * Sets text, click listeners and section visibility on rootView, then returns the same view.
     * The final divider check reads the visibility chosen by the earlier steps, so it must stay
     * last.
     */
    public View preencherTelaComPromocao(View rootView) {
        final ImageView imgView = (ImageView) rootView.findViewById(R.id.promocao_imagem);
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.promocao_imagem_progress);
        // When imageUrl is empty, no image request is made, no zoom listener is set and the whole
        // image wrapper is hidden.
        if (!TextUtils.isEmpty(this.promocao.imageUrl)) {
            // The callback hides this progress bar when the image request reports back.
            ImageLoadCallback callback = new ProgressBarCallback(progressBar);
            ImageLoader imageLoader = ImageLoader.getInstance();
            // imageUrl is treated as a path relative to the application's base URL and appended to
            // it by plain string concatenation.
            Uri uri = Uri.parse(RalratroPlazaApplication.getBaseUrl() + this.promocao.imageUrl);
            ImageRequest request = new ImageRequest(imageLoader, uri);
            request.placeholder(android.R.color.transparent);
            request.into(imgView, callback);

            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(PromocaoFragment.this.getActivity().getApplicationContext(), FotoVitrineZoomActivity.class);
                    // The zoom screen receives the relative imageUrl, not the full URI built
                    // above.
                    i.putExtra("urlFoto", PromocaoFragment.this.promocao.imageUrl);
                    PromocaoFragment.this.startActivity(i);
                }
            });
        } else {
            rootView.findViewById(R.id.promocao_wrapper_img).setVisibility(View.GONE);
        }
        ((TextView) rootView.findViewById(R.id.promocao_nome)).setText(this.promocao.name);
        // An empty details string leaves the details view with whatever text the layout provides.
        if (!TextUtils.isEmpty(this.promocao.details)) {
            ((TextView) rootView.findViewById(R.id.promocao_detalhes)).setText(this.promocao.details);
        }
        // The validity row is made visible only here. Its visibility otherwise comes from the
        // layout, and the divider check below reads it.
        if (!TextUtils.isEmpty(this.promocao.validity)) {
            rootView.findViewById(R.id.promocao_wrapper_validade).setVisibility(View.VISIBLE);
            TextView validadeView = (TextView) rootView.findViewById(R.id.promocao_validade);
            // The stored value is parsed as year-month-day. It is then shown as day/month/year
            // when the default language is Portuguese, and as month/day/year for any other
            // language.
            SimpleDateFormat sdfOrigem = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date dataValidade = sdfOrigem.parse(this.promocao.validity);
                String formatoDataValidadeTextView = "MM/dd/yyyy";
                Locale defaultLocale = Locale.getDefault();
                if (defaultLocale.getLanguage().equals("pt")) {
                    formatoDataValidadeTextView = "dd/MM/yyyy";
                }
                SimpleDateFormat sdfNovo = new SimpleDateFormat(formatoDataValidadeTextView);
                validadeView.setText(sdfNovo.format(dataValidade));
            } catch (ParseException e) {
                Log.e("PromocaoFragment", getResources().getString(R.string.erro_parser_data));
                e.printStackTrace();
                validadeView.setText("");
            }
        }
        Button btnSiteView = (Button) rootView.findViewById(R.id.promocao_bt_site);
        String siteLabel = this.promocao.siteLabel;
        // The label is applied only when it is non-null and non-empty; otherwise the button keeps
        // its layout text. The boolean resource decides whether the label is lowercased.
        if (!(siteLabel == null || siteLabel.isEmpty())) {
            if (getResources().getBoolean(R.bool.lower_case_text_button)) {
                btnSiteView.setText(this.promocao.siteLabel.toLowerCase());
            } else {
                btnSiteView.setText(this.promocao.siteLabel);
            }
        }
        // The site button works only with a non-empty siteUrl. openMode "browser" goes to
        // abrirUrlNavegador. Any other value, including null, goes to abrirUrl. The analytics
        // "mini_browser" value is "nao" for the first path and "sim" for the second.
        if (!TextUtils.isEmpty(this.promocao.siteUrl)) {
            btnSiteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle params = new Bundle();
                    params.putString("categoria", PromocaoFragment.this.truncarFirebase(PromocaoFragment.this.getString(R.string.ga_promocao)));
                    params.putString("item_id", PromocaoFragment.this.truncarFirebase(String.valueOf(PromocaoFragment.this.promocao.id)));
                    if ("browser".equals(PromocaoFragment.this.promocao.openMode)) {
                        PromocaoFragment.this.abrirUrlNavegador(PromocaoFragment.this.promocao.siteUrl);
                        params.putString("mini_browser", PromocaoFragment.this.truncarFirebase("nao"));
                    } else {
                        PromocaoFragment.this.abrirUrl(PromocaoFragment.this.promocao.siteUrl);
                        params.putString("mini_browser", PromocaoFragment.this.truncarFirebase("sim"));
                    }
                    PromocaoFragment.this.getmFirebaseAnalytics().logEvent("abrir_navegador", params);
                }
            });
        } else {
            // Without a siteUrl the button is hidden even when a label was set above.
            btnSiteView.setVisibility(View.GONE);
        }
        // Optional view, only present in some layouts
        int idWrapperSite = getActivity().getResources().getIdentifier("promocao_wrapper_site", "id", getActivity().getPackageName());
        // getIdentifier returns 0 when the layout has no such id, so the wrapper is touched only
        // in layouts that define it. It then mirrors the site button's visibility.
        if (idWrapperSite > 0 && rootView.findViewById(idWrapperSite) != null) {
            rootView.findViewById(idWrapperSite).setVisibility(btnSiteView.getVisibility());
        }
        Button btnLojaView = (Button) rootView.findViewById(R.id.promocao_bt_loja);
        this.loja = this.promocao.store;
        // The store section is shown only when the promotion has a store and the host does not
        // report the store as blocked. Otherwise the section stays as the layout defines it.
        if (this.loja != null && !this.mListener.isLojaBloqueada()) {
            rootView.findViewById(R.id.promocao_wrapper_loja).setVisibility(View.VISIBLE);
            btnLojaView.setText(this.loja.name);
            btnLojaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromocaoFragment.this.mListener.abrirLoja(PromocaoFragment.this.loja);
                }
            });
        }
        // The partner branches are mutually exclusive and checked in priority order: easyPromo
        // first, then antecipado, then beSistemas.
        if (this.promocao.easyPromo) {
            // The EasyPromo integration is only bundled in some builds
            boolean integradorEncontrado = true;
            try {
                // The class lookup only tests whether the integrator class exists. When it does,
                // this branch shows nothing.
                Class.forName("br.com.ralratro.mobitsplaza.integradoreasypromo.Integrador");
            } catch (ClassNotFoundException e2) {
                Log.w("IntegradorEasyPromo", "App não tem suporte ao EasyPromo");
                integradorEncontrado = false;
            }
            if (!integradorEncontrado) {
                rootView.findViewById(R.id.promocao_wrapper_sem_suporte).setVisibility(View.VISIBLE);
            }
        } else if (this.promocao.antecipado) {
            String antecipadoAppId = getString(R.string.antecipado_app_id);
            String antecipadoApiKey = getString(R.string.antecipado_app_secret);
            // Both resource strings must be non-empty. If either one is empty, the unsupported
            // notice is shown instead of the partner button.
            if (antecipadoAppId.length() <= 0 || antecipadoApiKey.length() <= 0) {
                rootView.findViewById(R.id.promocao_wrapper_sem_suporte).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.promocao_wrapper_parceiro).setVisibility(View.VISIBLE);
                Button btnParceiroView = (Button) rootView.findViewById(R.id.promocao_bt_parceiro);
                btnParceiroView.setVisibility(View.VISIBLE);
                btnParceiroView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle params = new Bundle();
                        params.putString("categoria", PromocaoFragment.this.truncarFirebase(PromocaoFragment.this.getString(R.string.ga_promocao)));
                        params.putString("item_id", PromocaoFragment.this.truncarFirebase(String.valueOf(PromocaoFragment.this.promocao.id)));
                        params.putString("aplicativo", PromocaoFragment.this.truncarFirebase(PromocaoFragment.this.getString(R.string.ga_antecipado)));
                        // The click is logged before the login check, so it is recorded even if
                        // the user then abandons the login screen.
                        PromocaoFragment.this.getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
                        // Logged-in users go straight to the antecipado app. Others go to the
                        // account screen, and onActivityResult calls irParaAntecipado once login
                        // succeeds.
                        if (CookieHelper.isLoggedIn(PromocaoFragment.this.getContext())) {
                            PromocaoFragment.this.irParaAntecipado();
                        } else {
                            PromocaoFragment.this.irParaEntrarConta();
                        }
                    }
                });
            }
        } else if (this.promocao.beSistemas) {
            rootView.findViewById(R.id.promocao_wrapper_parceiro).setVisibility(View.VISIBLE);
            Button btnParceiroView2 = (Button) rootView.findViewById(R.id.promocao_bt_parceiro);
            btnParceiroView2.setVisibility(View.VISIBLE);
            btnParceiroView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle params = new Bundle();
                    params.putString("categoria", PromocaoFragment.this.truncarFirebase(PromocaoFragment.this.getString(R.string.ga_promocao)));
                    params.putString("item_id", PromocaoFragment.this.truncarFirebase(String.valueOf(PromocaoFragment.this.promocao.id)));
                    params.putString("aplicativo", PromocaoFragment.this.truncarFirebase(PromocaoFragment.this.getString(R.string.be_sistemas_parceiro)));
                    PromocaoFragment.this.getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
                    // Same login gate as the antecipado button. After a successful login,
                    // onActivityResult calls irParaBesistemas.
                    if (CookieHelper.isLoggedIn(PromocaoFragment.this.getContext())) {
                        PromocaoFragment.this.irParaBesistemas();
                    } else {
                        PromocaoFragment.this.irParaEntrarConta();
                    }
                }
            });
        } else {
            // A promotion with no partner flag hides both partner wrappers.
            rootView.findViewById(R.id.promocao_wrapper_sem_suporte).setVisibility(View.GONE);
            rootView.findViewById(R.id.promocao_wrapper_parceiro).setVisibility(View.GONE);
        }
        // Optional divider, shown only when the site button is the only visible section
        int idDivisor = getActivity().getResources().getIdentifier("promocao_divisor", "id", getActivity().getPackageName());
        if (idDivisor > 0 && rootView.findViewById(idDivisor) != null) {
            // The divider is shown only when the site button is the sole visible section: the
            // validity, store, unsupported and partner wrappers must all be GONE.
            if (btnSiteView.getVisibility() == View.VISIBLE && rootView.findViewById(R.id.promocao_wrapper_validade).getVisibility() == View.GONE && rootView.findViewById(R.id.promocao_wrapper_loja).getVisibility() == View.GONE && rootView.findViewById(R.id.promocao_wrapper_sem_suporte).getVisibility() == View.GONE && rootView.findViewById(R.id.promocao_wrapper_parceiro).getVisibility() == View.GONE) {
                rootView.findViewById(idDivisor).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(idDivisor).setVisibility(View.GONE);
            }
        }
        return rootView;
    }
}
