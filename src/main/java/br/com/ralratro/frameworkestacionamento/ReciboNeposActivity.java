/*
 * Renders a Nepos parking validation receipt from the ParkingValidation parcel passed under
 * "recibo_nepos". onCreate binds every row and its wrapper, then fills each from the parcel: empty
 * strings and unparseable dates hide their row, and a non-positive amount hides the paid-value
 * row. When the validation is processed and a Nepos listener exists, a success banner shows and
 * ReciboNeposRunnable runs. For a processed validation, both back paths return to an existing
 * EstacionamentoNeposActivity instead of simply going back one screen.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.parking.ParkingValidation;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import parking.ui.BaseActivity;
import parking.ui.ReciboNeposRunnable;

import java.text.ParseException;

import analytics.AnalyticsTracker;

import events.DialogFactory;

import util.DateFormatter;

/**
 * Activity para mostrar o comprovante de pagamento do nepos
 */
public class ReciboNeposActivity extends BaseActivity {

    /**
     * Read in onCreate and again by both back handlers to decide where to navigate.
     */
    public ParkingValidation recibo;
    public TextView ticketNumberView;
    public TextView totalValueView;
    public LinearLayout successWrapper;
    public TextView establishmentNameView;
    public TextView establishmentAddressView;
    public TextView establishmentCcmView;
    public LinearLayout ccmWrapper;
    public TextView cnpjView;
    public LinearLayout cnpjWrapper;
    public TextView rpsView;
    public RelativeLayout rpsWrapper;
    public TextView serieView;
    public RelativeLayout serieWrapper;
    public TextView authorizationView;
    public TextView paymentDateView;
    public RelativeLayout paymentDateWrapper;
    public TextView entryDateView;
    public RelativeLayout entryDateWrapper;
    public TextView exitDateView;
    public RelativeLayout exitDateWrapper;
    public TextView paidValueView;
    public RelativeLayout paidValueWrapper;
    public ImageView poweredByView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_recibo_nepos);
        setupToolbar(R.string.mb_actionbar_comprovante);

        ticketNumberView = (TextView) findViewById(R.id.recibo_numero_ticket);
        totalValueView = (TextView) findViewById(R.id.recibo_valor_pago);
        // Touched only in the processed branch at the end of onCreate; otherwise its visibility is
        // whatever the layout sets.
        successWrapper = (LinearLayout) findViewById(R.id.sucesso_pagamento_wrapper);

        establishmentNameView = (TextView) findViewById(R.id.recibo_nepos_nome_estabelecimento);
        establishmentAddressView = (TextView) findViewById(R.id.recibo_nepos_endereco_estabelecimento);
        establishmentCcmView = (TextView) findViewById(R.id.recibo_nepos_ccm_estabelecimento);
        ccmWrapper = (LinearLayout) findViewById(R.id.wrapper_recibo_nepos_ccm_estabelecimento);
        cnpjView = (TextView) findViewById(R.id.recibo_nepos_cnpj_estabelecimento);
        cnpjWrapper = (LinearLayout) findViewById(R.id.wrapper_recibo_nepos_cnpj_estabelecimento);
        rpsView = (TextView) findViewById(R.id.recibo_nepos_rps);
        rpsWrapper = (RelativeLayout) findViewById(R.id.wrapper_recibo_nepos_rps);
        serieView = (TextView) findViewById(R.id.recibo_nepos_serie);
        serieWrapper = (RelativeLayout) findViewById(R.id.wrapper_recibo_nepos_serie);
        paymentDateView = (TextView) findViewById(R.id.recibo_nepos_pagamento_em);
        paymentDateWrapper = (RelativeLayout) findViewById(R.id.wrapper_recibo_nepos_pagamento_em);
        entryDateView = (TextView) findViewById(R.id.recibo_nepos_entrada_em);
        entryDateWrapper = (RelativeLayout) findViewById(R.id.wrapper_recibo_nepos_entrada_em);
        exitDateView = (TextView) findViewById(R.id.recibo_nepos_saida_ate);
        exitDateWrapper = (RelativeLayout) findViewById(R.id.wrapper_recibo_nepos_saida_ate);
        paidValueView = (TextView) findViewById(R.id.recibo_nepos_valor_pago);
        paidValueWrapper = (RelativeLayout) findViewById(R.id.wrapper_recibo_nepos_valor_pago);
        authorizationView = (TextView) findViewById(R.id.recibo_nepos_numero_autorizacao);
        poweredByView = (ImageView) findViewById(R.id.poweredbyView);
        // Same branding switch as the other receipts: the image is hidden only when the framework
        // configuration says so.
        if (MBFrameworkEstacionamento.getInstance(this).deveEsconderPoweredBy()) {
            poweredByView.setVisibility(View.GONE);
        }

        Intent intent = getIntent();

        if(intent != null) {
            recibo = intent.getParcelableExtra("recibo_nepos");

            ticketNumberView.setText(recibo.mediaId);
            // The total header always shows the amount, even zero. amountPaid must be a numeric
            // string, or Double.parseDouble throws NumberFormatException.
            totalValueView.setText(DialogFactory.formatCurrency(Double.parseDouble(recibo.amountPaid)));

            // Example: "0.00" parses to 0, so the header shows zero while the separate paid-value
            // row is removed; "15.00" fills both.
            if(Double.parseDouble(recibo.amountPaid) <= 0) {
                paidValueWrapper.setVisibility(View.GONE);
            } else {
                // String.valueOf leaves the string's text unchanged, so this parses amountPaid
                // just as above.
                paidValueView.setText(DialogFactory.formatCurrency(Double.parseDouble(String.valueOf(recibo.amountPaid))));
            }

            // Each establishment field follows one rule: an empty string removes its view,
            // anything else is shown as is. Name and address hide the TextView itself, while CCM,
            // CNPJ, RPS and series hide their whole wrapper.
            if(recibo.name.equals("")) {
                establishmentNameView.setVisibility(View.GONE);
            } else {
                establishmentNameView.setText(recibo.name);
            }

            if(recibo.address.equals("")) {
                establishmentAddressView.setVisibility(View.GONE);
            } else {
                establishmentAddressView.setText(recibo.address);
            }

            if(recibo.municipalRegistration.equals("")) {
                ccmWrapper.setVisibility(View.GONE);
            } else {
                establishmentCcmView.setText(recibo.municipalRegistration);
            }

            if(recibo.cnpj.equals("")) {
                cnpjWrapper.setVisibility(View.GONE);
            } else {
                cnpjView.setText(recibo.cnpj);
            }

            if(recibo.receiptNumber.equals("")) {
                rpsWrapper.setVisibility(View.GONE);
            } else {
                rpsView.setText(recibo.receiptNumber);
            }

            if(recibo.receiptSeries.equals("")) {
                serieWrapper.setVisibility(View.GONE);
            } else {
                serieView.setText(recibo.receiptSeries);
            }

            if(recibo.authorizationCode.equals("")) {
                authorizationView.setVisibility(View.GONE);
            } else {
                // The authorization code is inserted into a formatted resource string rather than
                // shown raw.
                authorizationView.setText(getString(R.string.mb_recibo_ntk_numero_autorizacao, recibo.authorizationCode));
            }

            // Each date is parsed by DateFormatter; a ParseException is logged and hides that
            // date's wrapper, so a bad date never leaves an empty row behind.
            try {
                paymentDateView.setText(DateFormatter.formatDateFromString(recibo.transactionDate));
            } catch (ParseException e) {
                Log.e("ReciboNeposActivity", "preencherDados: formato de data incorreto", e);
                paymentDateWrapper.setVisibility(View.GONE);
            }

            try{
                entryDateView.setText(DateFormatter.formatDateFromString(recibo.entryDateTime));
            } catch (ParseException e) {
                Log.e("ReciboNeposActivity", "preencherDados: formato de data incorreto", e);
                entryDateWrapper.setVisibility(View.GONE);
            }

            // The exit-by date is taken from validationDateTime.
            try {
                exitDateView.setText(DateFormatter.formatDateFromString(recibo.validationDateTime));
            } catch (ParseException e) {
                Log.e("ReciboNeposActivity", "preencherDados: formato de data incorreto", e);
                exitDateWrapper.setVisibility(View.GONE);
            }

            // Requires both a registered listener and a processed validation; onCreate is on the
            // UI thread, so the runnable executes immediately.
            if(MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null && recibo.processed) {
                successWrapper.setVisibility(View.VISIBLE);
                runOnUiThread(new ReciboNeposRunnable(this));
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Only delegates; no items are added here.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // For a processed validation, CLEAR_TOP together with SINGLE_TOP brings an existing
        // EstacionamentoNeposActivity to the front and removes the screens above it, delivering
        // the intent to that instance instead of creating a new one when it is already in the
        // task.
        if(recibo.processed) {
            Intent intent = new Intent(this, EstacionamentoNeposActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        finish();
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, R.string.mb_ga_extrato, R.string.mb_fb_sw_recibo_pagamento_estacionamento);
    }

    @Override
    public final void onBackPressed() {
        // Same redirect as the toolbar back. super.onBackPressed then finishes this receipt, so an
        // unprocessed validation just returns to the previous screen.
        if (recibo.processed) {
            Intent intent = new Intent(this, EstacionamentoNeposActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        super.onBackPressed();
    }
}
