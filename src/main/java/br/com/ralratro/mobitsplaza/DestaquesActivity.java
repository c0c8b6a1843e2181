package br.com.ralratro.mobitsplaza;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.CouponListRequest;
import api.request.SearchRequest;

import app.bridge.PendingTask;
import app.login.BaseActivity;
import app.shopping.ui.FeaturedCouponAdapter;
import app.shopping.ui.SectionedSearchAdapter;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import model.Coupon;
import model.Event;
import model.Movie;
import model.Offer;
import model.Promo;
import model.SearchGroup;
import model.SearchResult;
import model.Show;
import model.Store;

import parking.ui.MultiActionDialogClickListener;

import permissions.PermissionChecks;

import util.ConexaoManager;
import util.CookieHelper;

/**
 * Home screen, with the navigation drawer. Shows the featured coupons and a global search: each
 * change of the search text schedules a DestaquesTimerTask, which runs the search once the text
 * has stayed the same for tempo_busca ms; an empty text shows the featured coupons again. A tap
 * on a result opens its screen. It also offers the special-offers opt-in (AlertaFullLab) and,
 * once per app version, the rating prompt.
 */
public class DestaquesActivity extends BaseActivity
        implements ConnectionListener, FeaturedCouponAdapter.CouponClickListener {

    /** Current search text; never null. */
    public String textoBusca = "";
    /** Text of the last search sent. */
    public String ultimaBusca = "";
    public SearchRequest conexaoBusca;
    /** Results of the last search, or null while none is shown. */
    public ArrayList<SearchGroup> listaResultados;
    public CouponListRequest conexaoDestaques;
    public ArrayList<Coupon> cuponsDestaque = new ArrayList<>();

    public Timer timerBusca;
    public DestaquesTimerHolder timerHolder = new DestaquesTimerHolder(this);

    public EditText campoBusca;
    public RecyclerView listaDestaques;
    public ListView listaBusca;

    /**
     * What the search timer task reads: the screen it searches for.
     */
    public static final class DestaquesTimerHolder {
        public final DestaquesActivity activity;

        public DestaquesTimerHolder(DestaquesActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.destaques);

        campoBusca = (EditText) findViewById(R.id.destaques_busca);
        listaDestaques = (RecyclerView) findViewById(R.id.destaques_cupons);
        listaBusca = (ListView) findViewById(R.id.destaques_resultados);

        listaDestaques.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        listaDestaques.setAdapter(new FeaturedCouponAdapter(this, cuponsDestaque, getResources().getDisplayMetrics().density));

        campoBusca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                buscar(s.toString().trim());
            }
        });

        listaBusca.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof SearchResult) {
                    abrirResultado((SearchResult) item);
                }
            }
        });

        if (RalratroPlazaApplication.isCouponEnabled()) {
            conexaoDestaques = new CouponListRequest(this, CookieHelper.getCookie(this));
            conexaoDestaques.execute();
        }

        tratarNotificacao(getIntent());
        mostrarAlertaOfertas();
        agendarPedidoAvaliacao();
    }

    /**
     * A "browser" push opens its URL in the external browser; the FullLab geofence notice
     * (Bluetooth off at the mall) asks to turn Bluetooth on.
     */
    public final void tratarNotificacao(Intent intent) {
        String url = intent.getStringExtra("urlExternoNotificacao");
        if (intent.getBooleanExtra("abreUrlExterno", false) && url != null) {
            messageHelper.abrirUrl(url);
        }
        if (intent.getBooleanExtra("notificacaoBluetoothFullLab", false)) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    /**
     * Schedules the search for the text; an empty text cancels it and shows the highlights.
     */
    public final void buscar(String texto) {
        textoBusca = texto;
        if (timerBusca != null) {
            timerBusca.cancel();
            timerBusca = null;
        }
        if (texto.isEmpty()) {
            if (conexaoBusca != null) {
                conexaoBusca.cancel();
                conexaoBusca = null;
            }
            ultimaBusca = "";
            listaResultados = null;
            atualizarTela(this);
            return;
        }
        timerBusca = new Timer();
        timerBusca.schedule(new DestaquesTimerTask(timerHolder), getResources().getInteger(R.integer.tempo_busca));
    }

    /**
     * Shows the search results while there are any for a non-empty text, else the featured
     * coupons.
     */
    public static void atualizarTela(DestaquesActivity activity) {
        if (activity.listaResultados != null && !activity.textoBusca.isEmpty()) {
            activity.listaBusca.setAdapter(new SectionedSearchAdapter(activity, activity.listaResultados));
            activity.listaBusca.setVisibility(View.VISIBLE);
            activity.listaDestaques.setVisibility(View.GONE);
        } else {
            activity.listaBusca.setVisibility(View.GONE);
            activity.listaDestaques.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void conexaoRetornouComSucesso(AppConfig connection) {
        if (connection == conexaoBusca) {
            listaResultados = (ArrayList<SearchGroup>) connection.getResult();
            atualizarTela(this);
        } else if (connection == conexaoDestaques) {
            HashMap<String, Object> resultado = (HashMap<String, Object>) connection.getResult();
            cuponsDestaque.clear();
            if (resultado.get("cuponsDestaque") != null) {
                cuponsDestaque.addAll((ArrayList<Coupon>) resultado.get("cuponsDestaque"));
            }
            listaDestaques.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void conexaoRetornouComErro(AppConfig connection) {
        if (connection == conexaoBusca && !paused) {
            showMessage(connection.error.getMessage());
        }
    }

    @Override
    public void onCouponClick(Coupon coupon) {
        Intent intent = new Intent(this, RalratroPlazaApplication.router.resolve(VerCupomActivity.class).getClass());
        intent.putExtra("cupom", coupon);
        startActivity(intent);
    }

    /**
     * Opens the screen of a search result's item; a service opens the services list.
     */
    public final void abrirResultado(SearchResult resultado) {
        Object item = resultado.item;
        Intent intent;
        if (item instanceof Store) {
            intent = new Intent(this, RalratroPlazaApplication.router.resolve(LojaActivity.class).getClass());
            intent.putExtra("loja", (Store) item);
        } else if (item instanceof Event) {
            intent = new Intent(this, RalratroPlazaApplication.router.resolve(EventoActivity.class).getClass());
            intent.putExtra("evento", (Event) item);
        } else if (item instanceof Movie) {
            intent = new Intent(this, RalratroPlazaApplication.router.resolve(FilmeActivity.class).getClass());
            intent.putExtra("filme", (Movie) item);
        } else if (item instanceof Show) {
            intent = new Intent(this, RalratroPlazaApplication.router.resolve(EspetaculoActivity.class).getClass());
            intent.putExtra("espetaculo", (Show) item);
        } else if (item instanceof Offer) {
            intent = new Intent(this, RalratroPlazaApplication.router.resolve(ListarOfertasActivity.class).getClass());
            intent.putExtra("oferta", (Offer) item);
        } else if (item instanceof Promo) {
            intent = new Intent(this, RalratroPlazaApplication.router.resolve(PromocaoActivity.class).getClass());
            intent.putExtra("promocao", (Promo) item);
        } else if (item instanceof Coupon) {
            intent = new Intent(this, RalratroPlazaApplication.router.resolve(VerCupomActivity.class).getClass());
            intent.putExtra("cupom", (Coupon) item);
        } else {
            intent = new Intent(this, RalratroPlazaApplication.router.resolve(ListarServicosDoShoppingActivity.class).getClass());
        }
        startActivity(intent);
    }

    /**
     * Offers the special-offers opt-in while its flag is on, the proximity feature exists and
     * "later" was not chosen today.
     */
    public final void mostrarAlertaOfertas() {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_pref_prefix), MODE_PRIVATE);
        String hoje = DateFormat.getDateInstance().format(new Date());
        if (PermissionChecks.isBeaconFeatureEnabled(this)
                && prefs.getBoolean("MOSTRAR_ALERTA_FULLLAB", true)
                && !hoje.equals(prefs.getString("MAIS_TARDE_ALERTA", ""))
                && getSupportFragmentManager().findFragmentByTag("alertaFullLab") == null) {
            new AlertaFullLabDialogFragment().show(getSupportFragmentManager(), "alertaFullLab");
        }
    }

    /**
     * "Next" in the offers dialog: starts the beacon monitoring and asks for the data
     * authorisation of the special offers.
     */
    public final void onOffersAccepted() {
        ((RalratroPlazaApplication) getApplication()).initBeacons();
        startActivityForResult(new Intent(this, RalratroPlazaApplication.router.resolve(IntervencaoFullLabActivity.class).getClass()), 3);
    }

    /**
     * Once per app version, asks (after tempo_pedido_avaliacao ms) for a rating in the store.
     */
    public final void agendarPedidoAvaliacao() {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_pref_prefix), MODE_PRIVATE);
        String versao = ConexaoManager.versionName(this);
        if (versao == null || versao.equals(prefs.getString("ultimaVersaoRequisitada", ""))) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.avaliacao_titulo)
                .setMessage(R.string.avaliacao_mensagem)
                .setPositiveButton(R.string.avaliacao_avaliar, new MultiActionDialogClickListener(3, this))
                .setNegativeButton(R.string.agora_nao, new MultiActionDialogClickListener(-1, this))
                .create();
        new Handler(Looper.getMainLooper()).postDelayed(new PendingTask(1, this, prefs, dialog),
                getResources().getInteger(R.integer.tempo_pedido_avaliacao));
    }

    @Override
    public void onDestroy() {
        if (timerBusca != null) {
            timerBusca.cancel();
        }
        super.onDestroy();
    }
}
