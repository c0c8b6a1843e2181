/*
 * Shows one parking ticket passed in the launching intent and charges its amount with either a
 * card saved on the device or typed or camera-scanned card details that are joined and encrypted
 * before sending. Payment, ticket query and account results all arrive in the two
 * ConnectionListener callbacks, which branch on the request's class. A payment failure other than
 * session expiry or a -422 rejection sets ticketPaid and queries the ticket again, and the amount
 * that query returns decides between success and failure. refreshTicketView must run before
 * paying, since it sets amountCents and starts the time window that submitPayment checks.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import api.request.AccountRequest;
import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.MetricsRequest;
import api.request.NeposParkingRequest;
import api.request.NeposPaymentRequest;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import model.Customer;
import model.NeposStatementEntry;
import model.ParkingSession;

import util.CardNumberHelper;
import util.ConexaoManager;
import util.CookieHelper;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.login.BaseActivity;
import app.login.CancelListener;
import app.login.ConfirmPaymentListener;
import app.login.DeleteCardListener;
import app.login.DismissListener;
import app.login.ReceiptActivity;
import app.login.SessionExpiredListener;
import app.login.ValidadeClickListener;

import permissionrequest.PermissionRequester;
import compat.PermissionChecker;
import validation.DocumentValidator;
import analytics.AnalyticsTracker;

/**
 * Also receives the expiry picked in ValidadeCartaoDialogFragment through onValidadeSelected,
 * which writes it into the expiry field.
 */
public final class ParkingPaymentActivity extends BaseActivity implements ConnectionListener, ValidadeCartaoDialogFragment.ValidadeCartaoDialogListener {

    /**
     * Request code for the runtime camera permission; onRequestPermissionsResult starts the
     * scanner only when this code comes back granted.
     */
    private static final int SOLICITACOES_PERMISSAO_CAMERA_SCANNER = 1;

    /**
     * Request code for the CardIO scan activity, matched in onActivityResult to fill the card
     * number and expiry.
     */
    private static final int CARD_SCAN_REQUEST_CODE = 5465;

    /**
     * Reference to this activity for use inside anonymous listeners, where this would name the
     * listener; set near the start of onCreate.
     */
    public ParkingPaymentActivity self;

    public LinearLayout formularioLayout;

    public LinearLayout errosLayout;

    public TextView errorText;

    public LinearLayout cartaoSalvoLayout;

    public LinearLayout semCartaoLayout;

    public EditText cardNumberInput;

    public Spinner bandeiraSpinner;

    public EditText validadeInput;

    public EditText codigoInput;
    
    public EditText documentoInput;

    public CheckBox guardarCartaoCheck;

    public TextView termoLink;

    /**
     * Read from the activity's manifest meta-data TERMO_DISPONIVEL and false when the lookup
     * throws. Controls the terms link and whether ticking the save-card box opens the terms
     * screen.
     */
    public boolean termoDisponivel;

    public Button scannerButton;

    /**
     * Masked number of the device-saved card from CardNumberHelper.getSavedCardNumber; the
     * saved-card path needs it non-empty together with ticket.encryptedCard.
     */
    public String savedCardNumber;

    public EditText maskedCardInput;

    public TextView ticketNumberText;

    public TextView entradaText;

    public TextView tarifaText;

    /**
     * Logged-in customer loaded in onCreate; supplies the user id and token for requests, the id
     * that names the saved-card preferences and the key that encrypts card data.
     */
    public Customer session;

    /**
     * Ticket being paid, first from the ticketNEPOS extra and then replaced by each successful
     * ticket query; loadSavedCard overwrites its encryptedCard from preferences.
     */
    public ParkingSession ticket;

    /**
     * Replaced by every consultTicket and submitPayment call; the callbacks dismiss whichever
     * dialog is current.
     */
    public ProgressDialog progressDialog;

    /**
     * The request fields are kept so onDestroy and the session-expiry branch can cancel them.
     */
    public NeposPaymentRequest paymentRequest;

    public AccountRequest authRequest;

    public NeposParkingRequest ticketQueryRequest;

    /**
     * Random value generated once in onCreate and sent as neposId with every payment attempt from
     * this screen, so a retry after a failed attempt carries the same value.
     */
    public String requestNonce;

    /**
     * Collects validation messages separated by newlines during pagar; hasInvalidDocument appends
     * to it, so it is reset before each validation pass.
     */
    public String errorMessage;

    public AlertDialog alertDialog;

    /**
     * Set only after a payment attempt ends in an unclassified error; from then on a ticket query
     * result is read as a check of whether that payment went through rather than as a plain
     * reload.
     */
    public boolean ticketPaid;

    /**
     * Elapsed-realtime mark of the last ticket load; submitPayment refuses to send once more than
     * the configured number of minutes has passed since it.
     */
    public long lastActivityTime;

    /**
     * Analytics value recording whether a saved card is in use; starts as the "no" string and
     * becomes "yes" in onCreate only when the saved card is shown.
     */
    public String savedCardStatus;

    /**
     * Ticket amount in centavos parsed by refreshTicketView from ticket.valueText; 0 when
     * unparseable or not positive, which hides the payment form.
     */
    public int amountCents;

    /**
     * Routes a successful response by request type. An account refresh only saves the customer and
     * leaves the progress dialog to the ticket query; a ticket query refreshes the view and, when
     * ticketPaid is set, reports whether the earlier payment went through; a payment stores the
     * card if asked and opens the receipt.
     */
    @Override
    public void conexaoRetornouComSucesso(AppConfig request) {
        if (request instanceof AccountRequest) {

            ((Customer)request.getResult()).save(this);

        } else {

            // Any response other than the account refresh ends the wait, since the ticket query
            // and the payment each show the dialog they end.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (request instanceof NeposParkingRequest) {

                ticket = (ParkingSession)request.getResult();
                refreshTicketView();

                // After an unclear payment failure, a remaining positive amount means the charge
                // did not take; an amount of 0, including an unparseable value, is reported and
                // logged as a successful payment.
                if (ticketPaid) {
                    if (amountCents > 0) {
                        Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), R.string.erro_conexao_pagar_ticket_consultado, Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), R.string.ticket_pago_com_sucesso_nepos, Snackbar.LENGTH_LONG).show();

                        Bundle parametros = new Bundle();
                        parametros.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
                        parametros.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
                        parametros.putString("cartao_credito_gravado", truncateText(savedCardStatus));
                        parametros.putString("ticket", truncateText(ticket.ticketNumber));

                        analytics.logEvent("pagar_estacionamento_concluido", parametros);
                    }
                } else {
                    // Plain reloads are sent to metrics as a successful ticket query; checks made
                    // after a payment error are not.
                    trackPaymentEvent(ticketQueryRequest, "consulta_ticket", false, null);
                }

            } else if (request instanceof NeposPaymentRequest) {

                NeposStatementEntry recibo = (NeposStatementEntry)request.getResult();

                // The card is kept only when the box is ticked and the server returned a non-empty
                // encrypted card; an empty value skips saving even with the box ticked.
                if (guardarCartaoCheck.isChecked() && !recibo.encryptedCard.equalsIgnoreCase("")) {

                    ticket.encryptedCard = recibo.encryptedCard;

                    // Preferences are keyed by the NEPOS user id, so each user on the device sees
                    // only the card stored under that id; loadSavedCard reads the same file and
                    // key.
                    SharedPreferences.Editor editor = self.getSharedPreferences("CARTAONEPOS" + session.getNeposUserId(), Context.MODE_PRIVATE).edit();
                    editor.putString("CARTAOCRIPTOGRAFADO", recibo.encryptedCard);
                    // Only a masked form is kept for display, built from the digits
                    // CardNumberHelper.lastDigits takes from the typed number.
                    editor.putString("CARTAOMASCARADO", "XXXX-XXXX-XXXX-" + CardNumberHelper.lastDigits(cardNumberInput.getText().toString()));
                    // commit writes synchronously, so the card is stored before the receipt screen
                    // starts and this one finishes.
                    editor.commit();

                    Bundle parametros = new Bundle();
                    parametros.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
                    parametros.putString("item_tipo", truncateText(getString(R.string.ga_cartao)));
                    parametros.putString("ticket", truncateText(ticket.ticketNumber));

                    analytics.logEvent("salvar_item", parametros);
                }

                Bundle parametros = new Bundle();
                parametros.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
                parametros.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
                parametros.putString("ticket", truncateText(ticket.ticketNumber));
                parametros.putString("cartao_credito_gravado", truncateText(savedCardStatus));

                analytics.logEvent("pagar_estacionamento_concluido", parametros);

                trackPaymentEvent(request, "pagamento_ticket", false, null);

                // The class of the object the application router resolves for ReceiptActivity is
                // launched, with the receipt and a flag marking it as coming from a payment.
                Class<?> activity = RalratroPlazaApplication.router.resolve(ReceiptActivity.class).getClass();
                Intent intent = new Intent(getApplicationContext(), activity);
                intent.putExtra("recibo", recibo);
                intent.putExtra("pagamento", true);
                startActivity(intent);

                // Finishing removes the payment screen from the back stack, so going back from the
                // receipt does not return to the paid form.
                finish();
            }
        }
    }

    /**
     * Handles failures. Code -401 means the session expired: pending payment and query are
     * cancelled and a non-cancellable dialog leads back to login. A failed ticket query then shows
     * an error, and a failed payment is split into session expiry, a -422 rejection with the
     * server's message, and any other error, which triggers a ticket query to learn whether the
     * charge happened.
     */
    @Override
    public void conexaoRetornouComErro(AppConfig request) {

        // A failed account refresh leaves the dialog to the ticket query running alongside it,
        // unless the session expired, which cancels that query below.
        if ((!(request instanceof AccountRequest) || request.error.getCode() == -401) && progressDialog.isShowing())
            progressDialog.dismiss();

        if (request.error.getCode() == -401) {

            paymentRequest.cancel();
            if (ticketQueryRequest != null)
                ticketQueryRequest.cancel();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    returnToLogin(self);
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        if (request instanceof NeposParkingRequest) {
            // The message depends on whether the query was the check after a payment error or a
            // plain reload.
            int message = ticketPaid ? R.string.erro_conexao_pagar_ticket : R.string.erro_conexao_recarregar_ticket;

            Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), message, Snackbar.LENGTH_LONG).show();

            if (!ticketPaid)
                trackPaymentEvent(ticketQueryRequest, "consulta_ticket", true, getString(message));

            // A failed ticket query closes the screen, whether it was the initial load or the
            // check after a payment error, unless the session expired and the expiry dialog leads
            // back to login.
            if (request.error.getCode() != -401)
                finish();
        } else if (request instanceof NeposPaymentRequest) {

            // Runs for every payment failure, before the error code is looked at.
            ConexaoManager.reset(this);

            if (request.error.getCode() == -401) {
                Bundle parametros = new Bundle();
                parametros.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
                parametros.putString("mensagem", truncateText(getString(R.string.ga_sessao_expirada)));

                analytics.logEvent("pagar_estacionamento_concluido", parametros);

                trackPaymentEvent(request, "pagamento_ticket", true, request.error.getMessage());

                CookieHelper.clearCookies(this);

                // The caller receives RESULT_CANCELED with sessaoExpirada set to true once this
                // activity finishes; cookies were cleared just before.
                Intent data = new Intent();
                data.putExtra("sessaoExpirada", true);
                setResult(RESULT_CANCELED, data);

            } else if (request.error.getCode() == -422) {
                // A -422 shows the server's message when it has one and falls back to the generic
                // payment error for an empty message; the form stays open for another try.
                String mensagem = getString(R.string.erro_conexao_pagar_ticket);
                if (!request.error.getMessage().equalsIgnoreCase(""))
                    mensagem = request.error.getMessage();

                Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), mensagem, Snackbar.LENGTH_LONG).show();

                Bundle parametros = new Bundle();
                parametros.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
                parametros.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
                parametros.putString("ticket", truncateText(ticket.ticketNumber));
                parametros.putString("cartao_credito_gravado", truncateText(savedCardStatus));

                analytics.logEvent("pagar_estacionamento_concluido", parametros);

                trackPaymentEvent(request, "pagamento_ticket", true, request.error.getMessage());
            } else {
                Bundle parametros = new Bundle();
                parametros.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
                parametros.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
                parametros.putString("ticket", truncateText(ticket.ticketNumber));

                analytics.logEvent("pagar_estacionamento_concluido", parametros);

                trackPaymentEvent(request, "pagamento_ticket", true, "");

                // Any other error leaves the charge status unknown, so the ticket is queried again
                // with ticketPaid set and that query's success or error callback reports the
                // outcome.
                ticketPaid = true;
                consultTicket();
            }
        }
    }

    /**
     * Builds the screen from the ticketNEPOS extra; without extras it shows a dialog that closes
     * the activity and stops before any view lookup. The card-number and code watchers move focus
     * forward as fields fill, the save-card box may open the terms screen, and the scanner button
     * is wired only when the layout has it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagar_ticket_estacionamento_nepos);

        savedCardStatus = getString(R.string.ga_sucesso_nao);

        self = this;

        // ai.metaData is null when the activity declares no meta-data, so getBoolean throws and
        // the catch leaves the terms feature off.
        try {
            ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            termoDisponivel = bundle.getBoolean("TERMO_DISPONIVEL");
        } catch (Exception e) {
            termoDisponivel = false;
            e.printStackTrace();
        }

        session = new Customer(this);

        savedCardNumber = "";

        // The field is null on a fresh instance, so the nonce is created here once per activity
        // instance; 130 random bits printed in base 32 give at most 26 characters.
        if (requestNonce == null || requestNonce.equalsIgnoreCase("")) {
            SecureRandom random = new SecureRandom();
            requestNonce = new BigInteger(130, random).toString(32);
        }

        if (getIntent() == null || getIntent().getExtras() == null) {
            showUnexpectedError();

            return;
        }

        // ticket is read before refreshTicketView and the brand spinner setup, both of which
        // dereference it.
        ticket = getIntent().getExtras().getParcelable("ticketNEPOS");

        formularioLayout = findViewById(R.id.pagamento_formulario);
        errosLayout = findViewById(R.id.pagamento_layout_erros);
        cartaoSalvoLayout = findViewById(R.id.pagamento_layout_cartao_salvo);
        semCartaoLayout = findViewById(R.id.pagamento_layout_sem_cartao);
        errorText = findViewById(R.id.pagamento_texto_erros);
        termoLink = findViewById(R.id.pagamento_link_termo);
        cardNumberInput = findViewById(R.id.pagamento_numero_cartao);
        // The watcher reads bandeiraSpinner and codigoInput, which are assigned further down in
        // onCreate; it relies on no text change firing before then.
        cardNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String cn = s.toString();
                int cardLength = cn.length();

                // Lengths outside 13 to 16 digits reset the brand to position 0, the no-brand
                // entry that pagar rejects.
                if (cardLength < 13 || cardLength > 16) {
                    bandeiraSpinner.setSelection(0);
                    return;
                }

                String[] bandeiras = CardNumberHelper.getSpinnerBrands(bandeiraSpinner);

                // Numbers are capped at 16 digits, or 15 for AMEX; e.g. an AMEX number reaching 15
                // digits is limited to that length and focus moves to the security code.
                int maxLength = 16;
                String bandeira = CardNumberHelper.detectBrand(cn);
                if (!bandeira.equalsIgnoreCase("INDETERMINADA")) {

                    if ("AMEX".equals(bandeira)) {
                        maxLength = 15;
                    }

                    // The spinner is searched by label, ignoring case, so a detected brand missing
                    // from the ticket's accepted brands leaves the selection as it was.
                    for (int i = 0; i < bandeiras.length; i++) {
                        if (bandeiras[i].equalsIgnoreCase(bandeira)) {
                            bandeiraSpinner.setSelection(i);
                            break;
                        }
                    }
                } else {
                    bandeiraSpinner.setSelection(0);
                }

                CardNumberHelper.limitCardLength(cardNumberInput, maxLength);

                if (cn.length() == maxLength)
                    codigoInput.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
        validadeInput = findViewById(R.id.pagamento_validade_cartao);
        codigoInput = findViewById(R.id.pagamento_codigo_cartao);
        codigoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Focus moves to the document field only once a brand is chosen and
                // CardNumberHelper reports the code complete for that brand.
                if (bandeiraSpinner.getSelectedItemPosition() > 0) {
                    String bandeira = (String)bandeiraSpinner.getSelectedItem();
                    if (CardNumberHelper.isCodeComplete(codigoInput, bandeira)) {
                        documentoInput.requestFocus();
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

        documentoInput = findViewById(R.id.pagamento_documento_cartao);
        maskedCardInput = findViewById(R.id.pagamento_numero_cartao_mascarado);
        guardarCartaoCheck = findViewById(R.id.pagamento_guardar_cartao_check);
        guardarCartaoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unticking does nothing. Ticking opens the terms screen with request code 107
                // only when terms are available and this customer has not yet accepted them; the
                // answer comes back in onActivityResult.
                if (isChecked) {

                    SharedPreferences prefs = getSharedPreferences("TERMODEUSO", Context.MODE_PRIVATE);
                    boolean temAceite = prefs.getBoolean("ACEITETERMOV1" + session.getCustomerId(), false);
                    if (!temAceite && termoDisponivel) {
                        Class<?> activity = RalratroPlazaApplication.router.resolve(TermoDeUsoActivity.class).getClass();
                        Intent intent = new Intent(getApplicationContext(), activity);
                        intent.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
                        startActivityForResult(intent, 107);
                    }
                }
            }
        });
        bandeiraSpinner = findViewById(R.id.pagamento_bandeira_cartao);
        ticketNumberText = findViewById(R.id.pagamento_numero_ticket);
        entradaText = findViewById(R.id.pagamento_entrada_ticket);
        tarifaText = findViewById(R.id.pagamento_tarifa_ticket);

        // The scanner button is looked up by resource name, so a layout without it leaves
        // scannerButton null and skips all scanner wiring.
        int btnScannerId = getResources().getIdentifier("botao_scanner_cartao", "id", getPackageName());
        if (btnScannerId > 0) {
            if (findViewById(btnScannerId) != null) {
                scannerButton = (Button)findViewById(btnScannerId);
                if (scannerButton != null) {
                    // On devices that cannot scan with the camera the button is hidden and the
                    // card-number field is widened to fill the row.
                    if (!CardIOActivity.canReadCardWithCamera()) {
                        scannerButton.setVisibility(View.GONE);

                        // Ajusta largura do campo
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cardNumberInput.getLayoutParams();
                        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        cardNumberInput.setLayoutParams(lp);
                    } else {
                        scannerButton.setVisibility(View.VISIBLE);
                        scannerButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // With camera permission already granted the scanner starts at
                                // once; otherwise it starts from onRequestPermissionsResult after
                                // the user grants it.
                                if (PermissionChecker.check(self, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                    startCardScanner();

                                } else {

                                    PermissionRequester.request(self, new String[]{Manifest.permission.CAMERA}, SOLICITACOES_PERMISSAO_CAMERA_SCANNER);

                                }
                            }
                        });
                    }
                }
            }
        }

        // Must run after the views above are found, since it writes to them and sets amountCents
        // and lastActivityTime.
        refreshTicketView();

        validadeInput.setOnClickListener(new ValidadeClickListener(this));

        // The brand list comes from the ticket's accepted brands; position 0 is treated throughout
        // as no brand chosen.
        String[] opcoes = CardNumberHelper.getBrandOptions(this, ticket.acceptedBrands);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, opcoes);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bandeiraSpinner.setAdapter(dataAdapter);

        loadSavedCard();

        // The saved card is offered only when both the encrypted card and its masked number are
        // stored; the typed-card fields and the save box are then hidden.
        if (!ticket.encryptedCard.equalsIgnoreCase("") && !savedCardNumber.equalsIgnoreCase("")) {
            cartaoSalvoLayout.setVisibility(View.VISIBLE);
            semCartaoLayout.setVisibility(View.GONE);
            guardarCartaoCheck.setVisibility(View.GONE);

            savedCardStatus = getString(R.string.ga_sucesso_sim);

            maskedCardInput.setText(savedCardNumber);
        }
    }

    @Override
    public void onValidadeSelected(ValidadeCartaoDialogFragment dialogFragment) {
        validadeInput.setText(dialogFragment.getValidadeString());
    }

    /**
     * Handles the scanner result under CARD_SCAN_REQUEST_CODE and the terms screen result under
     * request code 107.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CARD_SCAN_REQUEST_CODE) {
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                cardNumberInput.setText(scanResult.cardNumber);

                // CardIO leaves month and year at 0 when no expiry was read; the month is
                // zero-padded, e.g. 3 becomes "03", and the year is written as CardIO returns it,
                // in four digits, which pagar later shortens.
                if (scanResult.expiryMonth > 0 && scanResult.expiryYear > 0) {
                    String mes = String.valueOf(scanResult.expiryMonth);
                    if (scanResult.expiryMonth < 10)
                        mes = "0".concat(String.valueOf(scanResult.expiryMonth));

                    validadeInput.setText(mes + "/" + String.valueOf(scanResult.expiryYear));
                }

                if (cardNumberInput.getText().length() > 0)
                    codigoInput.requestFocus();

            } else if (resultCode != RESULT_CANCELED && resultCode != CardIOActivity.RESULT_ENTRY_CANCELED) {
                // Reached only when there is no scan data and the result is neither a plain cancel
                // nor CardIO's entry-cancelled code.
                Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), R.string.erro_leitura_cartao_credito, Snackbar.LENGTH_LONG).show();
            }
        } else if (requestCode == 107) {

            // Acceptance is stored per customer id under the key the checkbox listener reads, so
            // the terms screen is not shown again to that customer; a cancel unticks the box so no
            // card is saved without acceptance.
            if (resultCode == RESULT_OK) {

                SharedPreferences prefs = getSharedPreferences("TERMODEUSO", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("ACEITETERMOV1" + session.getCustomerId(), true);
                editor.commit();
            }

            if (resultCode == RESULT_CANCELED) {
                guardarCartaoCheck.setChecked(false);
            }
        }
    }

    /**
     * Handles only the camera request: a grant starts the scanner, while a denial or empty result
     * shows an explanation. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case SOLICITACOES_PERMISSAO_CAMERA_SCANNER:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startCardScanner();

                } else {

                    AlertDialog.Builder alertbox = new AlertDialog.Builder(self);
                    alertbox.setMessage(R.string.sem_permissao_camera);
                    alertbox.setPositiveButton(R.string.ok, null);
                    alertbox.show();

                }
                return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen(this, getString(R.string.ga_pagar_estacionamento));
    }

    /**
     * Validates and starts a payment. With a saved card only the document is checked before a
     * confirmation dialog; otherwise every card field is checked, all problems are listed
     * together, and valid data is encrypted and passed to submitPayment.
     */
    public void pagar(View view) {
        Bundle parametros = new Bundle();
        parametros.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
        parametros.putString("cartao_credito_gravado", truncateText(savedCardStatus));
        parametros.putString("ticket", truncateText(ticket.ticketNumber));

        analytics.logEvent("pagar_estacionamento_iniciado", parametros);

        // Reloads the saved card first, since the preferences may have changed after onCreate.
        loadSavedCard();

        if (!ticket.encryptedCard.equalsIgnoreCase("") && !savedCardNumber.equalsIgnoreCase("")) {

            errorMessage = "";

            if (hasInvalidDocument()) {
                errosLayout.setVisibility(View.VISIBLE);
                errorText.setText(errorMessage);

                Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), R.string.campos_cartao_vazios, Snackbar.LENGTH_SHORT).show();
            } else {

                AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
                alertbox.setTitle(R.string.pagar);
                alertbox.setMessage(R.string.mensagem_confirmar_pagar);
                alertbox.setPositiveButton(R.string.sim, new ConfirmPaymentListener(this));
                alertbox.setNegativeButton(R.string.nao, new CancelListener());
                alertbox.show();

            }

            return;
        }

        boolean houveErro = false;
        errorMessage = "";

        // Fewer than 13 digits gets the same message as an empty number.
        if (cardNumberInput.length() == 0) {
            errorMessage = getString(R.string.numero_cartao_vazio);
            houveErro = true;
        } else if (cardNumberInput.length() < 13) {
            errorMessage = getString(R.string.numero_cartao_vazio);
            houveErro = true;
        }

        if (validadeInput.length() == 0) {
            if (!errorMessage.equalsIgnoreCase(""))
                errorMessage = errorMessage + "\n";
            errorMessage = errorMessage + getString(R.string.validade_vazio);
            houveErro = true;
        } else {

            // Non-lenient parsing rejects a month such as 13 instead of rolling it into the next
            // year.
            DateFormat dateFormat = new SimpleDateFormat("MM/yy");
            dateFormat.setLenient(false);
            try {
                // if not valid, it will throw ParseException
                Date date = dateFormat.parse(validadeInput.getText().toString());

                Calendar c = Calendar.getInstance();
                c.setTime(date);
                int expiryMonth = c.get(Calendar.MONTH);
                Calendar now = Calendar.getInstance();

                // The parsed date is the first of the expiry month, so an expiry in the current
                // month is before now yet passes, because neither the year nor the month
                // comparison holds; only earlier months are rejected.
                if (date.before(new Date()) && (c.get(Calendar.YEAR) < now.get(Calendar.YEAR) || expiryMonth < now.get(Calendar.MONTH))) {
                    if (!errorMessage.equalsIgnoreCase(""))
                        errorMessage += "\n";
                    errorMessage += getString(R.string.validade_invalida_menor_atual);
                    houveErro = true;
                }
            } catch (ParseException e) {
                if (!errorMessage.equalsIgnoreCase(""))
                    errorMessage = errorMessage + "\n";
                errorMessage = errorMessage + getString(R.string.validade_invalida);
                houveErro = true;
            }
        }

        // Runs after the expiry checks so the document message lands between the expiry and
        // security-code messages in the combined list.
        houveErro = hasInvalidDocument() ? true : houveErro;

        if (codigoInput.length() == 0) {
            if (!errorMessage.equalsIgnoreCase(""))
                errorMessage = errorMessage + "\n";
            errorMessage = errorMessage + getString(R.string.cod_seguranca_vazio);
            houveErro = true;
        } else if (codigoInput.length() < 3) {
            if (!errorMessage.equalsIgnoreCase(""))
                errorMessage = errorMessage + "\n";
            errorMessage = errorMessage + getString(R.string.cod_seguranca_invalido);
            houveErro = true;
        }

        if (bandeiraSpinner.getSelectedItemPosition() == 0) {
            if (!errorMessage.equalsIgnoreCase(""))
                errorMessage = errorMessage + "\n";
            errorMessage = errorMessage + getString(R.string.bandeira_vazia);
            houveErro = true;
        }

        if (houveErro) {
            errosLayout.setVisibility(View.VISIBLE);
            errorText.setText(errorMessage);

            Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), R.string.campos_cartao_vazios, Snackbar.LENGTH_SHORT).show();

            return;
        }

        // Two- and four-digit years both end up as MM/yy: a two-digit year parses as that literal
        // year and prints back unchanged, and a four-digit year keeps its last two digits. If
        // parsing fails the text is sent as typed.
        String validade = validadeInput.getText().toString();
        try {
            String va = validadeInput.getText().toString();
            SimpleDateFormat df = new SimpleDateFormat("MM/yyyy");
            Date startDate = df.parse(va);
            String newDateString = new SimpleDateFormat("MM/yy").format(startDate);

            validade = newDateString;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Card number, expiry, code and brand code are joined with semicolons and encrypted with
        // the customer's key; only the encrypted text goes into the request.
        String dados = cardNumberInput.getText().toString() + ";" + validade + ";" + codigoInput.getText().toString() + ";" + CardNumberHelper.getBrandCode(this, bandeiraSpinner.getSelectedItem().toString());

        String mensagemCriptografada = CardNumberHelper.encrypt(session.getEncryptionKey(), dados);

        submitPayment(mensagemCriptografada, true);
    }

    /**
     * Empty documents pass, as do valid CPF or CNPJ numbers; anything else appends the invalid
     * message to errorMessage and returns true. It also sets a null errorMessage to empty.
     */
    public boolean hasInvalidDocument() {
        if (errorMessage == null)
            errorMessage = "";

        if (documentoInput.length() == 0
                || DocumentValidator.isValidCpf(documentoInput.getText().toString())
                || DocumentValidator.isValidCnpj(documentoInput.getText().toString())) {
            return false;
        }

        if (!errorMessage.equalsIgnoreCase(""))
            errorMessage = errorMessage + "\n";

        errorMessage = errorMessage + getString(R.string.cpf_cnpj_invalido);

        return true;
    }

    public void apagarCartao(View view) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle(R.string.titulo_confirmar_apagar);
        alertbox.setMessage(R.string.mensagem_confirmar_apagar);
        alertbox.setPositiveButton(R.string.sim, new DeleteCardListener(this));
        alertbox.setNegativeButton(R.string.nao, new DismissListener());
        alertbox.show();
    }

    /**
     * Shows the ticket, derives amountCents from its text, restarts the payment time window and
     * reloads the saved card. Runs in onCreate and after each successful ticket query.
     */
    public void refreshTicketView() {
        lastActivityTime = SystemClock.elapsedRealtime();

        ticketNumberText.setText(ticket.ticketNumber);
        entradaText.setText(ticket.entryDate + " às " + ticket.entryTime);

        try {
            String valorTicket = ticket.valueText;

            // Se houver ponto, provavelmente é separador de milhar, removemos antes de converter. Ex.: R$ 1.000,00
            valorTicket = valorTicket.replace(".", "");

            // Parsed with Brazilian number rules after dots are stripped, e.g. "12,50" becomes
            // 12.5 and then 1250 centavos; rounding keeps a product like 28.999999999999996 from
            // dropping to 28.
            amountCents = (int) Math.round(NumberFormat.getNumberInstance(new Locale("pt", "BR")).parse(valorTicket).doubleValue() * 100.0);
        } catch (Exception e) {
            amountCents = 0;
        }

        // An amount that is zero, negative or unparseable hides the form and shows zero.
        if (amountCents > 0) {
            formularioLayout.setVisibility(View.VISIBLE);
            tarifaText.setText("R$ " + ticket.valueText);
        } else {
            amountCents = 0;
            tarifaText.setText("R$ 0,00"); // Ticket pago ou sem cobrança.
            formularioLayout.setVisibility(View.GONE);
        }

        if (termoDisponivel)
            termoLink.setVisibility(View.VISIBLE);
        else
            termoLink.setVisibility(View.GONE);

        loadSavedCard();
    }

    /**
     * Overwrites ticket.encryptedCard with the stored token, or with an empty string when none is
     * stored, so callers test that field to pick the saved-card path.
     */
    public void loadSavedCard() {
        ticket.encryptedCard = getSharedPreferences("CARTAONEPOS" + session.getNeposUserId(), Context.MODE_PRIVATE).getString("CARTAOCRIPTOGRAFADO", "");
        savedCardNumber = CardNumberHelper.getSavedCardNumber(this, session.getNeposUserId());
    }

    /**
     * Sends one metrics event for the given request, tagged with the device id and ticket number;
     * a null request is ignored. The error flag and label are set only when whithError is true.
     */
    public void trackPaymentEvent(AppConfig request, String eventName, boolean whithError, String errorDescription) {
        if (request == null)
            return;

        MetricsRequest metricsRequest = new MetricsRequest(request, eventName, session.getDeviceUuid(), ticket.ticketNumber);

        if (whithError) {
            metricsRequest.hasError = whithError;
            metricsRequest.errorLabel = errorDescription;
        }

        metricsRequest.execute();
    }

    /**
     * Launches CardIO requiring an expiry and without its confirmation and manual-entry screens;
     * the result returns to onActivityResult under CARD_SCAN_REQUEST_CODE.
     */
    public void startCardScanner() {
        Bundle parametros = new Bundle();
        parametros.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
        parametros.putString("item_tipo", truncateText("ticket"));

        analytics.logEvent("escanear_item", parametros);

        // create intent to start CardIO
        Intent scanIntent = new Intent(this, CardIOActivity.class);

        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);

        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);

        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);

        startActivityForResult(scanIntent, CARD_SCAN_REQUEST_CODE);
    }

    /**
     * Runs an account refresh and a ticket query together under one non-cancellable dialog; on
     * success only the ticket query's callback dismisses it, and an account failure leaves it
     * unless the session expired.
     */
    public void consultTicket() {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.consultando), true);
        progressDialog.setCancelable(false);

        authRequest = new AccountRequest(this, CookieHelper.getCookies(this));
        authRequest.execute();

        ticketQueryRequest = new NeposParkingRequest(this);
        ticketQueryRequest.userId = session.getNeposUserId();
        ticketQueryRequest.token = session.getNeposToken();
        ticketQueryRequest.cardNumber = ticket.ticketNumber;
        ticketQueryRequest.captureType = ticket.captureType;
        ticketQueryRequest.execute();
    }

    /**
     * Refuses to send once the configured number of minutes has passed since refreshTicketView;
     * e.g. 5 minutes gives a limit of 300000 ms, and it then logs the timeout and shows a dialog.
     * Otherwise it sends the card data, ticket identifiers, amount and nonce in one payment
     * request.
     */
    public void submitPayment(String message, boolean encrypted) {

        final long currentTime = SystemClock.elapsedRealtime();
        final int nepsoPaymentTimeout = getResources().getInteger(R.integer.nepos_pagamento_timeout_minutos) * 60000;

        if (currentTime - lastActivityTime > nepsoPaymentTimeout) {

            ConexaoManager.reset(this);

            Bundle parametros = new Bundle();
            parametros.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
            parametros.putString("cartao_credito_gravado", truncateText(savedCardStatus));
            parametros.putString("ticket", truncateText(ticket.ticketNumber));

            analytics.logEvent("pagar_estacionamento_tempo_expirado", parametros);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getString(R.string.alerta_expiracao_nepos));
            alertDialogBuilder.setPositiveButton(getString(R.string.ok), new SessionExpiredListener(self));
            alertDialogBuilder
                    .show();
        } else {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
            progressDialog.setCancelable(false);

            // Old validation errors are hidden once a payment is actually sent.
            errosLayout.setVisibility(View.GONE);

            paymentRequest = new NeposPaymentRequest(this);
            paymentRequest.pan = message;
            paymentRequest.encrypted = encrypted;
            paymentRequest.validationDateTime = ticket.validationDateTime;
            paymentRequest.document = documentoInput.getText().toString();
            paymentRequest.parkingCardId = ticket.parkingCardId;
            paymentRequest.cardNumber = ticket.ticketNumber;
            paymentRequest.token = session.getNeposToken();
            paymentRequest.userId = session.getNeposUserId();
            paymentRequest.paymentAmount = amountCents;
            paymentRequest.captureType = ticket.captureType;
            paymentRequest.neposId = requestNonce;
            paymentRequest.execute();
        }
    }

    /**
     * Non-cancellable dialog whose only button closes the activity; used when the screen was
     * opened without extras.
     */
    public void showUnexpectedError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.erro_inesperado);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Opens the terms screen with the VERTERMO flag and no result request, unlike the checkbox
     * flow that waits on request code 107.
     */
    public void verTermo(View view) {
        Class<?> activity = RalratroPlazaApplication.router.resolve(TermoDeUsoActivity.class).getClass();
        Intent intent = new Intent(getApplicationContext(), activity);
        intent.putExtra("VERTERMO", true);
        intent.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
        startActivity(intent);
    }

    /**
     * Cancels any payment, ticket or account request still held and clears the references before
     * the activity is destroyed.
     */
    @Override
    public void onDestroy() {

        if (paymentRequest != null) {
            paymentRequest.cancel();
            paymentRequest = null;
        }

        if (ticketQueryRequest != null) {
            ticketQueryRequest.cancel();
            ticketQueryRequest = null;
        }

        if (authRequest != null) {
            authRequest.cancel();
            authRequest = null;
        }

        super.onDestroy();
    }
}
