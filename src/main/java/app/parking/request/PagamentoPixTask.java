/*
 * Asks the WPS gateway for a Pix charge of the ticket: POST <gw>/2/pix?apiKey=. The answer is the
 * pending transaction (copy-and-paste code, QR code, id to poll, exit deadline).
 */
package app.parking.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.parking.TicketData;
import app.parking.TransacaoPixPendente;

public final class PagamentoPixTask extends PagamentoWPSRequest
{
    public PagamentoPixTask(Context context, ConexaoGaragemListener listener, TicketData ticket, String codigoCliente)
    {
        super(context, listener, ticket, codigoCliente);
    }

    @Override
    public String buildPath()
    {
        return "/2/pix?apiKey=" + apiKey();
    }

    @Override
    public void preencher(JSONObject body)
    {
    }

    @Override
    public Object parseResponse(String body) throws JSONException
    {
        TransacaoPixPendente transacao = new TransacaoPixPendente(new JSONObject(body));
        transacao.ticket = ticket;
        return transacao;
    }
}
