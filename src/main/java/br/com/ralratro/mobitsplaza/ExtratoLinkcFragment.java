/*
 * Lists parking receipts taken from the "extrato_linkc" argument using StatementListAdapter, and
 * passes a tapped receipt to the host activity, which must implement OnExtratoSelecionadoListener.
 * An optional "posicaoInicial" argument marks a row as selected in the adapter and scrolls to it
 * on the first resume only.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.shopping.ui.StatementListAdapter;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.ParkingPayment;

import java.util.ArrayList;

public class ExtratoLinkcFragment extends RalratroPlazaListFragment {
	
	private int posicaoInicial;
	private StatementListAdapter adapter;
	private OnExtratoSelecionadoListener listener;
	private boolean primeiraVezResume;
	
	public interface OnExtratoSelecionadoListener {
		public void onExtratoSelecionado(ParkingPayment extrato);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		ArrayList<ParkingPayment> extrato = args.getParcelableArrayList("extrato_linkc");
		// A missing key gives INVALID_POSITION, which means no preselected row.
		this.posicaoInicial = args.getInt("posicaoInicial", ListView.INVALID_POSITION);
		this.adapter = getExtratoAdapter(extrato);
		if (this.posicaoInicial != ListView.INVALID_POSITION) {
			adapter.selectedPosition = this.posicaoInicial;
			adapter.notifyDataSetChanged();
		}
		this.primeiraVezResume = true;
		// Runs before the view exists; ListFragment keeps the adapter and attaches it to the list
		// once the view is created.
		listar();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.extrato_frag, parent, false);
		ListView listView = view.findViewById(android.R.id.list);
		listView.setScrollingCacheEnabled(false);
		return view;
	}

	public StatementListAdapter getExtratoAdapter(ArrayList<ParkingPayment> extrato) {
		return new StatementListAdapter(getActivity(), extrato);
	}

	public void listar() {
		setListAdapter(adapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails at attach time with a
			// ClassCastException naming the activity.
			this.listener = (OnExtratoSelecionadoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFilmeSelecionadoListener");
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The clicked position is used directly as the adapter index.
		ParkingPayment item = (ParkingPayment) adapter.getItem(position);
		listener.onExtratoSelecionado(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The flag limits the scroll to the first resume, so returning from a receipt keeps the
		// user's scroll position.
		if (this.primeiraVezResume) {
			if (this.posicaoInicial != ListView.INVALID_POSITION) {
				setSelection(this.posicaoInicial);
			}
			this.primeiraVezResume = false;
		}
	}
}
