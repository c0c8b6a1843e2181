/*
 * Shows the loyalty card of the current customer, filling the plan, holder name, CPF and expiry
 * from a Customer built on this activity. The expiry row is hidden when there is no expiry, and
 * each resume records a screen view.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.login.BaseActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Customer;

import analytics.AnalyticsTracker;

public class MeuCartaoActivity extends BaseActivity {

    public TextView textoPlano;
    public TextView textoTitular;
    public TextView textoCpf;
    public TextView textoValidade;

    public Customer cliente;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.meu_cartao_fidelidade);

        textoPlano = (TextView) findViewById(R.id.meu_cartao_plano);
        textoTitular = (TextView) findViewById(R.id.meu_cartao_titular);
        textoCpf = (TextView) findViewById(R.id.meu_cartao_cpf);
        textoValidade = (TextView) findViewById(R.id.meu_cartao_validade);

        // The Customer is built once per creation, so the card shows the data as it was when the
        // screen opened.
        cliente = new Customer(this);
        textoPlano.setText(cliente.getPlano());
        textoTitular.setText(cliente.getNome());
        textoCpf.setText(cliente.getCpf());
        final View validadeLayout = findViewById(R.id.validadeLayout);

        // A null or empty expiry hides the whole validadeLayout row rather than showing an empty
        // label.
        if (cliente.getValidade() != null && !cliente.getValidade().isEmpty()) {
            validadeLayout.setVisibility(View.VISIBLE);
            textoValidade.setText(cliente.getValidade());
        } else {
            validadeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Tracked in onResume, not onCreate, so returning to the screen counts again.
        AnalyticsTracker.trackScreen(this, getApplication()
                .getString(R.string.ga_cartao_fidelidade));
    }

}
