/*
 * Builds the loyalty statement screen from a Customer created from the hosting activity.
 * preencherTela inflates one row per statement entry with its description, date line and points,
 * then sets the final balance. preencherRodape fills the footer with the plan, the optional
 * validity, the expiration date, the expiring balance, and three point totals read directly from
 * the customer's JSON. One DecimalFormat formats every number, and the view is filled only in
 * onCreateView.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Customer;
import model.LoyaltyStatementEntry;

import java.text.DecimalFormat;

import org.json.JSONException;

public class ExtratoFidelidadeFragment extends RalratroPlazaFragment {
	/**
	 * Assigned in preencherRodape and kept so the validity label stays reachable after the view is
	 * built.
	 */
	public TextView validade;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.extrato_fidelidade_frag, container, false);
		return preencherTela(view);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private View preencherTela(View view) {
		Customer customer = new Customer(getActivity());
		// The pattern groups thousands, keeps at least one integer digit and shows up to two
		// decimals, dropping trailing zeros; in an English locale 1234.5 becomes "1,234.5" and
		// 1000.0 becomes "1,000", and separators follow the default locale.
		DecimalFormat formatter = new DecimalFormat("#,##0.##");
		ViewGroup extrato = (LinearLayout) view.findViewById(R.id.fidelidade_layout_extrato);
		// A null entry list only skips the rows; the balance and footer are still filled.
		if(customer.getEntries() != null) {
			for(LoyaltyStatementEntry entry : customer.getEntries()) {
				// With a null parent the row root's layout_ attributes are not applied, and
				// addView gives the row the LinearLayout's default layout params.
				View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_extrato_fidelidade, null);
				TextView namePointsLabel = item.findViewById(R.id.fidelidade_extrato_item);
				namePointsLabel.setText(entry.description);
				// The date line is the date alone, or "D | <expira_em text> E" when an expiration
				// E is present.
				StringBuilder sb = new StringBuilder(entry.date);
				if(entry.expiration != null) {
					sb.append(" | ");
					sb.append(getString(R.string.expira_em));
					sb.append(" ");
					sb.append(entry.expiration);
				}
				TextView namePointsDate = item.findViewById(R.id.fidelidade_extrato_data);
				namePointsDate.setText(sb.toString());
				TextView namePoints = item.findViewById(R.id.fidelidade_extrato_pontos);
				// A null point value shows "-" instead of a number, and the final balance below
				// follows the same rule.
				if(entry.points != null) {
					namePoints.setText(formatter.format(entry.points));
				} else {
					namePoints.setText("-");
				}
				extrato.addView(item);
			}
		}
		TextView balance = view.findViewById(R.id.fidelidade_saldo_final);
		balance.setText((customer.getFinalBalance() != null) ? formatter.format(customer.getFinalBalance()) : "-");
		preencherRodape(view, formatter, customer);
		return view;
	}
	
	public void preencherRodape(View view, DecimalFormat formatter, Customer customer) {
		TextView plano = view.findViewById(R.id.fidelidade_plano);
		plano.setText(customer.getPlan());
		validade = view.findViewById(R.id.fidelidade_validade);
		View layoutValidate = view.findViewById(R.id.validadeLayout);
		// The validity row is hidden when the value is null or empty.
		if(customer.getValidity() != null && !customer.getValidity().isEmpty()) {
			layoutValidate.setVisibility(View.VISIBLE);
			validade.setText(customer.getValidity());
		} else {
			layoutValidate.setVisibility(View.GONE);
		}
		TextView dataExpiracao = view.findViewById(R.id.fidelidade_data_expiracao);
		dataExpiracao.setText(customer.getExpirationDate());
		TextView saldoExpirar = view.findViewById(R.id.fidelidade_saldo_expirar);
		saldoExpirar.setText(formatter.format(customer.getExpiringBalance()));
		TextView totalAcumulado = view.findViewById(R.id.fidelidade_total_acumulado);
		// Each total stays 0 when its key is missing or JSON null, or when getDouble cannot read
		// it as a number. A numeric string such as "150" is parsed and shown as "150".
		Double pontosAcumulado = 0d;
		try {
			if(!customer.json.isNull("pontos_acumulados")) {
				pontosAcumulado = customer.json.getDouble("pontos_acumulados");
			}
		} catch (JSONException e) {}
		totalAcumulado.setText(formatter.format(pontosAcumulado));
		TextView totalExpirado = view.findViewById(R.id.fidelidade_total_expirado);
		Double pontosExpirado  = 0d;
		try {
			if(!customer.json.isNull("pontos_expirados")) {
				pontosExpirado = customer.json.getDouble("pontos_expirados");
			}
		} catch (JSONException e) {}
		totalExpirado.setText(formatter.format(pontosExpirado));
		TextView totalUtilizado = view.findViewById(R.id.fidelidade_total_utilizado);
		Double pontosUtilizado = 0d;
		try {
			if(!customer.json.isNull("pontos_utilizados")) {
				pontosUtilizado = customer.json.getDouble("pontos_utilizados");
			}
		} catch (JSONException e) {}
		totalUtilizado.setText(formatter.format(pontosUtilizado));
	}
}
