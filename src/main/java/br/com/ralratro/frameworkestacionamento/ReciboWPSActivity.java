/*
 * Renders a WPS parking payment receipt from the ParkingTicket parcel passed under "recibo".
 * onCreate binds the views, can show a success banner with the garage name and the exit deadline,
 * then fills amounts, dates, discount and fiscal fields, with setTextOrHide driving the optional
 * rows. When the "sucesso" flag is set and a WPS listener exists, the listener is told that the
 * receipt was shown. abrirNotaFiscal later opens the NFS-e QR code link, and onResume logs the
 * screen.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.parking.ParkingTicket;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import parking.ui.BaseActivity;

import java.util.Date;

import analytics.AnalyticsTracker;

import util.DateFormatter;

public class ReciboWPSActivity extends BaseActivity {

    /**
     * Kept as a field because abrirNotaFiscal reads nfseQrCode from it after onCreate has
     * finished.
     */
    public ParkingTicket recibo;
    public TextView ticketNumberView;
    public TextView paidValueView;
    public TextView entryDateView;
    public TextView paymentDateView;
    public TextView establishmentCnpjView;
    public TextView cpfCnpjView;
    public TextView rpsView;
    public TextView originalValueView;
    public TextView discountValueView;
    public LinearLayout discountWrapper;
    public LinearLayout rpsWrapper;
    public LinearLayout cpfCnpjWrapper;
    public TextView nfseNumberView;
    public LinearLayout nfseNumberWrapper;
    public TextView nsuView;
    public LinearLayout nsuWrapper;
    public TextView authorizationCodeView;
    public LinearLayout authorizationCodeWrapper;
    public TextView verificationCodeView;
    public LinearLayout verificationCodeWrapper;
    public Button qrCodeButton;
    public ImageView poweredByView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_recibo_wps);
        setupToolbar(R.string.mb_actionbar_comprovante);

        //correlacionamento dos campos
        ticketNumberView = (TextView) findViewById(R.id.recibo_numero_ticket);
        paidValueView = (TextView) findViewById(R.id.recibo_valor_pago);
        entryDateView = (TextView) findViewById(R.id.recibo_data_entrada);
        paymentDateView = (TextView) findViewById(R.id.recibo_data_pagamento);
        establishmentCnpjView = (TextView) findViewById(R.id.recibo_cnpj_estabelecimento);
        cpfCnpjView = (TextView) findViewById(R.id.recibo_cpf_cnpj);
        rpsView = (TextView) findViewById(R.id.recibo_rps);
        originalValueView = (TextView) findViewById(R.id.recibo_valor_original);
        discountValueView = (TextView) findViewById(R.id.recibo_valor_desconto);
        nfseNumberView = (TextView) findViewById(R.id.recibo_nfse_numero);
        nsuView = (TextView) findViewById(R.id.recibo_nsu);
        authorizationCodeView = (TextView) findViewById(R.id.recibo_cod_autorizacao);
        verificationCodeView = (TextView) findViewById(R.id.recibo_nfse_cod_verificacao);
        qrCodeButton = (Button) findViewById(R.id.btn_recibo_nfse_qr_code);
        poweredByView = (ImageView) findViewById(R.id.poweredbyView);
        if (MBFrameworkEstacionamento.getInstance(this).deveEsconderPoweredBy()) {
            poweredByView.setVisibility(View.GONE);
        }
        discountWrapper = (LinearLayout) findViewById(R.id.wrapper_desconto);
        rpsWrapper = (LinearLayout) findViewById(R.id.wrapper_recibo_rps);
        cpfCnpjWrapper = (LinearLayout) findViewById(R.id.wrapper_recibo_cpf_cnpj);
        nfseNumberWrapper = (LinearLayout) findViewById(R.id.wrapper_recibo_nfse_numero);
        nsuWrapper = (LinearLayout) findViewById(R.id.wrapper_recibo_nsu);
        authorizationCodeWrapper = (LinearLayout) findViewById(R.id.wrapper_recibo_cod_autorizacao);
        verificationCodeWrapper = (LinearLayout) findViewById(R.id.wrapper_recibo_nfse_cod_verificacao);

        Intent intent = getIntent();
        if(intent != null) {
            recibo = intent.getParcelableExtra("recibo");
            // "sucesso" defaults to false, so without it only the receipt body is filled.
            // "saida_ate" holds epoch milliseconds; a missing extra gives 0, which becomes the
            // epoch instant itself.
            boolean sucesso = intent.getBooleanExtra("sucesso", false);
            long saidaAte = intent.getLongExtra("saida_ate", 0);
            if (sucesso) {
                findViewById(R.id.sucesso_pagamento).setVisibility(View.VISIBLE);
                // The place name comes from the framework's configured WPS garage, not from the
                // ticket.
                String local = MBFrameworkEstacionamento.getInstance(this).getMBGaragemWPS().getNome();
                Date saidaLiberadaAte = new Date(saidaAte);
                ((TextView)findViewById(R.id.local_pagamento)).setText(getString(R.string.mb_pagamento_realizado_em, local));
                ((TextView)findViewById(R.id.saida_liberada)).setText(getString(R.string.mb_pagamento_saida_ate, DateFormatter.formatDate(saidaLiberadaAte)));
                // Runs immediately, since onCreate is already on the UI thread. The listener is
                // looked up again inside and skipped when none is registered.
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (MBFrameworkEstacionamento.getInstance(ReciboWPSActivity.this).getWPSListener() != null) {
                            MBFrameworkEstacionamento.getInstance(ReciboWPSActivity.this).getWPSListener().sucessoAoExibirComprovante(ReciboWPSActivity.this);
                        }
                    }
                });
            }
            //preencher.
            ticketNumberView.setText(recibo.ticket);
            // The marker text "isento valor pequeno" in freeField forces the paid amount to show
            // as zero, whatever amountPaid holds. "%.02f" uses the default locale, so the decimal
            // separator follows the device.
            if(recibo.freeField.equals("isento valor pequeno")) {
                paidValueView.setText(String.format("R$ %s", String.format("%.02f", (float) 0)));
            } else {
                paidValueView.setText("R$ " + String.format("%.02f", recibo.amountPaid));
            }
            entryDateView.setText(DateFormatter.formatDate(recibo.stayTime));
            paymentDateView.setText(DateFormatter.formatDate(recibo.date));
            establishmentCnpjView.setText(recibo.garageCnpj);

            // Example: amountPaid 10.50 with discount 2.00 shows discount 2.00 and original 12.50.
            // With the exempt marker, amountPaid 1.50 and discount 3.00, the paid row reads 0.00
            // and both discount and original read 4.50, so the waived amount is counted as
            // discount.
            if(recibo.discount > 0) {
                float valorOriginal = recibo.amountPaid + recibo.discount;
                if (recibo.freeField.equals("isento valor pequeno")) {
                    discountValueView.setText(String.format("R$ %s", String.format("%.02f", (recibo.discount + recibo.amountPaid))));
                }else {
                    discountValueView.setText("R$ " + String.format("%.02f", recibo.discount));
                }
                originalValueView.setText("R$ " + String.format("%.02f", valorOriginal));
                discountWrapper.setVisibility(View.VISIBLE);
            }

            // CPF/CNPJ counts as absent when it is null, empty or the literal "0".
            if (recibo.cpfCnpj != null && !recibo.cpfCnpj.isEmpty() && !"0".equals(recibo.cpfCnpj)) {
                cpfCnpjView.setText(recibo.cpfCnpj);
                cpfCnpjWrapper.setVisibility(View.VISIBLE);
            } else {
                cpfCnpjWrapper.setVisibility(View.GONE);
            }

            setTextOrHide(recibo.rps, rpsView, rpsWrapper);
            setTextOrHide(recibo.authorizationCode, authorizationCodeView, authorizationCodeWrapper);
            setTextOrHide(recibo.nfseVerificationCode, verificationCodeView, verificationCodeWrapper);
            setTextOrHide(recibo.nfseNumber, nfseNumberView, nfseNumberWrapper);
            setTextOrHide(recibo.nsu, nsuView, nsuWrapper);

            // A null or empty QR code hides the button. Visibility is set in both branches, so it
            // does not depend on the layout default.
            if (recibo.nfseQrCode != null && !recibo.nfseQrCode.isEmpty()) {
                qrCodeButton.setVisibility(View.VISIBLE);
            } else {
                qrCodeButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null or empty text hides the whole layout and leaves the TextView's earlier text untouched.
     * Otherwise the text is set and the layout made visible, so a row hidden by default in the
     * layout can still be revealed. The method is static and keeps no state, so it works for any
     * pair of view and wrapper.
     */
    public static void setTextOrHide (String texto, TextView textView, LinearLayout layout) {
        if (texto != null && !texto.isEmpty()) {
            textView.setText(texto);
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Evento da action do recibo para abrir a tela de nota fiscal
     */
    public void abrirNotaFiscal(View view) {
        // Logs the analytics event first; the View argument is not used. The intent carries
        // nfseQrCode under "url" for ExibirSiteActivity.
        AnalyticsTracker.trackEvent(this, getString(R.string.mb_ga_extrato), getString(R.string.mb_ga_ver_nota_fiscal), null, null, null);
        Intent intent = new Intent(this, ExibirSiteActivity.class);
        intent.putExtra("url", recibo.nfseQrCode);
        startActivity(intent);
    }

    @Override
    public final void onResume() {
        // Tracked on every resume, so coming back from the invoice screen logs the receipt screen
        // again.
        super.onResume();
        AnalyticsTracker.trackScreen(this, R.string.mb_ga_extrato, R.string.mb_fb_sw_recibo_pagamento_estacionamento);
    }
}
