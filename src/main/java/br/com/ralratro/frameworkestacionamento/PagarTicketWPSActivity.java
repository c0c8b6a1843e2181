/*
 * Drives the screen where a parking ticket is paid by card, by saved card or by Pix, with optional
 * coupons and promotions. The ticket arrives as an intent extra and lives in the ticket field.
 * Every request (query, card payment, saved-card payment, minimum-value payment, Pix request)
 * reports back through onSuccess or onFailure, which tell the flows apart by the type of the
 * result object. After each query or confirmation, atualizarTela redraws banners, amounts and the
 * visible payment forms from the ticket. The applied coupon is kept on the
 * MBFrameworkEstacionamento singleton, so it outlives this activity; a registered WPS listener
 * approves payments, supplies coupons and is told of each outcome.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.ralratro.frameworkestacionamento.componente.ControleValorAPagarView;
import br.com.ralratro.frameworkestacionamento.modelo.ControleMetodosPagamento;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import analytics.AnalyticsTracker;
import events.DialogFactory;
import util.DateFormatter;
import app.parking.ParkingTicket;
import app.parking.TicketData;
import app.parking.TransacaoPixPendente;
import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;
import app.parking.request.PagamentoCartaoTask;
import app.parking.request.PagamentoPixTask;
import app.parking.request.PagamentoValorMinimoTask;
import app.parking.request.SegurancaCartaoTask;
import app.parking.request.TicketPaymentTask;
import app.parking.request.TicketRequest;
import resources.DrawableLoader;
import util.CardStorage;
import util.TrackingEvent;

import parking.ui.CardPaymentActivity;
import parking.ui.ItemClickListener;
import parking.ui.PagarCancelListener;
import parking.ui.ParkingActionClickListener;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as the listener for its own garage requests and as the callback of the security-code
 * dialog. Most views it touches (formLayout, errorsLayout, documentField, the card inputs) and
 * progressDialog are inherited from CardPaymentActivity.
 */
public class PagarTicketWPSActivity extends CardPaymentActivity implements ConexaoGaragemListener, SecurityCodeDialogFragment.CodigoSegurancaListener {
    public static final int CODIGO_NENHUM = 0;

    public LinearLayout layoutBotoesCartao;
    public ImageView imagemPoweredBy;
    public TextView textoPlacaConsultada;
    public View infoPlacaConsultada;

    public LinearLayout layoutErrosPix;
    public TextView textoErrosPix;
    public EditText campoDocumentoPix;
    public LinearLayout layoutFormularioPix;
    public RelativeLayout bannerDescontos;
    /**
     * Brand of the saved card, read from the per-client preferences in carregarDadosCartaoSalvo.
     * It starts empty and is handed to the security-code dialog and to SegurancaCartaoTask.
     */
    public String bandeiraCartao;
    /**
     * Set when a coupon or promotion could not be applied. While it is true, atualizarTela skips
     * the minimum-value mode and consultarTicket stops attaching the coupon's promotion to the
     * next query.
     */
    public boolean erroAoAplicarDesconto;
    public ControleValorAPagarView controleValorAPagar;
    /**
     * Error text carried in from the launching intent. It is shown through exibirErroCupom only
     * when the flag extra is also true.
     */
    public String mensagemErroDesconto;

    /**
     * Set only by fecharBanner. Once true, the discount banner stays hidden on every later
     * atualizarTela in this activity.
     */
    public boolean bannerFechado;

    /**
     * Current ticket state. Each successful query replaces it wholesale, so any field missing from
     * the server response is lost, except codigo, which is always copied over from the previous
     * ticket.
     */
    public TicketData ticket;
    /**
     * Token from the last card payment task, forwarded to the WPS listener in success reports. It
     * is reset to empty at the start of every failure.
     */
    public String tokenPagamento;

    /**
     * Kept so onDestroy can cancel an unfinished query; tarefaCartao and tarefaPagamentoCartao
     * below are held for the same reason.
     */
    public TicketRequest tarefaConsulta;
    public PagamentoCartaoTask tarefaCartao;
    /**
     * Holds the running Pix charge request started by solicitarPagamentoPix.
     */
    public PagamentoPixTask tarefaPix;
    public LinearLayout layoutFormularioCartao;
    /**
     * Holds the saved-card payment started after the security code is confirmed in
     * aoConfirmarCodigoSeguranca.
     */
    public SegurancaCartaoTask tarefaPagamentoCartao;

    @Override
    public final int getLayoutId() {
        return R.layout.mb_pagar_ticket_estacionamento_wps;
    }

    @Override
    public final boolean requiresSecurityCode() {
        // With no ticket loaded yet, the base class is told a security code is required; otherwise
        // the ticket's own flag decides.
        return ticket != null ? ticket.exigeCodigoSeguranca : true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the ticket and any discount error from the launch intent. Without a ticket, the
        // method returns before any view is looked up or any listener is attached.
        if (getIntent() != null) {
            ticket = getIntent().getExtras().getParcelable("ticket");
            erroAoAplicarDesconto = getIntent().getBooleanExtra("erroAoAplicarDesconto", false);
            mensagemErroDesconto = getIntent().getStringExtra("mensagemErroAoAplicarDesconto");
            if (ticket == null)
                return;

            layoutBotoesCartao = findViewById(R.id.pagamento_wraper_botoes_formulario);
            imagemPoweredBy = findViewById(R.id.poweredbyView);

            // The powered-by image is hidden by a framework-wide setting, not per ticket.
            if (MBFrameworkEstacionamento.getInstance(this).deveEsconderPoweredBy())
                imagemPoweredBy.setVisibility(View.GONE);

            // Stays empty until carregarDadosCartaoSalvo fills it from preferences during
            // atualizarTela.
            bandeiraCartao = "";
            textoPlacaConsultada = findViewById(R.id.placa_consultada);
            infoPlacaConsultada = findViewById(R.id.info_placa_consultada);
            layoutFormularioCartao = findViewById(R.id.pagamento_formulario);
            textoErrosPix = findViewById(R.id.pagamento_texto_erros_pix);
            layoutErrosPix = findViewById(R.id.pagamento_layout_erros_pix);
            campoDocumentoPix = findViewById(R.id.pagamento_documento_pix);
            layoutFormularioPix = findViewById(R.id.pagamento_formulario_pix);
            controleValorAPagar = findViewById(R.id.valor_a_pagar_view);

            // Runs before the coupon control is configured, so a discount error passed in by the
            // caller is visible as soon as the screen opens.
            if (erroAoAplicarDesconto)
                exibirErroCupom(mensagemErroDesconto);

            // Whether coupons can be added is a framework setting; removerCupom applies it again
            // after a removal.
            controleValorAPagar.setAdicaoCupomAtivada(MBFrameworkEstacionamento.getInstance(this).isAdicaoCupomAtivado());

            // The brand dropdown lists the names from getBandeirasCartao, in resource order.
            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.mb_lista_item, getBandeirasCartao());
            cardBrandField.setAdapter(adapter);
            cardBrandField.setOnItemClickListener(new ItemClickListener(this));

            // Everything shown beyond the bound views is drawn from the ticket by atualizarTela,
            // which is also the refresh path after queries and activity results.
            atualizarTela();
        }
    }

    /**
     * Redraws the whole screen from the ticket and the framework singleton, and order matters
     * here. Payment methods are laid out first. The zero-balance, minimum-value and
     * tariff-exemption checks then hide or show forms and buttons on top of that baseline. The
     * saved-card block is decided last. Calling it again is harmless: the only change it makes to
     * the ticket is reloading the saved-card fields.
     */
    public final void atualizarTela() {
        mostrarMeiosPagamento();

        ticketNumberText.setText(ticket.codigo);

        if (ticket.dataEntrada != null) {
            entryText.setText(DateFormatter.format(ticket.dataEntrada));
        }

        bannerDescontos = findViewById(R.id.banner_descontos_estacionamento_include);
        bannerDescontos.setOnClickListener(new ParkingActionClickListener(2, this));

        // When a WPS listener exists, it supplies the banner text from the ticket code, garage id
        // and plate. An empty string leaves the text from the layout in place.
        if (MBFrameworkEstacionamento.getInstance(this).getWPSListener() != null) {
            String textoBanner = MBFrameworkEstacionamento.getInstance(this).getWPSListener().textoBannerPromocoesDisponiveis(getTicketCode(), MBFrameworkEstacionamento.getInstance(this).getMBGaragemWPS().getGaragemId(), MBFrameworkEstacionamento.getInstance(this).getPlaca());
            if (!textoBanner.isEmpty()) {
                TextView descricaoPromocoesDisponiveis = findViewById(R.id.descricao_promo_estacionamento);
                descricaoPromocoesDisponiveis.setText(textoBanner);
            }
        }

        // Picks banner visibility in order. Hidden when the user closed it, promotions are
        // disabled or nothing is owed. Shown for no promotion or promotion id 0. Hidden for a
        // negative id. Hidden when tariff differs from total or the promotion is a tariff change,
        // unless applying it failed. Shown otherwise. Example: tariff 10, total 6, promotion id 5
        // and no error gives hidden; the same ticket with the error flag set gives shown.
        if (bannerFechado || !ticket.promocaoHabilitada || ticket.valorTotal - ticket.valorPago <= 0)
            bannerDescontos.setVisibility(View.GONE);
        else if (ticket.promocao == null || ticket.promocao.getIdPromocao() == 0)
            bannerDescontos.setVisibility(View.VISIBLE);
        else if (ticket.promocao.getIdPromocao() <= 0)
            bannerDescontos.setVisibility(View.GONE);
        else if ((ticket.valorTarifa != ticket.valorTotal || ticket.promocao.getTipoDesconto().equals("MUDANCA_TARIFA")) && !erroAoAplicarDesconto)
            bannerDescontos.setVisibility(View.GONE);
        else
            bannerDescontos.setVisibility(View.VISIBLE);

        // The amount control receives the ticket, the applied coupon and the error flag together,
        // so totals and coupon state are rendered from the same data.
        controleValorAPagar.exibirValor(ticket, MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado(), erroAoAplicarDesconto);

        // With nothing left to pay, both forms and the separator go away. The card buttons stay
        // only while the discounted total is non-zero, as temValorAPagar reports. Otherwise the
        // payment methods are laid out again.
        if (ticket.valorTotal - ticket.valorPago <= 0) {
            formLayout.setVisibility(View.GONE);
            layoutFormularioPix.setVisibility(View.GONE);
            findViewById(R.id.layout_ou).setVisibility(View.GONE);

            if(temValorAPagar())
                layoutBotoesCartao.setVisibility(View.VISIBLE);
            else
                layoutBotoesCartao.setVisibility(View.GONE);
        } else
            mostrarMeiosPagamento();

        // A plate on the ticket shows the plate info. The wording depends on whether the framework
        // already holds a plate (query text) or not (associated-plate text).
        if (ticket.placa != null && !ticket.placa.isEmpty()) {
            infoPlacaConsultada.setVisibility(View.VISIBLE);
            if (MBFrameworkEstacionamento.getInstance(this).getPlaca() == null)
                textoPlacaConsultada.setText(getString(R.string.mb_placa_associada, ticket.placa));
            else
                textoPlacaConsultada.setText(getString(R.string.mb_consulta_placa, ticket.placa));
        } else
            infoPlacaConsultada.setVisibility(View.GONE);

        // Minimum-value mode applies when all of these hold: no discount error, a positive minimum
        // is configured, the amount owed is positive but below that minimum, and a coupon or
        // promotion is involved. Example: minimum 5, total 12, paid 9 leaves 3. The control then
        // shows the minimum, the Pix form, separator and card form are hidden, and only the
        // buttons remain. pagarComCartao takes the PagamentoValorMinimoTask path under the same
        // test.
        if (!erroAoAplicarDesconto && MBFrameworkEstacionamento.getInstance(this).getValorMinimoPagamentoComPromoWPS() > 0 && ticket.valorTotal - ticket.valorPago > 0 && ticket.valorTotal - ticket.valorPago < MBFrameworkEstacionamento.getInstance(this).getValorMinimoPagamentoComPromoWPS() &&
                (MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null || ticket.promocao != null)) {
            controleValorAPagar.exibirValorMinimo(ticket, MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado());
            layoutFormularioPix.setVisibility(View.GONE);
            findViewById(R.id.layout_ou).setVisibility(View.GONE);
            formLayout.setVisibility(View.GONE);
            layoutBotoesCartao.setVisibility(View.VISIBLE);
        }

        // A tariff-change promotion that leaves exactly zero owed lets the WPS listener decide
        // whether paying with exemption goes ahead. If it agrees, the card buttons are shown even
        // though the forms stay hidden.
        if (ticket.promocao != null && ticket.promocao.getTipoDesconto().equals("MUDANCA_TARIFA") && MBFrameworkEstacionamento.getInstance(this).getWPSListener() != null && (ticket.valorTotal - ticket.valorPago) == 0) {
            if (MBFrameworkEstacionamento.getInstance(this).getWPSListener().deveRealizarPagamentoComIsencaoNaNovaTabela(getTicketCode(), MBFrameworkEstacionamento.getInstance(this).getMBGaragemWPS().getGaragemId(), ticket.promocao != null ? ticket.promocao.getIdPromocao() : 0, MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null, MBFrameworkEstacionamento.getInstance(this).getPlaca()))
                layoutBotoesCartao.setVisibility(View.VISIBLE);
        }

        // Saved-card data is reloaded from preferences on every redraw, so a card saved or deleted
        // since the last draw is picked up.
        carregarDadosCartaoSalvo();

        // Checa se o cartão salvo foi carregado ou não.
        if (!ticket.cartaoCriptografado.equalsIgnoreCase("") && !ticket.cartaoMascarado.equalsIgnoreCase("")) {
            savedCardLayout.setVisibility(View.VISIBLE);
            noCardLayout.setVisibility(View.GONE);
            saveCardCheck.setVisibility(View.GONE);
            maskedCardNumberField.setText(ticket.cartaoMascarado);
        }
    }

    /**
     * Card pay button handler. It hides the keyboard and reloads the saved card. It blocks only
     * when money is owed, no saved card exists and hasFormErrors finds errors in the form.
     * Otherwise, including when nothing is owed, the WPS listener is
     * consulted first through validarPagamento, or payment starts directly when there is no
     * listener.
     */
    public void pagar(View outraView) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(outraView.getWindowToken(), 0);
        carregarDadosCartaoSalvo();

        if (ticket.valorTotal - ticket.valorPago > 0 && ticket.cartaoCriptografado.equalsIgnoreCase("") && hasFormErrors()) {
            errorsLayout.setVisibility(View.VISIBLE);
            errorsText.setText(errorMessage);
            findViewById(R.id.scrollView).scrollTo(0, 0);
            showAlertMessage(this, getString(R.string.mb_campos_cartao_vazios));
        } else {
            if (MBFrameworkEstacionamento.getInstance(this).getWPSListener() != null)
                validarPagamento(MBMeioPagamento.TipoPagamento.MBTipoPagamentoCartao);
            else
                pagarComCartao();
        }
    }

    /**
     * Pix button handler. The document is optional and is checked only when something was typed; a
     * true result from validateDocument is treated as invalid. The Pix error area is hidden first,
     * so an earlier error does not linger after a passing check.
     */
    public void pagarComPix(View outraView) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(outraView.getWindowToken(), 0);
        layoutErrosPix.setVisibility(View.GONE);
        if (campoDocumentoPix.length() > 0 && validateDocument(campoDocumentoPix)) {
            layoutErrosPix.setVisibility(View.VISIBLE);
            textoErrosPix.setText(errorMessage);
            findViewById(R.id.scrollView).scrollTo(0, 0);
        } else {
            if (MBFrameworkEstacionamento.getInstance(this).getWPSListener() != null)
                validarPagamento(MBMeioPagamento.TipoPagamento.MBTipoPagamentoPix);
            else
                solicitarPagamentoPix();
        }
    }

    /**
     * Runs VerificarPagamentoTask with the applied coupon and the chosen method. The dialog is
     * cancellable, and PagarCancelListener receives the task so a cancel can reach it. What
     * happens after the check is left to MostrarResultadoVerificacao.
     */
    public final void validarPagamento(MBMeioPagamento.TipoPagamento meioPagamento) {
        final VerificarPagamentoTask verificacao = new VerificarPagamentoTask();

        progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        progressDialog.setMessage(getString(R.string.mb_carregando));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new PagarCancelListener(this, verificacao));
        progressDialog.show();

        verificacao.execute(MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado(), meioPagamento);
    }

    /**
     * Re-queries the ticket from the server. The ticket is rebuilt empty except for its code, so
     * stale amounts never go into the request. The promotion is cleared when the user removed the
     * coupon; with no discount error, it is instead taken from the applied coupon. The coupon is
     * cleared before the tracking call, so removal events report no coupon id. The answer returns
     * to onSuccess or onFailure as a TicketRequest.
     */
    public final void consultarTicket(boolean clicouRemoverCupom){
        String codigo = ticket.codigo;
        ticket = new TicketData();
        ticket.codigo = codigo;
        if(clicouRemoverCupom)
            ticket.promocao = null;
        else if(!erroAoAplicarDesconto && MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null
                && MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getPromocaoDoCupomSeHouver() != null)
            ticket.promocao = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getPromocaoDoCupomSeHouver();

        if(clicouRemoverCupom)
            MBFrameworkEstacionamento.getInstance(this).setCupomEstacionamentoWPSAplicado(null);

        TrackingEvent trackingEvent = DialogFactory.eventoConsultarTicket(this,
                ticket.codigo, ticket.promocao != null ? String.valueOf(ticket.promocao.getIdPromocao()) : null,
                MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null,
                MBFrameworkEstacionamento.getInstance(this).getPlaca());
        AnalyticsTracker.trackTicketEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_consultar_ticket),
                null, "" + ticket.codigo, MBFrameworkEstacionamento.getInstance(this).getPlaca(), ticket.promocao != null ? "" + ticket.promocao.getIdPromocao() : null, trackingEvent);

        // Exibe dialog de carregamento.
        progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        progressDialog.setMessage(getString(R.string.mb_consultando));
        progressDialog.setIndeterminate(true);
        // The dialog is not cancellable, so the query always ends through a callback that
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The request is stored in tarefaConsulta for cancellation and carries the framework's
        // client code.
        tarefaConsulta = new TicketRequest(this, this, ticket, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
        tarefaConsulta.start();
    }

    /**
     * Starts a card payment after tracking the attempt, along one of three paths. The
     * minimum-value task runs when the same test as in atualizarTela holds. The security-code
     * dialog opens when a saved card exists and the card form is visible. Otherwise a full card
     * payment is built from the form fields.
     */
    public final void pagarComCartao() {
        TrackingEvent trackingEvent = new TrackingEvent(this, "pagar_estacionamento_iniciado", R.string.mb_fb_cat_estacionamento);
        trackingEvent.setTicket(ticket.codigo);

        trackingEvent = trackingEvent.setPlaca(MBFrameworkEstacionamento.getInstance(this).getPlaca());
        if (ticket.promocao != null)
            trackingEvent.setIdPromocao(String.valueOf(ticket.promocao.getIdPromocao()));
        trackingEvent.setIdCupom(MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null);

        AnalyticsTracker.trackTicketEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_pagar), null, "" + ticket.codigo, MBFrameworkEstacionamento.getInstance(this).getPlaca(), ticket.promocao != null ? "" + ticket.promocao.getIdPromocao() : null, trackingEvent);

        if (!erroAoAplicarDesconto && MBFrameworkEstacionamento.getInstance(this).getValorMinimoPagamentoComPromoWPS() > 0 && ticket.valorTotal - ticket.valorPago > 0 && ticket.valorTotal - ticket.valorPago < MBFrameworkEstacionamento.getInstance(this).getValorMinimoPagamentoComPromoWPS() &&
                (MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null || ticket.promocao != null)) // Caso aplicar um desconto no ticket possa deixar a tarifa abaixo do valor minimo.
        {
            // Exibe dialog de carregamento.
            progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
            progressDialog.setMessage(getString(R.string.mb_enviando));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            errorsLayout.setVisibility(View.GONE);

            // In this path only the ticket and client code are sent; no card field is read.
            new PagamentoValorMinimoTask(this, this, ticket, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente()).start();
        } else {
            // The saved card is read again because the user may have deleted it through
            // updateCardView since the screen was drawn.
            carregarDadosCartaoSalvo();

            if (!ticket.cartaoCriptografado.equalsIgnoreCase("") && !ticket.cartaoMascarado.equalsIgnoreCase("") && this.formLayout.getVisibility() == View.VISIBLE) { // Checa se existe um cartão salvo para ser utilizado.
                // Cleared before validation, so the error area shows only what this check writes.
                errorMessage = "";
                if (validateDocument(documentField)) {
                    errorsLayout.setVisibility(View.VISIBLE);
                    errorsText.setText(errorMessage);
                    findViewById(R.id.scrollView).scrollTo(0, 0);
                    showAlertMessage(this, getString(R.string.mb_campos_cartao_vazios));
                } else {
                    // The dialog's confirmation comes back through aoConfirmarCodigoSeguranca,
                    // which sends the saved-card payment.
                    SecurityCodeDialogFragment dialog = new SecurityCodeDialogFragment();
                    dialog.bandeira = bandeiraCartao;
                    dialog.show(getSupportFragmentManager(), "CodigoSegurancaDialogFragment");
                }
            } else { // Não há cartão salvo, iniciando comunicação com servidor.
                // Exibe dialog de carregamento.
                progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
                progressDialog.setMessage(getString(R.string.mb_enviando));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();

                errorsLayout.setVisibility(View.GONE);

                String documento = documentField.getText().toString();
                // An empty document is sent as "0" rather than as an empty string.
                if (documentField.length() == 0) documento = "0";

                // Formatando data de expiração para MMYYYY.
                String expiryDate;
                String exp = expiryField.getText().toString();
                try {
                    // Turns the typed MM/yyyy text into MMyyyy, which is the same six digits
                    // without the slash, for the task. Text that does not parse is sent as an
                    // empty expiry instead of stopping the payment.
                    Date date = new SimpleDateFormat("MM/yyyy").parse(exp);
                    SimpleDateFormat formattedDate = new SimpleDateFormat("MMyyyy");
                    expiryDate = formattedDate.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    expiryDate = "";
                }

                // The save-card choice travels as an int: 1 when the box is checked, 0 otherwise.
                int salvarCartao = 0;
                if (saveCardCheck.isChecked())
                    salvarCartao = 1;

                String nome = cardNameField.getText().toString().trim();

                tarefaCartao = new PagamentoCartaoTask(this, this, ticket, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), nome);
                // Card fields are sent only when the form is visible. With the form hidden, for
                // example at zero balance, the task gets just the holder name and an empty brand.
                if (formLayout.getVisibility() == View.VISIBLE) {
                    tarefaCartao.numeroCartao = cardNumberField.getText().toString();
                    tarefaCartao.validade = expiryDate;
                    tarefaCartao.codigoSeguranca = securityCodeField.getText().toString();
                    tarefaCartao.documento = documento;
                    tarefaCartao.salvarCartao = salvarCartao;
                    tarefaCartao.bandeira = getCardBrand().toLowerCase();
                } else
                    tarefaCartao.bandeira = "".toLowerCase();

                tarefaCartao.start();
            }
        }
    }

    /**
     * Asks for a Pix charge for the current ticket and tracks the promotion and coupon ids
     * alongside. The response arrives in onSuccess, which opens the Pix screen.
     */
    public final void solicitarPagamentoPix() {
        MBCupomEstacionamentoWPS cupomEPromocao = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado();

        String idPromoOuCupom = null;
        if (cupomEPromocao != null)
            idPromoOuCupom = cupomEPromocao.getIdCupom();

        TrackingEvent trackingEvent = new TrackingEvent(this, "solicitar_pgto_estac_pix_iniciado", R.string.mb_fb_cat_estacionamento);
        trackingEvent.setTicket(ticket.codigo);

        if (ticket.promocao != null)
            trackingEvent.setIdPromocao(String.valueOf(ticket.promocao.getIdPromocao()));
        trackingEvent.setIdCupom(idPromoOuCupom);
        trackingEvent = trackingEvent.setPlaca(MBFrameworkEstacionamento.getInstance(this).getPlaca());

        AnalyticsTracker.trackTicketEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_solicitar_pagamento_com_pix), null, "" + ticket.codigo, MBFrameworkEstacionamento.getInstance(this).getPlaca(), ticket.promocao != null ? "" + ticket.promocao.getIdPromocao() : null, trackingEvent);

        progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        progressDialog.setMessage(getString(R.string.mb_carregando));
        // The dialog is not cancellable; it is dismissed by onSuccess or onFailure when the charge
        // request finishes.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The typed document is passed as is and may be empty, since pagarComPix accepts a blank
        // field.
        tarefaPix = new PagamentoPixTask(this, this, ticket, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
        tarefaPix.documento = campoDocumentoPix.getText().toString();
        tarefaPix.start();
    }

    /**
     * Opens the coupon list. A pending discount error is cleared first, so the coupon control
     * loses its error icon before a new coupon is chosen. Coupons are fetched by
     * CarregarCuponsTask; cancelling the dialog cancels that task and records a cancel event.
     */
    public void adicionarCupom(View outraView) {
        if (erroAoAplicarDesconto) {
            erroAoAplicarDesconto = false;
            exibirErroCupom("");
        }

        TrackingEvent trackingEvent = new TrackingEvent(this, "ver_lista_de_itens", R.string.mb_fb_cat_estacionamento);
        trackingEvent.setTipoItem(R.string.mb_fb_item_tipo_cupons_estacionamento);
        AnalyticsTracker.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_exibir_cupons_estacionamento), null, "" + ticket.codigo, trackingEvent);

        final CarregarCuponsTask carregamento = new CarregarCuponsTask();

        progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        progressDialog.setMessage(getString(R.string.mb_carregando));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                carregamento.cancel(true);

                TrackingEvent trackingEvent = new TrackingEvent(PagarTicketWPSActivity.this, "cancelar_item", R.string.mb_fb_cat_estacionamento);
                trackingEvent.setTipoItem(R.string.mb_fb_item_tipo_cupons_estacionamento);
                AnalyticsTracker.trackEvent(PagarTicketWPSActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_cancelar_exibir_cupons_estacionamento), null, "" + ticket.codigo, trackingEvent);
            }
        });
        progressDialog.show();

        carregamento.execute();
    }

    /**
     * Removes the applied coupon. It tracks the removal with the current promotion and coupon ids,
     * resets the error state and the coupon control, then re-queries with clicouRemoverCupom true,
     * so both the promotion and the framework's coupon are cleared.
     */
    public void removerCupom(View outraView) {
        String idPromo = null;
        if (ticket.promocao != null)
            idPromo = String.valueOf(ticket.promocao.getIdPromocao());

        String idPromoOuCupomEstacionamento = null;
        if (MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null)
            idPromoOuCupomEstacionamento = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getIdCupom();

        TrackingEvent trackingEvent = DialogFactory.eventoRemoverItem(this, R.string.mb_fb_item_tipo_cupom_estacionamento);
        trackingEvent.setTicket(ticket.codigo);
        if (idPromo != null)
            trackingEvent.setIdPromocao(idPromo);
        trackingEvent.setIdCupom(idPromoOuCupomEstacionamento);
        trackingEvent = trackingEvent.setPlaca(MBFrameworkEstacionamento.getInstance(this).getPlaca());

        AnalyticsTracker.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_remover_cupom_estacionamento), null, "" + ticket.codigo, trackingEvent);

        controleValorAPagar.setAdicaoCupomAtivada(MBFrameworkEstacionamento.getInstance(this).isAdicaoCupomAtivado());
        erroAoAplicarDesconto = false;
        exibirErroCupom("");
        consultarTicket(true);
    }

    /**
     * Loads the saved card for the current client code from a preferences file named "CARTAOWPS"
     * plus that code, so each client keeps a separate card. The empty defaults are what the later
     * checks read as no saved card. onSuccess writes to the same file and keys.
     */
    public final void carregarDadosCartaoSalvo() {
        String codigoCliente = MBFrameworkEstacionamento.getInstance(this).getCodigoCliente();
        ticket.cartaoCriptografado = getSharedPreferences("CARTAOWPS" + codigoCliente, Context.MODE_PRIVATE).getString("CARTAOCRIPTOGRAFADO", "");
        ticket.cartaoMascarado = CardStorage.obterCartaoMascarado(this, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());

        bandeiraCartao = getSharedPreferences("CARTAOWPS" + MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), Context.MODE_PRIVATE).getString("BANDEIRACARTAO", "");
    }

    /**
     * Called by the base class to delete the saved card. The layout switches back to the entry
     * form and offers the save-card box again.
     */
    @Override
    public final void updateCardView() {
        CardStorage.apagarCartao(this, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
        savedCardLayout.setVisibility(View.GONE);
        noCardLayout.setVisibility(View.VISIBLE);
        saveCardCheck.setVisibility(View.VISIBLE);

        TrackingEvent trackingEvent = DialogFactory.eventoRemoverItem(this,
                R.string.mb_fb_item_tipo_cartao_de_credito);

        AnalyticsTracker.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_cartao_credito_estacionamento_apagado),
                null, "" + ticket.codigo, trackingEvent);
    }

    /**
     * True for any discounted total other than zero. BigDecimal.compareTo ignores scale, so 0.00
     * counts as zero; a null total returns false.
     */
    public final boolean temValorAPagar() {
        return ticket.getValorTotalComDesconto() != null && ticket.getValorTotalComDesconto().compareTo(BigDecimal.ZERO) != 0;
    }

    /**
     * Shows payment forms according to the configured methods. Everything is hidden first, then
     * the card and Pix parts are shown for each entry. The "or" separator appears only when
     * exactly two methods are listed. With an empty list nothing changes, so visibility stays as
     * the layout or earlier code left it.
     */
    public final void mostrarMeiosPagamento() {
        if (!ControleMetodosPagamento.getMeiosPagamento(this).isEmpty()) {
            ArrayList<MBMeioPagamento> metodosPagamento = ControleMetodosPagamento.getMeiosPagamento(this);
            layoutBotoesCartao.setVisibility(View.GONE);
            layoutFormularioCartao.setVisibility(View.GONE);
            layoutFormularioPix.setVisibility(View.GONE);
            findViewById(R.id.layout_ou).setVisibility(View.GONE);

            for (MBMeioPagamento pagamento : metodosPagamento) {
                if (pagamento.getTipo().equals(MBMeioPagamento.TipoPagamento.MBTipoPagamentoCartao)){
                    layoutFormularioCartao.setVisibility(View.VISIBLE);
                    layoutBotoesCartao.setVisibility(View.VISIBLE);
                }
                if (pagamento.getTipo().equals(MBMeioPagamento.TipoPagamento.MBTipoPagamentoPix)) {
                    layoutFormularioPix.setVisibility(View.VISIBLE);
                    // Focus moves to the Pix document field whenever Pix is offered.
                    campoDocumentoPix.requestFocus();
                }
            }

            if (metodosPagamento.size() == 2)
                findViewById(R.id.layout_ou).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-queries the ticket after a payment attempt to learn whether the payment went through. The
     * query uses its own anonymous listener, so the answer never reaches the activity's onSuccess,
     * where a TicketRequest would be handled as a plain query. The message texts, method, Pix
     * transaction and receipt are used only for reporting the outcome.
     */
    public final void confirmarPagamento(final String successToShow, final String errorToShow, final MBMeioPagamento.TipoPagamento meioPagamento, final TransacaoPixPendente transacaoPix, final ParkingTicket parkingTicket) {
        progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        progressDialog.setMessage(getString(R.string.mb_consultando));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        TicketRequest request = new TicketRequest(this, new ConexaoGaragemListener() {
            @Override
            public void onSuccess(ConsultaResult result) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // The fresh ticket replaces the current one, keeping the current code, and the
                // screen is redrawn before the outcome is decided.
                TicketData resData = (TicketData) result.result;
                resData.codigo = ticket.codigo;
                ticket = resData;
                atualizarTela();

                // Ainda há valor a pagar: o pagamento não foi confirmado.
                if ((!temValorAPagar() || ticket.valorTarifa - ticket.valorPago > 0) && (temValorAPagar() || ticket.valorTotal - ticket.valorPago > 0)) {
                    if (meioPagamento.equals(MBMeioPagamento.TipoPagamento.MBTipoPagamentoCartao))
                        showAlert(PagarTicketWPSActivity.this, errorToShow);
                } else {
                    if (successToShow != null && !successToShow.isEmpty()) {
                        Log.e("teste", "pagamento confirmado. deveria exibir a mensagem");
                    }
                    // The success text is shown first. The listener and analytics reports that
                    // follow depend on the payment method.
                    showAlertMessage(PagarTicketWPSActivity.this, successToShow);

                    if (MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener() != null) {
                        MBCupomEstacionamentoWPS cupomEPromocao = MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado();
                        String idCupom = cupomEPromocao == null ? null : cupomEPromocao.getIdCupom();

                        if (meioPagamento.equals(MBMeioPagamento.TipoPagamento.MBTipoPagamentoCartao)) {
                            // Card success report. The fourth value is what remains, total minus
                            // paid. The fifth is tariff minus total, because paid cancels out:
                            // tariff 10, total 7, paid 0 gives 7 and 3. Dates come from the
                            // refreshed ticket, and the token comes from the last card task.
                            MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener().sucessoAoRealizarPagamento(DateFormatter.format(ticket.dataPagamento), ticket.codigo, DateFormatter.format(ticket.dataSaida), ticket.valorTotal - ticket.valorPago, (ticket.valorTarifa - ticket.valorPago) - (ticket.valorTotal - ticket.valorPago),
                                    null, null, tokenPagamento, ticket.identificadorTransacao, String.valueOf(ticket.codigoPagamento), ticket.promocao != null ? ticket.promocao.getIdPromocao() : 0, idCupom, MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca(), MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getValorMinimoPagamentoComPromoWPS(), meioPagamento);

                            TrackingEvent trackingEvent = DialogFactory.eventoPagamentoConcluido(MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getValorMinimoPagamentoComPromoWPS(), PagarTicketWPSActivity.this,
                                    ticket.codigo, ticket.promocao != null ? String.valueOf(ticket.promocao.getIdPromocao()) : null,
                                    MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado() != null? MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null,
                                    MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca(), true);
                            AnalyticsTracker.trackTicketEvent(PagarTicketWPSActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_pagamento_realizado_com_sucesso), null,
                                    "" + ticket.codigo, MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca(),
                                    ticket.promocao != null ? "" + ticket.promocao.getIdPromocao() : null, trackingEvent);
                        } else if (meioPagamento.equals(MBMeioPagamento.TipoPagamento.MBTipoPagamentoPix)) {
                            // The Pix report takes its date and code from the Pix transaction, and
                            // the exit date from the receipt when one came back. It passes minutes
                            // of stay where the card report passes the tariff difference, and it
                            // sends an empty transaction id.
                            MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener().sucessoAoRealizarPagamento(DateFormatter.format(transacaoPix.dataPix), ticket.codigo, parkingTicket != null ? DateFormatter.format(parkingTicket.date) : null, ticket.valorTotal - ticket.valorPago, ticket.minutosPermanencia,
                                    null, null, transacaoPix.codigoPix, "", String.valueOf(ticket.codigoPagamento), ticket.promocao != null ? ticket.promocao.getIdPromocao() : 0, idCupom, MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca(), MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getValorMinimoPagamentoComPromoWPS(), meioPagamento);

                            TrackingEvent trackingEvent = DialogFactory.eventoPagamentoPixConcluido(MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getValorMinimoPagamentoComPromoWPS(), PagarTicketWPSActivity.this,
                                    ticket.codigo, ticket.promocao != null ? String.valueOf(ticket.promocao.getIdPromocao()) : null,
                                    MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado() != null? MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null,
                                    MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca());
                            AnalyticsTracker.trackTicketEvent(PagarTicketWPSActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_pagamento_pix_realizado_com_sucesso), null,
                                    "" + ticket.codigo, MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca(),
                                    ticket.promocao != null ? "" + ticket.promocao.getIdPromocao() : null, trackingEvent);
                        }
                    } else if (errorToShow != null && !errorToShow.isEmpty() && (successToShow == null || successToShow.isEmpty())) {
                        showAlert(PagarTicketWPSActivity.this, errorToShow);
                    }
                }
            }

            @Override
            public void onFailure(ConsultaResult result) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                String erro = getString(R.string.mb_erro_conexao_pagar_ticket_consultado);
                if(!result.erro.getMensagem().equalsIgnoreCase(""))
                    erro = result.erro.getMensagem();

                showAlert(PagarTicketWPSActivity.this, erro);
            }
        }, this.ticket, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
        request.start();
    }

    /**
     * Cancels the card, query and security-code tasks that are still referenced and drops them
     * before the base class tears down.
     */
    @Override
    public final void onDestroy() {
        // Cancelar tarefas pendentes.
        if (tarefaCartao != null) {
            tarefaCartao.cancel(true);
            tarefaCartao = null;
        }
        if (tarefaConsulta != null) {
            tarefaConsulta.cancel(true);
            tarefaConsulta = null;
        }
        if (tarefaPagamentoCartao != null) {
            tarefaPagamentoCartao.cancel(true);
            tarefaPagamentoCartao = null;
        }
        super.onDestroy();
    }

    /**
     * Single success callback for every request started with this activity as listener. The branch
     * is chosen by the type of the result object.
     */
    @Override
    public final void onSuccess(ConsultaResult result) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        // A Pix charge was created. The transaction is linked to the current ticket, and the WPS
        // listener, when present, receives its code, QR code and amounts. The Pix screen then
        // opens with request code 110, which onActivityResult handles.
        if (result instanceof PagamentoPixTask) {
            TransacaoPixPendente pagamentoPix = (TransacaoPixPendente) result.result;
            pagamentoPix.ticket = ticket;

            if (MBFrameworkEstacionamento.getInstance(this).getWPSListener() != null) {
                int idPromocao = ticket.promocao != null ? ticket.promocao.getIdPromocao() : 0;
                String idPromoOuCupom = null;
                String tituloCupom = null;

                if (MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null) {
                    idPromoOuCupom = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getIdCupom();
                    tituloCupom = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getTitulo();
                }

                MBFrameworkEstacionamento.getInstance(this).getWPSListener().sucessoAoSolicitarPagamentoPixDoTicket(ticket.codigo, MBFrameworkEstacionamento.getInstance(this).getPlaca(),
                        pagamentoPix.codigoPix, pagamentoPix.qrCode, pagamentoPix.dataPix, ticket.dataEntrada, idPromocao, idPromoOuCupom, tituloCupom,
                        (ticket.valorTotal - ticket.valorPago), ticket.minutosPermanencia);

                MBCupomEstacionamentoWPS cupomEPromocao = MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado();

                String idPromo = null;
                if (ticket.promocao != null)
                    idPromo = String.valueOf(ticket.promocao.getIdPromocao());

                String idPromoOuCupomEstacionamento = null;
                if (cupomEPromocao != null)
                    idPromoOuCupomEstacionamento = cupomEPromocao.getIdCupom();

                TrackingEvent trackingEvent = new TrackingEvent(PagarTicketWPSActivity.this, "solicitar_pgto_estac_pix_concluido", R.string.mb_fb_cat_estacionamento);
                trackingEvent.setTicket(ticket.codigo);
                trackingEvent.setSucesso(true);
                if(idPromo != null)
                    trackingEvent.setIdPromocao(idPromo);
                trackingEvent.setIdCupom(idPromoOuCupomEstacionamento);
                trackingEvent = trackingEvent.setPlaca(MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca());

                AnalyticsTracker.trackTicketEvent(PagarTicketWPSActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_solicitou_pagamento_pix_com_sucesso), getString(R.string.mb_ga_label_pix), "" + ticket.codigo, MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca(), ticket.promocao != null ? "" + ticket.promocao.getIdPromocao() : null, trackingEvent);

                startTicketPayment(result, false, null, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
            }

            // The Pix screen opens whether or not a WPS listener exists; only the reports above
            // depend on the listener.
            Intent intent = new Intent(getApplicationContext(), PagarTicketPixWPSActivity.class);
            intent.putExtra("transacao_pix", pagamentoPix);
            intent.putExtra("erroAoAplicarDesconto", erroAoAplicarDesconto);

            startActivityForResult(intent, 110);
        } else if (result instanceof TicketRequest) { // Ticket consultado com sucesso.
            // A query result replaces the ticket but keeps the current code.
            TicketData novoTicket = (TicketData) result.result;
            novoTicket.codigo = ticket.codigo;
            ticket = novoTicket;

            MBCupomEstacionamentoWPS cupomEstacionamentoWPS = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado();
            // The server's promotion takes its title from the coupon's promotion, so the screen
            // shows the coupon's wording.
            if (cupomEstacionamentoWPS != null && cupomEstacionamentoWPS.getPromocaoDoCupomSeHouver() != null && ticket.promocao != null)
                ticket.promocao.setTitulo(cupomEstacionamentoWPS.getPromocaoDoCupomSeHouver().getTitulo());

            // A coupon applied but answered with promotion id 0 marks the discount as failed.
            // atualizarTela then uses that flag for the banner and the amount control.
            if (MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null && ticket.promocao != null && ticket.promocao.getIdPromocao() == 0)
                erroAoAplicarDesconto = true;

            atualizarTela();

            TrackingEvent trackingEvent = DialogFactory.eventoTicketConsultado(R.string.mb_fb_cat_estacionamento, this,
                    ticket.codigo, ticket.promocao != null ? String.valueOf(ticket.promocao.getIdPromocao()) : null,
                    cupomEstacionamentoWPS != null ? cupomEstacionamentoWPS.getIdCupom() : null, MBFrameworkEstacionamento.getInstance(this).getPlaca(), true);
            AnalyticsTracker.trackTicketEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_sucesso_ao_consultar_ticket), null, "" + ticket.codigo, MBFrameworkEstacionamento.getInstance(this).getPlaca(), ticket.promocao != null ? "" + ticket.promocao.getIdPromocao() : null, trackingEvent);
            // The query result is forwarded through TicketPaymentTask under "consulta_ticket" only
            // when a non-empty tracking id is configured.
            if (MBFrameworkEstacionamento.getInstance(this).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(this).getTrackingId().isEmpty()) {
                TicketPaymentTask ticketPaymentTask = new TicketPaymentTask(this, result, "consulta_ticket", MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), ticket.codigo);
                ticketPaymentTask.start();
            }
        } else {
            // Ticket pago com sucesso.
            TicketData resposta = (TicketData) result.result;

            // A blank server message is replaced by the generic unexpected-error text.
            if (resposta.mensagemErro != null && !resposta.mensagemErro.equalsIgnoreCase(""))
                ticket.mensagemErro = resposta.mensagemErro;
            else
                ticket.mensagemErro = getString(R.string.mb_erro_conexao_inesperado);

            // Recebendo Data de consulta do Ticket.
            if (resposta.dataConsulta != null) {
                // A query date of epoch zero is ignored, keeping the previous value.
                long dataConsulta = resposta.dataConsulta.getTime();
                if (dataConsulta != 0L)
                    ticket.dataConsulta = new Date(dataConsulta);
            }

            // Recebendo Data de saída do Ticket.
            if (resposta.dataSaida != null)
                ticket.definirDataSaida(resposta.dataSaida.getTime());

            // The transaction id and encrypted card always take the response values, even when
            // those are empty.
            ticket.identificadorTransacao = resposta.identificadorTransacao;
            ticket.cartaoCriptografado = resposta.cartaoCriptografado;

            // The card is stored only for a full card payment with the save box checked and an
            // encrypted card returned. The masked form keeps only the last digits of the typed
            // number after "XXXX-XXXX-XXXX-". commit writes synchronously, so the next
            // carregarDadosCartaoSalvo sees the new card.
            if (result instanceof PagamentoCartaoTask && saveCardCheck.isChecked() && !ticket.cartaoCriptografado.equalsIgnoreCase("")) {
                ticket.cartaoCriptografado = ticket.cartaoCriptografado;
                SharedPreferences.Editor editor = getSharedPreferences("CARTAOWPS" + MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), Context.MODE_PRIVATE).edit();
                editor.putString("CARTAOCRIPTOGRAFADO", ticket.cartaoCriptografado);
                editor.putString("CARTAOMASCARADO", "XXXX-XXXX-XXXX-" + CardStorage.ultimosDigitos(cardNumberField.getText().toString()));
                editor.putString("BANDEIRACARTAO", getCardBrand());
                editor.commit();

                String idPromo = null;
                if (ticket.promocao != null)
                    idPromo = String.valueOf(ticket.promocao.getIdPromocao());

                String idPromoOuCupomEstacionamento = null;
                if (MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null)
                    idPromoOuCupomEstacionamento = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getIdCupom();

                TrackingEvent trackingEvent = DialogFactory.eventoCartaoGravado(this, true);
                if(idPromo != null)
                    trackingEvent.setIdPromocao(idPromo);
                trackingEvent.setIdCupom(idPromoOuCupomEstacionamento);
                trackingEvent = trackingEvent.setPlaca(MBFrameworkEstacionamento.getInstance(this).getPlaca());

                AnalyticsTracker.trackTicketEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_cartao_gravado), null, "" + ticket.codigo, MBFrameworkEstacionamento.getInstance(this).getPlaca(), ticket.promocao != null ? "" + ticket.promocao.getIdPromocao() : null, trackingEvent);

                if (MBFrameworkEstacionamento.getInstance(this).getWPSListener() != null)
                    MBFrameworkEstacionamento.getInstance(this).getWPSListener().cartaoGravadoComBandeira(getCardBrand(), CardStorage.ultimosDigitos(cardNumberField.getText().toString()), MBFrameworkEstacionamento.getInstance(this).getPlaca());
            }

            // Where the token comes from depends on the task that paid: the full card task exposes
            // it through a method, the saved-card task through a field. The minimum-value task
            // leaves tokenPagamento as it was.
            if (result instanceof PagamentoCartaoTask)
                tokenPagamento = ((PagamentoCartaoTask) result).obterToken();
            else if (result instanceof SegurancaCartaoTask)
                tokenPagamento = ((SegurancaCartaoTask) result).token;

            if (MBFrameworkEstacionamento.getInstance(this).getWPSListener() != null) {
                MBCupomEstacionamentoWPS cupomEstacionamentoWPS = MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado();
                String idPromoOuCupom = cupomEstacionamentoWPS == null ? null : cupomEstacionamentoWPS.getIdCupom();
                // Same report shape as the card branch of confirmarPagamento: the remaining
                // amount, then tariff minus total.
                MBFrameworkEstacionamento.getInstance(this).getWPSListener().sucessoAoRealizarPagamento(DateFormatter.format(ticket.dataPagamento),
                        ticket.codigo, DateFormatter.format(ticket.dataSaida), ticket.valorTotal - ticket.valorPago, (ticket.valorTarifa - ticket.valorPago) - (ticket.valorTotal - ticket.valorPago),
                        null, null, tokenPagamento, ticket.identificadorTransacao, String.valueOf(ticket.codigoPagamento), ticket.promocao != null ? ticket.promocao.getIdPromocao() : 0, idPromoOuCupom,
                        MBFrameworkEstacionamento.getInstance(this).getPlaca(), MBFrameworkEstacionamento.getInstance(this).getValorMinimoPagamentoComPromoWPS(), MBMeioPagamento.TipoPagamento.MBTipoPagamentoCartao);
            }

            TrackingEvent trackingEvent = DialogFactory.eventoPagamentoConcluido(MBFrameworkEstacionamento.getInstance(this).getValorMinimoPagamentoComPromoWPS(), this,
                    ticket.codigo, ticket.promocao != null ? String.valueOf(ticket.promocao.getIdPromocao()) : null,
                    MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null,
                    MBFrameworkEstacionamento.getInstance(this).getPlaca(), true);
            AnalyticsTracker.trackTicketEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_pagamento_realizado_com_sucesso), null,
                    "" + ticket.codigo, MBFrameworkEstacionamento.getInstance(this).getPlaca(),
                    ticket.promocao != null ? "" + ticket.promocao.getIdPromocao() : null, trackingEvent);

            // startTicketPayment receives the result with no error flag and no message.
            startTicketPayment(result, false, null, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());

            // The coupon is cleared only after every report has used it, so the next ticket starts
            // without one.
            MBFrameworkEstacionamento.getInstance(this).setCupomEstacionamentoWPSAplicado(null);

            // The receipt screen gets the merged ticket, and this screen finishes so it is not
            // returned to.
            Intent intent = new Intent(getApplicationContext(), ComprovantePagamentoEstacionamentoActivity.class);
            intent.putExtra("ticket", ticket);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public final void validateExtraFields() {
    }

    /**
     * Single failure callback, again split by result type. Every branch dismisses the progress
     * dialog and then reports to analytics and, when present, to the WPS listener.
     */
    @Override
    public final void onFailure(ConsultaResult result) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        // Cleared so a token from an earlier attempt is never reported. The card branches below
        // refill it from the failed task.
        tokenPagamento = "";

        // A Pix request failed. The server message, or a generic one when it is blank, is shown
        // and also passed to the listener, tracking and startTicketPayment.
        if (result instanceof PagamentoPixTask) {
            String errorMessage = getString(R.string.mb_erro_conexao_inesperado);
            if (!result.erro.getMensagem().equalsIgnoreCase(""))
                errorMessage = result.erro.getMensagem();
            showAlert(this, errorMessage);

            MBCupomEstacionamentoWPS cupomEPromocao = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado();
            if (MBFrameworkEstacionamento.getInstance(this).getWPSListener() != null) {
                String idPromoOuCupom = null;
                if (MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null)
                    idPromoOuCupom = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getIdCupom();

                MBFrameworkEstacionamento.getInstance(this).getWPSListener().erroAoSolicitarPagamentoPixDoTicket(ticket.codigo, errorMessage, idPromoOuCupom, MBFrameworkEstacionamento.getInstance(this).getPlaca());
            }

            String idPromo = null;
            if (ticket.promocao != null)
                idPromo = String.valueOf(ticket.promocao.getIdPromocao());

            String idPromoOuCupomEstacionamento = null;
            if (cupomEPromocao != null)
                idPromoOuCupomEstacionamento = cupomEPromocao.getIdCupom();

            TrackingEvent trackingEvent = new TrackingEvent(this, "solicitar_pgto_estac_pix_concluido", R.string.mb_fb_cat_estacionamento);
            trackingEvent.setTicket(ticket.codigo);
            trackingEvent.setSucesso(false);
            if (idPromo != null)
                trackingEvent.setIdPromocao(idPromo);
            trackingEvent.setIdCupom(idPromoOuCupomEstacionamento);
            trackingEvent = trackingEvent.setPlaca(MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca());

            AnalyticsTracker.trackTicketEvent(PagarTicketWPSActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_solicitar_pagamento_pix), errorMessage, "" + ticket.codigo, MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca(), ticket.promocao != null ? "" + ticket.promocao.getIdPromocao() : null, trackingEvent);

            startTicketPayment(result, false, errorMessage, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
        } else if (result instanceof TicketRequest) {
            String errorMessage;
            // For error code -1003 the discount is marked failed and the ticket is queried again.
            // The flag is already true, so consultarTicket sends no coupon promotion and the retry
            // runs without the discount. The error icon then carries the server message.
            if (result.erro.codigo == -1003) {
                erroAoAplicarDesconto = true;
                consultarTicket(false);
                errorMessage = result.erro.getMensagem();
                exibirErroCupom(errorMessage);

                TrackingEvent trackingEvent = DialogFactory.eventoTicketConsultado(R.string.mb_fb_cat_estacionamento, this,
                        ticket.codigo, ticket.promocao != null ? String.valueOf(ticket.promocao.getIdPromocao()) : null,
                        MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null,
                        errorMessage, false);

                AnalyticsTracker.trackTicketEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_consultar_ticket), errorMessage, "" + ticket.codigo, MBFrameworkEstacionamento.getInstance(this).getPlaca(), ticket.promocao != null ? "" + ticket.promocao.getIdPromocao() : null, trackingEvent);
            } else {
                // Any other query error drops the coupon and restores the ticket passed in at
                // launch.
                MBFrameworkEstacionamento.getInstance(this).setCupomEstacionamentoWPSAplicado(null);
                if (getIntent() != null)
                    ticket = getIntent().getExtras().getParcelable("ticket");

                // The alert wording depends on whether the remove-coupon control was visible,
                // which tells whether the failed query was removing or applying a coupon.
                if (controleValorAPagar.layoutRemoverCupom.getVisibility() == View.VISIBLE)
                    errorMessage = getString(R.string.mb_erro_conexao_remover_cupom);
                else
                    errorMessage = getString(R.string.mb_erro_conexao_aplicar_cupom);

                showAlert(this, errorMessage);

                // The alert has already shown the local text. The server message, when present,
                // replaces it only for tracking.
                if (!result.erro.getMensagem().equalsIgnoreCase(""))
                    errorMessage = result.erro.getMensagem();

                TrackingEvent trackingEvent = DialogFactory.eventoTicketConsultado(R.string.mb_fb_cat_estacionamento, this,
                        ticket.codigo, ticket.promocao != null ? String.valueOf(ticket.promocao.getIdPromocao()) : null,
                        MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null,
                        errorMessage, false);

                AnalyticsTracker.trackTicketEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_consultar_ticket), errorMessage, "" + ticket.codigo, MBFrameworkEstacionamento.getInstance(this).getPlaca(), ticket.promocao != null ? "" + ticket.promocao.getIdPromocao() : null, trackingEvent);
            }

            // With a tracking id configured, the failure is forwarded with the error text and the
            // request parameters.
            if (MBFrameworkEstacionamento.getInstance(this).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(this).getTrackingId().isEmpty()) {
                if (!result.erro.getMensagem().equalsIgnoreCase(""))
                    errorMessage = result.erro.getMensagem();

                TicketPaymentTask ticketPaymentTask = new TicketPaymentTask(this, result, "consulta_ticket", MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), "" + ticket.codigo);
                ticketPaymentTask.failed = true;
                ticketPaymentTask.errorMessage = errorMessage;
                ticketPaymentTask.payload = result.getPayload();
                ticketPaymentTask.start();
            }
        } else {
            String errorMessage = getString(R.string.mb_erro_conexao_pagar_ticket);
            // Error code -422 ends the attempt. The server message is shown and passed on, and no
            // confirmation query follows.
            if(result.erro.codigo == -422) {
                TrackingEvent trackingEvent = DialogFactory.eventoPagamentoConcluido(MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getValorMinimoPagamentoComPromoWPS(), PagarTicketWPSActivity.this,
                        ticket.codigo, ticket.promocao != null ? String.valueOf(ticket.promocao.getIdPromocao()) : null,
                        MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null,
                        MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca(), false);
                ((Bundle) trackingEvent.parametros).putString("mensagem", errorMessage);

                AnalyticsTracker.trackTicketEvent(PagarTicketWPSActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_validar_pagamento), result.erro.getMensagem(), "" + ticket.codigo, MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca(), ticket.promocao != null ? "" + ticket.promocao.getIdPromocao() : null, trackingEvent);

                if (MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener() != null) {
                    MBCupomEstacionamentoWPS cupomEPromocao = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado();
                    String idPromoOuCupom = cupomEPromocao == null ? null : cupomEPromocao.getIdCupom();
                    MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener().erroAoRealizarPagamento(ticket.codigo, result.erro.getMensagem(), idPromoOuCupom, MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca(), MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getValorMinimoPagamentoComPromoWPS(), MBMeioPagamento.TipoPagamento.MBTipoPagamentoCartao);
                }

                // startTicketPayment receives the error flag and the server message, or the
                // generic text when that message is blank.
                startTicketPayment(result, true, result.erro.getMensagem().equalsIgnoreCase("") ? errorMessage : result.erro.getMensagem(), MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
                showAlert(this, result.erro.getMensagem());

                return;
            }

            // Any other payment failure is tracked and reported with the generic text.
            // confirmarPagamento then re-queries the ticket: it shows success if nothing is owed
            // any more, and the consulted-ticket error otherwise.
            TrackingEvent trackingEvent = DialogFactory.eventoPagamentoConcluido(MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getValorMinimoPagamentoComPromoWPS(), PagarTicketWPSActivity.this,
                    ticket.codigo, ticket.promocao != null ? String.valueOf(ticket.promocao.getIdPromocao()) : null, MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null, MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca(), false);
            AnalyticsTracker.trackTicketEvent(PagarTicketWPSActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_pagar), null, "" + ticket.codigo, MBFrameworkEstacionamento.getInstance(this).getPlaca(), ticket.promocao != null ? "" + ticket.promocao.getIdPromocao() : null, trackingEvent);

            if (MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener() != null) {
                MBCupomEstacionamentoWPS cupomEPromocao = MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado();
                String idPromoOuCupom = cupomEPromocao == null ? null : cupomEPromocao.getIdCupom();
                MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener().erroAoRealizarPagamento(ticket.codigo, errorMessage, idPromoOuCupom, MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca(), MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getValorMinimoPagamentoComPromoWPS(), MBMeioPagamento.TipoPagamento.MBTipoPagamentoCartao);
            }

            if (result instanceof PagamentoCartaoTask)
                tokenPagamento = ((PagamentoCartaoTask) result).obterToken();
            else if (result instanceof SegurancaCartaoTask)
                tokenPagamento = ((SegurancaCartaoTask) result).token;

            startTicketPayment(result, true, result.erro.getMensagem().equalsIgnoreCase("") ? errorMessage : result.erro.getMensagem(), MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
            confirmarPagamento(getString(R.string.mb_ticket_pago_com_sucesso), getString(R.string.mb_erro_conexao_pagar_ticket_consultado), MBMeioPagamento.TipoPagamento.MBTipoPagamentoCartao, null, null);
        }
    }

    /**
     * Handles returning screens. Code 108 brings back a ticket to display. Code 109 brings a
     * chosen coupon, which is stored on the framework and applied by a new query. Code 110 is the
     * Pix screen opened from onSuccess.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 108:
                if (resultCode == Activity.RESULT_OK) {
                    erroAoAplicarDesconto = false;
                    // The returned ticket replaces the current one, and the error flag is cleared
                    // before the redraw.
                    ticket = data.getParcelableExtra("ticket");
                    atualizarTela();
                }
                break;
            case 109:
                if (resultCode == Activity.RESULT_OK) {
                    MBCupomEstacionamentoWPS cupom = (MBCupomEstacionamentoWPS) data.getParcelableExtra("cupom");
                    MBFrameworkEstacionamento.getInstance(this).setCupomEstacionamentoWPSAplicado(cupom);
                    // The new coupon's promotion is attached by consultarTicket only if no
                    // discount error is pending at this point.
                    consultarTicket(false);
                }
                break;
            case 110: //Retorno pagarTicketPixEstacionamento
                // RESULT_OK from the Pix screen finishes this screen with the coupon cleared. Any
                // other result that carries data re-queries through confirmarPagamento with Pix,
                // passing no error text, so an unpaid ticket shows no alert.
                if (resultCode == Activity.RESULT_OK) {
                    MBFrameworkEstacionamento.getInstance(this).setCupomEstacionamentoWPSAplicado(null);
                    finish();
                } else {
                    if (data != null) {
                        ParkingTicket recibo = (ParkingTicket) data.getParcelableExtra("recibo");
                        TransacaoPixPendente pagamentoPix = (TransacaoPixPendente) data.getParcelableExtra("transacao_pix");

                        confirmarPagamento(getString(R.string.mb_ticket_pago_com_sucesso), null, MBMeioPagamento.TipoPagamento.MBTipoPagamentoPix, pagamentoPix, recibo);
                    }
                }
                break;
            default:
                break;
        }
    }

    /*
        Retorna o codigo do ticket quando disponível ou null
     */
    @Override
    public final String getTicketCode() {
        return ticket != null ? ticket.codigo : null;
    }

    /*
     * Envia o pagamento com o cartão salvo usando o código de segurança informado.
     */
    @Override
    public final void aoConfirmarCodigoSeguranca(SecurityCodeDialogFragment dialog) {
        String codigoSeguranca = dialog.codigoSeguranca;

        progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        progressDialog.setMessage(getString(R.string.mb_enviando));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        errorsLayout.setVisibility(View.GONE);

        // The document and holder name come from the form as in the full card path, with "0" for
        // an empty document; the brand is the saved one from preferences. The task is kept in
        // tarefaPagamentoCartao so onDestroy can cancel it.
        String documento = documentField.getText().toString();
        if (documentField.length() == 0) documento = "0";
        tarefaPagamentoCartao = new SegurancaCartaoTask(this, this, ticket, bandeiraCartao, codigoSeguranca, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), documento, cardNameField.getText().toString().trim());
        tarefaPagamentoCartao.start();
    }

    /**
     * Brand names for the dropdown, taken straight from resources.
     */
    public final String[] getBandeirasCartao() {
        return getResources().getStringArray(R.array.mb_bandeiras_cartao);
    }

    /**
     * Sets the coupon error state on the amount control. With a message, the discount text gets an
     * error icon and a click listener that records a "ver_item" event with the message and then
     * shows it. The message is captured when this method is called, so a new call is needed to
     * change what the click shows.
     */
    public final void exibirErroCupom(final String mensagem) {
        ControleValorAPagarView controle = controleValorAPagar;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idPromo = null;
                if (ticket.promocao != null)
                    idPromo = String.valueOf(ticket.promocao.getIdPromocao());

                String idPromoOuCupomEstacionamento = null;
                if (MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado() != null)
                    idPromoOuCupomEstacionamento = MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado().getIdCupom();

                TrackingEvent trackingEvent = new TrackingEvent(PagarTicketWPSActivity.this, "ver_item", R.string.mb_fb_cat_estacionamento);
                trackingEvent.setTipoItem(R.string.mb_fb_item_tipo_erro_cupom);
                trackingEvent.setTicket(ticket.codigo);
                ((Bundle) trackingEvent.parametros).putString("mensagem", mensagem);
                if(idPromo != null)
                    trackingEvent.setIdPromocao(idPromo);
                trackingEvent.setIdCupom(idPromoOuCupomEstacionamento);

                AnalyticsTracker.trackEvent(PagarTicketWPSActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_exibir_detalhe_erro_cupom_estacionamento), mensagem, "" + ticket.codigo, trackingEvent);

                showAlert(PagarTicketWPSActivity.this, mensagem);
            }
        };

        // Exibe o ícone de erro clicável apenas quando há mensagem.
        if (mensagem != null && !mensagem.isEmpty()) {
            controle.textoDesconto.setCompoundDrawablesWithIntrinsicBounds(null, null, DrawableLoader.getDrawable(controle.getContext(), R.drawable.mb_ico_info_erro), null);
            controle.textoDesconto.setOnClickListener(onClickListener);
            return;
        }
        controle.textoDesconto.setOnClickListener(null);
        controle.textoDesconto.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Button handler that hides the discount banner for the rest of this activity's life.
     */
    public void fecharBanner(View outraView) {
        bannerDescontos.setVisibility(View.GONE);
        bannerFechado = true;
    }

    /**
     * Fetches the coupons offered by the WPS listener off the main thread; without a listener the
     * list is null. The result goes to MostrarCuponsDisponiveis.
     */
    public final class CarregarCuponsTask extends AsyncTask<Void, Void, ArrayList<MBCupomEstacionamentoWPS>> {
        @Override
        protected ArrayList<MBCupomEstacionamentoWPS> doInBackground(Void[] p1) {
            ArrayList<MBCupomEstacionamentoWPS> cuponsDisponiveis = null;
            if (MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener() != null)
                cuponsDisponiveis = MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener().cuponsDisponiveis(PagarTicketWPSActivity.this);

            return cuponsDisponiveis;
        }

        @Override
        protected void onPostExecute(ArrayList<MBCupomEstacionamentoWPS> result) {
            // onPostExecute already runs on the UI thread, so runOnUiThread executes the runnable
            // immediately.
            runOnUiThread(new MostrarCuponsDisponiveis(this, result));
        }
    }

    /**
     * Asks the WPS listener whether the ticket may be paid with the chosen method and coupon; the
     * answer is an error text or null. Arguments are matched by type, in any order. A null coupon
     * passed by validarPagamento matches neither type, so cupom stays null and the listener gets
     * no coupon id.
     */
    public final class VerificarPagamentoTask extends AsyncTask<Object, Void, String> {
        public MBMeioPagamento.TipoPagamento meioPagamento = null;
        public MBCupomEstacionamentoWPS cupom = null;

        @Override
        protected String doInBackground(Object[] objetos) {
            for (Object objeto: objetos) {
                if (objeto instanceof MBCupomEstacionamentoWPS)
                    this.cupom = (MBCupomEstacionamentoWPS) objeto;
                else if (objeto instanceof MBMeioPagamento.TipoPagamento)
                    this.meioPagamento = (MBMeioPagamento.TipoPagamento) objeto;
            }

            String erro = null;

            // Without a method or a listener, nothing is asked and null is returned.
            if (meioPagamento != null) {
                if (cupom != null && MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener() != null)
                    erro = MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener().podePagarTicket(PagarTicketWPSActivity.this, ticket.codigo, String.valueOf(cupom.getIdCupom()), meioPagamento);
                else if (MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener() != null)
                    erro = MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener().podePagarTicket(PagarTicketWPSActivity.this, ticket.codigo, null, meioPagamento);
            }

            return erro;
        }

        @Override
        protected void onPostExecute(String result) {
            // The returned text, null when nothing was asked, is handed to
            // MostrarResultadoVerificacao together with this task.
            runOnUiThread(new MostrarResultadoVerificacao(this, result));
        }
    }

    /**
     * Shows the coupons the WPS listener offered; choosing one applies it and queries the ticket
     * again, as a coupon returned for request 109 does.
     */
    public final class MostrarCuponsDisponiveis implements Runnable {
        public final CarregarCuponsTask tarefa;
        public final ArrayList<MBCupomEstacionamentoWPS> cupons;

        public MostrarCuponsDisponiveis(CarregarCuponsTask tarefa, ArrayList<MBCupomEstacionamentoWPS> cupons) {
            this.tarefa = tarefa;
            this.cupons = cupons;
        }

        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (cupons == null || cupons.isEmpty()) {
                showAlert(PagarTicketWPSActivity.this, getString(R.string.mb_erro_conexao_aplicar_cupom));
                return;
            }
            String[] titulos = new String[cupons.size()];
            for (int i = 0; i < cupons.size(); i++)
                titulos[i] = cupons.get(i).getTitulo();
            new AlertDialog.Builder(PagarTicketWPSActivity.this)
                    .setItems(titulos, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).setCupomEstacionamentoWPSAplicado(cupons.get(which));
                            consultarTicket(false);
                        }
                    })
                    .show();
        }
    }

    /**
     * Goes on with the chosen payment method unless the WPS listener refused it.
     */
    public final class MostrarResultadoVerificacao implements Runnable {
        public final VerificarPagamentoTask tarefa;
        public final String erro;

        public MostrarResultadoVerificacao(VerificarPagamentoTask tarefa, String erro) {
            this.tarefa = tarefa;
            this.erro = erro;
        }

        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (erro != null) {
                showAlert(PagarTicketWPSActivity.this, erro);
            } else if (MBMeioPagamento.TipoPagamento.MBTipoPagamentoPix.equals(tarefa.meioPagamento)) {
                solicitarPagamentoPix();
            } else {
                pagarComCartao();
            }
        }
    }
}
