/*
 * Shows the FilterOption list from the "filtrar" argument through a FiltroAdapter and forwards
 * each tap, together with that adapter, to the host through FiltroAlteradoListener. The fragment
 * never changes an option itself; the host toggles it and redraws the adapter. reload replaces the
 * adapter for a new list.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.shopping.ui.FiltroAdapter;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.FilterOption;

import java.util.ArrayList;

public class ListarFiltrosDaPlantaFragment extends RalratroPlazaListFragment {

    private FiltroAlteradoListener mListener;
    private FiltroAdapter adapter;

    public interface FiltroAlteradoListener {
        public void onFiltroAlterado(FilterOption filtro, FiltroAdapter adapter);
    }

    public FiltroAdapter getFiltroAdapter(ArrayList<FilterOption> filtros) {
        return new FiltroAdapter(getActivity(), filtros);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundleArguments = getArguments();
        ArrayList<FilterOption> filtros = bundleArguments.getParcelableArrayList("filtrar");

        adapter = getFiltroAdapter(filtros);

        listar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lista_filtro_frag, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The position indexes adapter.filters directly, one row per option.
        FilterOption filtro = adapter.filters.get(position);

        mListener.onFiltroAlterado(filtro, adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement FiltroAlteradoListener, because every tap is forwarded to
            // it.
            mListener = (FiltroAlteradoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFilmeSelecionadoListener");
        }
    }

    public void listar() {
        setListAdapter(adapter);
    }

    /**
     * After a reload, taps read from the new adapter's filters and the new adapter is the one
     * passed to the host.
     */
    public void reload(ArrayList<FilterOption> filtros) {
        adapter = getFiltroAdapter(filtros);
        setListAdapter(adapter);
    }
}
