/*
 * Abstract card payment screen whose subclasses supply the layout, ticket code, extra field checks
 * and whether a security code is needed. In onCreate, text watchers infer the card brand from the
 * typed number and cap the lengths of the number and security code, and a brand change clears the
 * security code. Expiry comes from CardExpiryDialogFragment, which calls back onValidadeSet, or
 * from a card.io scan handled in onActivityResult. hasFormErrors gathers every failed check into
 * errorMessage, which validateDocument and the subclass's validateExtraFields also append to, and
 * startTicketPayment hands the ticket query result to a TicketPaymentTask.
 */
package parking.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import app.parking.request.ConsultaResult;
import app.parking.request.TicketPaymentTask;
import util.CardStorage;
import util.TrackingEvent;
import analytics.AnalyticsTracker;

public abstract class CardPaymentActivity extends BaseActivity implements CardExpiryDialogFragment.ValidadeCartaoDialogListener {
    public static final int defaultState = 0;

    public AutoCompleteTextView cardBrandField;

    public LinearLayout savedCardLayout;

    public LinearLayout formLayout;

    public LinearLayout errorsLayout;

    public CheckBox saveCardCheck;

    public Button scanButton;

    public LinearLayout noCardLayout;

    public EditText maskedCardNumberField;

    public TextView fareText;

    public TextView ticketNumberText;

    public TextView entryText;

    public EditText cardNumberField;

    public TextView errorsText;

    public EditText cardNameField;

    public EditText documentField;

    public EditText expiryField;

    public EditText securityCodeField;

    /**
     * Newline-separated messages from the last validation; hasFormErrors resets it to empty, then
     * each failed check appends one line.
     */
    public String errorMessage;

    public ProgressDialog progressDialog;

    public abstract int getLayoutId();

    public abstract String getTicketCode();

    /**
     * Has no return value: problems are reported by appending to errorMessage, and hasFormErrors
     * counts any change to that text as an error.
     */
    public abstract void validateExtraFields();

    /**
     * When false, hasFormErrors skips every security code check.
     */
    public abstract boolean requiresSecurityCode();

    public abstract void updateCardView();

    /**
     * Runs its checks in a fixed order (number, brand, expiry, security code, extra fields,
     * printed name, document) and returns true when at least one failed. Every check runs
     * regardless of earlier failures, so errorMessage lists all problems; for example, an empty
     * number with no brand yields two lines, the empty-number message and then the empty-brand
     * message.
     */
    public final boolean hasFormErrors() {
        boolean has_error;
        this.errorMessage = "";
        if (this.cardNumberField.length() == 0) {
            this.errorMessage = getString(R.string.mb_numero_cartao_vazio);
            has_error = true;
        } else if (this.cardNumberField.length() < 13) {
            this.errorMessage = getString(R.string.mb_erro_numero_cartao_invalido);
            has_error = true;
        } else {
            has_error = false;
        }
        // The brand is empty whenever the number watcher could not classify the number, so a short
        // or unknown number usually brings a brand error too.
        if (getCardBrand().isEmpty()) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage += "\n";
            }
            this.errorMessage += getString(R.string.mb_bandeira_vazia);
            has_error = true;
        }
        if (this.expiryField.length() == 0) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage += "\n";
            }
            this.errorMessage += getString(R.string.mb_validade_vazio);
            has_error = true;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
            // Non-lenient parsing rejects a month such as 13 instead of rolling it into the next
            // year, sending it to the invalid-expiry branch.
            sdf.setLenient(false);
            try {
                Date parsedDate = sdf.parse(this.expiryField.getText().toString());
                Calendar cal = Calendar.getInstance();
                cal.setTime(parsedDate);
                // Field 2 is Calendar.MONTH, counted from 0, and it is compared with the current
                // month read the same way.
                int mes = cal.get(2);
                // Expired when in a past year, or in the current year with an earlier month
                if (parsedDate.before(new Date()) && (cal.get(1) < Calendar.getInstance().get(1) || mes < Calendar.getInstance().get(2))) {
                    if (!this.errorMessage.equalsIgnoreCase("")) {
                        this.errorMessage += "\n";
                    }
                    this.errorMessage += getString(R.string.mb_validade_invalida_menor_atual);
                    has_error = true;
                }
            } catch (ParseException e) {
                if (!this.errorMessage.equalsIgnoreCase("")) {
                    this.errorMessage += "\n";
                }
                this.errorMessage += getString(R.string.mb_validade_invalida);
                has_error = true;
            }
        }
        if (requiresSecurityCode()) {
            if (this.securityCodeField.length() == 0) {
                if (!this.errorMessage.equalsIgnoreCase("")) {
                    this.errorMessage += "\n";
                }
                this.errorMessage += getString(R.string.mb_cod_seguranca_vazio);
                has_error = true;
            } else if ("Amex".equalsIgnoreCase(getCardBrand())) {
                if (this.securityCodeField.length() < 4) {
                    if (!this.errorMessage.equalsIgnoreCase("")) {
                        this.errorMessage += "\n";
                    }
                    this.errorMessage += getString(R.string.mb_cod_seguranca_invalido);
                    has_error = true;
                }
            } else if (this.securityCodeField.length() != 3) {
                if (!this.errorMessage.equalsIgnoreCase("")) {
                    this.errorMessage += "\n";
                }
                this.errorMessage += getString(R.string.mb_cod_seguranca_invalido);
                has_error = true;
            }
        }
        // Snapshot, so any text the subclass appends is detected as an error without a return
        // value.
        String messageBeforeExtra = this.errorMessage;
        validateExtraFields();
        if (!messageBeforeExtra.equals(this.errorMessage)) {
            has_error = true;
        }
        if (this.cardNameField.getText().length() == 0) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage += "\n";
            }
            this.errorMessage += getString(R.string.mb_nome_impresso_invalido);
            has_error = true;
        } else if (!this.cardNameField.getText().toString().matches("[a-zA-Z ]*")) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage += "\n";
            }
            this.errorMessage += getString(R.string.mb_nome_impresso_invalido_caracteres_especiais);
            has_error = true;
        }
        // validateDocument appends its own message and returns true for a filled, invalid
        // document, which forces the result to true.
        if (!validateDocument(this.documentField)) {
            return has_error;
        }
        return true;
    }

    /**
     * Does nothing when the query result is null. The coupon flag, plate and value are set on the
     * task only for a valid coupon, before the task is started.
     */
    public final void startTicketPayment(ConsultaResult resultado, boolean isCouponValid, String placa, String codigoCupom) {
        if (resultado != null) {
            TicketPaymentTask task = new TicketPaymentTask(this, resultado, "pagamento_ticket", codigoCupom, getTicketCode());
            if (isCouponValid) {
                task.isCouponValid = isCouponValid;
                task.placa = placa;
                task.valor = resultado.getValor();
            }
            task.start();
        }
    }

    /**
     * Appends an error and returns true when the field is filled with neither a valid CPF nor a valid CNPJ.
     */
    public final boolean validateDocument(EditText documentText) {
        // Guards against a call made before hasFormErrors has set the message; an empty document
        // field passes without a message.
        if (this.errorMessage == null) {
            this.errorMessage = "";
        }
        if (documentText.length() == 0 || AnalyticsTracker.isValidCpf(documentText.getText().toString()) || AnalyticsTracker.isValidCnpj(documentText.getText().toString())) {
            return false;
        }
        if (!this.errorMessage.equalsIgnoreCase("")) {
            this.errorMessage += "\n";
        }
        this.errorMessage += getString(R.string.mb_cpf_cnpj_invalido);
        return true;
    }

    /**
     * Logs a tracking click for the scan, then opens the card.io scanner; the extras ask it to
     * require an expiry date, skip its confirmation and manual entry screens and hide its logo.
     * Request code 5465 is what onActivityResult matches.
     */
    public final void startCardScan() {
        TrackingEvent event = new TrackingEvent(this, "escanear_item", R.string.mb_fb_cat_estacionamento);
        event.setItemType(R.string.mb_fb_item_tipo_cartao_de_credito);
        AnalyticsTracker.trackClick(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_escanear_cartao), null, "" + getTicketCode(), event);
        Intent scanIntent = new Intent(this, CardIOActivity.class);
        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.suppressConfirmation", true);
        scanIntent.putExtra("io.card.payment.suppressManual", true);
        scanIntent.putExtra("io.card.payment.hideLogo", true);
        startActivityForResult(scanIntent, 5465);
    }

    public final String getCardBrand() {
        // Returns an empty string when no brand is set, which hasFormErrors treats as a missing
        // brand.
        return this.cardBrandField.getText().toString();
    }

    public void setCardBrand(String brand) {
        // false sets the text without showing the dropdown; the brand watcher reacts to the change
        // by clearing the security code, and a null brand leaves the field empty.
        this.cardBrandField.setText(brand, false);
    }

    public void apagarCartao(View v) {
        // Asks for confirmation before deleting the saved card; the dialog cannot be dismissed by
        // back press or an outside tap, so one of the two buttons must be used, and
        // DialogOwnerClickListener handles the positive one with this activity.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.mb_titulo_confirmar_apagar);
        alertBuilder.setMessage(R.string.mb_mensagem_confirmar_apagar);
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(R.string.mb_sim, new DialogOwnerClickListener(this));
        alertBuilder.setNegativeButton(R.string.mb_nao, new NoOpDialogClickListener());
        alertBuilder.show();
    }

    @Override
    public final void onValidadeSet(CardExpiryDialogFragment dialog) {
        EditText editText = this.expiryField;
        // The year field holds a two-digit entry from shortYears, and its index minus one, for the
        // header item, gives the matching four-digit year; for example, picking the first listed
        // year (index 1) reads fullYears[0], and a month of 03 gives text of the form 03/yyyy,
        // which hasFormErrors parses.
        editText.setText(dialog.monthField.getText().toString() + "/" + dialog.fullYears.get(dialog.shortYears.indexOf(dialog.yearField.getText().toString()) - 1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // 5465 is the card scanner request
        if (requestCode != 5465) {
            return;
        }
        // A scan fills the number and, when a month and a year were read, the expiry. Error
        // handling below is reached only when there is no scan result.
        if (result != null && result.hasExtra("io.card.payment.scanResult")) {
            CreditCard scanResult = (CreditCard) result.getParcelableExtra("io.card.payment.scanResult");
            this.cardNumberField.setText(scanResult.cardNumber);
            // Expiry is written only when the scanner read both parts; a month of 7 becomes 07, so
            // the text starts with the two-digit MM form.
            if (scanResult.expiryMonth > 0 && scanResult.expiryYear > 0) {
                String str;
                if (scanResult.expiryMonth < 10) {
                    str = "0" + String.valueOf(scanResult.expiryMonth);
                } else {
                    str = String.valueOf(scanResult.expiryMonth);
                }
                this.expiryField.setText(str + "/" + String.valueOf(scanResult.expiryYear));
                return;
            }
            return;
        }
        // Cancelling, by back press or from the entry screen, is silent; any
        // other failure shows an alert.
        if (resultCode != RESULT_CANCELED && resultCode != CardIOActivity.RESULT_ENTRY_CANCELED) {
            showAlertMessage(this, getString(R.string.mb_erro_leitura_cartao_credito));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupToolbar(R.string.mb_actionbar_pagamento);
        this.expiryField = (EditText) findViewById(R.id.pagamento_validade_cartao);
        this.formLayout = (LinearLayout) findViewById(R.id.pagamento_formulario);
        this.errorsLayout = (LinearLayout) findViewById(R.id.pagamento_layout_erros);
        this.savedCardLayout = (LinearLayout) findViewById(R.id.pagamento_layout_cartao_salvo);
        this.noCardLayout = (LinearLayout) findViewById(R.id.pagamento_layout_sem_cartao);
        this.saveCardCheck = (CheckBox) findViewById(R.id.pagamento_guardar_cartao_check);
        this.errorsText = (TextView) findViewById(R.id.pagamento_texto_erros);
        this.cardNameField = (EditText) findViewById(R.id.pagamento_nome_cartao);
        this.documentField = (EditText) findViewById(R.id.pagamento_documento_cartao);
        this.maskedCardNumberField = (EditText) findViewById(R.id.pagamento_numero_cartao_mascarado);
        this.ticketNumberText = (TextView) findViewById(R.id.pagamento_numero_ticket);
        this.entryText = (TextView) findViewById(R.id.pagamento_entrada_ticket);
        this.fareText = (TextView) findViewById(R.id.pagamento_tarifa_ticket);
        this.cardBrandField = (AutoCompleteTextView) findViewById(R.id.pagamento_bandeira_cartao);
        // Any change of brand empties the security code, because its allowed length depends on the
        // brand.
        this.cardBrandField.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                CardPaymentActivity.this.securityCodeField.setText("");
            }
        });
        this.cardNumberField = (EditText) findViewById(R.id.pagamento_numero_cartao);
        this.cardNumberField.clearFocus();
        this.cardNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Classifies only numbers of 13 to 16 digits; shorter or longer ones clear the brand.
            // The specific prefix patterns come first, so a 16-digit number starting with 4011
            // becomes Elo before the plain 4 prefix can make it Visa, and 50 is tested as Aura
            // before 5 as Mastercard. Every match also needs an exact length, so a 15-digit number
            // starting with 4 gets no brand.
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                String cardNumber = s.toString();
                // Sentinel meaning no brand matched; it is never shown, since that case stores
                // null instead.
                String cardBrand = "Indeterminada";
                int lengthCardNumber = cardNumber.length();
                if (lengthCardNumber < 13 || lengthCardNumber > 16) {
                    CardPaymentActivity.this.setCardBrand(null);
                    return;
                }
                if (Pattern.compile("^((((636368)|(438935)|(504175)|(451416)|(636297)|(509040)|(509042)|(509043)|(509045)|(509046)|(509047)|(509048)|(509049)|(509050)|(509051)|(509052)|(509064)|(509066)|(509067)|(509068)|(509069)|(509074))\\d{0,10})|((5067)|(4576)|(4011))\\d{0,12})$").matcher(cardNumber).find() && cardNumber.length() == 16) {
                    cardBrand = "Elo";
                } else if (Pattern.compile("^(606282\\d{10}(\\d{3})?)|(3841\\d{15})$").matcher(cardNumber).find() && cardNumber.length() == 16) {
                    cardBrand = "Hipercard";
                } else if (Pattern.compile("^((6011\\d{12})|(64[4-9]\\d{13})|(65\\d{14}))$").matcher(cardNumber).find() && cardNumber.length() == 16) {
                    cardBrand = "Discover";
                } else if (cardNumber.startsWith("4") && (cardNumber.length() == 13 || cardNumber.length() == 16)) {
                    cardBrand = "Visa";
                } else if (cardNumber.startsWith("50") && cardNumber.length() == 16) {
                    cardBrand = "Aura";
                } else if (cardNumber.startsWith("5") && cardNumber.length() == 16) {
                    cardBrand = "Mastercard";
                } else if ((cardNumber.startsWith("34") || cardNumber.startsWith("37")) && cardNumber.length() == 15) {
                    cardBrand = "Amex";
                } else if (cardNumber.startsWith("35") && cardNumber.length() == 16) {
                    cardBrand = "Jcb";
                } else if ((cardNumber.startsWith("301") || cardNumber.startsWith("305") || cardNumber.startsWith("36") || cardNumber.startsWith("38")) && (cardNumber.length() == 14 || cardNumber.length() == 16)) {
                    cardBrand = "Diners";
                }
                // A matched Amex number is capped at 15 digits and any other matched brand at 16;
                // an unmatched number clears the brand and keeps the cap of 16.
                if (!cardBrand.equalsIgnoreCase("Indeterminada")) {
                    int maxLength = 16;
                    if ("Amex".equals(cardBrand)) {
                        maxLength = 15;
                    }
                    CardPaymentActivity.this.setCardBrand(cardBrand);
                    CardStorage.setMaxLength(CardPaymentActivity.this.cardNumberField, maxLength);
                    return;
                }
                CardPaymentActivity.this.setCardBrand(null);
                CardStorage.setMaxLength(CardPaymentActivity.this.cardNumberField, 16);
            }
        });
        this.securityCodeField = (EditText) findViewById(R.id.pagamento_codigo_cartao);
        this.securityCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                EditText editText = CardPaymentActivity.this.securityCodeField;
                String bandeira = CardPaymentActivity.this.getCardBrand();
                // Resets the cap to 3 on every edit and raises it to 4 only while the brand is
                // Amex, matching the lengths hasFormErrors accepts.
                CardStorage.setMaxLength(editText, 3);
                if ("Amex".equalsIgnoreCase(bandeira)) {
                    CardStorage.setMaxLength(editText, 4);
                    editText.getText().length();
                } else {
                    editText.getText().length();
                }
            }
        });
        this.scanButton = (Button) findViewById(R.id.botao_scanner_cartao);
        this.scanButton.setVisibility(View.VISIBLE);
        // The scan button stays only on devices where card.io can read cards with the camera;
        // elsewhere it is hidden.
        if (CardIOActivity.canReadCardWithCamera()) {
            this.scanButton.setOnClickListener(new ClickListener(1, this));
        } else {
            this.scanButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the camera request. An empty result array, as from an interrupted request,
        // counts as a denial, and 0 is PERMISSION_GRANTED; granting starts the scan at once, while
        // other codes go to the superclass.
        if (requestCode == 1) {
            if (grantResults.length == 0 || grantResults[0] != 0) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setMessage(R.string.mb_sem_permissao_camera);
                alertBuilder.setCancelable(false);
                // A null listener lets the OK button simply close the alert.
                alertBuilder.setPositiveButton(R.string.mb_ok, null);
                alertBuilder.show();
                return;
            }
            startCardScan();
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackView(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_fb_sw_pagar_estacionamento), "" + getTicketCode(), MBFrameworkEstacionamento.getInstance(this).getPlaca());
        // Set again on every resume; each tap opens a new expiry dialog prefilled with the field's
        // current text, and the fragment needs this activity as its listener, which the implements
        // clause provides.
        this.expiryField.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CardPaymentActivity mInstance = CardPaymentActivity.this;
                CardExpiryDialogFragment dialog = new CardExpiryDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("validade", mInstance.expiryField.getText().toString());
                dialog.setArguments(bundle);
                dialog.show(mInstance.getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
            }
        });
    }
}
