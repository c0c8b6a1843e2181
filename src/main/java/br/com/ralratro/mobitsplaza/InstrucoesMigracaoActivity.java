/*
 * Presents a terms-acceptance step and reports the choice to the caller through the activity
 * result. Proceed returns RESULT_OK and cancel returns RESULT_CANCELED, and both log the
 * tutorial-completed event with a matching success flag. Tapping the terms text logs a separate
 * event and opens the terms page in the routed terms activity. The checkbox gates the proceed
 * button by copying its checked state into the button's enabled state.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.login.BaseActivity;

import analytics.AnalyticsTracker;

public class InstrucoesMigracaoActivity extends BaseActivity {

	public static final int valorPadrao = 0;
	
	public Button botaoProximo;
	public CheckBox checkTermo;
	public TextView botaoCancelar;
	public TextView textoTermo;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.instrucao_migracao);
		
		botaoCancelar = (TextView) findViewById(R.id.instrucao_migracao_cancelar);
		textoTermo = (TextView) findViewById(R.id.instrucao_migracao_termo);
		botaoProximo = (Button) findViewById(R.id.instrucao_migracao_proximo);
		checkTermo = (CheckBox) findViewById(R.id.instrucao_migracao_termo_check);
		
		// Whether proceed starts out enabled depends on the layout; after that, only the checkbox
		// listener changes it.
		botaoProximo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putString("categoria", truncateText(getString(R.string.ga_fidelidade)));
				params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));

				analytics.logEvent("exibir_tutorial_concluido", params);

				// setResult comes before finish so the result is delivered to the activity that
				// started this one.
				setResult(RESULT_OK);
				finish();
			}
		});

		botaoCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putString("categoria", truncateText(getString(R.string.ga_fidelidade)));
				params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));

				analytics.logEvent("exibir_tutorial_concluido", params);

				setResult(RESULT_CANCELED);
				finish();
			}
		});

		textoTermo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putString("categoria", truncateText(getString(R.string.ga_fidelidade)));
				analytics.logEvent("exibir_termos", params);

				// The router maps the terms class to the activity to launch, and getClass() on the
				// resolved instance gives the Intent's target.
				Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(TermoDeUsoActivity.class).getClass());
				intent.putExtra("VERTERMO", true);
				// The page address is the configured base_url with a fixed document path appended.
				intent.putExtra("URL", getString(R.string.base_url) + "/docs/termos_conta_shopping.html");
				startActivity(intent);
			}
		});
		
		checkTermo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the checkbox on every click, so unchecking it disables proceed again.
				botaoProximo.setEnabled(checkTermo.isChecked());
			}
		});
		
	}

	@Override
	public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_instrucao_fidelidade));
	}
	
}
