/*
 * Shows the grouped vouchers from the "secoesCupons" argument through a CuponsAdapter and reports
 * taps to the host, which must implement CupomSelecionadoListener. An optional "cupomEmitido"
 * argument is marked as the adapter's selected voucher. "posicaoInicial" (0 by default, -1 for no
 * scroll) is applied only on the first onResume.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.shopping.ui.CuponsAdapter;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.IssuedCoupon;

import section.VoucherStatusGroup;

import java.util.ArrayList;

public class ListarMeusCuponsFragment extends RalratroPlazaListFragment
{
	private CuponsAdapter adapter;
	private CupomSelecionadoListener listener;
	private int     posicaoInicial;
	private boolean primeiraVezResume;

	public interface CupomSelecionadoListener
	{
		void selecionarCupom(IssuedCoupon cupom);
	}

	public CuponsAdapter getCuponsAdapter(ArrayList<VoucherStatusGroup> secoesCupons){
		return new CuponsAdapter(getActivity(), secoesCupons);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Requires arguments; unlike the store list there is no null check here.
		ArrayList<VoucherStatusGroup> secoesCupons = args.getParcelableArrayList("secoesCupons");
		IssuedCoupon cupomEmitido = args.getParcelable("cupomEmitido");
		posicaoInicial = args.getInt("posicaoInicial", 0);

		adapter = getCuponsAdapter(secoesCupons);

		if (cupomEmitido != null)
		{
			// Redraws the rows so the issued voucher shows as selected.
			adapter.selectedCoupon = cupomEmitido;
			adapter.notifyDataSetChanged();
		}

		primeiraVezResume = true;

		listar();
	}

	public void listar()
	{
		setListAdapter(adapter);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		try
		{
			listener = (CupomSelecionadoListener) context;
		}
		catch (ClassCastException ex)
		{
			throw new ClassCastException(context.toString() + " must implement OnCupomSelecionadoListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.lista_meus_cupons_frag, container, false);

		ListView listView = (ListView) view.findViewById(android.R.id.list);
		listView.setScrollingCacheEnabled(false);

		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		// The clicked row's item is cast to IssuedCoupon before it is passed to the host.
		IssuedCoupon cupom = (IssuedCoupon) adapter.getItem(position);

		listener.selecionarCupom(cupom);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		if (primeiraVezResume)
		{
			// A stored -1 skips scrolling; any other value is passed to setSelection.
			if (posicaoInicial != -1)
			{
				setSelection(posicaoInicial);
			}

			primeiraVezResume = false;
		}
	}
}
