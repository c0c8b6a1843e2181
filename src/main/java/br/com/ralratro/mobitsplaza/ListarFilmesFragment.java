/*
 * Lists the movies passed in the "filmes" argument and reports a tapped one to the host through
 * FilmeSelecionadoListener. An optional "posicaoInicial" argument, where -1 means none, sets the
 * adapter's selected position in onCreate. The list scrolls to that position on the first onResume
 * only.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.shopping.ui.FilmesAdapter;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Movie;

import java.util.ArrayList;

public class ListarFilmesFragment extends RalratroPlazaListFragment {

    private int posicaoInicial;
    /**
     * True from onCreate until the first onResume, so the jump to posicaoInicial happens once and
     * later resumes keep the user's scroll position.
     */
    private boolean primeiraVezResume;

    private FilmeSelecionadoListener mListener;
    private FilmesAdapter adapter;

    public interface FilmeSelecionadoListener {
        public void onFilmeSelecionado(Movie programacao);
    }

    public FilmesAdapter getFilmesAdapter(ArrayList<Movie> movies) {
        return new FilmesAdapter(getActivity(), movies);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundleArguments = getArguments();
        ArrayList<Movie> movies = bundleArguments.getParcelableArrayList("filmes");
        // -1 when absent, as with ListarFilmesActivity, which skips both the adapter selection and
        // the scroll.
        posicaoInicial = bundleArguments.getInt("posicaoInicial", -1);

        adapter = getFilmesAdapter(movies);
        if (posicaoInicial != -1) {
            adapter.selectedPosition = posicaoInicial;
            adapter.notifyDataSetChanged();
        }
        primeiraVezResume = true;
        listar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lista_filmes_frag, container, false);

        ListView mTabHost = (ListView) rootView.findViewById(android.R.id.list);
        mTabHost.setScrollingCacheEnabled(false);

        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The position indexes adapter.movies directly, one row per movie.
        final Movie programacao = adapter.movies.get(position);

        mListener.onFilmeSelecionado(programacao);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Buscar somente seleção simples, somente 1 item pode ser selecionado
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        if (primeiraVezResume) {
            if (posicaoInicial != -1) {
                setSelection(posicaoInicial);
            }
            primeiraVezResume = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement FilmeSelecionadoListener, because every click is forwarded
            // to it.
            mListener = (FilmeSelecionadoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFilmeSelecionadoListener");
        }
    }

    public void listar() {
        setListAdapter(adapter);
    }
}
