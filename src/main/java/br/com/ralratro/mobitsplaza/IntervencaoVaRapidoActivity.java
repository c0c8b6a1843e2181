/*
 * Asks the user whether to authorize a partner coupon passed in the intent under "cupom", and
 * saves the answer as a per-coupon boolean in the current client's preferences. Both buttons find
 * the client id the same way. Each writes true or false under a key built from the coupon id, sets
 * the matching activity result and closes the screen.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Coupon;

import app.login.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AnalyticsTracker;

public class IntervencaoVaRapidoActivity extends BaseActivity{

	public Coupon cupom;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.intervencao_varapido);

		// Both click handlers read cupom.id, so the starting intent must carry this extra.
		cupom = getIntent().getParcelableExtra("cupom");

		TextView cancelar = (TextView) findViewById(R.id.cancelar_varapido);
		cancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences preferences = getSharedPreferences("cliente", Context.MODE_PRIVATE);

				JSONObject cliente;
				try {
					cliente = new JSONObject(preferences.getString("cliente_objeto", ""));
				} catch (JSONException e) {
					cliente = new JSONObject();
				}

				// Starts at 0 and stays there if the cached JSON has no integer id, so the answer
				// is then stored in the preferences file named "0".
				int clienteID = 0;
				try {
					clienteID = cliente.getInt("id");
				} catch (JSONException ignore) {
				}

				SharedPreferences sharedPreferences = getSharedPreferences(String.valueOf(clienteID), Context.MODE_PRIVATE);

				// Salva sharebleprefencia
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// The key combines a fixed prefix with the coupon id; for example, coupon id 12
				// gives autorizouCuponagem_12.
				editor.putBoolean("autorizouCuponagem_" + cupom.id, false);
				editor.apply();

				setResult(RESULT_CANCELED);
				finish();
			}
		});

		TextView autorizar = (TextView) findViewById(R.id.autorizar_varapido);
		autorizar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences preferences = getSharedPreferences("cliente", Context.MODE_PRIVATE);

				JSONObject cliente;
				try {
					cliente = new JSONObject(preferences.getString("cliente_objeto", ""));
				} catch (JSONException e) {
					cliente = new JSONObject();
				}

				int clienteID = 0;
				try {
					clienteID = cliente.getInt("id");
				} catch (JSONException ignore) {
				}

				SharedPreferences sharedPreferences = getSharedPreferences(String.valueOf(clienteID), Context.MODE_PRIVATE);

				// Salva sharebleprefencia
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Same key as the cancel handler, so the latest answer for a coupon overwrites the
				// earlier one.
				editor.putBoolean("autorizouCuponagem_" + cupom.id, true);
				editor.apply();

				setResult(RESULT_OK);
				finish();
			}
		});

		// The screen view is tracked once in onCreate, not on every resume.
		AnalyticsTracker.trackScreen(this, getString(R.string.ga_intervecao_parceiro_cuponagem));
	}
}
