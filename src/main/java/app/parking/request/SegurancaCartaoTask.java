/*
 * WPS payment with the saved card (prefs CARTAOWPS<cliente>) and its security code: the same
 * POST <gw>/2/pagamento?apiKey= with the card token instead of the number.
 */
package app.parking.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.parking.TicketData;

public final class SegurancaCartaoTask extends PagamentoWPSRequest
{
    public final String bandeira;
    public final String codigoSeguranca;
    public final String nome;
    /** Token of the card paid with. */
    public String token;

    public SegurancaCartaoTask(Context context, ConexaoGaragemListener listener, TicketData ticket, String bandeira, String codigoSeguranca,
                               String codigoCliente, String documento, String nome)
    {
        super(context, listener, ticket, codigoCliente);
        this.bandeira = bandeira;
        this.codigoSeguranca = codigoSeguranca;
        this.documento = documento;
        this.nome = nome;
        this.token = context.getSharedPreferences("CARTAOWPS" + codigoCliente, Context.MODE_PRIVATE).getString("CARTAOCRIPTOGRAFADO", "");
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
        body.put("cartaoCriptografado", token);
        body.put("codigoSeguranca", codigoSeguranca);
        body.put("bandeira", bandeira != null ? bandeira.toLowerCase() : null);
    }
}
