/*
 * Shows a list of coupons supplied through fragment arguments and forwards taps to the host
 * activity. onAttach checks that the host implements OnCupomSelecionadoListener. onCreate builds a
 * CouponListAdapter from the "cupons", "veioDaLoja" and "posicaoInicial" arguments, and the first
 * onResume moves the selection to the initial position. Subclasses reuse getCuponsAdapter and
 * listar to show coupons loaded some other way.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Coupon;

import java.util.ArrayList;

import app.shopping.ui.CouponListAdapter;

public class ListarCuponsFragment extends RalratroPlazaListFragment {

	public CouponListAdapter adapter;
	public ListView lista;
	public boolean veioDaLoja;
	public boolean escondeLoja = false;
	private OnCupomSelecionadoListener listener;
	private int posicaoInicial;
	private boolean primeiraVezResume;

	public interface OnCupomSelecionadoListener {
		public void onCupomSelecionado(Coupon item);
	}

	/**
	 * Every adapter carries the current veioDaLoja and escondeLoja flags, so set them before
	 * calling this method.
	 */
	public CouponListAdapter getCuponsAdapter(ArrayList<Coupon> cupons) {
		return new CouponListAdapter(getActivity(), cupons, veioDaLoja, escondeLoja);
	}

	/**
	 * Does nothing until both the list view and the adapter exist. On a tap, the coupon is looked
	 * up by position in the adapter and passed to the host.
	 */
	public void listar() {
		if (lista != null && adapter != null) {
			lista.setAdapter(adapter);
			lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Coupon coupon = (Coupon) adapter.getItem(position);
					listener.onCupomSelecionado(coupon);
				}
			});
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			listener = (OnCupomSelecionadoListener) activity;
		} catch (ClassCastException e) {
			// Rethrows with the host named in the message, so a wrong host fails at attach time
			// instead of on the first tap.
			throw new ClassCastException(activity.toString() + " must implement OnCupomSelecionadoListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			ArrayList<Coupon> cupons = args.getParcelableArrayList("cupons");
			this.veioDaLoja = args.getBoolean("veioDaLoja");
			// -1 means no initial selection and is used when the argument is absent.
			this.posicaoInicial = args.getInt("posicaoInicial", -1);

			adapter = getCuponsAdapter(cupons);
			if (posicaoInicial != -1) {
				// Marks the highlighted row in the adapter, and notifyDataSetChanged redraws the
				// rows with that mark.
				adapter.selectedPosition = posicaoInicial;
				adapter.notifyDataSetChanged();
			}
			primeiraVezResume = true;
			listar();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lista_cupons_frag, container, false);

		ListView listView = (ListView) view.findViewById(android.R.id.list);
		listView.setNestedScrollingEnabled(true);
		listView.setScrollingCacheEnabled(false);
		// listar needs the list view, which onCreate runs before.
		lista = listView;
		listar();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is set only when arguments were present, and it is cleared after the first
		// resume so later resumes do not move the selection back.
		if (primeiraVezResume) {
			setSelection(posicaoInicial);
			primeiraVezResume = false;
		}
	}

}
