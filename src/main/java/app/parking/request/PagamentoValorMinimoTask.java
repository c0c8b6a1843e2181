/*
 * Settles a WPS ticket whose amount due, after a coupon or promotion, is below the garage's
 * minimum payment: POST <gw>/2/pagamentoValorMinimo?apiKey= with the ticket only.
 */
package app.parking.request;

import android.content.Context;

import org.json.JSONObject;

import app.parking.TicketData;

public final class PagamentoValorMinimoTask extends PagamentoWPSRequest
{
    public PagamentoValorMinimoTask(Context context, ConexaoGaragemListener listener, TicketData ticket, String codigoCliente)
    {
        super(context, listener, ticket, codigoCliente);
    }

    @Override
    public String buildPath()
    {
        return "/2/pagamentoValorMinimo?apiKey=" + apiKey();
    }

    @Override
    public void preencher(JSONObject body)
    {
    }
}
