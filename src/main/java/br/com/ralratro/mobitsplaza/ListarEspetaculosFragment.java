/*
 * Shows the list of shows passed in its arguments and forwards a tapped show to the host activity,
 * which must implement OnEspetaculoSelecionadoListener. The adapter is built once in onCreate from
 * the "espetaculos" argument and, if "posicaoInicial" is given, is marked with that selected row.
 * On the first resume only, the list scrolls to that row.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.shopping.ui.ShowListAdapter;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Show;

import java.util.ArrayList;

public class ListarEspetaculosFragment extends RalratroPlazaListFragment {

	private ShowListAdapter adapter;
	private OnEspetaculoSelecionadoListener mListener;
	/**
	 * Index from the "posicaoInicial" argument, or -1 when that argument is absent, meaning no
	 * preselection.
	 */
	private int posicaoInicial;
	/**
	 * True until the first onResume, so the initial scroll runs once and not each time the
	 * fragment resumes.
	 */
	private boolean primeiraVezResume;
	
	public ShowListAdapter getEspetaculosAdapter(ArrayList<Show> espetaculos) {
		return new ShowListAdapter(getActivity(), espetaculos);
	}
	
	public void listar() { setListAdapter(adapter); }

	public interface OnEspetaculoSelecionadoListener {
		public void onEspetaculoSelecionado(Show espetaculo);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time with a clear message when the host does not implement the
			// listener.
			mListener = (OnEspetaculoSelecionadoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity + " must implement OnEspetaculoSelecionadoListener");
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Expects the list under "espetaculos", the key ListarEspetaculosActivity sets before
		// adding the fragment.
		ArrayList<Show> espetaculos = args.getParcelableArrayList("espetaculos");
		posicaoInicial = args.getInt("posicaoInicial", -1);
		
		adapter = getEspetaculosAdapter(espetaculos);
		if(posicaoInicial != -1) {
			adapter.selectedPosition = posicaoInicial;
			adapter.notifyDataSetChanged();
		}
		primeiraVezResume = true;
		listar();	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lista_espetaculos_frag, container, false);
		ListView list = (ListView) view.findViewById(android.R.id.list);
		list.setScrollingCacheEnabled(false);
		return view;
	}

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) { 
    	super.onListItemClick(l, v, position, id);
		// Looks the show up in the adapter by position, logs a list-selection event, and then
		// hands the show to the host.
		Show espetaculo = adapter.shows.get(position);
    	Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_espetaculo)));
		bundle.putString("item_nome", truncarFirebase(espetaculo.nome));			
		getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", bundle);
		mListener.onEspetaculoSelecionado(espetaculo);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Single choice mode is set on every resume, while the scroll below runs only the first
		// time.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);	
		if(primeiraVezResume) {
			// se veio com a posição inicial definida, posiciona
			if(posicaoInicial != -1) {
				setSelection(posicaoInicial);
			}
			primeiraVezResume = false;
		}
	}
}
