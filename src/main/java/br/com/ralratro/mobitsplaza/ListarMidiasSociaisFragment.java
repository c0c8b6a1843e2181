/*
 * Lists the social networks received under "midias_sociais" through a MidiasSociaisAdapter and
 * passes the tapped one to the host activity. The host must implement MidiaSelecionadaListener, or
 * onAttach throws a ClassCastException.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.shopping.ui.MidiasSociaisAdapter;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.util.ArrayList;

public class ListarMidiasSociaisFragment extends RalratroPlazaListFragment
{
	private MidiasSociaisAdapter     adapter;
	private MidiaSelecionadaListener mListener;

	public interface MidiaSelecionadaListener
	{
		void selecionarMidia(ListarMidiasSociaisActivity.MidiaSocial midia);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Requires arguments containing "midias_sociais"; there is no null check.
		ArrayList<ListarMidiasSociaisActivity.MidiaSocial> midias = args.getParcelableArrayList("midias_sociais");

		adapter = new MidiasSociaisAdapter(getActivity(), midias);
		listar();
	}

	private void listar()
	{
		setListAdapter(adapter);
	}

	@Override
	public void onAttach(Activity activity)
	{
		// This fragment uses the Activity overload of onAttach, while the other list fragments
		// take a Context.
		super.onAttach(activity);

		try
		{
			mListener = (MidiaSelecionadaListener) activity;
		}
		catch (ClassCastException ex)
		{
			throw new ClassCastException(activity.toString() + " must implement OnMidiaSocialSelecionadaListener");
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.lista_midias_sociais_frag, container, false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		// The clicked row's item is cast to MidiaSocial before it is passed to the listener.
		ListarMidiasSociaisActivity.MidiaSocial midia = (ListarMidiasSociaisActivity.MidiaSocial) adapter.getItem(position);
		mListener.selecionarMidia(midia);
	}
}
