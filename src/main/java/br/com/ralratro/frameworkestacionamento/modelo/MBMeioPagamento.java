/*
 * Pairs a display name with its payment type, card or Pix. Both are set once in the constructor
 * and have no setters.
 */
package br.com.ralratro.frameworkestacionamento.modelo;

/**
 * A payment method offered on the WPS payment screen.
 */
public class MBMeioPagamento {

    public enum TipoPagamento { MBTipoPagamentoCartao, MBTipoPagamentoPix }

    private String nome;
    private TipoPagamento tipo;

    public MBMeioPagamento(String nome, TipoPagamento tipo) {
        this.nome = nome;
        this.tipo = tipo;
    }

    public String getNome() { return nome; }

    public TipoPagamento getTipo() { return tipo; }
}
