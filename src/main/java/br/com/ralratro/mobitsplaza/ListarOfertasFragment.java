package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Offer;

import java.util.ArrayList;

import app.shopping.ui.OfferListAdapter;

/**
 * List of a store's offers. Clicks go to the host activity through OnOfertaSelecionadaListener.
 */
public class ListarOfertasFragment extends RalratroPlazaListFragment {

	private OnOfertaSelecionadaListener mListener;
    private OfferListAdapter adapter;
    private int posicaoInicial;
	private boolean primeiraVezResume;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //infla o layout do fragment e o guarda numa variável
        View mainView = inflater.inflate(R.layout.lista_ofertas_frag, container, false);
        
		return mainView;
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //faz a verificação para saber se a activity implementou a interface 
        //"OnOfertaSelecionadaListener", se não implementou sai fora com exceção
        try {
            // Failing at attach time gives a clear error instead of a crash on the first click.
            mListener = (OnOfertaSelecionadaListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnOfertaSelecionadaListener");
        }
       
    }
	
    /**
     * Interface usada para notificar a activity "ListarOfertasActivity" que uma 
     * oferta foi selecionada e seus detalhes devem ser dipslayados.
     * 
     * Para usar criar uma classe na activity que deve implementar o método "onOfertaSelecionada"
     * 
     * Passagem do objeto "Offer" como argumento.
     * 
     */
    public interface OnOfertaSelecionadaListener {
        public void onOfertaSelecionada(Offer oferta);
    }
    
    /**
     * 
     * Método chamado quando a lista de ofertas é criada, para setar o adapter e
     * pegar o "ArrayList<Offer>" passado como argumento dessa fragment.
     * 
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		//pega os argumentos enviados para dentro dessa classe (Bundle) ...
		Bundle args = getArguments();	
		//pega a Lista de Ofertas enviada e a posição inicial
		ArrayList<Offer> ofertas = args.getParcelableArrayList("ofertas");
		//seta o adapter passando a Lista
		posicaoInicial = args.getInt("posicaoInicial", -1);

		this.adapter = getOfertasAdapter(ofertas);
		if(posicaoInicial != -1) {
			// Marks the starting row in the adapter. The scroll to it waits for onResume, when the
			// list view exists.
			adapter.selectedPosition = posicaoInicial;
			adapter.notifyDataSetChanged();
		}


		// Limits the scroll to posicaoInicial to the first resume, so returning keeps the user's
		// position.
		primeiraVezResume = true;

        listar();
    }

	/**
	 * Public and overridable, so a subclass can supply its own adapter.
	 */
	public OfferListAdapter getOfertasAdapter(ArrayList<Offer> ofertas) {
		return new OfferListAdapter(getActivity(), ofertas);
	}

	private void listar() {
        setListAdapter(adapter);
	}

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
       	       
        //pega a oferta na posição atual e notifica a interface 
        //"OnOfertaSelecionadaListener" que uma oferta foi selecionada, passando o objeto "Offer"
        //como argumento
        Offer oferta = adapter.offers.get(position);
        mListener.onOfertaSelecionada(oferta);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
        //seta modo da listview 
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		if(primeiraVezResume) {
			if(posicaoInicial != -1) {
				setSelection(posicaoInicial);
			}
			primeiraVezResume = false;
		}
    }
    
    
}
