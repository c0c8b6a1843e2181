/*
 * Shows the events passed in its arguments and forwards a tapped event to the host activity, which
 * must implement OnEventoSelecionadoListener. The adapter is built once in onCreate from the
 * "eventos" argument and, if "posicaoInicial" is given, is marked with that selected row. On the
 * first resume only, the list scrolls to that row.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.shopping.ui.EventListAdapter;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Event;

import java.util.ArrayList;

public class ListarEventosFragment extends RalratroPlazaListFragment {

	/**
	 * Public so callers can reach the adapter's events list.
	 */
	public EventListAdapter adapter;
	private OnEventoSelecionadoListener mListener;
	/**
	 * Index from the "posicaoInicial" argument, or -1 when absent, meaning no preselection.
	 */
	private int posicaoInicial;
	/**
	 * True until the first onResume, so the initial scroll runs only once.
	 */
	private boolean primeiraVezResume;
	
	private void listar() {	setListAdapter(adapter); }
	
	public EventListAdapter getEventosAdapter(ArrayList<Event> eventos) {
		return new EventListAdapter(getActivity(), eventos);
	}

	public interface OnEventoSelecionadoListener {
		public void onEventoSelecionado(Event evento);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time with a clear message when the host does not implement the
			// listener.
			mListener = (OnEventoSelecionadoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity + " must implement OnEventoSelecionadoListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		@SuppressWarnings("unchecked")
		ArrayList<Event> eventos = args.getParcelableArrayList("eventos");
		posicaoInicial = args.getInt("posicaoInicial", -1);
		
		adapter = getEventosAdapter(eventos);			
		primeiraVezResume = true;
		if(posicaoInicial != -1) {
			adapter.selectedPosition = posicaoInicial;
			adapter.notifyDataSetChanged();
		}
		listar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lista_eventos_frag, container, false);
		ListView list = (ListView) view.findViewById(android.R.id.list);
		list.setScrollingCacheEnabled(false);
		return view;
	}

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) { 
		super.onListItemClick(l, v, position, id);
		// Only forwards the tapped event; the host activity logs the analytics event.
		Event evento = adapter.events.get(position);		
		mListener.onEventoSelecionado(evento);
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
