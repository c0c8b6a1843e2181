/*
 * Shows the mall's store list for one area, refreshing it from the server and caching it locally.
 * onCreate picks the area and initial sort, then carregarLojas starts a request. The result comes
 * back through conexaoRetornouComSucesso, which rewrites the cached rows in salvarLojas and then
 * shows them with exibirListaOrdenada. On certain error codes, conexaoRetornouComErro falls back
 * to the rows already saved. Subclasses change the area rules, the loader and the list fragment by
 * overriding these hooks.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import api.request.AppConfig;
import api.request.ApiRequest;
import api.request.BaseApiRequest;
import api.request.ConnectionListener;

import app.login.BaseActivity;
import app.login.LojasSortDialogListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;

import com.google.android.material.snackbar.Snackbar;

import model.Store;

import util.CookieHelper;

import ui.drawer.CustomFontSpan;

import dao.LojaDao;

import analytics.AnalyticsTracker;

import java.util.ArrayList;

public class ListarLojasActivity extends BaseActivity implements ConnectionListener, ListarLojasFragment.LojaSelectedListener {

    /**
     * Current in-flight request; set to null once detached, so onDestroy and the cancel listener
     * never detach it twice.
     */
    public ApiRequest lojasLoader;
    public LojaDao lojaDao;
    /**
     * Sort id for every list rebuild; search and refresh reuse it, and the sort dialog is given
     * this activity to apply the user's choice.
     */
    public int tipoOrdenacao;

    /**
     * Raw area from the intent extra; null when the extra is absent or empty, and getArea maps it
     * to a usable area.
     */
    public String area;
    @Override
    public int getEmptyImageResource() {return R.drawable.sem_lojas;}
    @Override
    public final int getEmptyTextResource() {return R.string.sem_loja;}

    public ProgressDialog progressDialog;

    public SearchView searchView;
    public MenuItem menuItemBusca;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_lojas);

        // An empty extra is treated like a missing one, so area stays null.
        if(getIntent() != null && getIntent().getStringExtra("area") != null && !getIntent().getStringExtra("area").isEmpty()) {
            area = getIntent().getStringExtra("area");
        }

        atualizarTituloArea();

        // A lista deve começar ordenada de acordo com o TIPO_ORDENACAO definido nos metadados da activity.
        lojaDao = new LojaDao(getApplicationContext());
        // If the metadata lookup fails before assigning, this resource value remains the initial
        // sort.
        int tipo_ordenacao_default = getResources().getInteger(R.integer.tipo_ordenacao_categoria); // fallback

        try {
            Bundle metaData = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA).metaData;
            tipo_ordenacao_default = metaData.getInt("TIPO_ORDENACAO");

            // valida se o tipo de ordenação está dentre as opções de ordenação visíveis
            int[] lojas_opcoes_ordenacao_visiveis_ids = getResources().getIntArray(R.array.lojas_opcoes_ordenacao_visiveis_ids);
            boolean ordenacao_visivel = false;
            for (int id_ordenacao : lojas_opcoes_ordenacao_visiveis_ids) {
                if (id_ordenacao == tipo_ordenacao_default) {
                    ordenacao_visivel = true;
                    break;
                }
            }
            // When the configured sort is not among the visible options, the first visible one is
            // used; the throw only logs, because the catch keeps the value already replaced.
            // Example: metadata 3 with visible ids {1,2} gives 1.
            if(!ordenacao_visivel) {
                tipo_ordenacao_default = lojas_opcoes_ordenacao_visiveis_ids[0];
                throw new Exception("A ordenação inicial escolhida não está na lista de opções visíveis.");
            }

        } catch (Exception e) {
            // Any failure here, such as missing metadata, keeps whatever tipo_ordenacao_default
            // held at that point.
            e.printStackTrace();
        }
        
        tipoOrdenacao = tipo_ordenacao_default;

        showContentView(R.id.lojas_wrapper_layout);

        carregarLojas();
    }

    public void atualizarTituloArea() {
        // Verifica se é de loja em expansão e atualiza a actionbar
        if(area != null && area.length() > 0 && getString(R.string.area_loja_expansao).equals(area)){
            updateMenuTitle(getString(R.string.actionbar_lojas_expansao));
        }
    }

    public void carregarLojas() {
        // The boolean flag tells the request whether this is the food-court variant. The area
        // passed is the normalised one from getArea.
        lojasLoader = new BaseApiRequest(this, (this instanceof ListarLojasAlimentacaoActivity), getArea(), CookieHelper.getCookie(this));

        lojasLoader.start();

        // The dialog is shown after start; both result callbacks dismiss it.
        progressDialog = ProgressDialog.show( this, null, getString(R.string.carregando) , true );
        progressDialog.setCancelable( true );
        progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel( DialogInterface pDialog ) {
                // Cancelling the dialog drops the request so its result is not delivered here; the
                // list keeps whatever it showed before.
                if ( lojasLoader != null ) {
                    lojasLoader.cancel();
                    lojasLoader = null;
                }
            }
        } );
    }

    /**
     * Area label for analytics; the tag subclass overrides it with its tag while getArea keeps the
     * cache area.
     */
    public String getAreaAtiva() {
        return getArea();
    }

    public String getArea() {
        // Only the expansion area is kept as given; null or any other value becomes the default
        // area. Example: area "x" yields area_loja_padrao.
        String area_ativa = area;
        if(!getString(R.string.area_loja_expansao).equals(area_ativa)) {
            area_ativa = getString(R.string.area_loja_padrao);
        }
        return area_ativa;
    }

    public void criarFragmentoLista(int ordenacao, String busca) {
        Log.e("ramiro", "criarFragmentsDeLista");
        // Cria um fragmento para ser usado como lista.
        ListarLojasFragment listaLojas = (ListarLojasFragment) RalratroPlazaApplication.router.resolve(ListarLojasFragment.class);

        // The fragment reads area, food flag, sort and optional search text from these arguments
        // to build its own list.
        Bundle bundle = new Bundle();
        bundle.putString("area", getArea());
        bundle.putBoolean("alimentacao", this instanceof ListarLojasAlimentacaoActivity);
        bundle.putInt("ordenacao", ordenacao);
        bundle.putString("busca", busca);

        listaLojas.setArguments(bundle);

        // Remove qualquer fragmento anterior e coloca o novo.
        FragmentManager fragmentManager           = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.lojas_lista_frag, listaLojas);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Fallback when the server is unreachable: counts the cached rows for this area and flag. A
     * listing failure leaves the count at 0, which shows the no-internet view instead of an empty
     * list.
     */
    public void mostrarListaOuVazio(boolean isAlimentacao){
        int qtLojas = 0;

        try {
            Cursor c = lojaDao.listarPorArea(getArea(), isAlimentacao);
            qtLojas = c.getCount();
            // The cursor is only used to count rows, so it is closed right away.
            c.close();

        }catch (ErroAoListarEntidadesException e){
            e.printStackTrace();
        }

        if(qtLojas > 0) {
            exibirListaOrdenada(tipoOrdenacao, null);
        } else {
            showNoInternet(R.id.lojas_wrapper_layout);
        }
    }

    /**
     * Rebuilds the list fragment with the given sort and filter, logs the chosen sort, and shows
     * it as a subtitle.
     */
    public final void exibirListaOrdenada(int ordenacao, String busca) {
        criarFragmentoLista(ordenacao, busca);

        Bundle telemetriaEstrondosa = new Bundle();
        telemetriaEstrondosa.putString("categoria", truncateText(getString(R.string.ga_loja)));
        telemetriaEstrondosa.putString("area", truncateText(getAreaAtiva()));
        String ordenacaoEscolhida;
        // Only the alphabetical and floor ids are matched; any other id, including unknown ones,
        // is reported and labelled as category.
        if (ordenacao == getResources().getInteger(R.integer.tipo_ordenacao_alfabetica)) {
            ordenacaoEscolhida =  getString(R.string.alfabetica);
            telemetriaEstrondosa.putString("ordenacao", truncateText("A-Z"));
        } else if (ordenacao == getResources().getInteger(R.integer.tipo_ordenacao_piso)) {
            ordenacaoEscolhida = getString(R.string.piso);
            telemetriaEstrondosa.putString("ordenacao", truncateText("piso"));
        } else {
            ordenacaoEscolhida = getString(R.string.categorias);
            telemetriaEstrondosa.putString("ordenacao", truncateText("segmento"));
        }
        analytics.logEvent("ordenar_lista", telemetriaEstrondosa);

        // The subtitle is skipped when navigation uses the drop-down menu configuration.
        if(getNavigationType() != getResources().getInteger(R.integer.config_menu_drop_down)) {
            String fontSubtitle = getString(R.string.fonte_subtitulo_actionbar);

            SpannableString s = new SpannableString(
                    getString(R.string.ordernado_por, ordenacaoEscolhida)
            );

            // The span is applied over the whole subtitle only when a subtitle font is configured;
            // an empty font string leaves the text plain.
            if (!fontSubtitle.isEmpty()) {
                s.setSpan(new CustomFontSpan(this, fontSubtitle), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            getSupportActionBar().setSubtitle(s);
        }
    }

    /**
     * Replaces the cached stores for this area and food flag with the server list, then shows the
     * list or the empty state.
     */
    public void salvarLojas(ArrayList<Store> lojas) {
        boolean isAlimentacao = this instanceof ListarLojasAlimentacaoActivity;
        boolean sucesso = false;
        // Apaga as lojas já salvas desta área antes de gravar a nova lista
        SQLiteDatabase db = (SQLiteDatabase) lojaDao.db;
        // Rows for this area and flag are deleted first, so stores no longer returned disappear
        // from the cache. The flag is stored as 1 or 0.
        db.delete("lojas", "is_alimentacao=? AND area=?",
                new String[]{Integer.valueOf(isAlimentacao ? 1 : 0).toString(), getArea()});
        sucesso = true;
        if (sucesso) {
            // The inserts and updates run in one transaction. The delete above runs before it,
            // outside the transaction.
            db.beginTransaction();
            try {
                for (Store loja : lojas) {
                    try {
                        // Upsert by id: a store still present, for example one saved under another
                        // area, is updated rather than inserted twice.
                        if (lojaDao.buscarPorId(loja.id) != null) {
                            lojaDao.atualizar(loja);
                        } else {
                            lojaDao.inserir(loja);
                        }
                    } catch (ErroAoBuscarEntidadeException e) {
                        // A lookup failure skips only that store; the loop and the transaction
                        // continue.
                        e.printStackTrace();
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // An empty server list leaves no cached rows for this area and shows the empty-state
            // screen.
            if (!lojas.isEmpty()) {
                exibirListaOrdenada(tipoOrdenacao, null);
            } else {
                updateEmptyState();
                showEmptyList(R.id.lojas_wrapper_layout);
            }
        } else {
            Snackbar.make(findViewById(R.id.lista_lojas_layout), R.string.erro_conexao_inesperado, Snackbar.LENGTH_LONG ).show();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu( Menu pMenu ) {
        MenuInflater lMenuInflater = getMenuInflater();

        // The search item is inflated first so it can be wired up before the refresh and filter
        // buttons are added.
        lMenuInflater.inflate( R.menu.menu_bt_buscar, pMenu );

        menuItemBusca = pMenu.findItem( R.id.menu_bt_busca );
        searchView = (SearchView) menuItemBusca.getActionView();
        searchView.setQueryHint(getString(R.string.buscar));
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        searchView.setIconifiedByDefault(true);

        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange( String newText ) {
            return true; }

            @Override
            public boolean onQueryTextSubmit( String query ) {
                // Submitting a query rebuilds the fragment with the text as filter, keeping the
                // current sort.
                exibirListaOrdenada(tipoOrdenacao, query);
                return true;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the search field only logs an analytics event; filtering happens on
                // submit.
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncateText(getString(R.string.ga_loja)));
                bundle.putString("area", truncateText(getAreaAtiva()));

                analytics.logEvent("buscar_conteudo", bundle);
            }
        });

        lMenuInflater.inflate(R.menu.menu_bt_atualizar, pMenu);
        lMenuInflater.inflate(R.menu.menu_bt_filtrar, pMenu);

        return super.onCreateOptionsMenu( pMenu );
    }

    @Override
    public final boolean onOptionsItemSelected( MenuItem pMenuItem ) {
        // Refresh logs the action, switches back to the content view and starts a new request.
        if ( pMenuItem.getItemId() == R.id.menu_bt_atualizar ) {

            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncateText(getString(R.string.ga_loja)));
            bundle.putString("area", truncateText(getAreaAtiva()));
            analytics.logEvent("recarregar_lista", bundle);

            showContentView(R.id.lojas_wrapper_layout);
            carregarLojas();
            return true;
        } else if (pMenuItem.getItemId() == R.id.menu_bt_filtrar) {
            // Ids and names come from parallel resource arrays: the name at index i is shown for
            // sort id i, and the listener receives the ids to map the picked index.
            int[] itensOrdenacao = getResources().getIntArray(R.array.lojas_opcoes_ordenacao_visiveis_ids);
            String[] nomesItens = getResources().getStringArray(R.array.lojas_opcoes_ordenacao_visiveis_nomes);

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            String strTitulo = getResources().getString(R.string.escolha_ordenacao);
            mBuilder.setTitle(strTitulo);

            // Aplica a escolha do usuario
            LojasSortDialogListener listenerDialog = new LojasSortDialogListener(this, itensOrdenacao);
            mBuilder.setItems(nomesItens, listenerDialog);
            mBuilder.create().show();

            return true;
        } else {
            return super.onOptionsItemSelected( pMenuItem );
        }
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig pRequest) {
        if (searchView != null && !searchView.isIconified()) {
            menuItemBusca.collapseActionView();
        }

        if ( pRequest instanceof BaseApiRequest) {
            // The result is cast to a store list, so the request must deliver an ArrayList of
            // Store.
            ArrayList<Store> mLojas = (ArrayList<Store>) pRequest.getResult();
            salvarLojas(mLojas);
        }

        // The dialog is dismissed after saving, so it stays up while the list is rebuilt.
        if ( progressDialog.isShowing() ) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void conexaoRetornouComErro(AppConfig pRequest) {
        if (searchView != null && !searchView.isIconified()) {
            menuItemBusca.collapseActionView();
        }

        if ( progressDialog.isShowing() ) {
            progressDialog.dismiss();
        }

        String errorMsg = pRequest.error.getMessage();

        if ( pRequest instanceof BaseApiRequest ) {
            // Only these two error codes fall back to the local cache; any other error is logged
            // and shown as a snackbar with the request's message.
            if(pRequest.error.getCode() == -1000 || pRequest.error.getCode() == -1002){
                mostrarListaOuVazio((this instanceof ListarLojasAlimentacaoActivity));
            }else{
                Log.e( this.getClass().getSimpleName(), getResources().getString(R.string.erro_conexao_lojas) + pRequest.error );

                Snackbar.make(findViewById(R.id.lista_lojas_layout), errorMsg, Snackbar.LENGTH_LONG ).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Detaches a pending request so no callback reaches a destroyed activity.
        if ( lojasLoader != null ) {
            lojasLoader.cancel();
            lojasLoader = null;
        }

        if ( progressDialog != null && progressDialog.isShowing() ) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to the caller when the user leaves with back.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public final void selecionarLoja(Store loja) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_loja)));
        // Analytics values pass through truncateText, including the numeric id converted to text.
        bundle.putString("item_id", truncateText(String.valueOf(loja.id)));
        bundle.putString("item_nome", truncateText(loja.name));
        bundle.putString("area", truncateText(getAreaAtiva()));

        analytics.logEvent("selecionar_item_na_lista", bundle);

        // Exibe a página da loja
        Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(LojaActivity.class).getClass());
        i.putExtra("loja", loja);

        startActivity(i);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Screen tracking uses getAreaAtiva, so the tag subclass reports its tag instead.
        AnalyticsTracker.trackScreen(this, getAreaAtiva());
    }
}
