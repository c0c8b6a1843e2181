/*
 * Shows one coupon passed in the fragment arguments. onCreate reads the coupon and a counter; with
 * no coupon it shows a snackbar and finishes the activity when the snackbar is dismissed.
 * Otherwise it sends a PixCouponRequest for the coupon id. onCreateView binds the views and fills
 * them from the coupon. For types other than "fidelidade" and "instantaneo", it fetches related
 * coupons after a short delay and lists them horizontally. The host activity must implement
 * CupomListener, which receives redeem clicks and start, resume and destroy notifications.
 */
package br.com.ralratro.mobitsplaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shopping.ui.FeaturedCouponAdapter;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import model.Coupon;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.CouponRelatedRequest;
import api.request.PixCouponRequest;

import util.CookieHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import images.ImageLoader;
import images.ImageRequest;
import images.ImageLoadCallback;

public class VerCupomFragment extends br.com.ralratro.mobitsplaza.RalratroPlazaFragment implements ConnectionListener {
    private Coupon                                  cupom;
    private Button                                  btTodosCupons;
    private Button                                  btResgatarCupom;
    private ImageView                               imagemCupomInstantaneo;
    private ImageView                               imagemCupomInstantaneoInfo;
    private TextView                                tituloCupomInstantaneo;
    private TextView                                descricaoCupomInstantaneo;
    private LinearLayout                            layoutImgCupomInstantaneo;
    private LinearLayout                            layoutImgCupomInstantaneoInfo;
    private RelativeLayout                          layoutImgCupom;
    private ImageView                               imagemCupom;
    private ImageView                               imagemParceiro;
    private ProgressBar                             progressBar;
    private TextView                                nomeLojaCupom;
    private TextView                                tituloCupom;
    private TextView                                observacaoCupom;
    private TextView                                campanhaCupom;
    private TextView                                tituloCupomRelacionado;
    private LinearLayout                            layoutCupomRelacionado;
    private LinearLayout                            layoutCupomEsgotado;
    private TextView                                pontos;
    private ArrayList<Coupon> cuponsRelacionados;
    private LinearLayout                            divisoria;
    private ProgressBar                             progressRecomendado;
    /**
     * Set from the host activity in onAttach; used for redeem clicks and lifecycle notifications.
     */
    private br.com.ralratro.mobitsplaza.VerCupomFragment.CupomListener listener;
    private PixCouponRequest                        conexaoRelatorioCupom;
    private CouponRelatedRequest                    conexaoCuponsRelacionados;
    /**
     * Saved in onAttach(Context) and used for the layout manager, the cookie lookup and the
     * related-coupon adapter.
     */
    private Context                                 context;
    /**
     * Set to false when a coupon is loaded and to true in onStop, so onStart can tell a return to
     * the screen from the first start.
     */
    private boolean foiParaBackground;
    public ScrollView scrollView;
    public RecyclerView relacionadosRecyclerView;
    /**
     * Read from the "contador" argument, defaulting to 0. Related coupons are fetched only while
     * it is at most 3; for example, 4 skips the request.
     */
    private int contador;

    /**
     * Expects cupom to be non-null, which onCreateView checks before calling. Each section is
     * shown or hidden from the coupon's own fields, and the same root view is returned.
     */
    public View preencherTelaComCupom(View rootView) {

        //CAMPOS CUPOM
        this.scrollView = rootView.findViewById(R.id.scrollView_cupom);
        this.imagemCupom = rootView.findViewById(R.id.imagem_cupom);
        this.progressRecomendado = rootView.findViewById(R.id.progress_recomendado);
        this.progressBar = rootView.findViewById(R.id.imagem_cupom_progress);
        this.imagemParceiro = rootView.findViewById(R.id.img_powered_parceiro);
        this.nomeLojaCupom = rootView.findViewById(R.id.nome_loja_cupom);
        this.tituloCupom = rootView.findViewById(R.id.titulo_cupom);
        this.observacaoCupom = rootView.findViewById(R.id.observacao_cupom);
        this.campanhaCupom = rootView.findViewById(R.id.campanha_cupom);
        this.btResgatarCupom = rootView.findViewById(R.id.resgatar_cupom);
        this.btTodosCupons = rootView.findViewById(R.id.todos_cupons);
        this.layoutImgCupom = rootView.findViewById(R.id.layout_para_foto_cupom);
        this.layoutImgCupomInstantaneo = rootView.findViewById(R.id.layout_cupom_instantaneo);
        this.imagemCupomInstantaneo = rootView.findViewById(R.id.logo_cupom_instantaneo);
        this.tituloCupomInstantaneo = rootView.findViewById(R.id.titulo_cupom_instantaneo);

        this.layoutImgCupomInstantaneoInfo = rootView.findViewById(R.id.layout_cupom_instantaneo_info);
        this.imagemCupomInstantaneoInfo = rootView.findViewById(R.id.logo_cupom_instantaneo_info);
        this.descricaoCupomInstantaneo = rootView.findViewById(R.id.texto_cupom_instantaneo);
        this.layoutCupomEsgotado = rootView.findViewById(R.id.layout_cupom_esgotado);
        this.layoutCupomRelacionado = rootView.findViewById(R.id.layout_cupom_relacionado);
        this.tituloCupomRelacionado = rootView.findViewById(R.id.titulo_cupom_recomendado);
        this.pontos =  rootView.findViewById(R.id.pontos);
        this.divisoria = rootView.findViewById(R.id.divisor);
        this.relacionadosRecyclerView = rootView.findViewById(R.id.recycle_view_cupom_recomendado);


        LinearLayoutManager horizontalManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        relacionadosRecyclerView.setLayoutManager(horizontalManager);

        // The partner logo is set first and hidden afterwards when its resource id is 0.
        imagemParceiro.setImageResource(cupom.getPartnerLogoResource());

        if (cupom.getPartnerLogoResource() == 0)
            imagemParceiro.setVisibility(View.GONE);

        // imagem cupom normal
        if (this.cupom.imagem != null && !cupom.imagem.isEmpty()) {
            this.imagemCupom.setBackgroundResource(android.R.color.transparent);
            this.imagemCupom.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.borda_rodape_imagem_cupom));
            ImageLoader imageLoader = ImageLoader.getInstance();

            ImageRequest imageRequest = new ImageRequest(
                    imageLoader,
                    Uri.parse(RalratroPlazaApplication.getBaseUrl() + cupom.imagem)
            );

            // The progress bar is hidden whether the load succeeds or fails; on failure the image
            // background is also set to transparent.
            imageRequest.into(this.imagemCupom, new ImageLoadCallback() {
            @Override
            public final void onSuccess() {
                VerCupomFragment.this
                        .progressBar
                        .setVisibility(View.GONE); // Oculta a barra de carregamento
            }

            @Override
            public final void onError() {
                VerCupomFragment.this
                        .imagemCupom
                        .setBackgroundResource(android.R.color.transparent);

                VerCupomFragment.this
                        .progressBar
                        .setVisibility(View.GONE); // Oculta a barra de carregamento
            }
            });
        } else {
            this.layoutImgCupom.setVisibility(View.GONE);
        }

        // The instant-coupon icons and texts are always filled, but their layouts are made visible
        // further down only for type "instantaneo".
        this.imagemCupomInstantaneo.setImageResource(R.drawable.ico_cupom_instantaneo);
        this.tituloCupomInstantaneo.setText(getString(R.string.cupom_instantaneo));
        this.imagemCupomInstantaneoInfo.setImageResource(R.drawable.ico_cupom_instantaneo);
        this.descricaoCupomInstantaneo.setText(getString(R.string.cupom_instantaneo_descricao));

        if (cupom.loja != null) {
            this.nomeLojaCupom.setText(cupom.loja.name);
            this.nomeLojaCupom.setVisibility(View.VISIBLE);
        }
        else {
            this.nomeLojaCupom.setVisibility(View.GONE);
        }

        // An empty observation is treated like a missing one, while the title below is hidden only
        // when it is null.
        if (cupom.observacao != null && !cupom.observacao.isEmpty())
            this.observacaoCupom.setText(cupom.observacao);
        else
            this.observacaoCupom.setVisibility(View.GONE);

        if (cupom.titulo != null) {
            this.tituloCupom.setText(cupom.titulo);
            this.tituloCupom.setVisibility(View.VISIBLE);
        }
        else {
            this.tituloCupom.setVisibility(View.GONE);
        }

        // The campaign line needs both a campaign and its name. In Portuguese the label comes
        // before the name, in other languages after it, joined by one space.
        if (cupom.campanha != null) {
            if (cupom.campanha.nome != null) {
                if (Locale.getDefault().getLanguage().equals("pt")) {
                    this.campanhaCupom.setText(getString(R.string.cupom_campanha) + " " + cupom.campanha.nome);
                }
                else {
                    this.campanhaCupom.setText(cupom.campanha.nome + " " + getString(R.string.cupom_campanha));
                }

                this.campanhaCupom.setVisibility(View.VISIBLE);
            }
            else {
                this.campanhaCupom.setVisibility(View.GONE);
            }
        }
        else {
            this.campanhaCupom.setVisibility(View.GONE);
        }

        if (cupom.usesPoints()) {
            this.pontos.setText(String.format(getString(R.string.pontos_fidelidade), cupom.getPoints()));
            this.pontos.setVisibility(View.VISIBLE);
        }
        else {
            this.pontos.setVisibility(View.GONE);
        }

        // tipo is compared without a null check here and below, so a coupon must carry a type.
        if  (cupom.tipo.equals("instantaneo")) {
            this.layoutImgCupomInstantaneo.setVisibility(View.VISIBLE);
            this.layoutImgCupomInstantaneoInfo.setVisibility(View.VISIBLE);
        }

        // A sold-out coupon hides the redeem button and shows the sold-out layout. Otherwise each
        // click on the button passes this coupon to the listener.
        if (cupom.esgotado) {
            this.btResgatarCupom.setVisibility(View.GONE);
            this.layoutCupomEsgotado.setVisibility(View.VISIBLE);
        }
        else {
            this.layoutCupomEsgotado.setVisibility(View.GONE);
            this.btResgatarCupom.setVisibility(View.VISIBLE);

            this.btResgatarCupom.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    VerCupomFragment.this
                            .listener
                            .resgatarCupom(VerCupomFragment.this.cupom);
                }
            });
        }

        this.btTodosCupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                VerCupomFragment.this
                        .irParaTodosOsCupons();
            }
        });

        // Only types other than loyalty and instant fetch related coupons. Those two types get the
        // coupon background color and lose the divider, the all-coupons button and the related
        // section.
        if (!cupom.tipo.equals("fidelidade") && !cupom.tipo.equals("instantaneo")) {
            this.btTodosCupons.setVisibility(View.VISIBLE);
            this.baixarCuponsRelacionados();
        }
        else {
            this.scrollView.setBackgroundColor(getResources().getColor(R.color.fundo_tela_cupom));
            this.divisoria.setVisibility(View.GONE);
            this.btTodosCupons.setVisibility(View.GONE);
            this.layoutCupomRelacionado.setVisibility(View.GONE);
        }

        return rootView;
    }

    @SuppressLint("ShowToast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be present; "cupom" is a parcelable coupon and "contador" defaults to 0.
        this.cupom = getArguments().getParcelable("cupom");
        this.contador = getArguments().getInt("contador");

        // The snackbar is attached to the activity's ver_cupom_layout, and its dismissal finishes
        // the activity. onCreateView then returns a hidden view.
        if (this.cupom == null) {
            Snackbar snack = Snackbar.make(requireActivity().findViewById(R.id.ver_cupom_layout),
                    getString(R.string.erro_buscar_cupom),
                    Snackbar.LENGTH_LONG);

            snack.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                @Override
                public final void onDismissed(Snackbar snackbar, int event) {
                    VerCupomFragment.this.requireActivity().finish();
                }
            });

            snack.show();
        }
        else {
            int posicao = getArguments().getInt("posicao", -1);

            this.foiParaBackground = false;
            // The report request is sent once per fragment creation. Its responses reach the
            // callbacks below, which act only on CouponRelatedRequest.
            this.conexaoRelatorioCupom = new PixCouponRequest(VerCupomFragment.this, CookieHelper.getCookie(requireActivity()), this.cupom.id);
            this.conexaoRelatorioCupom.execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.ver_cupom_frag, container, false);

        // Without a coupon the layout is still inflated but hidden, and no field is bound.
        if (this.cupom == null) {
            rootView.setVisibility(View.GONE);
            return rootView;
        }

        return preencherTelaComCupom(rootView);
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP brings an existing coupon list in the task to the front,
     * removing the screens above it, instead of stacking a new one.
     */
    public void irParaTodosOsCupons(){
        Intent intent = new Intent(getContext(), RalratroPlazaApplication.router.resolve(ListarCuponsActivity.class).getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The request is built right away but executed 500 ms later on a Handler. onDestroy nulls the
     * field, so if the fragment is destroyed within that delay, the null check stops the
     * execution.
     */
    public void baixarCuponsRelacionados() {
        if (contador <= 3) {
            this.progressRecomendado.setVisibility(View.VISIBLE);
            this.conexaoCuponsRelacionados = new CouponRelatedRequest(VerCupomFragment.this, CookieHelper.getCookie(this.context));
            this.conexaoCuponsRelacionados.couponId = Integer.toString(this.cupom.id);

            new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (VerCupomFragment.this.conexaoCuponsRelacionados != null) {
                            VerCupomFragment.this.conexaoCuponsRelacionados.execute();
                        }
                    }
            }, 500L);
        }
    }

    /**
     * onFragmentStarted is sent on every start; onFragmentRetomado is sent only after an onStop
     * has run.
     */
    @Override
    public void onStart() {
        super.onStart();

        this.listener.onFragmentStarted();

        if (this.foiParaBackground)
            this.listener.onFragmentRetomado();
    }

    @Override
    public void onStop() {
        this.foiParaBackground = true;
        super.onStop();
    }

    /**
     * Both requests are cancelled and cleared, which also stops a delayed related-coupon
     * execution. The listener is told last, after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (this.conexaoRelatorioCupom != null) {
            this.conexaoRelatorioCupom.cancel();
            this.conexaoRelatorioCupom = null;
        }

        if (this.conexaoCuponsRelacionados != null) {
            this.conexaoCuponsRelacionados.cancel();
            this.conexaoCuponsRelacionados = null;
        }

        super.onDestroy();

        this.listener.onFragmentDestroyed();
    }

    /**
     * A host that does not implement CupomListener fails here with a ClassCastException. The
     * Fragment implementation of onAttach(Context) calls this overload when the host is an
     * activity, so the override below saves context before the listener is set.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.listener = (CupomListener)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " deve implementar FuncoesLojaListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    /**
     * The related request's result is a map whose "cupons" entry holds the coupon list. A
     * non-empty list shows the section with an adapter sized by screen density; an empty list
     * hides it.
     */
    @Override
    public void conexaoRetornouComSucesso(AppConfig req) {
        if (req instanceof CouponRelatedRequest) {
            this.progressRecomendado.setVisibility(View.GONE);
            this.cuponsRelacionados = (ArrayList)((Map)req.getResult()).get("cupons");

            if (this.cuponsRelacionados.size() != 0) {
                this.layoutCupomRelacionado.setVisibility(View.VISIBLE);
                this.tituloCupomRelacionado.setVisibility(View.VISIBLE);
                FeaturedCouponAdapter couponAdapter = new FeaturedCouponAdapter(context, cuponsRelacionados, getResources().getDisplayMetrics().density);
                relacionadosRecyclerView.setAdapter(couponAdapter);
            }
            else
                this.layoutCupomRelacionado.setVisibility(View.GONE);
        }
    }

    @Override
    public void conexaoRetornouComErro(AppConfig req) {
        // On a related-coupon error, the section is hidden and any list from an earlier response
        // is cleared.
        if (req instanceof CouponRelatedRequest) {
            this.layoutCupomRelacionado.setVisibility(View.GONE);

            if (this.cuponsRelacionados != null)
                this.cuponsRelacionados.clear();

        }
    }

    /**
     * Host callbacks: the coupon to redeem, plus start, destroy, and start-after-stop
     * notifications.
     */
    public interface CupomListener {
        void resgatarCupom(Coupon cupom);

        void onFragmentDestroyed();
        void onFragmentStarted();
        void onFragmentRetomado();
    }
}
