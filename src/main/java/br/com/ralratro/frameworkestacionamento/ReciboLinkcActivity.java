/*
 * Renders a Linkc parking payment receipt from the ParkingPermanence parcel passed under
 * "recibo_linkc". onCreate binds the layout views, then fills ticket, amount, dates, the CPF/CNPJ
 * note and RPS, hiding rows whose data is missing or unparseable. When a Linkc listener is
 * registered and the stay is paid, ReciboLinkcRunnable runs with this activity. The invoice button
 * appears only when an NFC-e QR code is present, abrirNotaFiscal opens that code, and onResume
 * logs the screen to analytics each time the receipt becomes visible.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.parking.ParkingPermanence;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import parking.ui.BaseActivity;
import parking.ui.ReciboLinkcRunnable;

import java.text.ParseException;

import analytics.AnalyticsTracker;

import events.DialogFactory;

import util.DateFormatter;

public class ReciboLinkcActivity extends BaseActivity {

    /**
     * Kept as a field because abrirNotaFiscal reads its QR code after onCreate has finished.
     */
    public ParkingPermanence recibo;
    public TextView ticketNumberView;
    public TextView paidValueView;
    public TextView entryDateView;
    public LinearLayout exitDateWrapper;
    public TextView exitDateView;
    public LinearLayout paymentDateWrapper;
    public TextView paymentDateView;
    public LinearLayout cpfCnpjWrapper;
    public TextView cpfCnpjView;
    public TextView rpsView;
    public Button nfseQrButton;
    public ImageView poweredByView;

    /**
     * Evento da action do recibo para abrir a tela de nota fiscal
     */
    public void abrirNotaFiscal(View view) {
        // Logs the analytics event before leaving; the View argument is not used. The QR code
        // string then goes to ExibirSiteActivity as the "url" extra.
        AnalyticsTracker.trackEvent(this, getString(R.string.mb_ga_extrato), getString(R.string.mb_ga_ver_nota_fiscal), null, null, null);
        Intent intent = new Intent(this, ExibirSiteActivity.class);
        intent.putExtra("url", recibo.nfceQrCode);
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_recibo_linkc);
        setupToolbar(R.string.mb_actionbar_comprovante);

        //<editor-fold desc="correlacionamento dos campos">
        ticketNumberView = (TextView) findViewById(R.id.recibo_numero_ticket);
        paidValueView = (TextView) findViewById(R.id.recibo_valor_pago);
        entryDateView = (TextView) findViewById(R.id.recibo_data_entrada);
        cpfCnpjView = (TextView) findViewById(R.id.recibo_cpf_cnpj);
        rpsView = (TextView) findViewById(R.id.recibo_rps);
        nfseQrButton = (Button) findViewById(R.id.btn_recibo_nfse_qr_code);
        poweredByView = (ImageView) findViewById(R.id.poweredbyView);
        // The branding image stays visible unless the framework configuration asks to hide it.
        if (MBFrameworkEstacionamento.getInstance(this).deveEsconderPoweredBy()) {
            poweredByView.setVisibility(View.GONE);
        }
        exitDateWrapper = (LinearLayout) findViewById(R.id.recibo_data_saida_ate_layout);
        exitDateView = (TextView) findViewById(R.id.recibo_data_saida_ate);
        paymentDateWrapper = (LinearLayout) findViewById(R.id.recibo_data_pagamento_layout);
        paymentDateView = (TextView) findViewById(R.id.recibo_data_pagamento);
        LinearLayout rpsWrapper = (LinearLayout) findViewById(R.id.wrapper_recibo_rps);
        cpfCnpjWrapper = (LinearLayout) findViewById(R.id.wrapper_recibo_cpf_cnpj);
        //</editor-fold>

        Intent intent = getIntent();

        if (intent != null) {
            recibo = intent.getParcelableExtra("recibo_linkc");

            ticketNumberView.setText(recibo.ticket);
            // amountPaid is a string and must parse as a number such as "12.5"; otherwise
            // Double.parseDouble throws NumberFormatException and onCreate stops here.
            paidValueView.setText(DialogFactory.formatCurrency(Double.parseDouble(recibo.amountPaid)));

            // Unlike the exit and payment dates, a bad entry date is only logged; its row stays
            // visible and keeps whatever text the layout gave it.
            try {
                entryDateView.setText(DateFormatter.formatDateFromString(recibo.entryDateTime));
            } catch (ParseException e) {
                Log.e("ReciboLinkcActivity", "preencherDados: formato de data incorreto", e);
            }

            try {
                exitDateView.setText(DateFormatter.formatDateFromString(recibo.expiryDateTime));
            } catch (ParseException e) {
                Log.e("ReciboLinkcActivity", "preencherDados: formato de data incorreto", e);
                exitDateWrapper.setVisibility(View.GONE);
            }

            try {
                paymentDateView.setText(DateFormatter.formatDateFromString(recibo.registrationDateTime));
            } catch (ParseException e) {
                Log.e("ReciboLinkcActivity", "preencherDados: formato de data incorreto", e);
                paymentDateWrapper.setVisibility(View.GONE);
            }

            // An empty notes string hides the CPF/CNPJ row; any other value is shown verbatim.
            if (recibo.notes.equals("")) {
                cpfCnpjWrapper.setVisibility(View.GONE);
            } else {
                cpfCnpjView.setText(recibo.notes);
            }

            // Both null and empty count as absent. Visibility is set in both branches, so the
            // result does not depend on the layout's initial state.
            if (recibo.nfceQrCode != null && !recibo.nfceQrCode.isEmpty()) {
                nfseQrButton.setVisibility(View.VISIBLE);
            } else {
                nfseQrButton.setVisibility(View.GONE);
            }

            if ("".equals(recibo.rpsNumber)) {
                rpsWrapper.setVisibility(View.GONE);
            } else {
                rpsView.setText(recibo.rpsNumber);
            }
            
            // onCreate already runs on the UI thread, so runOnUiThread executes the runnable
            // immediately instead of queueing it; it runs only for a paid stay with a listener
            // registered.
            if (MBFrameworkEstacionamento.getInstance(this).getLinkcListener() != null && recibo.paid) {
                runOnUiThread(new ReciboLinkcRunnable(this));
            }
        }
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, R.string.mb_ga_extrato, R.string.mb_fb_sw_recibo_pagamento_estacionamento);
    }
}
