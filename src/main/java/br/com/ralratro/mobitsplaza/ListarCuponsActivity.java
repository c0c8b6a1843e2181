/*
 * The mall's coupon list, opened by the drawer, push and geofence. The first load reads the five
 * arrays of /api/v3/cupons.json (coupons, featured coupons, campaigns, stores, categories); the
 * featured coupons run across the top, the categories and campaigns fill two choosers that open
 * the filtered list (ListarCuponsTipoActivity), and the coupons fill ListarCuponsFragment. The
 * search box reloads with "busca", and scrolling to the end of the list asks for the next page.
 * ListarCuponsTipoActivity overrides the load, analytics and selection hooks to apply its filter.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import analytics.AnalyticsTracker;
import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.CouponListRequest;
import app.login.BaseActivity;
import app.shopping.ui.FeaturedCouponAdapter;
import model.Campaign;
import model.Category;
import model.Coupon;
import util.CookieHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ListarCuponsActivity extends BaseActivity implements ConnectionListener,
        ListarCuponsFragment.OnCupomSelecionadoListener, FeaturedCouponAdapter.CouponClickListener {

    /**
     * Holds the activity for ListarCuponsRunnable, which refreshes the list on the UI thread when
     * a coupon screen reports a change.
     */
    public static final class ListarCuponsTarget {
        public final ListarCuponsActivity activity;

        public ListarCuponsTarget(ListarCuponsActivity activity) {
            this.activity = activity;
        }
    }

    /** True once the list has been loaded; recarregarLista clears it to force a new load. */
    public boolean carregado;
    /** The state the screen was recreated from, null on a fresh start. */
    public Bundle dadosSalvos;
    /** Message shown instead of the list (no coupons, no connection). */
    public TextView viewAviso;
    /** Loading view shown while a category is loaded in place of the dialog. */
    public View layoutCategoria;
    public ProgressDialog progressDialog;
    /** Search text sent as "busca"; empty for no search. */
    public String termoBusca = "";
    /** The categories of the last full load, "Todos" first. */
    public ArrayList<Category> categorias = new ArrayList<>();
    public ArrayList<Campaign> campanhas = new ArrayList<>();
    public ArrayList<Coupon> cupons = new ArrayList<>();
    public int pagina = 1;
    public boolean fimDaLista;
    public boolean carregandoPagina;
    public CouponListRequest request;
    public ListarCuponsFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_cupons);
        dadosSalvos = savedInstanceState;
        viewAviso = (TextView) findViewById(R.id.cupons_aviso);
        layoutCategoria = findViewById(R.id.cupons_layout_categoria);
        // The list starts empty, so its view exists when the first load hides or fills it.
        getSupportFragmentManager().beginTransaction().replace(R.id.cupons_lista_frag, novoFragmento()).commit();
    }

    /** Loads once the list fragment's view is in place. */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        atualizarSeNecessario();
    }

    /** A list fragment for the current coupons; it becomes the one paging appends to. */
    public ListarCuponsFragment novoFragmento() {
        fragment = new ListarCuponsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("cupons", cupons);
        args.putBoolean("veioDaLoja", getIntent().getBooleanExtra("veioDaLoja", false));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        registrarTelaCupons();
    }

    @Override
    public void onDestroy() {
        if (request != null) {
            request.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public void definirTitulo(String titulo) {
        setTitle(titulo);
        updateMenuTitle(titulo);
    }

    public void atualizarSeNecessario() {
        if (!carregado) {
            carregarLista();
        }
    }

    public void carregarLista() {
        if (!carregado) {
            pagina = 1;
            fimDaLista = false;
            carregarCupons();
        }
    }

    public void recarregarLista() {
        carregado = false;
        carregarLista();
    }

    /** First page with the five arrays, behind a cancelable dialog. */
    public void carregarCupons() {
        request = new CouponListRequest(this, CookieHelper.get(this));
        request.start();
        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (request != null) {
                    request.cancel();
                    request = null;
                }
            }
        });
    }

    /** First page again with the search text. */
    public void recarregarCupons() {
        if (request != null) {
            request.cancel();
        }
        carregandoPagina = false;
        pagina = 1;
        fimDaLista = false;
        request = new CouponListRequest(this, CookieHelper.get(this));
        request.search = termoBusca;
        viewAviso.setVisibility(View.GONE);
        request.start();
    }

    public void carregarPagina(int p) {
        request = new CouponListRequest(this, CookieHelper.get(this));
        request.page = String.valueOf(p);
        request.search = termoBusca;
        request.start();
    }

    @Override
    public void conexaoRetornouComSucesso(AppConfig req) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        carregandoPagina = false;
        CouponListRequest listRequest = (CouponListRequest) req;
        HashMap<String, Object> resultado = (HashMap<String, Object>) req.getResult();
        ArrayList<Coupon> novos = (ArrayList<Coupon>) resultado.get("cupons");
        pagina = Integer.parseInt(listRequest.page);
        if (pagina > 1) {
            // A later page is appended to the list already shown.
            fimDaLista = novos.isEmpty();
            if (fragment != null && fragment.adapter != null) {
                fragment.adapter.coupons.addAll(novos);
                fragment.adapter.notifyDataSetChanged();
            }
            return;
        }
        cupons = novos;
        if (resultado.containsKey("categorias")) {
            categorias = new ArrayList<>();
            try {
                categorias.add(new Category(new JSONObject().put("nome", getString(R.string.cupons_categoria_todos))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            categorias.addAll((ArrayList<Category>) resultado.get("categorias"));
        }
        if (resultado.containsKey("campanhas")) {
            campanhas = (ArrayList<Campaign>) resultado.get("campanhas");
            ArrayList<Coupon> destaques = (ArrayList<Coupon>) resultado.get("cuponsDestaque");
            RecyclerView destaquesView = (RecyclerView) findViewById(R.id.cupons_destaques);
            destaquesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            destaquesView.setAdapter(new FeaturedCouponAdapter(this, destaques, getResources().getDisplayMetrics().density));
            destaquesView.setVisibility(destaques.isEmpty() ? View.GONE : View.VISIBLE);
        }
        carregado = true;
        atualizarCupons();
    }

    @Override
    public void conexaoRetornouComErro(AppConfig req) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        carregandoPagina = false;
        layoutCategoria.setVisibility(View.GONE);
        int codigo = req.error.getCode();
        viewAviso.setText(codigo == -1000 || codigo == -1002 ? R.string.sem_internet_lista : R.string.erro_listar_cupons);
        viewAviso.setVisibility(View.VISIBLE);
    }

    /** Shows the loaded coupons (or the empty notice) and the filter choosers. */
    public void atualizarCupons() {
        layoutCategoria.setVisibility(View.GONE);
        if (cupons.isEmpty()) {
            viewAviso.setText(R.string.nao_ha_cupons);
            viewAviso.setVisibility(View.VISIBLE);
        } else {
            viewAviso.setVisibility(View.GONE);
        }
        preencherFiltros();

        getSupportFragmentManager().beginTransaction().replace(R.id.cupons_lista_frag, novoFragmento()).commitNow();
        // ListFragment sets its own row listener once the view is created, so the rows are bound again.
        fragment.listar();
        if (fragment.lista != null) {
            fragment.lista.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    // Asks for the next page once the last row shows, one request at a time.
                    if (total > 0 && first + visible >= total && !fimDaLista && !carregandoPagina) {
                        carregandoPagina = true;
                        carregarPagina(pagina + 1);
                    }
                }
            });
        }
    }

    public void preencherFiltros() {
        Spinner spinnerCategorias = (Spinner) findViewById(R.id.cupons_categorias);
        ArrayList<String> nomes = new ArrayList<>();
        for (Category c : categorias) {
            nomes.add(c.nome);
        }
        spinnerCategorias.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, nomes));
        spinnerCategorias.setVisibility(categorias.size() > 1 ? View.VISIBLE : View.GONE);
        spinnerCategorias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first entry is "Todos", which is what the list already shows.
                if (position > 0) {
                    aplicarFiltro(categorias.get(position).nome);
                    aoSelecionarCategoria(position);
                    parent.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner spinnerCampanhas = (Spinner) findViewById(R.id.cupons_campanhas);
        ArrayList<String> nomesCampanhas = new ArrayList<>();
        nomesCampanhas.add(getString(R.string.cupom_campanha));
        for (Campaign c : campanhas) {
            nomesCampanhas.add(c.nome);
        }
        spinnerCampanhas.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, nomesCampanhas));
        spinnerCampanhas.setVisibility(campanhas.isEmpty() ? View.GONE : View.VISIBLE);
        spinnerCampanhas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    Campaign campanha = campanhas.get(position - 1);
                    aplicarFiltro(campanha.nome);
                    Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(ListarCuponsTipoActivity.class).getClass());
                    intent.putExtra("campanha_cupom", campanha);
                    startActivity(intent);
                    parent.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** Opens the list of the chosen category. */
    public void aoSelecionarCategoria(int i) {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(ListarCuponsTipoActivity.class).getClass());
        intent.putExtra("categoria", categorias.get(i));
        startActivity(intent);
    }

    public void abrirCupom(Coupon cupom) {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(VerCupomActivity.class).getClass());
        intent.putExtra("cupom", cupom);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onCupomSelecionado(Coupon item) {
        registrarSelecaoCupom(item);
        abrirCupom(item);
    }

    @Override
    public void onCouponClick(Coupon coupon) {
        registrarSelecaoCupom(coupon);
        abrirCupom(coupon);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A coupon screen that issued a coupon may have changed what the list shows.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            runOnUiThread(new ListarCuponsRunnable(new ListarCuponsTarget(this)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bt_buscar, menu);
        getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
        SearchView busca = (SearchView) menu.findItem(R.id.menu_bt_busca).getActionView();
        busca.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                termoBusca = query;
                registrarFiltro();
                recarregarCupons();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the box goes back to the whole list.
                if (newText.isEmpty() && !termoBusca.isEmpty()) {
                    termoBusca = "";
                    recarregarCupons();
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bt_atualizar) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncateText(getCategoriaAnalytics()));
            analytics.logEvent("recarregar_lista", bundle);
            recarregarLista();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The plain list has no pager. */
    public ViewPager getViewPager() {
        return null;
    }

    public String getCategoriaAnalytics() {
        return getString(R.string.ga_cupom);
    }

    public void registrarTelaCupons() {
        AnalyticsTracker.registrarTela(this, getCategoriaAnalytics());
    }

    public void registrarFiltro() {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getCategoriaAnalytics()));
        bundle.putString("item_nome", truncateText(termoBusca));
        analytics.logEvent("filtrar_lista", bundle);
    }

    public void aplicarFiltro(String nomeFiltro) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getCategoriaAnalytics()));
        bundle.putString("item_nome", truncateText(nomeFiltro));
        analytics.logEvent("filtrar_lista", bundle);
    }

    public void registrarSelecaoCupom(Coupon cupom) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getCategoriaAnalytics()));
        bundle.putString("item_id", truncateText(String.valueOf(cupom.id)));
        bundle.putString("item_nome", truncateText(cupom.nome));
        analytics.logEvent("selecionar_item_na_lista", bundle);
    }
}
