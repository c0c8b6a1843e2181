package br.com.ralratro.frameworkestacionamento;

import android.app.Activity;

import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;

import java.util.ArrayList;
import java.util.Date;

/**
 * The host app's side of the WPS flow: its parking coupons, the checks it makes before a payment
 * and the outcome of each payment, Pix request and receipt.
 */
public interface MBFrameworkEstacionamentoWPSListener {
    /** Coupons the customer can apply to the ticket. */
    ArrayList<MBCupomEstacionamentoWPS> cuponsDisponiveis(Activity activity);

    /** Text of the promotions banner; empty hides it. */
    String textoBannerPromocoesDisponiveis(String ticket, int garagemId, String placa);

    boolean deveRealizarPagamentoComIsencaoNaNovaTabela(String ticket, int garagemId, int idPromocao, String idCupom, String placa);

    /** Error message that stops the payment, or null to go on. */
    String podePagarTicket(Activity activity, String ticket, String idCupom, MBMeioPagamento.TipoPagamento meioPagamento);

    void erroAoRealizarConsulta(String ticket, String mensagem, String idCupom, String placa);

    void cartaoGravadoComBandeira(String bandeira, String ultimosDigitos, String placa);

    void sucessoAoRealizarPagamento(String dataPagamento, String ticket, String dataSaida, int valorPago, int valorDesconto,
                                    String bandeira, String ultimosDigitos, String token, String identificadorTransacao,
                                    String codigoPagamento, int idPromocao, String idCupom, String placa,
                                    int valorMinimoPagamento, MBMeioPagamento.TipoPagamento meioPagamento);

    void erroAoRealizarPagamento(String ticket, String mensagem, String idCupom, String placa, int valorMinimoPagamento,
                                 MBMeioPagamento.TipoPagamento meioPagamento);

    void sucessoAoSolicitarPagamentoPixDoTicket(String ticket, String placa, String codigoPix, String qrCode, Date dataPix,
                                                Date dataEntrada, int idPromocao, String idCupom, String tituloCupom,
                                                int valor, int minutosPermanencia);

    void erroAoSolicitarPagamentoPixDoTicket(String ticket, String mensagem, String idCupom, String placa);

    void sucessoAoExibirComprovante(Activity activity);
}
