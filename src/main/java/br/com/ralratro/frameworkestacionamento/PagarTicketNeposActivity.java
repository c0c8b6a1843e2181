/*
 * Shows a parking ticket passed in the "ticketNepos" intent extra and pays it with a card saved in
 * shared preferences that are keyed by customer code and garage name. pagar checks the CPF/CNPJ
 * field and the session expiry, then shows a progress dialog. From there it either asks the Nepos
 * listener for a card token on a background task or calls startPayment directly, which sends a
 * NeposTicketHost request. That host and the ticket re-query task both report through onSuccess
 * and onFailure, which dismiss the shared progressDialog, log analytics, record the transaction,
 * then open the confirmation screen or show an alert. onDestroy cancels the tasks, dialogs and
 * timer kept in fields.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.parking.ParkingSessionStatus;

import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;
import app.parking.request.NeposTicketConsultTask;
import connection.NeposTicketHost;
import connection.CardTokenTask;
import connection.CardRequestResult;
import app.parking.request.TicketPaymentTask;

import util.CardStorage;
import util.TrackingEvent;

import parking.ui.BaseActivity;
import parking.ui.CardSaveTimer;
import parking.ui.ConsultTicketCancelListener;
import parking.ui.ConsultTicketClickListener;
import parking.ui.DeleteCardClickListener;
import parking.ui.NoOpDialogClickListener;
import parking.ui.NeposCardRequestCallback;
import parking.ui.PagarTicketNeposCancelListener;
import parking.ui.PaymentCancelListener;

import dialogs.AlertDialogBuilder;

import util.DateFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import analytics.AnalyticsTracker;

import events.DialogFactory;

public class PagarTicketNeposActivity extends BaseActivity implements ConexaoGaragemListener {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Registered in onCreate; a RESULT_OK result that carries data shows a validating dialog and
     * restarts cardSaveTimer.
     */
    public ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * The last alert built here; onDestroy dismisses it if it is still showing.
     */
    public AlertDialog alertDialog;
    /**
     * Replaced each time a request starts. onSuccess and onFailure call isShowing on it with no
     * null check, so it must be set before any result can arrive.
     */
    public ProgressDialog progressDialog;
    /**
     * Read from the intent extra in onCreate and replaced by the result of a successful ticket
     * re-query in onSuccess.
     */
    public ParkingSessionStatus ticket;
    public LinearLayout layoutFormulario;
    public LinearLayout layoutErros;
    public EditText editDocumentoCartao;
    public TextView textoErros;
    public CardSaveTimer cardSaveTimer;
    /**
     * Collects validation errors joined by newlines; pagar resets it to "" before each attempt.
     */
    public String mensagemErros;
    public EditText editCartaoMascarado;
    /**
     * Kept so onDestroy can cancel a re-query still in flight.
     */
    public NeposTicketConsultTask consultaTicketTask;
    /**
     * A new host is created for each payment attempt in startPayment; the field lets onDestroy
     * cancel it.
     */
    public NeposTicketHost neposTicketHost;
    public CardTokenTask cardTokenTask;
    public CardRequestResult cardRequest;
    public LinearLayout layoutBotoes;
    public LinearLayout layoutCadastrarCartao;
    public LinearLayout layoutCartaoSalvo;
    public TextView textoNumeroTicket;
    public TextView textoEntradaTicket;
    public TextView textoTarifa;
    public ImageView poweredByView;

    /**
     * Stored card token, loaded by loadCardPreferences; it is used only when listenerCardToken is
     * null or empty.
     */
    public String cardToken;
    /** The card token the Nepos listener last gave; when set, it is paid with in place of cardToken. */
    public String listenerCardToken;
    /**
     * Saved card data, refreshed on every call to loadCardPreferences; hasSavedCard needs all four
     * of these to be non-empty.
     */
    public String tokenizationId;
    public String identificadorCartao;
    public String bandeiraCartao;
    /**
     * Shown in the saved-card field, built as the masked number followed by the brand in
     * parentheses.
     */
    public String cartaoMascarado;

    /**
     * Reloads the preferences first, so the answer reflects a card saved or deleted since the last
     * check. For example, a stored token with an empty brand still returns false.
     */
    public final boolean hasSavedCard() {
        loadCardPreferences();
        return !this.identificadorCartao.equalsIgnoreCase("") && !this.bandeiraCartao.equalsIgnoreCase("") && !this.cardToken.isEmpty() && !this.tokenizationId.isEmpty();
    }

    /**
     * Every value comes from the preferences file named "CARTAO_NEPOS" + customer code + garage
     * name, so each customer and garage pair keeps its own card. A missing key reads as "".
     */
    public final void loadCardPreferences() {
        String customerCode = String.valueOf(MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
        String garageId = MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().name;
        int version = CardStorage.storageVersion;
        this.cardToken = getSharedPreferences("CARTAO_NEPOS" + customerCode + garageId, MODE_PRIVATE).getString("CARTAOTOKEN", "");

        // Mode 0 is the same as MODE_PRIVATE used on the line above, so both calls open the same
        // file.
        this.tokenizationId = getSharedPreferences("CARTAO_NEPOS" + MBFrameworkEstacionamento.getInstance(this).getCodigoCliente() + MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().name, 0).getString("CARTAOTOKENIZATIONID", "");

        // The identifier is read through CardStorage with the same customer and garage pair.
        this.identificadorCartao = CardStorage.loadCardIdentifier(this, String.valueOf(MBFrameworkEstacionamento.getInstance(this).getCodigoCliente()), MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().name);

        this.bandeiraCartao = getSharedPreferences("CARTAO_NEPOS" + MBFrameworkEstacionamento.getInstance(this).getCodigoCliente() + MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().name, 0).getString("BANDEIRACARTAO", "");

        SharedPreferences currentPreferences =
                getSharedPreferences("CARTAO_NEPOS" + MBFrameworkEstacionamento.getInstance(this).getCodigoCliente() + MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().name, 0);
        // For example, a masked number "****1234" and brand "VISA" give "****1234 (VISA)". With
        // nothing saved the result is " ()".
        this.cartaoMascarado = currentPreferences.getString("CARTAOMASCARADO", "") + " (" + currentPreferences.getString("BANDEIRACARTAO", "") + ")";
    }

    /**
     * Fetches the card token from the Nepos listener off the UI thread. pagar starts it only when
     * a listener is set.
     */
    public final class NeposTokenTask extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] objArr) {
            String mediaId = ((String[]) objArr)[0];
            if (MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getNeposListener() != null) {
                // This call may block, which is why it runs in doInBackground.
                return MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getNeposListener().getCardToken();
            }
            // Without a listener the result is null, and startPayment then falls back to the
            // stored cardToken.
            return null;
        }

        @Override
        public final void onPostExecute(Object obj) {
            // Passes the token, which may be null, to TokenUpdateRunnable, and that runnable
            // continues the payment.
            PagarTicketNeposActivity.this.runOnUiThread(new TokenUpdateRunnable(this, (String) obj));
        }
    }

    // Returns true when the document field holds an invalid CPF/CNPJ, appending the error text.
    public final boolean validateCardDocument() {
        // Without this guard, the concatenation below would start the message with the text
        // "null".
        if (this.mensagemErros == null) {
            this.mensagemErros = "";
        }
        // An empty field passes. A filled field fails only when it is neither a valid CPF nor a
        // valid CNPJ; for example, "123" fails both checks, so an error is appended.
        if (this.editDocumentoCartao.length() != 0 && !AnalyticsTracker.isValidCpf(this.editDocumentoCartao.getText().toString()) && !AnalyticsTracker.isValidCnpj(this.editDocumentoCartao.getText().toString())) {
            // A newline separates this error from any earlier one.
            if (!this.mensagemErros.equalsIgnoreCase("")) {
                this.mensagemErros = this.mensagemErros + "\n";
            }
            this.mensagemErros = this.mensagemErros + getString(R.string.mb_cpf_cnpj_invalido);
            return true;
        }
        return false;
    }

    /**
     * With a saved card and a document that passes validation, this sends the media id, the amount
     * in cents, the Nepos listener's token (else the stored one) and the document to a new host.
     * Its result arrives through onSuccess or onFailure. Without a saved card it only refreshes
     * the ticket view.
     */
    public final void startPayment() {
        if (hasSavedCard()) {
            if (!validateCardDocument()) {
                // Clears errors shown by an earlier failed attempt.
                this.layoutErros.setVisibility(View.GONE);
                this.neposTicketHost = new NeposTicketHost(getApplication(), this);
                // The garage name, media id and amount together identify which ticket is being
                // paid.
                this.neposTicketHost.garageId = MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().name;
                NeposTicketHost host = this.neposTicketHost;
                ParkingSessionStatus parkingSessionStatus = this.ticket;
                host.mediaId = parkingSessionStatus.mediaId;
                host.amountToPayCents = parkingSessionStatus.amountToPayCents;
                // A listener token wins when it is non-empty: a listener token "abc" is sent
                // instead of a stored "xyz". A null or "" listener token sends the stored one.
                host.cardToken = this.listenerCardToken != null && !this.listenerCardToken.isEmpty() ? this.listenerCardToken : this.cardToken;
                host.cardDocument = this.editDocumentoCartao.getText().toString();
                // The outcome comes back as this host through onSuccess or onFailure.
                this.neposTicketHost.start();
                return;
            }
            // An invalid document shows the error block and scrolls to the top so the user can see
            // it.
            this.layoutErros.setVisibility(View.VISIBLE);
            this.textoErros.setText(this.mensagemErros);
            findViewById(R.id.scrollView).scrollTo(0, 0);
            showAlert(this, getString(R.string.mb_campos_cartao_vazios));
            return;
        }
        // Without a saved card, redrawing the view shows the register-card layout in place of the
        // pay buttons.
        updateTicketView();
    }

    @Override
    public final void onFailure(ConsultaResult consultaResult) {
        // Dismissed first so that no alert below appears on top of a spinner.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // The ticket re-query failed: this path logs the error, may record it, and alerts the
        // user.
        if (consultaResult instanceof NeposTicketConsultTask) {
            String string = getString(R.string.mb_erro_conexao_pagar_ticket);
            TrackingEvent createConsultaEvent = DialogFactory.createConsultaEvent(this, R.string.mb_fb_cat_estacionamento, false, this.ticket.mediaId);
            ((Bundle) createConsultaEvent.data).putString("mensagem", string);
            AnalyticsTracker.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_consultar_ticket), string, new StringBuilder("").append(this.ticket.mediaId).toString(), createConsultaEvent);
            // The failed consult is recorded only when a tracking id is configured and non-empty.
            if (MBFrameworkEstacionamento.getInstance(this).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(this).getTrackingId().isEmpty()) {
                // Recorded as "consulta_ticket", marked failed, with the error text and the
                // result's payload.
                TicketPaymentTask ticketPaymentTask = new TicketPaymentTask(this, consultaResult, "consulta_ticket", MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), new StringBuilder("").append(this.ticket.mediaId).toString());
                ticketPaymentTask.failed = true;
                ticketPaymentTask.errorMessage = string;
                ticketPaymentTask.payload = consultaResult.getPayload();
                ticketPaymentTask.start();
            }
            showAlert(this, string);
        } else if (consultaResult instanceof NeposTicketHost) {
            String mensagemErro = getString(R.string.mb_erro_conexao_pagar_ticket);
            NeposTicketHost connectionWebService = (NeposTicketHost) consultaResult;
            String.valueOf(connectionWebService.statusMessage);
            // Codes -401 and -500 give the generic connection message and a recorded failure.
            if (consultaResult.erro.codigo == -401 || consultaResult.erro.codigo == -500) {
                if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
                    MBFrameworkEstacionamento.getInstance(this).getNeposListener().onPaymentError();
                }
                TrackingEvent createPaymentEvent = DialogFactory.createPaymentEvent(this, false, this.ticket.mediaId);
                AnalyticsTracker.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_solicitar_pagamento), null, new StringBuilder("").append(this.ticket.mediaId).toString(), createPaymentEvent);
                registerTransaction(consultaResult, true, mensagemErro, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
                showAlert(this, mensagemErro);
            } else if (consultaResult.erro.codigo == 11 || consultaResult.erro.codigo == 12 || consultaResult.erro.codigo == 4 || consultaResult.erro.codigo == 7 || consultaResult.erro.codigo == 9) {
                if (consultaResult.erro.codigo == 9) {
                    mensagemErro = getString(R.string.mb_erro_transacao, getString(R.string.mb_erro_transacao_cancelada));
                }
                if (consultaResult.erro.codigo == 7) {
                    mensagemErro = getString(R.string.mb_erro_transacao, getString(R.string.mb_erro_transacao_negada));
                }
                if (consultaResult.erro.codigo == 4) {
                    mensagemErro = getString(R.string.mb_erro_transacao, getString(R.string.mb_erro_transacao_expirada));
                }
                if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
                    MBFrameworkEstacionamento.getInstance(this).getNeposListener().onPaymentError();
                }
                TrackingEvent createPaymentEvent2 = DialogFactory.createPaymentEvent(this, false, this.ticket.mediaId);
                AnalyticsTracker.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_solicitar_pagamento), mensagemErro, new StringBuilder("").append(this.ticket.mediaId).toString(), createPaymentEvent2);
                showAlert(this, mensagemErro);
                registerTransaction(consultaResult, true, mensagemErro, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
            } else {
                if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
                    MBFrameworkEstacionamento.getInstance(this).getNeposListener().onPaymentError();
                }
                TrackingEvent createPaymentEvent3 = DialogFactory.createPaymentEvent(this, false, this.ticket.mediaId);
                AnalyticsTracker.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_solicitar_pagamento), null, new StringBuilder("").append(this.ticket.mediaId).toString(), createPaymentEvent3);
                // Logs the failed payment and then the start of the re-query as two separate
                // events.
                AnalyticsTracker.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_consultar_ticket), null, new StringBuilder("").append(this.ticket.mediaId).toString(), DialogFactory.createLookupEvent(this, this.ticket.mediaId));
                // This dialog is user-cancellable, unlike the one pagar shows; cancelling it runs
                // PagarTicketNeposCancelListener.
                ProgressDialog progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
                this.progressDialog = progressDialog;
                progressDialog.setMessage(getString(R.string.mb_consultando));
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setCancelable(true);
                this.progressDialog.setOnCancelListener(new PagarTicketNeposCancelListener(this));
                this.progressDialog.show();
                NeposTicketConsultTask parkingTicketConnectionHost = new NeposTicketConsultTask(this, this, this.ticket.mediaId);
                // Stored so onDestroy can cancel it.
                this.consultaTicketTask = parkingTicketConnectionHost;
                parkingTicketConnectionHost.start();
            }
        }
    }

    public final void updateTicketView() {
        this.textoNumeroTicket.setText(this.ticket.mediaId);
        try {
            // An entry time that cannot be parsed shows as blank instead of failing the screen.
            this.textoEntradaTicket.setText(DateFormatter.formatDateTime(this.ticket.entryDateTime));
        } catch (ParseException unused) {
            this.textoEntradaTicket.setText("");
        }
        // amountToPay is a string; Double.parseDouble throws NumberFormatException if it is not
        // numeric.
        double amountToPay = Double.parseDouble(this.ticket.amountToPay);
        // Nothing is owed, so every payment layout is hidden and the fare is clamped to zero. For
        // example, "-1.50" is shown as 0.
        if (amountToPay <= 0) {
            this.layoutFormulario.setVisibility(View.GONE);
            this.layoutBotoes.setVisibility(View.GONE);
            this.layoutCadastrarCartao.setVisibility(View.GONE);
            this.layoutCartaoSalvo.setVisibility(View.GONE);
            amountToPay = 0;
        } else if (hasSavedCard()) {
            this.layoutFormulario.setVisibility(View.VISIBLE);
            this.layoutBotoes.setVisibility(View.VISIBLE);
            this.layoutCadastrarCartao.setVisibility(View.GONE);
            this.layoutCartaoSalvo.setVisibility(View.VISIBLE);
            this.editCartaoMascarado.setText(this.cartaoMascarado);
        } else {
            this.layoutFormulario.setVisibility(View.VISIBLE);
            this.layoutBotoes.setVisibility(View.GONE);
            this.layoutCadastrarCartao.setVisibility(View.VISIBLE);
            this.layoutCartaoSalvo.setVisibility(View.GONE);
        }
        // The saved-card branches have already reloaded the preferences; this call also keeps the
        // card fields current after the zero-amount branch.
        loadCardPreferences();
        // Shows the amount after the clamp above, so it is never negative.
        this.textoTarifa.setText(DialogFactory.formatCurrency(amountToPay));
    }

    /**
     * Asks for confirmation before the saved card is deleted. "Yes" runs DeleteCardClickListener,
     * and "no" does nothing beyond closing the dialog.
     */
    public void apagarCartao(View view) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.mb_titulo_confirmar_apagar);
        builder.setMessage(R.string.mb_mensagem_confirmar_apagar);
        // Not cancelable, so the user must press one of the two buttons.
        builder.params.cancelable = false;
        builder.setPositiveButton(R.string.mb_sim, new DeleteCardClickListener(this));
        builder.setNegativeButton(R.string.mb_nao, new NoOpDialogClickListener());
        // Kept in the field so onDestroy can dismiss it.
        this.alertDialog = builder.create();

        this.alertDialog.show();
    }

    /**
     * Warns that the user is about to be redirected to a partner before the card request starts.
     * Pressing cancel runs the no-op CancelClickListener.
     */
    public void exibirDialogAvisoRedirecionamento(View view) {
       AlertDialogBuilder builder = new AlertDialogBuilder(this);

        builder.setTitle(R.string.mb_titulo_atencao);
        builder.setMessage(R.string.mb_aviso_redirecionamento_parceiro);

        builder.params.cancelable = false;
        builder.setPositiveButton(R.string.mb_continuar, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                // Continuing shows a cancellable progress dialog; cancelling it runs
                // PaymentCancelListener.
                PagarTicketNeposActivity.this.progressDialog = new ProgressDialog(PagarTicketNeposActivity.this, R.style.MBAlertDialog);
                PagarTicketNeposActivity.this.progressDialog.setMessage(PagarTicketNeposActivity.this.getString(R.string.mb_consultando));
                PagarTicketNeposActivity.this.progressDialog.setIndeterminate(true);
                PagarTicketNeposActivity.this.progressDialog.setCancelable(true);
                PagarTicketNeposActivity.this.progressDialog.setOnCancelListener(new PaymentCancelListener(PagarTicketNeposActivity.this));
                PagarTicketNeposActivity.this.progressDialog.show();
                // NeposCardRequestCallback receives the request's result, and the field lets
                // onDestroy cancel it.
                PagarTicketNeposActivity.this.cardRequest = new CardRequestResult(PagarTicketNeposActivity.this, new NeposCardRequestCallback(PagarTicketNeposActivity.this));
                PagarTicketNeposActivity.this.cardRequest.start();
            }
        });
        builder.setNegativeButton(R.string.mb_cancelar, new CancelClickListener());
        PagarTicketNeposActivity.this.alertDialog = builder.create();

        PagarTicketNeposActivity.this.alertDialog.show();
    }


    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.mb_pagar_ticket_estacionamento_nepos);
        setupToolbar(R.string.mb_actionbar_pagamento);

        // These views exist for every launch, whether or not a ticket extra is present.
        this.layoutFormulario = (LinearLayout) findViewById(R.id.pagamento_formulario);
        this.layoutErros = (LinearLayout) findViewById(R.id.pagamento_layout_erros);
        this.editDocumentoCartao = (EditText) findViewById(R.id.pagamento_documento_cartao);
        this.textoErros = (TextView) findViewById(R.id.pagamento_texto_erros);
        this.editCartaoMascarado = (EditText) findViewById(R.id.pagamento_numero_cartao_mascarado);
        this.textoNumeroTicket = (TextView) findViewById(R.id.pagamento_numero_ticket);
        this.textoEntradaTicket = (TextView) findViewById(R.id.pagamento_entrada_ticket);
        this.textoTarifa = (TextView) findViewById(R.id.pagamento_tarifa_ticket);
        this.poweredByView = (ImageView) findViewById(R.id.poweredbyView);
        // The framework setting can hide the "powered by" image.
        if (MBFrameworkEstacionamento.getInstance(this).deveEsconderPoweredBy()) {
            this.poweredByView.setVisibility(View.GONE);
        }
        // The Activity Result API requires the launcher to be registered during creation, before
        // the activity starts.
        this.activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                // A result without data is ignored.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    PagarTicketNeposActivity.this.progressDialog = new ProgressDialog(PagarTicketNeposActivity.this, R.style.MBAlertDialog);
                    PagarTicketNeposActivity pagarTicketNeposActivity =
                            PagarTicketNeposActivity.this;
                    pagarTicketNeposActivity.progressDialog.setMessage(PagarTicketNeposActivity.this.getString(R.string.mb_validando_cartao));
                    PagarTicketNeposActivity.this.progressDialog.setIndeterminate(true);
                    PagarTicketNeposActivity.this.progressDialog.setCancelable(true);
                    // Cancelling this dialog runs ConsultTicketCancelListener.
                    PagarTicketNeposActivity.this.progressDialog.setOnCancelListener(new ConsultTicketCancelListener(PagarTicketNeposActivity.this));
                    PagarTicketNeposActivity.this.progressDialog.show();
                    // The timer is created once and reused; an existing one is cancelled before it
                    // restarts, so only one countdown runs at a time.
                    if (PagarTicketNeposActivity.this.cardSaveTimer == null) {
                        PagarTicketNeposActivity.this.cardSaveTimer = new CardSaveTimer(PagarTicketNeposActivity.this);
                    } else {
                        PagarTicketNeposActivity.this.cardSaveTimer.cancel();
                    }
                    PagarTicketNeposActivity.this.cardSaveTimer.start();
                }
            }
        });

        if (getIntent() != null) {
            // The ticket travels as a Parcelable under the key "ticketNepos".
            this.ticket = getIntent().getExtras().getParcelable("ticketNepos");
            // Without a ticket, the method returns before the three layouts below are looked up
            // and before updateTicketView runs, so those fields stay null.
            if (this.ticket == null) {
                return;
            }
            // updateTicketView uses these three layouts, so they must be found before it is
            // called.
            this.layoutBotoes = (LinearLayout) findViewById(R.id.pagamento_wraper_botoes_formulario);
            this.layoutCadastrarCartao = (LinearLayout) findViewById(R.id.pagamento_wrapper_cadastrar_cartao);
            this.layoutCartaoSalvo = (LinearLayout) findViewById(R.id.pagamento_wrapper_cartao_salvo);
            updateTicketView();
        }
    }

    @Override
    public final void onDestroy() {
        // Each pending task is cancelled with interruption and its field cleared, so no result is
        // delivered to a destroyed activity.
        if (this.consultaTicketTask != null) {
            this.consultaTicketTask.cancel(true);
            this.consultaTicketTask = null;
        }
        if (this.cardTokenTask != null) {
            this.cardTokenTask.cancel(true);
            this.cardTokenTask = null;
        }
        if (this.cardRequest != null) {
            this.cardRequest.cancel(true);
            this.cardRequest = null;
        }
        if (this.neposTicketHost != null) {
            this.neposTicketHost.cancel(true);
            this.neposTicketHost = null;
        }
        // Dialogs still showing are dismissed so they do not outlive their window.
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // Stops the card-save countdown if one was ever started.
        CardSaveTimer timer = this.cardSaveTimer;
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        String category = getString(R.string.mb_ga_pagar_estacionamento);
        String screen = getString(R.string.mb_fb_sw_pagar_estacionamento);
        StringBuilder sb = new StringBuilder();
        sb.append("");
        ParkingSessionStatus parkingSessionStatus = this.ticket;
        // The label is the media id. When there is no ticket it is the text "null", because a null
        // String appended to a StringBuilder becomes "null".
        sb.append(parkingSessionStatus != null ? parkingSessionStatus.mediaId : null);
        AnalyticsTracker.trackScreen(this, category, screen, sb.toString(), null);
    }

    @Override
    public final void onSuccess(ConsultaResult consultaResult) {
        // As in onFailure, progressDialog must be non-null here.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // The re-query succeeded: the ticket is replaced with the fresh data and the view is
        // redrawn.
        if (consultaResult instanceof NeposTicketConsultTask) {
            this.ticket = (ParkingSessionStatus) consultaResult.result;
            updateTicketView();
            TrackingEvent createConsultaEvent = DialogFactory.createConsultaEvent(this, R.string.mb_fb_cat_estacionamento, true, this.ticket.mediaId);
            AnalyticsTracker.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_sucesso_ao_consultar_ticket), null, new StringBuilder("").append(this.ticket.mediaId).toString(), createConsultaEvent);
            // Unlike onFailure, a successful consult is recorded whether or not a tracking id is
            // set.
            new TicketPaymentTask(this, consultaResult, "consulta_ticket", MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), this.ticket.mediaId).start();
            // Nothing left to pay after the re-query counts as paid. The listener is told of
            // success, the transaction is recorded, and the confirmation screen opens without an
            // integration id.
            if (Double.parseDouble(this.ticket.amountToPay) <= 0) {
                if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
                    MBFrameworkEstacionamento.getInstance(this).getNeposListener().onPaymentSuccess();
                }

                TrackingEvent createPaymentEvent = DialogFactory.createPaymentEvent(this, true, this.ticket.mediaId);
                AnalyticsTracker.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_solicitou_pagamento_sucesso), null, new StringBuilder("").append(this.ticket.mediaId).toString(), createPaymentEvent);
                registerTransaction(consultaResult, false, null, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
                Intent intent = new Intent(this, ConfirmarPedidoNeposActivity.class);

                intent.putExtra("ticketNepos", this.ticket);

                startActivity(intent);
                return;
            }
            // The re-query shows the ticket is still owed, so the payment is reported as failed.
            String string = getString(R.string.mb_erro_conexao_pagar_ticket_consultado);
            if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
                MBFrameworkEstacionamento.getInstance(this).getNeposListener().onPaymentError();
            }
            TrackingEvent createPaymentEvent2 = DialogFactory.createPaymentEvent(this, false, this.ticket.mediaId);
            AnalyticsTracker.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_solicitar_pagamento), null, new StringBuilder("").append(this.ticket.mediaId).toString(), createPaymentEvent2);
            registerTransaction(consultaResult, true, string, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
            showAlert(this, string);
            return;
        }
        // Any result that is not a consult is cast to NeposTicketHost; a result of another type
        // would throw ClassCastException.
        String integrationId = ((NeposTicketHost) consultaResult).integrationId;
        if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
            MBFrameworkEstacionamento.getInstance(this).getNeposListener().onPaymentSuccess();
        }
        TrackingEvent createPaymentEvent3 = DialogFactory.createPaymentEvent(this, true, this.ticket.mediaId);
        AnalyticsTracker.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_solicitou_pagamento_sucesso), null, new StringBuilder("").append(this.ticket.mediaId).toString(), createPaymentEvent3);
        // The confirmation screen receives the integration id from the host along with the ticket.
        Intent intent2 = new Intent(this, ConfirmarPedidoNeposActivity.class);
        intent2.putExtra("identificacao_integracao", integrationId);
        intent2.putExtra("ticketNepos", this.ticket);
        startActivity(intent2);
    }

    /**
     * Records the payment attempt as "pagamento_ticket". A null result records nothing.
     */
    public final void registerTransaction(ConsultaResult consultaResult, boolean failed, String message, String codigoCliente) {
        if (consultaResult != null) {
            // The media id is null when there is no ticket.
            TicketPaymentTask ticketPaymentTask = new TicketPaymentTask(this, consultaResult, "pagamento_ticket", codigoCliente, this.ticket != null ? this.ticket.mediaId : null);
            // Error text and payload are attached only to failures; a success sends just the base
            // record.
            if (failed) {
                ticketPaymentTask.failed = failed;
                ticketPaymentTask.errorMessage = message;
                ticketPaymentTask.payload = consultaResult.getPayload();
            }
            ticketPaymentTask.start();
        }
    }

    public void pagar(View view) {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        // Cleared so only errors from this attempt are shown.
        this.mensagemErros = "";
        if (validateCardDocument()) {
            this.layoutErros.setVisibility(View.VISIBLE);
            this.textoErros.setText(this.mensagemErros);
            findViewById(R.id.scrollView).scrollTo(0, 0);
            showAlert(this, getString(R.string.mb_campos_cartao_vazios));
            return;
        }
        String mediaId = this.ticket.mediaId;
        // Logged before the expiry check, so expired attempts are counted as started too.
        TrackingEvent createTrackingEvent = new TrackingEvent(this, "pagar_estacionamento_iniciado", R.string.mb_fb_cat_estacionamento);
        createTrackingEvent.setItem(mediaId);
        AnalyticsTracker.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_solicitar_pagamento), null, new StringBuilder("").append(this.ticket.mediaId).toString(), createTrackingEvent);
        // The ticket counts as expired when the session end can't be read or lies in the past.
        Date date = null;
        boolean expirado = true;
        try {
            String sessionExpireTime = this.ticket.sessionExpireTime;
            // The pattern has no time zone, so the time is read in the device's default zone.
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            date = simpleDateFormat.parse(sessionExpireTime);
            if (date != null) {
                Date date2 = new Date(System.currentTimeMillis());
                // before is strict, so an expiry exactly equal to now counts as still valid.
                if (date.before(date2)) {
                    expirado = true;
                } else {
                    expirado = false;
                }
            }
        } catch (ParseException e) {
            // A parse failure leaves expirado true, so the ticket is treated as expired.
            e.printStackTrace();
        }
        // An expired session stops here with a non-cancelable alert whose OK runs
        // ConsultTicketClickListener.
        if (expirado) {
            TrackingEvent createTrackingEvent2 = new TrackingEvent(this, "pagar_estacionamento_tempo_expirado", R.string.mb_fb_cat_estacionamento);
            AnalyticsTracker.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_pagar_estacionamento_tempo_expirado), null, new StringBuilder("").append(this.ticket.mediaId).toString(), createTrackingEvent2);
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitle(R.string.mb_titulo_atencao);
            builder.setMessage(R.string.mb_erro_ticket_expirado);
            builder.params.cancelable = false;
            builder.setPositiveButton(R.string.mb_ok, new ConsultTicketClickListener(this));
            this.alertDialog = builder.create();

            this.alertDialog.show();
            return;
        }
        // Not cancelable, so the user cannot dismiss it while the token fetch or payment is
        // pending.
        this.progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        this.progressDialog.setMessage(getString(R.string.mb_carregando));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        // With a listener, the token is fetched in the background and TokenUpdateRunnable then
        // calls startPayment.
        if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
            new NeposTokenTask().execute(new String[]{this.ticket.mediaId});
            return;
        }
        // Without a listener, the payment starts at once with the stored token.
        startPayment();
    }


    /**
     * The Nepos listener answered: the payment goes on with the saved card and the listener's
     * token, when it gave one.
     */
    public final class TokenUpdateRunnable implements Runnable {
        public final NeposTokenTask tarefa;
        public final String token;

        public TokenUpdateRunnable(NeposTokenTask tarefa, String token) {
            this.tarefa = tarefa;
            this.token = token;
        }

        @Override
        public void run() {
            // Saved for startPayment, which prefers it when non-empty; a null token leaves the
            // stored one in use.
            listenerCardToken = token;
            // The dialog stays up while a payment runs; onSuccess or onFailure dismisses it.
            if (!hasSavedCard() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Runs on the UI thread after the token fetch, the same way pagar calls it directly
            // when no listener exists.
            startPayment();
        }
    }
}
