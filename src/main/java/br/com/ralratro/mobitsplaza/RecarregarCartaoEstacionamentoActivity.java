/*
 * Recharges a prepaid parking card by charging a credit card entered on this screen. onCreate
 * reads the ParkingCardInfo from the "cartao_pre_pago" extra, shows its number, holder and
 * balance, and wires watchers that format the amount as currency, pick the card brand from the
 * number and move focus along the form. efetuarRecarga validates the fields, fills a
 * CreditCardPaymentRequest and starts it. The ConnectionListener callbacks then dismiss the shared
 * progress dialog and either open the receipt screen or report the error. The camera button asks
 * for permission, launches the card scanner with request code 5465, and onActivityResult copies
 * the scanned number and expiry into the form.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import analytics.AnalyticsTracker;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.CreditCardPaymentRequest;

import app.login.BaseActivity;
import br.com.ralratro.mobitsplaza.ValidadeCartaoDialogFragment.OkClickListener;
import app.login.RechargeReceiptActivity;
import app.login.ValidadeClickListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import formatting.CurrencyFormatter;

import model.Customer;
import model.ParkingCardInfo;

import util.CardNumberHelper;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import validation.DocumentValidator;

public final class RecarregarCartaoEstacionamentoActivity extends BaseActivity implements ConnectionListener, ValidadeCartaoDialogFragment.ValidadeCartaoDialogListener {
    /**
     * Request in flight, created anew on each valid submission and detached and cleared in
     * onDestroy.
     */
    public CreditCardPaymentRequest requisicaoRecarga;
    public Customer sessao;
    /**
     * Created only just before the request starts, so both connection callbacks can dismiss it
     * without a null check.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds the card passed in the intent until a successful response replaces it with the request
     * result.
     */
    public ParkingCardInfo cartaoPrePago;
    public Spinner bandeiraSpinner;
    public Button botaoScanner;
    public EditText campoNumeroCartao;
    public EditText campoValidadeCartao;
    public EditText campoCodigoSeguranca;
    public EditText campoValorRecarga;
    public EditText campoDocumentoCartao;
    /**
     * Rebuilt on every submission, with one line per failed check joined by newlines.
     */
    public String mensagemErro;
    public LinearLayout layoutErros;
    public TextView textoErros, textoNumeroCartaoPrePago, textoNomeTitular, textoSaldo;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recarregar_cartao_estacionamento);

        // Supplies the udid and the holder name sent with the recharge request.
        sessao = new Customer(this);

        try {
            ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Every view is bound only inside this branch, and the extras must hold a ParkingCardInfo
        // under "cartao_pre_pago", since its fields are read unconditionally below.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            cartaoPrePago = bundle.getParcelable("cartao_pre_pago");

            layoutErros = findViewById(R.id.pagamento_layout_erros);
            textoErros = findViewById(R.id.pagamento_texto_erros);

            campoValorRecarga = findViewById(R.id.valor_recarga);
            campoValorRecarga.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text is left alone, so clearing the field keeps it empty instead of
                    // reformatting it.
                    if (s.length() > 0) {
                        String texto = s.toString();
                        // The watcher removes itself before setText so its own rewrite does not
                        // trigger it again; it is re-added once the text and cursor are set.
                        campoValorRecarga.removeTextChangedListener(this);
                        String textoFormatado = formatTexto(texto);
                        campoValorRecarga.setText(textoFormatado);
                        // The cursor goes to the end because the rewritten text can differ in
                        // length from what was typed.
                        campoValorRecarga.setSelection(textoFormatado.length());
                        campoValorRecarga.addTextChangedListener(this);
                    }
                }

                // Strips R, $, dots and commas and reads the remaining digits as cents; typing the
                // digits 1234 gives 1234 / 100 = 12.34, formatted with the pt-BR currency format.
                // A result of zero returns an empty string, and any parse failure, such as a
                // non-digit or more digits than an int holds, drops the last typed character
                // instead.
                private String formatTexto(String texto) {
                    String retorno = "";

                    try {
                        // The pt-BR format puts a no-break space after "R$"; it is stripped too.
                        long parsed = Integer.valueOf(texto.replaceAll("[R$.,\\s\u00a0]", "")).intValue();

                        if (parsed > 0) {
                            NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
                            retorno = format.format((parsed / 100d));
                        }
                    } catch (Exception e) {
                        retorno = texto.substring(0, texto.length() - 1);
                    }

                    return retorno;
                }
            });

            campoNumeroCartao = findViewById(R.id.pagamento_numero_cartao);
            campoNumeroCartao.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String numeroCartao = s.toString();

                    // A number shorter than 13 or longer than 16 characters resets the brand to
                    // position 0, which efetuarRecarga rejects as no brand chosen.
                    if ((numeroCartao.length() < 13) || (numeroCartao.length() > 16)) {
                        // The spinner is assigned further down in onCreate; these watchers run
                        // only on later text changes, so the field is set by then.
                        bandeiraSpinner.setSelection(0);
                    } else {
                        String[] bandeiras = CardNumberHelper.getBrandNames(bandeiraSpinner);

                        // The detected brand is matched case-insensitively against the spinner
                        // labels; "INDETERMINADA" or a label that is not found leaves or resets
                        // the selection to position 0.
                        String resultado = CardNumberHelper.detectBrand(numeroCartao);

                        // AMEX numbers are expected to have 15 digits and every other brand 16, so
                        // a complete 15-digit AMEX number caps the field at 15 and jumps to the
                        // security code.
                        int tamanhoEsperadoConformeBandeira = 16;

                        if (!resultado.equalsIgnoreCase("INDETERMINADA")) {
                            if ("AMEX".equals(resultado)) {
                                tamanhoEsperadoConformeBandeira = 15;
                            }

                            for (int i = 0; i < bandeiras.length; i++) {
                                if (bandeiras[i].equalsIgnoreCase(resultado)) {
                                    bandeiraSpinner.setSelection(i);
                                    break;
                                }
                            }
                        } else {
                            bandeiraSpinner.setSelection(0);
                        }

                        CardNumberHelper.setMaxLength(campoNumeroCartao, tamanhoEsperadoConformeBandeira);

                        if (numeroCartao.length() == tamanhoEsperadoConformeBandeira) {
                            campoCodigoSeguranca.requestFocus();
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            campoValidadeCartao = findViewById(R.id.pagamento_validade_cartao);
            campoCodigoSeguranca = findViewById(R.id.pagamento_codigo_cartao);
            campoCodigoSeguranca.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Whether the code is complete depends on the selected brand, and a complete
                    // code moves focus to the document field.
                    String bandeiraCartao = (String) bandeiraSpinner.getSelectedItem();

                    if (CardNumberHelper.isSecurityCodeComplete(campoCodigoSeguranca, bandeiraCartao)) {
                        campoDocumentoCartao.requestFocus();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            campoDocumentoCartao = findViewById(R.id.pagamento_documento_cartao);
            bandeiraSpinner = findViewById(R.id.pagamento_bandeira_cartao);
            // Labels come from R.array.bandeiras_cartao; position 0 counts as no brand in the
            // validation.
            ArrayAdapter<String> bandeirasAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.bandeiras_cartao));
            bandeirasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bandeiraSpinner.setAdapter(bandeirasAdapter);
            bandeiraSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Any brand change clears the security code, because its completeness is
                    // judged against the brand.
                    campoCodigoSeguranca.setText("");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            textoNumeroCartaoPrePago = findViewById(R.id.recarga_numero_cartao_pre_pago);
            textoNomeTitular = findViewById(R.id.recarga_nome_titular);
            textoSaldo = findViewById(R.id.recarga_saldo_cartao_pre_pago);

            // Câmera
            int id = getResources().getIdentifier("botao_scanner_cartao", "id", getPackageName());
            if (id > 0) {
                botaoScanner = findViewById(id);

                if (botaoScanner != null) {
                    // Without camera scanning the button is hidden and the number field widened to
                    // fill the row; the cast assumes the field's parent is a LinearLayout.
                    if (CardIOActivity.canReadCardWithCamera()) {
                        botaoScanner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ContextCompat.checkSelfPermission(RecarregarCartaoEstacionamentoActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                    iniciarLeitorCartao();
                                } else {
                                    // Request code 1 is the one onRequestPermissionsResult handles
                                    // to start the scanner once permission is granted.
                                    ActivityCompat.requestPermissions(RecarregarCartaoEstacionamentoActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                                }
                            }
                        });
                    } else {
                        botaoScanner.setVisibility(View.GONE);

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) campoNumeroCartao.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        campoNumeroCartao.setLayoutParams(params);
                    }
                }
            }

            textoNumeroCartaoPrePago.setText(cartaoPrePago.cardNumber);
            if (cartaoPrePago.holderName == null || cartaoPrePago.holderName.isEmpty()) {
                textoNomeTitular.setText(getString(R.string.nao_informado));
            } else {
                textoNomeTitular.setText(cartaoPrePago.holderName);
            }
            double saldo = cartaoPrePago.balance;
            // A negative balance is displayed as zero.
            if (saldo < 0)
                saldo = 0;
            textoSaldo.setText(CurrencyFormatter.formatCurrency(saldo));

            // The expiry field is filled by a picker whose choice comes back through
            // onValidadeSelected, not by typing.
            campoValidadeCartao.setOnClickListener(new ValidadeClickListener(this));
        } // intent
    }

    @Override
    public final void onDestroy() {
        // Detaching on destroy ties the request's lifetime to this screen.
        if (requisicaoRecarga != null) {
            requisicaoRecarga.cancel();
            requisicaoRecarga = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Click handler for the submit button. Every check runs even after a failure and appends its
     * message on a new line, so all problems are listed together. The document is optional: it is
     * checked only when filled, and then must pass either the CPF or the CNPJ check.
     */
    public void efetuarRecarga(View view) {
        // pagamento_iniciado
        Bundle bundlePagamentoIniciado = new Bundle();
        String categoria = truncateText(getString(R.string.ga_cartao_pre_pago_estacionamento));
        bundlePagamentoIniciado.putString("categoria", categoria);
        analytics.logEvent("pagar_estacionamento_iniciado", bundlePagamentoIniciado);

        boolean hasErro = false;
        mensagemErro = "";

        if (campoValorRecarga.length() == 0) {
            hasErro = true;
            mensagemErro = getString(R.string.preencha_valor_recarga);
        }

        if (campoNumeroCartao.length() == 0) {
            hasErro = true;
            if (!mensagemErro.equalsIgnoreCase(""))
                mensagemErro += "\n";
            mensagemErro += getString(R.string.numero_cartao_vazio);
        }

        if (campoValidadeCartao.length() == 0) {
            hasErro = true;
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro += "\n";
            }
            mensagemErro += getString(R.string.validade_vazio);
        }

        // Position 0 means no brand was detected or chosen.
        if (bandeiraSpinner.getSelectedItemPosition() == 0) {
            hasErro = true;
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro += "\n";
            }
            mensagemErro += getString(R.string.bandeira_vazia);
        }

        if (campoCodigoSeguranca.length() == 0) {
            hasErro = true;
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro += "\n";
            }
            mensagemErro += getString(R.string.cod_seguranca_vazio);
        }

        if (campoDocumentoCartao.length() != 0 && !DocumentValidator.isValidCpf(campoDocumentoCartao.getText().toString())
                && !DocumentValidator.isValidCnpj(campoDocumentoCartao.getText().toString())) {
            hasErro = true;
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro += "\n";
            }
            mensagemErro += getString(R.string.cpf_cnpj_invalido);
        }

        // On invalid input it logs a failed completion event, shows the message list and a
        // centered toast, and sends nothing.
        if (hasErro) {
            Bundle bundlePagamentoConcluido = new Bundle();
            categoria = truncateText(getString(R.string.ga_cartao_pre_pago_estacionamento));
            bundlePagamentoConcluido.putString("categoria", categoria);
            bundlePagamentoConcluido.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
            bundlePagamentoConcluido.putString("mensagem", truncateText("dados do cartao inválidos"));
            analytics.logEvent("pagar_estacionamento_concluido", bundlePagamentoConcluido);

            layoutErros.setVisibility(View.VISIBLE);
            textoErros.setText(mensagemErro);

            // Alerta de dados inválidos
            Toast mensagem = Toast.makeText(this, R.string.campos_vazios_recarga_cartao_pre_pago, Toast.LENGTH_SHORT);
            mensagem.setGravity(Gravity.CENTER, 0, 0);
            mensagem.show();
        } else {
            // Non-cancelable so the form cannot be resubmitted while the request is running; a
            // connection callback dismisses it.
            progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
            progressDialog.setCancelable(false);

            layoutErros.setVisibility(View.GONE);

            String cpfCnpj = campoDocumentoCartao.getText().toString();

            // An empty document is sent as "0".
            if (campoDocumentoCartao.length() == 0) {
                cpfCnpj = "0";
            }

            String validadeCartao = campoValidadeCartao.getText().toString();
            String validadeCartaoFormatada = "";

            // Expiry text in MM/yyyy form is rewritten as the six digits MMyyyy; if it does not
            // parse, the expiry is sent as an empty string.
            try {
                Date date = new SimpleDateFormat("MM/yyyy").parse(validadeCartao);
                validadeCartaoFormatada = new SimpleDateFormat("MMyyyy").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int valorRecarga = 0;

            if (campoValorRecarga.getText() != null && !campoValorRecarga.getText().toString().isEmpty()) {
                // Removes the same characters formatTexto removes, so the amount is sent as whole
                // cents; for example, 1.234,56 becomes 123456.
                valorRecarga = Integer.valueOf(campoValorRecarga.getText().toString().replaceAll("[R$.,\\s\u00a0]", ""));
            }

            requisicaoRecarga = new CreditCardPaymentRequest(this, cartaoPrePago.cardNumber);
            requisicaoRecarga.amount = String.valueOf(valorRecarga);
            requisicaoRecarga.creditCard = campoNumeroCartao.getText().toString();
            requisicaoRecarga.expiry = validadeCartaoFormatada;
            requisicaoRecarga.securityCode = campoCodigoSeguranca.getText().toString();
            requisicaoRecarga.cpfCnpj = cpfCnpj;
            // The brand is sent as the lowercase spinner label.
            requisicaoRecarga.brand = bandeiraSpinner.getSelectedItem().toString().toLowerCase();
            String udid = sessao.getUdid();
            requisicaoRecarga.udid = udid;
            // The transaction id joins the udid, the current time in milliseconds and the suffix
            // "42".
            requisicaoRecarga.transactionId = new StringBuilder().append(udid).append(new Date().getTime()).append("42").toString();
            // Espaços do nome do titular são enviados como "+"
            requisicaoRecarga.holder = sessao.getHolderName().replace(" ", "+");

            // The result arrives through conexaoRetornouComSucesso or conexaoRetornouComErro.
            requisicaoRecarga.start();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // analytics
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_recarga_cartao_estacionamento));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 5465 is the request code used by iniciarLeitorCartao.
        if (requestCode == 5465) {
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                campoNumeroCartao.setText(scanResult.cardNumber);

                if (scanResult.expiryMonth > 0 && scanResult.expiryYear > 0) {
                    // Months below 10 are zero-padded, so month 7 becomes "07", followed by a
                    // slash and the year as the scanner returns it.
                    String mes = (scanResult.expiryMonth < 10) ? new StringBuilder().append("0").append(String.valueOf(scanResult.expiryMonth)).toString() : String.valueOf(scanResult.expiryMonth);

                    campoValidadeCartao.setText(new StringBuilder().append(mes).append("/").append(String.valueOf(scanResult.expiryYear)).toString());
                }

                // Focus moves on only if a number was actually filled in.
                if (campoNumeroCartao.getText().length() > 0)
                    campoCodigoSeguranca.requestFocus();
            } else {
                // A cancel by the user ends silently; any other result with no scan data shows a
                // reading-error toast.
                if ((resultCode != Activity.RESULT_CANCELED) && (resultCode != CardIOActivity.RESULT_ENTRY_CANCELED)) {
                    Toast.makeText(this, getString(R.string.erro_leitura_cartao_credito), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public final void onValidadeSelected(ValidadeCartaoDialogFragment dialog) {
        campoValidadeCartao.setText(dialog.getValidadeString());
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig request) {
        // The response replaces the prepaid card, and the displayed holder name and card number
        // are copied back onto it before it is handed to the receipt.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        cartaoPrePago = (ParkingCardInfo) request.getResult();
        cartaoPrePago.holderName = textoNomeTitular.getText().toString();
        cartaoPrePago.cardNumber = textoNumeroCartaoPrePago.getText().toString();

        Bundle bundle = new Bundle();
        String categoria = truncateText(getString(R.string.ga_cartao_pre_pago_estacionamento));
        bundle.putString("categoria", categoria);
        bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
        analytics.logEvent("pagar_estacionamento_concluido", bundle);

        // The receipt screen's class is resolved through the application router, and finish
        // removes this form from the back stack.
        Intent intent = new Intent(this, RalratroPlazaApplication.router.resolve(RechargeReceiptActivity.class).getClass());
        intent.putExtra("cartao_pre_pago", cartaoPrePago);
        startActivity(intent);

        finish();
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig request) {
        // Only error code -422 shows its message in a dialog; other errors just dismiss the
        // progress dialog and log the event, leaving the form as it was.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // pagamento_concluido
        Bundle bundle = new Bundle();
        String categoria = truncateText(getString(R.string.ga_cartao_pre_pago_estacionamento));
        bundle.putString("categoria", categoria);
        bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
        bundle.putString("mensagem", truncateText(request.error.getMessage()));
        analytics.logEvent("pagar_estacionamento_concluido", bundle);

        if (request.error.getCode() == -422) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(request.error.getMessage());
            builder.setPositiveButton(getString(R.string.ok), new OkClickListener());
            builder.create().show();
        }
    }

    /**
     * Logs a scan event and opens the scanner with expiry required and both confirmation and
     * manual entry turned off, so the result carries the number and expiry straight from the
     * camera.
     */
    public final void iniciarLeitorCartao() {
        Bundle bundle = new Bundle();
        String categoria = truncateText(getString(R.string.ga_cartao_pre_pago_estacionamento));
        bundle.putString("categoria", categoria);
        analytics.logEvent("escanear_item", bundle);

        Intent scanIntent = new Intent(RecarregarCartaoEstacionamentoActivity.this, CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);

        RecarregarCartaoEstacionamentoActivity.this.startActivityForResult(scanIntent, 5465);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty result array, which occurs when the request is interrupted, is treated
                // the same as a denial and shows the no-camera-permission dialog.
                if ((grantResults.length != 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    iniciarLeitorCartao();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RecarregarCartaoEstacionamentoActivity.this);
                    builder.setMessage(R.string.sem_permissao_camera);
                    builder.setNeutralButton(R.string.ok, null);
                    builder.show();
                }
                return;
            }

            default: {
                // Request codes other than 1 go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        }
    }
}
