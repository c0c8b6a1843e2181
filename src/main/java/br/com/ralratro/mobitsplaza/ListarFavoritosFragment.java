/*
 * Lists favourite stores grouped into ShopSection entries received under "secoes", and reports a
 * tapped store to the host activity through FavoritoSelecionadoListener. onAttach requires the
 * host to implement that interface. onCreate builds the FavoritosAdapter and installs it only when
 * at least one section exists.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.shopping.ui.FavoritosAdapter;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Store;

import util.ShopSection;

import java.util.ArrayList;

public class ListarFavoritosFragment extends RalratroPlazaListFragment {

    private FavoritoSelecionadoListener mListener;
    private FavoritosAdapter adapter;
    /**
     * Read from the optional "loja" argument and given to the adapter as selectedChild; it is null
     * when the argument is absent, as with ListarFavoritosActivity.
     */
    private Store lojaInicial;

    public interface FavoritoSelecionadoListener {
        public void onLojaSelecionada(Store loja);
    }

    /**
     * onCreate always gets its adapter through this method, so overriding it changes the adapter
     * the list uses.
     */
    public FavoritosAdapter getFavoritosAdapter(Context context, ArrayList<ShopSection> sections) {
        return new FavoritosAdapter(context, sections);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundleArguments = getArguments();
        // Null when the argument is missing; the check below then skips listar and no adapter is
        // installed.
        ArrayList<ShopSection> sections = bundleArguments.getParcelableArrayList("secoes");
        lojaInicial = bundleArguments.getParcelable("loja");

        adapter = getFavoritosAdapter(getActivity(), sections);
        adapter.selectedChild = lojaInicial;

        //força uma atualização do selectedChild
        adapter.notifyDataSetChanged();

        // Exibe a lista quando há seções
        if (sections != null && sections.size() > 0) {
            adapter.sections = sections;
            listar();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lista_favoritos_frag, container, false);

        ListView listaLojas = (ListView) rootView.findViewById(android.R.id.list);
        listaLojas.setScrollingCacheEnabled(false);
        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The position counts list rows as laid out by FavoritosAdapter, so the sections decide
        // which Store it maps to.
        Store loja = (Store) adapter.getItem(position);

        mListener.onLojaSelecionada(loja);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Buscar somente seleção simples, somente 1 item pode ser selecionado
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails early here rather than at the first tap, because every click is
            // forwarded to mListener.
            mListener = (FavoritoSelecionadoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFavoritoSelecionadoListener");
        }
    }

    public void listar() {
        setListAdapter(adapter);
    }
}
