/*
 * Lets the user tick floor-plan filters and returns them. The FilterOption list from the "filtrar"
 * extra goes to a ListarFiltrosDaPlantaFragment, and taps come back through onFiltroAlterado,
 * which flips the tapped option. The select-all item toggles every option in filtros, updates its
 * own title and reloads the fragment with that list. The apply item returns filtros as
 * "filtros_selecionados" with RESULT_OK and closes the screen.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.shopping.ui.FiltroAdapter;

import analytics.AnalyticsTracker;

import app.login.BaseActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.FilterOption;

import java.util.ArrayList;

/**
 * Lista os filtros da planta para o usuário marcar ou desmarcar.
 * Ao aplicar, devolve os filtros selecionados como resultado.
 */
public class ListarFiltrosDaPlantaActivity extends BaseActivity
        implements ListarFiltrosDaPlantaFragment.FiltroAlteradoListener {

    public ListarFiltrosDaPlantaFragment fragment;
    public ArrayList<FilterOption> filtros;
    /**
     * Read by ListarFiltrosDaPlantaFragment.onCreate.
     */
    public static final int INDICE_INICIAL = 0;
    /**
     * Saved in onCreateOptionsMenu; atualizarTituloSelecionarTodos reads it, so the title can only
     * be updated once the menu exists.
     */
    public Menu menu;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_filtro);
        filtros = new ArrayList<FilterOption>();

        Intent intent = getIntent();
        if(intent != null) {
            filtros = intent.getParcelableArrayListExtra("filtrar");
        }

        fragment = (ListarFiltrosDaPlantaFragment) RalratroPlazaApplication.router.resolve(
                ListarFiltrosDaPlantaFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("filtrar", filtros);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction tran = fragmentManager.beginTransaction();
        tran.replace(R.id.filtro_lista_frag, fragment);
        tran.commit();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bt_selecionar_todos, menu);
        this.menu = menu;
        // Sets the first title as soon as the menu exists, so it matches the filters that came in.
        atualizarTituloSelecionarTodos();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_bt_aplicar) {
            Bundle params = new Bundle();
            params.putString("categoria", truncateText(getString(R.string.ga_planta)));
            analytics.logEvent("filtrar_lista", params);

            Intent retorno = new Intent();
            // The whole list is returned, selected or not, each option carrying its selected flag.
            retorno.putExtra("filtros_selecionados", filtros);
            setResult(RESULT_OK, retorno);
            finish();
            return true;
        } else if (id == R.id.menu_bt_selecionar_todos) {
            // Verifica se todos estão marcados
            boolean todosMarcados = true;
            for (FilterOption filtro : filtros) {
                if (!filtro.selected) {
                    todosMarcados = false;
                    break;
                }
            }

            // Se estiverem todos marcados, todos serão desmarcados. Caso contrário, todos serão marcados
            boolean marcar = !todosMarcados;

            for (int i = 0; i < filtros.size(); i++) {
                FilterOption filtro = filtros.get(i);
                filtro.selected = marcar;
            }

            atualizarTituloSelecionarTodos();

            // The fragment builds a new adapter from the list instead of redrawing the old one.
            fragment.reload(filtros);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(ListarFiltrosDaPlantaActivity.this, getString(R.string.ga_filtro_planta));
    }

    @Override
    public final void onFiltroAlterado(FilterOption filtro, FiltroAdapter adapter) {
        // Flips the option that the fragment read from its adapter, then redraws through the
        // adapter it passed in.
        filtro.selected = !filtro.selected;

        // Atualiza o título do menu selecionar todos
        atualizarTituloSelecionarTodos();

        adapter.notifyDataSetChanged();
    }

    public final void atualizarTituloSelecionarTodos() {
        MenuItem menuTodos = menu.findItem(R.id.menu_bt_selecionar_todos);

        boolean todosMarcados = true;
        for (FilterOption filtro : filtros) {
            if (!filtro.selected) {
                todosMarcados = false;
                break;
            }
        }

        if (todosMarcados) {
            menuTodos.setTitle(R.string.menu_bt_desmarcar_todos);
        } else {
            menuTodos.setTitle(R.string.menu_bt_marcar_todos);
        }
    }
}
