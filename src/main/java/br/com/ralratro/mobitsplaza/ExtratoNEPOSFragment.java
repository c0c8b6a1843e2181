/*
 * Lists NEPOS statement entries taken from the "extrato" argument using NeposStatementListAdapter,
 * and passes a tapped entry to the host activity, which must implement OnNeposSelecionadoListener.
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

import app.shopping.ui.NeposStatementListAdapter;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.NeposStatementEntry;

import java.util.ArrayList;

public class ExtratoNEPOSFragment extends RalratroPlazaListFragment {

	private int posicaoInicial;
	private NeposStatementListAdapter adapter;
	private OnNeposSelecionadoListener listener;
	private boolean primeiraVezResume;

	public interface OnNeposSelecionadoListener {
		public void onNeposSelecionado(NeposStatementEntry neposStatement);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		ArrayList<NeposStatementEntry> extrato = args.getParcelableArrayList("extrato");
		// A missing key gives INVALID_POSITION, so no row starts selected.
		this.posicaoInicial = args.getInt("posicaoInicial", ListView.INVALID_POSITION);
		this.adapter = getExtratoAdapter(extrato);
		if (this.posicaoInicial != ListView.INVALID_POSITION) {
			adapter.selectedPosition = this.posicaoInicial;
			adapter.notifyDataSetChanged();
		}
		this.primeiraVezResume = true;
		// Runs before the view exists; ListFragment keeps the adapter and attaches it once the
		// list is created.
		listar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.extrato_frag, parent, false);
		ListView listView = view.findViewById(android.R.id.list);
		listView.setScrollingCacheEnabled(false);
		return view;
	}

	public NeposStatementListAdapter getExtratoAdapter(ArrayList<NeposStatementEntry> extrato) {
		return new NeposStatementListAdapter(getActivity(), extrato);
	}

	public void listar() {
		setListAdapter(this.adapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host is checked at attach time, and a host without the interface fails with a
			// ClassCastException naming the activity.
			this.listener = (OnNeposSelecionadoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFilmeSelecionadoListener");
		}
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// The entry is read from the adapter's entries list at the clicked position, which assumes
		// rows map one to one to that list.
		NeposStatementEntry neposSelecionado = adapter.entries.get(position);
		listener.onNeposSelecionado(neposSelecionado);
	}

	@Override
	public void onResume() {
		super.onResume();
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The flag limits the scroll to the first resume, so later resumes keep the user's scroll
		// position.
		if (this.primeiraVezResume) {
			if (this.posicaoInicial != ListView.INVALID_POSITION) {
				setSelection(this.posicaoInicial);
			}
			this.primeiraVezResume = false;
		}
	}
}
