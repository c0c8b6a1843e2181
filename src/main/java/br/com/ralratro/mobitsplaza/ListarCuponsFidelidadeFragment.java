/*
 * Loads the logged-in user's loyalty coupons from the server and shows them in the inherited list.
 * onActivityCreated starts a LoyaltyCouponRequest with the session cookie, while a progress layout
 * takes the list's place. This fragment is the request's listener. The success callback builds the
 * adapter and calls listar. The error callback either handles an expired session or shows a
 * snackbar. The pending request is detached and dropped in onDestroyView.
 */
package br.com.ralratro.mobitsplaza;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.LoyaltyCouponRequest;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import model.Coupon;

import util.CookieHelper;

import java.util.ArrayList;

import analytics.AnalyticsTracker;

public class ListarCuponsFidelidadeFragment extends ListarCuponsFragment implements ConnectionListener {

	private LoyaltyCouponRequest conexao;
	private RelativeLayout progressBarLayout;
	private ArrayList<Coupon> listaDeCupons;

	private void baixarCuponsFidelidade() {
		// The spinner is shown before the request starts, so the list stays hidden until a
		// callback answers.
		mostrarCarregando();
		// Retorna os cupons de fidelidade do servidor / backend
        conexao = new LoyaltyCouponRequest(this, CookieHelper.getCookie(getActivity()));

		conexao.start();
	}

	private void esconderCarregando() {
		progressBarLayout.setVisibility(View.GONE);
		lista.setVisibility(View.VISIBLE);
	}

	private void mostrarCarregando() {
		progressBarLayout.setVisibility(View.VISIBLE);
		lista.setVisibility(View.GONE);
	}

	@Override
	public void onDestroyView() {
		if (conexao != null) {
			conexao.cancel();
			conexao = null;
		}
		super.onDestroyView();
	}

	@Override
	public void conexaoRetornouComSucesso(AppConfig conexao) {
		// Callbacks that arrive while the host activity is finishing are ignored.
		if(!getActivity().isFinishing()) {
			esconderCarregando();
			// Unchecked cast: the request's result is expected to be a list of Coupon.
			listaDeCupons = (ArrayList<Coupon>) conexao.getResult();
			// An empty result hides the list again, overriding the VISIBLE set by
			// esconderCarregando.
			if (listaDeCupons.size() > 0) {
				lista.setVisibility(View.VISIBLE);
			} else {
				lista.setVisibility(View.GONE);
			}
			// Replaces any adapter the parent built from arguments; listar then attaches it along
			// with the item click handler.
			adapter = getCuponsAdapter(listaDeCupons);
			listar();
		}
	}

	@Override
	public void conexaoRetornouComErro(AppConfig conexao) {
		if(!getActivity().isFinishing()) {
			esconderCarregando();
			lista.setVisibility(View.GONE);

			// Code -401 is treated as an expired session. A dialog whose OK button returns to the
			// start screen is shown, and the stored cookies are cleared right away rather than
			// when OK is pressed.
			if (conexao.error.getCode() == -401) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(R.string.aviso);
				builder.setMessage(R.string.erro_sessao_expirada);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						irParaInicio(getContext());
					}
				});
				builder.setCancelable(false);
				builder.show();

				CookieHelper.clearCookies(requireContext());
			} else {
				Snackbar.make(requireView(), R.string.nao_possivel_obter_cupons_fidelidade, Snackbar.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Each load starts from an empty list until the request's result replaces it.
		listaDeCupons = new ArrayList<Coupon>();

		baixarCuponsFidelidade();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lista_cupons_fidelidade_frag, container, false);

		lista = (ListView) view.findViewById(android.R.id.list);
		lista.setScrollingCacheEnabled(false);

		progressBarLayout = (RelativeLayout) view.findViewById(R.id.cupons_fidelidade_progressbar);

		// The screen is tracked each time the view is created.
		AnalyticsTracker.trackScreen(getActivity(), getActivity().getApplication().getString(R.string.ga_cupons_fidelidade));
		return view;
	}

}
