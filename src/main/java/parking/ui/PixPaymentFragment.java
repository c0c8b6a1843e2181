/*
 * Shows a pending Pix charge for a parking ticket and polls for its outcome. onCreateView reads
 * the transaction from the arguments, fills the code, ticket number, entry time and amount views,
 * wires the copy button and starts a five-second countdown. Each time the countdown ends, it sends
 * a payment query with this fragment as the listener and restarts. onSuccess acts on the first
 * returned ticket's status: CANCELLED notifies the framework listener, clears the coupon and shows
 * a blocking alert, and PAID_AND_SYNC notifies, tracks, opens the receipt and finishes with
 * RESULT_OK. Pausing stops the timer, and destroying also cancels the query.
 */
package parking.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.parking.ParkingTicket;
import app.parking.TicketData;
import app.parking.TransacaoPixPendente;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.ReciboWPSActivity;
import br.com.ralratro.frameworkestacionamento.componente.ControleValorAPagarView;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.util.ArrayList;

import analytics.AnalyticsTracker;

import events.DialogFactory;

import util.DateFormatter;

import util.TrackingEvent;

import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;
import app.parking.request.PagamentosEfetuadosRequest;

public class PixPaymentFragment extends Fragment implements ConexaoGaragemListener {
    /**
     * The value 0 serves three uses here: the activity result code on cancellation (the same value
     * as Activity.RESULT_CANCELED), the list index in onSuccess, and the amount threshold.
     */
    public static final int RESULT_NONE = 0;
    
    public TicketData ticket;
    public TransacaoPixPendente transacaoPix;
    public ControleValorAPagarView valorAPagarView;
    public EditText codigoPixField;
    public ImageView poweredByView;
    /**
     * Only the latest query is kept here, because each cycle overwrites the reference.
     */
    public PagamentosEfetuadosRequest pollingTask;
    public boolean erroAoAplicarDesconto;
    /**
     * Created on the first startPolling call and reused after that; it is never replaced.
     */
    public CountDownTimer pollingTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mb_pagar_ticket_estacionamento_pix_frag, container, false);
        
        // With no arguments, or with no transaction or ticket, the view is returned unfilled and
        // polling never starts. onResume checks the same condition.
        if (getArguments() != null) {
            transacaoPix = getArguments().getParcelable("transacao_pix");
            erroAoAplicarDesconto = getArguments().getBoolean("erroAoAplicarDesconto", false);
            
            if (transacaoPix != null && transacaoPix.ticket != null) {
                ticket = transacaoPix.ticket;
                
                codigoPixField = rootView.findViewById(R.id.pagamento_codigo_pix);
                
                // Configurar botão de copiar código
                Button copiarCodigo = rootView.findViewById(R.id.pagamento_botao_pagar_pix);
                copiarCodigo.setOnClickListener(new CopyPixCodeClickListener(this));
                
                valorAPagarView = rootView.findViewById(R.id.valor_a_pagar_view);
                poweredByView = rootView.findViewById(R.id.poweredbyView);
                if (MBFrameworkEstacionamento.getInstance(requireContext()).deveEsconderPoweredBy()) {
                    poweredByView.setVisibility(View.GONE);
                }
                
                // The copy listener reads this field's text at click time, so filling it after the
                // listener is wired is fine.
                codigoPixField.setText(transacaoPix.codigoPix);
                
                // Preencher dados do ticket
                if (ticket.codigo != null) {
                    TextView numeroTicket = rootView.findViewById(R.id.pagamento_numero_ticket);
                    numeroTicket.setText(ticket.codigo);
                }
                if (ticket.dataEntrada != null) {
                    TextView entradaTicket = rootView.findViewById(R.id.pagamento_entrada_ticket);
                    entradaTicket.setText(DateFormatter.format(ticket.dataEntrada));
                }
                
                // The minimum-payment rule applies only when the configured minimum is positive.
                if (MBFrameworkEstacionamento.getInstance(requireContext()).getValorMinimoPagamentoComPromoWPS() > RESULT_NONE) {
                    // Example: valorTotal 1500 and valorDesconto 1000 give 500. With a minimum of
                    // 1000 and a coupon or promotion present, the minimum is shown. An amount due
                    // of 0, or one without any discount source, takes the normal path.
                    int valorDevido = ticket.valorTotal - ticket.valorDesconto;
                    if (valorDevido > RESULT_NONE && valorDevido < MBFrameworkEstacionamento.getInstance(requireContext()).getValorMinimoPagamentoComPromoWPS() && (MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado() != null || ticket.promocao != null)) {
                        valorAPagarView.exibirValorMinimo(ticket, MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado());
                    } else {
                        valorAPagarView.exibirValor(ticket, MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado(), erroAoAplicarDesconto);
                    }
                } else {
                    valorAPagarView.exibirValor(ticket, MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado(), erroAoAplicarDesconto);
                }
                valorAPagarView.setDetalhesVisiveis(false);
                valorAPagarView.detalhesView.setVisibility(View.GONE);
                // onResume calls startPolling again right after this. Because startPolling cancels
                // and restarts the existing timer, only one countdown ever runs.
                startPolling();
            }
        }
        
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (transacaoPix != null && transacaoPix.ticket != null) {
            AnalyticsTracker.trackScreen(requireContext(), getString(R.string.mb_ga_pagar_estacionamento_pix), getString(R.string.mb_fb_sw_pagar_estacionamento_pix), ticket.codigo, MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca());
            // This restarts the countdown that onPause cancelled, beginning again from the full
            // five seconds.
            startPolling();
        }
    }

    @Override
    public void onPause() {
        // Only the timer stops here. A query already sent may still report back through onSuccess
        // or onFailure.
        if (pollingTimer != null) pollingTimer.cancel();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (pollingTimer != null) pollingTimer.cancel();
        // Cancelling the query on destroy keeps its callback from reaching a fragment that is
        // going away.
        if (pollingTask != null) pollingTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onSuccess(ConsultaResult consultaResult) {
        MBMeioPagamento.TipoPagamento tipoPagamento = MBMeioPagamento.TipoPagamento.MBTipoPagamentoPix;
        // Only the first element is examined. An empty list, or any status other than the two
        // handled below, changes nothing, and polling continues.
        ArrayList resultados = (ArrayList) consultaResult.result;
        if (!resultados.isEmpty()) {
            ParkingTicket ticketRetorno = (ParkingTicket) resultados.get(RESULT_NONE);
            if (ticketRetorno.status.equals("CANCELLED")) {
                // Polling stops before the alert, so no new query starts while the user reads it.
                if (pollingTimer != null) pollingTimer.cancel();

                if (MBFrameworkEstacionamento.getInstance(requireContext()).getWPSListener() != null) {
                    // Erro ao pagar
                    MBCupomEstacionamentoWPS cupomAplicado = MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado();

                    // The coupon is read before it is reset to null just below, so the error
                    // callback still gets its id.
                    MBFrameworkEstacionamento.getInstance(requireContext()).getWPSListener().erroAoRealizarPagamento(ticket.codigo, getString(R.string.mb_erro_conexao_pix), cupomAplicado != null ? cupomAplicado.getIdCupom() : null, MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca(), MBFrameworkEstacionamento.getInstance(requireContext()).getValorMinimoPagamentoComPromoWPS(), tipoPagamento);
                }

                // Resetar estado do cupom
                MBFrameworkEstacionamento.getInstance(requireContext()).setCupomEstacionamentoWPSAplicado(null);

                Context context = requireContext();
                // The OK button returns result 0 with the ticket and transaction as extras and
                // then finishes the activity; no receipt screen is opened on this path.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent reciboIntent = new Intent();
                        reciboIntent.putExtra("recibo", ticketRetorno);
                        reciboIntent.putExtra("transacao_pix", transacaoPix);
                        getActivity().setResult(RESULT_NONE, reciboIntent);
                        getActivity().finish();
                    }
                };

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                builder.setTitle(R.string.mb_atencao);
                builder.setMessage(R.string.mb_erro_conexao_pix);
                // With cancelling disabled, the OK button is the only way to close the alert, so
                // its listener always runs.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.mb_ok, listener);
                builder.setCancelable(false);
                builder.show();

            } else if (ticketRetorno.status.equals("PAID_AND_SYNC")) {

                if (pollingTimer != null) pollingTimer.cancel();

                if (MBFrameworkEstacionamento.getInstance(requireContext()).getWPSListener() != null) {
                    // Sucesso ao pagar
                    MBCupomEstacionamentoWPS cupomAplicado = MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado();
                    String cupomCodigo = cupomAplicado != null ? cupomAplicado.getIdCupom() : null;

                    // The amount paid is valorTotal minus valorDesconto, the promotion id is 0
                    // when there is no promotion, and transacaoPix.saidaAte must be non-null
                    // because it is formatted here and read again for the receipt.
                    MBFrameworkEstacionamento.getInstance(requireContext()).getWPSListener().sucessoAoRealizarPagamento(
                            DateFormatter.format(transacaoPix.saidaAte),
                            ticket.codigo,
                            DateFormatter.format(ticketRetorno.date),
                            ticket.valorTotal - ticket.valorDesconto,
                            ticket.valorTarifa,
                            null,
                            null,
                            transacaoPix.idTransacao,
                            "",
                            String.valueOf(ticket.garagemId),
                            ticket.promocao != null ? ticket.promocao.getIdPromocao() : 0,
                            cupomCodigo,
                            MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca(),
                            MBFrameworkEstacionamento.getInstance(requireContext()).getValorMinimoPagamentoComPromoWPS(),
                            tipoPagamento
                    );
                }

                Context context = requireContext();
                // On the success path the coupon is not cleared, so the event still carries the
                // coupon id.
                TrackingEvent event = DialogFactory.buildPaymentEvent(
                        MBFrameworkEstacionamento.getInstance(requireContext()).getValorMinimoPagamentoComPromoWPS(),
                        context,
                        ticket.codigo,
                        ticket.promocao != null ? String.valueOf(ticket.promocao.getIdPromocao()) : null,
                        MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado().getIdCupom() : null,
                        MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca()
                );

                AnalyticsTracker.trackEvent(
                        requireContext(),
                        getString(R.string.mb_ga_pagar_estacionamento),
                        getString(R.string.mb_ga_pagamento_pix_realizado_com_sucesso),
                        null,
                        new StringBuilder("").append(ticket.codigo).toString(),
                        MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca(),
                        ticket.promocao != null ? String.valueOf(ticket.promocao.getIdPromocao()) : null,
                        event
                );

                Intent reciboIntent = new Intent(requireContext(), ReciboWPSActivity.class);
                reciboIntent.putExtra("recibo", ticketRetorno);
                reciboIntent.putExtra("sucesso", true);
                // The exit limit is passed as epoch milliseconds.
                reciboIntent.putExtra("saida_ate", transacaoPix.saidaAte.getTime());
                startActivity(reciboIntent);

                // RESULT_OK is set after the receipt activity has been started, and then the host
                // activity is finished.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();

            }
        }
    }

    @Override
    public void onFailure(ConsultaResult consultaResult) {
        // The default message is replaced by the server's message when that is non-empty. The
        // message is only logged, and polling keeps going.
        String msgErro = getString(R.string.mb_erro_conexao_pix);
        if (!consultaResult.erro.getMensagem().equalsIgnoreCase("")) {
            msgErro = consultaResult.erro.getMensagem();
        }
        Log.e("MBFrameworkEstac", msgErro);
    }

    // Consulta o status da transação Pix a cada 5 segundos
    public void startPolling() {
        // The first call creates the timer, and later calls cancel and restart it. Each onFinish
        // sends a query and calls this method again, so a query goes out about every 5 seconds
        // whether or not the earlier ones have answered.
        if (pollingTimer == null) {
            // The 1000 ms ticks do nothing; only the end of the 5000 ms countdown matters.
            pollingTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Não faz nada a cada tick
                }

                @Override
                public void onFinish() {
                    pollingTask = new PagamentosEfetuadosRequest(requireContext(), PixPaymentFragment.this, MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(), transacaoPix.idTransacao);
                    pollingTask.start();
                    startPolling();
                }
            };
        } else {
            pollingTimer.cancel();
        }

        pollingTimer.start();
    }
}
