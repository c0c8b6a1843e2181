package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.NewsItem;

import java.util.ArrayList;

import app.shopping.ui.NoticiaAdapter;

/**
 * List of news whose clicks are forwarded to the host activity, which must implement
 * OnNoticiaSelecionadaListener.
 */
public class ListarNoticiasFragment extends RalratroPlazaListFragment {

    private OnNoticiaSelecionadaListener mListener;
    private int posicaoInicial;
	private boolean primeiraVezResume;
	public NoticiaAdapter adapter;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
        //infla o layout do fragment e o guarda numa variável
        View mainView = inflater.inflate(R.layout.lista_noticias_frag, container, false);
        
		ListView listView = ((ListView)mainView.findViewById(android.R.id.list));
		listView.setScrollingCacheEnabled(false);
		
		return mainView;
	}
	
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        //faz a verificação para saber se a activity implementou a interface 
        //"OnNoticiaSelecionadaListener", se não implementou sai fora com exceção
        try {
            // Failing here, at attach time, gives a readable error instead of a crash on the first
            // click.
            mListener = (OnNoticiaSelecionadaListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNoticiaSelecionadaListener");
        }
       
    }
   
    
    /**
     * Interface usada para notificar a activity "ListarNoticiasActivity" que uma 
     * noticia foi selecionada e seus detalhes devem ser dipslayados.
     * 
     * Para usar criar uma classe na activity que deve implementar o método "onNoticiaSelecionada"
     * 
     * Passagem do objeto "NewsItem" como argumento.
     * 
     */
    public interface OnNoticiaSelecionadaListener {
        public void onNoticiaSelecionada(NewsItem noticia);
    }
   
    /**
     * 
     * Método chamado quando a lista de noticias é criada, para setar o adapter e
     * pegar o "ArrayList<NewsItem>" passado como argumento dessa fragment.
     * 
     * {@inheritDoc}
     */
    @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//pega os argumentos enviados para dentro dessa classe (Bundle) ...
		Bundle args = getArguments();	
		//pega a Lista de Noticia enviada e a posição inicial
		ArrayList<NewsItem> noticias = args.getParcelableArrayList("noticias");
		// -1 means no starting position was given, and then nothing is highlighted or scrolled to.
		posicaoInicial = args.getInt("posicaoInicial", -1);
		//seta o adapter passando a Lista
		adapter = getNoticiaAdapter(noticias);

		if(posicaoInicial != -1) {
			// Marks the starting row in the adapter. The scroll to it happens later in onResume,
			// once the list view exists.
			adapter.selectedPosition = posicaoInicial;
			adapter.notifyDataSetChanged();
		}

		// The scroll to posicaoInicial happens only on the first resume, so coming back to the
		// screen keeps the user's own scroll position.
		primeiraVezResume = true;

        listar();
	}

	/**
	 * Public and overridable, so a subclass can supply a different adapter for the same list.
	 */
	public NoticiaAdapter getNoticiaAdapter(ArrayList<NewsItem> noticias) {
		return new NoticiaAdapter(getActivity(), noticias);
	}

	public void listar() {
        setListAdapter(adapter);
	}

	/**
     * 
     * Método de callback, chamado toda vez que uma noticia é selecionada
     * 
     * @param l
     * @param v
     * @param position
     * @param id
     */
    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);
    	       
        //pega a noticia na posição atual e notifica a interface 
        //"OnNoticiaSelecionadaListener" que uma noticia foi selecionada, passando o objeto "NewsItem"
        //como argumento
        NewsItem noticia = adapter.items.get(position);
        mListener.onNoticiaSelecionada(noticia);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
        //seta modo da listview 
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        if(primeiraVezResume) {
        	if(posicaoInicial != -1) {
        		// setSelection needs the list view, which is why this waits for onResume instead
        		// of running in onCreate.
        		setSelection(posicaoInicial);
        	}
        	primeiraVezResume = false;
        }
    }
}
