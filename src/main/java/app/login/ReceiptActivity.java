package app.login;

import android.os.Bundle;
import android.widget.TextView;

import analytics.AnalyticsTracker;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.NeposStatementEntry;

/**
 * NEPOS parking receipt, opened after a payment ("pagamento" true) or from the statement. The
 * receipt comes in the "recibo" extra.
 */
public final class ReceiptActivity extends BaseActivity {

    public NeposStatementEntry recibo;
    public boolean pagamento;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recibo_nepos);
        recibo = getIntent().getParcelableExtra("recibo");
        pagamento = getIntent().getBooleanExtra("pagamento", false);

        ((TextView) findViewById(R.id.recibo_nepos_estabelecimento)).setText(recibo.establishmentName);
        ((TextView) findViewById(R.id.recibo_nepos_endereco)).setText(recibo.establishmentAddress);
        ((TextView) findViewById(R.id.recibo_nepos_cnpj)).setText(recibo.establishmentCnpj);
        ((TextView) findViewById(R.id.recibo_numero_ticket)).setText(recibo.cardNumber);
        ((TextView) findViewById(R.id.recibo_data_entrada)).setText(recibo.entryDate + " " + recibo.entryTime);
        ((TextView) findViewById(R.id.recibo_data_pagamento)).setText(recibo.paymentDate + " " + recibo.paymentTime);
        ((TextView) findViewById(R.id.recibo_data_saida_ate)).setText(recibo.exitBy);
        ((TextView) findViewById(R.id.recibo_valor_pago)).setText("R$ " + recibo.amountPaid);
        ((TextView) findViewById(R.id.recibo_nepos_autorizacao)).setText(recibo.authorizationCode);
        ((TextView) findViewById(R.id.recibo_rps)).setText(recibo.rpsNumber);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(pagamento ? R.string.ga_comprovante_estacionamento : R.string.ga_extrato));
    }
}
