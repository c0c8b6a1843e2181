/*
 * Shows a parking payment receipt passed in the "recibo_linkc" extra. onCreate binds the views and
 * fills them from the receipt. Each date row is hidden on its own when its date fails to parse,
 * and the CPF/CNPJ row is hidden when empty. When "pagamento_linkc" is true, the payment-success
 * notifier runs after the fields are filled. onResume picks the analytics screen name from the
 * receipt's isParking flag.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import analytics.AnalyticsTracker;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import util.DateFormatter;

import helper.PaymentNotifier;

import java.text.ParseException;
import java.util.Locale;

import model.ParkingPayment;

import app.login.BaseActivity;

public class ReciboLinkcActivity extends BaseActivity {

    /**
     * onResume reads receipt.isParking, so the receipt extra is required for the screen to resume.
     */
    public ParkingPayment receipt;
    public TextView ticketNumberText;
    public TextView paidValueText;
    public TextView entryDateText;
    public TextView exitDateText;
    public TextView paymentDateText;
    public TextView cpfCnpjText;
    public TextView rpsText;
    public LinearLayout entryDateLayout;
    public LinearLayout exitDateLayout;
    public LinearLayout paymentDateLayout;
    public LinearLayout cpfCnpjLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Stays false when the activity has no intent, so no payment notification is sent.
        boolean pagamento;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recibo_linkc);
        this.ticketNumberText = (TextView) findViewById(R.id.recibo_numero_ticket);
        this.paidValueText = (TextView) findViewById(R.id.recibo_valor_pago);
        this.entryDateLayout = (LinearLayout) findViewById(R.id.recibo_data_entrada_layout);
        this.entryDateText = (TextView) findViewById(R.id.recibo_data_entrada);
        this.exitDateLayout = (LinearLayout) findViewById(R.id.recibo_data_saida_ate_layout);
        this.exitDateText = (TextView) findViewById(R.id.recibo_data_saida_ate);
        this.paymentDateLayout = (LinearLayout) findViewById(R.id.recibo_data_pagamento_layout);
        this.paymentDateText = (TextView) findViewById(R.id.recibo_data_pagamento);
        this.cpfCnpjLayout = (LinearLayout) findViewById(R.id.recibo_cpf_cnpj_wrapper);
        this.cpfCnpjText = (TextView) findViewById(R.id.recibo_cpf_cnpj);
        this.rpsText = (TextView) findViewById(R.id.recibo_rps);
        Intent intent = getIntent();
        if (intent != null) {
            // The extra must hold a ParkingPayment. Every following line dereferences it without a
            // null check.
            this.receipt = (ParkingPayment) intent.getParcelableExtra("recibo_linkc");
            pagamento = intent.getBooleanExtra("pagamento_linkc", false);
            this.ticketNumberText.setText(this.receipt.ticketNumber);
            // paidValue must be a string that Double.parseDouble accepts. It is shown with two
            // decimals using the default locale's separator, for example "12.5" becomes "R$ 12.50"
            // in English and "R$ 12,50" in Portuguese.
            this.paidValueText.setText(String.format(Locale.getDefault(), "R$ %.02f", Double.valueOf(Double.parseDouble(this.receipt.paidValue))));
            // Each date is parsed in its own try block, so one malformed date hides only its own
            // row and the rest still fill.
            try {
                this.entryDateText.setText(DateFormatter.formatDate(this.receipt.entryDate));
            } catch (ParseException e) {
                Log.e("ReciboLinkcActivity", "preencherDados: formato de data incorreto", e);
                this.entryDateLayout.setVisibility(View.GONE);
            }
            try {
                this.exitDateText.setText(DateFormatter.formatDate(this.receipt.exitDate));
            } catch (ParseException e2) {
                Log.e("ReciboLinkcActivity", "preencherDados: formato de data incorreto", e2);
                this.exitDateLayout.setVisibility(View.GONE);
            }
            try {
                this.paymentDateText.setText(DateFormatter.formatDate(this.receipt.paymentDate));
            } catch (ParseException e3) {
                Log.e("ReciboLinkcActivity", "preencherDados: formato de data incorreto", e3);
                this.paymentDateLayout.setVisibility(View.GONE);
            }
            // Only an empty string hides the CPF/CNPJ row; any other value is shown as stored.
            if (this.receipt.cpfCnpj.equals("")) {
                this.cpfCnpjLayout.setVisibility(View.GONE);
            } else {
                this.cpfCnpjText.setText(this.receipt.cpfCnpj);
            }
            this.rpsText.setText(this.receipt.rps);
        } else {
            pagamento = false;
        }
        // The notification runs after all fields are filled, and only when the extra explicitly
        // says this receipt comes from a payment.
        if (pagamento) {
            PaymentNotifier.notifyPaymentSuccess(this);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Parking receipts and statement receipts are logged under different analytics screen
        // names.
        if (this.receipt.isParking) {
            AnalyticsTracker.trackScreen(this, getApplication().getString(R.string.ga_comprovante_estacionamento));
        } else {
            AnalyticsTracker.trackScreen(this, getApplication().getString(R.string.ga_extrato));
        }
    }
}
