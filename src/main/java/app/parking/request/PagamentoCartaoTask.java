/*
 * WPS payment with a typed card: POST <gw>/2/pagamento?apiKey=. With salvarCartao 1 the gateway
 * answers the card's token (cartaoCriptografado), which the screen stores as the saved card.
 */
package app.parking.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.parking.TicketData;

public final class PagamentoCartaoTask extends PagamentoWPSRequest
{
    public final String nome;
    public String numeroCartao;
    public String validade;
    public String codigoSeguranca;
    public int salvarCartao;
    public String bandeira;

    public PagamentoCartaoTask(Context context, ConexaoGaragemListener listener, TicketData ticket, String codigoCliente, String nome)
    {
        super(context, listener, ticket, codigoCliente);
        this.nome = nome;
    }

    @Override
    public String buildPath()
    {
        return "/2/pagamento?apiKey=" + apiKey();
    }

    @Override
    public void preencher(JSONObject body) throws JSONException
    {
        body.put("portador", nome);
        body.put("numeroCartao", numeroCartao);
        body.put("validade", validade);
        body.put("codigoSeguranca", codigoSeguranca);
        body.put("salvarCartao", salvarCartao);
        body.put("bandeira", bandeira);
    }

    /**
     * Token of the card just paid with, or null.
     */
    public String obterToken()
    {
        return result instanceof TicketData ? ((TicketData) result).cartaoCriptografado : null;
    }
}
