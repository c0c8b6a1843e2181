/*
 * Runs the card payment screen for one parking ticket. The card is either typed in or a stored
 * card token kept in shared preferences under the customer code. onCreate reads the ticket and
 * fills the screen. pagar leads to enviarPagamento, which either starts PagamentoTicketTask with
 * the typed card or opens SecurityCodeDialogFragment; that dialog's confirmation starts the task with
 * the stored token. Both PagamentoTicketTask and TicketConsultTask report to onSuccess and
 * onFailure, which tell them apart with instanceof. A payment failure with no specific message
 * starts a consult, and its result comes back through the same two callbacks. State shared across
 * these steps: ticket, the four saved-card fields, progressDialog and the two task fields.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import analytics.AnalyticsTracker;
import app.parking.ParkingDebt;
import app.parking.ParkingPermanence;
import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;
import app.parking.request.PagamentoTicketTask;
import app.parking.request.TicketConsultTask;
import app.parking.request.TicketPaymentTask;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import util.DateFormatter;

import util.CardStorage;
import util.TrackingEvent;

import parking.ui.CardPaymentActivity;
import parking.ui.ItemClickListener;
import ui.LinkcListener;
import parking.ui.PagarTicketCancelListener;

import events.DialogFactory;

import java.text.ParseException;

/**
 * Listens for both payment and consult results as a ConexaoGaragemListener, and for the saved-card
 * security code as a CodigoSegurancaListener.
 */
public class PagarTicketLinkcActivity extends CardPaymentActivity implements ConexaoGaragemListener, SecurityCodeDialogFragment.CodigoSegurancaListener {
    public static final int valorPadrao = 0;
    public LinearLayout botoesFormulario;
    /**
     * Debt being paid. After a consult, onSuccess replaces it with the consulted data but keeps
     * the original ticket number.
     */
    public ParkingDebt ticket;
    public ParkingPermanence pagamento;
    public ImageView poweredByView;
    /**
     * This and the next three fields are refreshed by carregarCartaoSalvo and hold "" when nothing
     * is stored. A saved card is used only when all four are non-empty.
     */
    public String cartaoCriptografado;
    public String cartaoMascarado;
    public String portadorCartao;
    public String bandeiraCartao;
    /**
     * Both tasks are kept in fields so onDestroy can cancel whichever request is still running.
     */
    public PagamentoTicketTask pagamentoTask;
    public TicketConsultTask consultaTask;
    private CarregarListenerTask tarefaListener;

    /**
     * Fetches the LinkcListener token off the UI thread. The result is null when no listener is
     * registered.
     */
    public final class CarregarListenerTask extends AsyncTask<String, Void, String> {

        @Override
        public final String doInBackground(String... codigoGaragem) {
            String token = null;
            String codigoTicket = codigoGaragem[0];
            if (MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getLinkcListener() != null) {
                token = MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getLinkcListener().getToken();
            }
            return token;
        }

        @Override
        public final void onPostExecute(String token) {
            // Hands the token, possibly null, to AtualizaUiRunnable together with this task.
            PagarTicketLinkcActivity.this.runOnUiThread(new AtualizaUiRunnable(this, token));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Bundle parametros;
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            parametros = getIntent().getExtras();
            // Reads the ticket from the "ticketLinkc" extra. Without it, onCreate returns before
            // any view is bound or filled.
            this.ticket = (ParkingDebt) parametros.getParcelable("ticketLinkc");
            if (this.ticket == null) {
                return;
            }
            this.botoesFormulario = (LinearLayout) findViewById(R.id.pagamento_wraper_botoes_formulario);
            this.poweredByView = (ImageView) findViewById(R.id.poweredbyView);
            if (MBFrameworkEstacionamento.getInstance(this).deveEsconderPoweredBy()) {
                // 8 is View.GONE, which removes the powered-by logo from the layout.
                this.poweredByView.setVisibility(View.GONE);
            }
            // Fills the brand dropdown from mb_bandeiras_linkc and routes selections through
            // ItemClickListener.
            this.cardBrandField.setAdapter(new ArrayAdapter(this, R.layout.mb_lista_item, getBandeiras()));
            this.cardBrandField.setOnItemClickListener(new ItemClickListener(this));
            preencherTela();
        }
    }

    public final void preencherTela() {
        this.ticketNumberText.setText(this.ticket.ticket);
        try {
            this.entryText.setText(DateFormatter.formatDateTime(this.ticket.entryDateTime));
        } catch (ParseException e) {
            this.entryText.setText("");
        }
        // Parses amountDue, so a non-numeric value throws here. With nothing due ("0.00") or a
        // negative amount ("-1.50"), the form and buttons are hidden and the fare shows 0.
        double valor = Double.parseDouble(this.ticket.amountDue);
        if (valor <= 0.0d) {
            this.formLayout.setVisibility(View.GONE);
            this.botoesFormulario.setVisibility(View.GONE);
            valor = 0.0d;
        } else {
            this.formLayout.setVisibility(View.VISIBLE);
            this.botoesFormulario.setVisibility(View.VISIBLE);
        }
        this.fareText.setText(DialogFactory.formatCurrency(valor));
        // Reloads the stored card so the screen reflects any card saved or cleared since the last
        // fill.
        carregarCartaoSalvo();
        // Switches to the saved-card view only when all four stored values exist. Otherwise the
        // visibility already set for the typed-card form is left unchanged.
        if (!this.cartaoCriptografado.equalsIgnoreCase("") && !this.cartaoMascarado.equalsIgnoreCase("") && !this.bandeiraCartao.isEmpty() && !this.portadorCartao.isEmpty()) {
            this.savedCardLayout.setVisibility(View.VISIBLE);
            this.noCardLayout.setVisibility(View.GONE);
            this.saveCardCheck.setVisibility(View.GONE);
            this.maskedCardNumberField.setText(this.cartaoMascarado);
        }
    }

    @Override
    public final void onDestroy() {
        // Cancels and drops the in-flight requests before the superclass teardown.
        if (this.tarefaListener != null) {
            this.tarefaListener.cancel(true);
            this.tarefaListener = null;
        }
        if (this.pagamentoTask != null) {
            this.pagamentoTask.cancel(true);
            this.pagamentoTask = null;
        }
        if (this.consultaTask != null) {
            this.consultaTask.cancel(true);
            this.consultaTask = null;
        }
        super.onDestroy();
    }

    public final String[] getBandeiras() {
        return getResources().getStringArray(R.array.mb_bandeiras_linkc);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.mb_pagar_ticket_estacionamento_linkc;
    }

    public void pagar(View view) {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        // With a LinkcListener registered, a token is fetched first under a cancelable dialog.
        // PagarTicketCancelListener gets the task so that cancelling the dialog can reach it.
        // Without a listener, the payment is sent right away.
        if (MBFrameworkEstacionamento.getInstance(this).getLinkcListener() != null) {
            CarregarListenerTask tarefaToken = this.tarefaListener = new CarregarListenerTask();
            this.progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
            this.progressDialog.setMessage(getString(R.string.mb_carregando));
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setOnCancelListener(new PagarTicketCancelListener(this, tarefaToken));
            this.progressDialog.show();
            tarefaToken.execute(new String[]{this.ticket.ticket});
            return;
        }
        enviarPagamento();
    }

    public final void enviarPagamento() {
        TrackingEvent eventoCategoria = new TrackingEvent(this, "pagar_estacionamento_iniciado", R.string.mb_fb_cat_estacionamento);
        eventoCategoria.setValue(this.ticket.ticket);
        // The tracking label is the ticket code turned into a string.
        AnalyticsTracker.track(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_pagar), null, new StringBuilder(String.valueOf("")).append(this.ticket.ticket).toString(), eventoCategoria);
        carregarCartaoSalvo();
        // Typed-card path, taken when any stored card value is empty. When hasFormErrors finds
        // invalid input, errorMessage is shown, the view scrolls to the top and an alert appears.
        if (this.cartaoCriptografado.equalsIgnoreCase("") || this.cartaoMascarado.equalsIgnoreCase("") || this.bandeiraCartao.isEmpty() || this.portadorCartao.isEmpty()) {
            if (hasFormErrors()) {
                this.errorsLayout.setVisibility(View.VISIBLE);
                this.errorsText.setText(this.errorMessage);
                findViewById(R.id.scrollView).scrollTo(0, 0);
                showAlertMessage(this, getString(R.string.mb_campos_cartao_vazios));
            } else {
                this.progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
                this.progressDialog.setMessage(getString(R.string.mb_enviando));
                this.progressDialog.setIndeterminate(true);
                // Not cancelable while the payment request is in flight.
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
                this.errorsLayout.setVisibility(View.GONE);
                String vencimento = this.expiryField.getText().toString();
                // Copies the typed card into the task. The brand comes from getCardBrand, so it
                // carries the mapping done in setCardBrand.
                this.pagamentoTask = new PagamentoTicketTask(getApplication(), this);
                this.pagamentoTask.transaction = this.ticket.transaction;
                this.pagamentoTask.cardNumber = this.cardNumberField.getText().toString();
                this.pagamentoTask.cardHolder = this.cardNameField.getText().toString().trim();
                this.pagamentoTask.expiry = vencimento;
                this.pagamentoTask.securityCode = this.securityCodeField.getText().toString();
                this.pagamentoTask.brand = getCardBrand();
                this.pagamentoTask.saveCard = this.saveCardCheck.isChecked();
                this.pagamentoTask.document = this.documentField.getText().toString();
                this.pagamentoTask.codigoCliente = MBFrameworkEstacionamento.getInstance(this).getCodigoCliente();
                this.pagamentoTask.start();
            }
        } else {
            // Cleared before validateDocument, so the error text shown comes only from the
            // document check.
            this.errorMessage = "";
            if (validateDocument(this.documentField)) {
                this.errorsLayout.setVisibility(View.VISIBLE);
                this.errorsText.setText(this.errorMessage);
                findViewById(R.id.scrollView).scrollTo(0, 0);
                showAlertMessage(this, getString(R.string.mb_campos_cartao_vazios));
            } else {
                // Saved-card path: only the security code is asked for. The dialog reports back
                // through aoConfirmarCodigoSeguranca, which sends the payment.
                SecurityCodeDialogFragment dialogFragment = new SecurityCodeDialogFragment();
                dialogFragment.bandeira = this.bandeiraCartao;
                dialogFragment.show(getSupportFragmentManager(), "CodigoSegurancaDialogFragment");
            }
        }
    }

    @Override
    public final String getTicketCode() {
        // Returns null before a ticket is loaded.
        return this.ticket != null ? this.ticket.ticket : null;
    }

    @Override
    public final void updateCardView() {
        // Deletes the stored card for this customer code and returns to the typed-card form, with
        // the save checkbox visible again.
        CardStorage.clearSavedCard(this, new StringBuilder(String.valueOf(MBFrameworkEstacionamento.getInstance(this).getCodigoCliente())).toString());
        this.savedCardLayout.setVisibility(View.GONE);
        this.noCardLayout.setVisibility(View.VISIBLE);
        this.saveCardCheck.setVisibility(View.VISIBLE);
        AnalyticsTracker.track(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_cartao_credito_estacionamento_apagado), null, new StringBuilder(String.valueOf("")).append(this.ticket.ticket).toString(), DialogFactory.createItemEvent(this, R.string.mb_fb_item_tipo_cartao_de_credito));
    }

    @Override
    public final boolean requiresSecurityCode() {
        // A security code is always required, including for a saved card.
        return true;
    }

    @Override
    public final void validateExtraFields() {
    }

    @Override
    public final void onSuccess(ConsultaResult resultado) {
        // Closes whichever dialog started the request: sending, consulting or token loading.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // Consult result, which only arises after a payment failure with no specific message. The
        // new data replaces the ticket, and the original ticket number is copied in first.
        if (resultado instanceof TicketConsultTask) {
            ParkingDebt ticketAtualizado = (ParkingDebt) resultado.result;
            ticketAtualizado.ticket = this.ticket.ticket;
            this.ticket = ticketAtualizado;
            preencherTela();
            // Nothing left due means the earlier payment did go through. Otherwise the user is
            // told the ticket is still open. In both cases the consult is logged through
            // TicketPaymentTask as "consulta_ticket".
            if (Double.parseDouble(this.ticket.amountDue) <= 0.0d) {
                showAlertMessage(this, getString(R.string.mb_ticket_pago_com_sucesso));
                TrackingEvent eventoCategoria = DialogFactory.createCategoryEvent(this, R.string.mb_fb_cat_estacionamento, true, this.ticket.ticket);
                AnalyticsTracker.track(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_sucesso_ao_consultar_ticket), null, new StringBuilder(String.valueOf("")).append(this.ticket.ticket).toString(), eventoCategoria);
            } else {
                showAlertMessage(this, getString(R.string.mb_erro_conexao_pagar_ticket_consultado));
            }
            new TicketPaymentTask(this, resultado, "consulta_ticket", MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), this.ticket.ticket).start();
            return;
        }
        // Payment result: a ParkingPermanence, with the typed document stored in notes.
        this.pagamento = (ParkingPermanence) resultado.result;
        this.pagamento.notes = this.documentField.getText().toString();
        // Saves the card only after a typed-card payment with the checkbox ticked and a non-empty
        // token returned. It writes the same preference file and keys that carregarCartaoSalvo
        // reads; for example, a card ending 1234 is stored as "XXXX-XXXX-XXXX-1234". commit writes
        // synchronously, so the next read sees the card.
        if ((resultado instanceof PagamentoTicketTask) && this.saveCardCheck.isChecked()) {
            if (!this.pagamento.creditCardToken.equalsIgnoreCase("")) {
                String str = new StringBuilder(String.valueOf(MBFrameworkEstacionamento.getInstance(this).getCodigoCliente())).toString();
                String numeroCartao = this.cardNumberField.getText().toString();
                String bandeira = getCardBrand();
                String portador = this.cardNameField.getText().toString().trim();
                SharedPreferences.Editor editor = getSharedPreferences("CARTAO_LINKC" + str, MODE_PRIVATE).edit();
                editor.putString("CARTAOCRIPTOGRAFADO", this.pagamento.creditCardToken);
                editor.putString("CARTAOMASCARADO", "XXXX-XXXX-XXXX-" + CardStorage.lastFourDigits(numeroCartao));
                editor.putString("BANDEIRACARTAO", bandeira);
                editor.putString("PORTADORCARTAO", portador);
                editor.commit();
                TrackingEvent eventoPagarEstacionamento = DialogFactory.createCardSavedEvent(this, true);
                AnalyticsTracker.track(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_cartao_gravado), null, new StringBuilder(String.valueOf("")).append(this.ticket.ticket).toString(), eventoPagarEstacionamento);
                if (MBFrameworkEstacionamento.getInstance(this).getLinkcListener() != null) {
                    LinkcListener linkcListener = MBFrameworkEstacionamento.getInstance(this).getLinkcListener();
                    getCardBrand();
                    CardStorage.lastFourDigits(this.cardNumberField.getText().toString());
                    linkcListener.onCartaoSalvo();
                }
            }
        }
        // Tells the host app through the listener that the payment is done.
        if (MBFrameworkEstacionamento.getInstance(this).getLinkcListener() != null) {
            LinkcListener linkcListener = MBFrameworkEstacionamento.getInstance(this).getLinkcListener();
            Math.round(Float.parseFloat(this.pagamento.amountPaid) * 100.0f);
            linkcListener.onPagamentoRealizado();
        }
        TrackingEvent eventoPagamento = DialogFactory.createPaymentEvent(this, true, this.ticket.ticket);
        AnalyticsTracker.track(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_pagamento_realizado_com_sucesso), null, new StringBuilder(String.valueOf("")).append(this.ticket.ticket).toString(), eventoPagamento);
        // Reports the successful payment, with the error flag false and no message.
        startTicketPayment(resultado, false, null, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
        // Opens the receipt with the payment and the linkc flag. finish takes this screen off the
        // back stack.
        Intent it = new Intent(getApplicationContext(), ReciboLinkcActivity.class);
        it.putExtra("recibo_linkc", this.pagamento);
        it.putExtra("pagamento_linkc", true);
        startActivity(it);
        finish();
    }

    @Override
    public final void onFailure(ConsultaResult resultado) {
        // Stays empty unless a branch below sets it. An empty value later decides whether the
        // ticket is consulted again.
        String mensagemErro = "";
        String mensagem;
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // Consult failure. The message defaults to the generic connection error and is replaced by
        // the server message when that is non-empty. The failure is tracked and the listener is
        // notified.
        if (resultado instanceof TicketConsultTask) {
            mensagem = getString(R.string.mb_erro_conexao_pagar_ticket);
            if (!resultado.erro.getMensagem().equalsIgnoreCase("")) {
                mensagem = resultado.erro.getMensagem();
            }
            TrackingEvent eventoCategoria = DialogFactory.createCategoryEvent(this, R.string.mb_fb_cat_estacionamento, false, this.ticket.ticket);
            ((Bundle) eventoCategoria.extras).putString("mensagem", mensagem);
            AnalyticsTracker.track(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_consultar_ticket), mensagem, new StringBuilder(String.valueOf("")).append(this.ticket.ticket).toString(), eventoCategoria);
            if (MBFrameworkEstacionamento.getInstance(this).getLinkcListener() != null) {
                MBFrameworkEstacionamento.getInstance(this).getLinkcListener().onConsultaErro();
            }
            // Only when a tracking id is configured, the consult error is reported through
            // TicketPaymentTask with the error flag, the message and the details.
            if (MBFrameworkEstacionamento.getInstance(this).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(this).getTrackingId().isEmpty()) {
                if (!resultado.erro.getMensagem().equalsIgnoreCase("")) {
                    mensagemErro = resultado.erro.getMensagem();
                } else {
                    mensagemErro = mensagem;
                }
                TicketPaymentTask trackingTask = new TicketPaymentTask(this, resultado, "consulta_ticket", MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), new StringBuilder(String.valueOf("")).append(this.ticket.ticket).toString());
                trackingTask.failed = true;
                trackingTask.errorMessage = mensagemErro;
                trackingTask.payload = resultado.getPayload();
                trackingTask.start();
                return;
            }
            return;
        }
        TrackingEvent eventoTicketPaymentTask;
        // Payment failure by error code. -502 and -422 keep the server message. -401 and -400 use
        // the generic connection message. Any other code leaves mensagemErro empty. For example,
        // code -500 reaches the default case, is reported, and then triggers a consult instead of
        // an alert. A -502 whose server message is empty also ends in a consult.
        switch (resultado.erro.codigo) {
            case -502:
            case -422:
                mensagemErro = resultado.erro.getMensagem();
                eventoTicketPaymentTask = DialogFactory.createPaymentEvent(this, false, this.ticket.ticket);
                ((Bundle) eventoTicketPaymentTask.extras).putString("mensagem", mensagemErro);
                AnalyticsTracker.track(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_validar_pagamento), resultado.erro.getMensagem(), new StringBuilder(String.valueOf("")).append(this.ticket.ticket).toString(), eventoTicketPaymentTask);
                startTicketPayment(resultado, true, mensagemErro, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
                break;
            case -401:
            case -400:
                mensagemErro = getString(R.string.mb_erro_conexao_pagar_ticket);
                eventoTicketPaymentTask = DialogFactory.createPaymentEvent(this, false, this.ticket.ticket);
                AnalyticsTracker.track(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_pagar), null, new StringBuilder(String.valueOf("")).append(this.ticket.ticket).toString(), eventoTicketPaymentTask);
                startTicketPayment(resultado, true, mensagemErro, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
                break;
            default:
                AnalyticsTracker.track(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_pagar), null, new StringBuilder(String.valueOf("")).append(this.ticket.ticket).toString(), DialogFactory.createPaymentEvent(this, false, this.ticket.ticket));
                // The report carries the "ticket consulted" message, while mensagemErro stays
                // empty so the consult below still runs.
                startTicketPayment(resultado, true, getString(R.string.mb_erro_conexao_pagar_ticket_consultado), MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
                break;
        }
        // Without a specific message the ticket is consulted again to check whether it was paid.
        if (mensagemErro.isEmpty()) {
            AnalyticsTracker.track(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_consultar_ticket), null, new StringBuilder(String.valueOf("")).append(this.ticket.ticket).toString(), DialogFactory.createConsultaEvent(this, this.ticket.ticket));
            // A fresh non-cancelable dialog. onSuccess or onFailure closes it when the consult
            // answers.
            this.progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
            this.progressDialog.setMessage(getString(R.string.mb_consultando));
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            this.consultaTask = new TicketConsultTask(getApplication(), this, this.ticket.ticket);
            this.consultaTask.start();
            return;
        }
        // Reached only with a non-empty message, which is shown as an alert.
        showAlertMessage(this, mensagemErro);
    }

    @Override
    public final void setCardBrand(String bandeira) {
        // A null brand is passed through as null. Any other name is stored as given, apart from
        // the Mastercard mapping below.
        if (bandeira != null) {
            super.setCardBrand(bandeira);
            // The payment service expects "Master" instead of "Mastercard".
            if (bandeira.equals("Mastercard")) {
                super.setCardBrand("Master");
                return;
            }
            return;
        }
        super.setCardBrand(null);
    }

    /**
     * Reads the stored card from the "CARTAO_LINKC" file for the current customer code. Missing
     * keys give "", which keeps the later equalsIgnoreCase and isEmpty checks free of nulls.
     */
    public final void carregarCartaoSalvo() {
        this.cartaoCriptografado = getSharedPreferences("CARTAO_LINKC" + String.valueOf(MBFrameworkEstacionamento.getInstance(this).getCodigoCliente()), 0).getString("CARTAOCRIPTOGRAFADO", "");
        // The masked number comes from CardStorage rather than straight from the preference file.
        this.cartaoMascarado = CardStorage.getMaskedCard(this, String.valueOf(MBFrameworkEstacionamento.getInstance(this).getCodigoCliente()));
        this.bandeiraCartao = getSharedPreferences("CARTAO_LINKC" + MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), 0).getString("BANDEIRACARTAO", "");
        this.portadorCartao = getSharedPreferences("CARTAO_LINKC" + MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), 0).getString("PORTADORCARTAO", "");
    }

    @Override
    public final void aoConfirmarCodigoSeguranca(SecurityCodeDialogFragment dialog) {
        // Builds the saved-card payment: stored token, typed security code, stored holder and
        // typed document. No card number, expiry, brand or save flag is set, unlike the typed-card
        // path in enviarPagamento.
        String codigoSeguranca = dialog.codigoSeguranca;
        this.progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        this.progressDialog.setMessage(getString(R.string.mb_enviando));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        this.errorsLayout.setVisibility(View.GONE);
        this.pagamentoTask = new PagamentoTicketTask(getApplication(), this);
        this.pagamentoTask.transaction = this.ticket.transaction;
        this.pagamentoTask.cardEncrypt = this.cartaoCriptografado;
        this.pagamentoTask.securityCode = codigoSeguranca;
        this.pagamentoTask.cardHolder = this.portadorCartao;
        this.pagamentoTask.document = this.documentField.getText().toString();
        this.pagamentoTask.codigoCliente = MBFrameworkEstacionamento.getInstance(this).getCodigoCliente();
        this.pagamentoTask.start();
    }

    /**
     * Token fetched: closes the loading dialog and sends the payment, unless the user cancelled.
     */
    public final class AtualizaUiRunnable implements Runnable {
        public final CarregarListenerTask tarefa;
        public final String token;

        public AtualizaUiRunnable(CarregarListenerTask tarefa, String token) {
            this.tarefa = tarefa;
            this.token = token;
        }

        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!tarefa.isCancelled()) {
                enviarPagamento();
            }
        }
    }
}
