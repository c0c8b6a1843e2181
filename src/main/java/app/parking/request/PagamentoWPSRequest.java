/*
 * Common part of the WPS payment calls (card, saved card, minimum value, Pix): a JSON POST to the
 * garage gateway with the API key of the customer's udid, carrying the ticket, its promotion and
 * the garage. Errors map as in TicketRequest: 403 and 422 are a refusal (-422) with the
 * gateway's mensagem.
 */
package app.parking.request;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.util.Collections;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import app.parking.TicketData;
import util.CardStorage;

public abstract class PagamentoWPSRequest extends ConsultaResult
{
    public final TicketData ticket;
    public final String codigoCliente;
    public String documento;

    public PagamentoWPSRequest(Context context, ConexaoGaragemListener listener, TicketData ticket, String codigoCliente)
    {
        super(context, listener);
        this.ticket = ticket;
        this.codigoCliente = codigoCliente;
    }

    /** Payment fields added to the ticket data. */
    public abstract void preencher(JSONObject body) throws JSONException;

    @Override
    public String getBaseUrl()
    {
        return getApiKeyUrl();
    }

    @Override
    public String getMethod()
    {
        return "POST";
    }

    public String apiKey()
    {
        return CardStorage.getApiKey(context, codigoCliente);
    }

    @Override
    public Map<String, String> getHeaders()
    {
        return Collections.singletonMap("Content-Type", "application/json");
    }

    @Override
    public HttpEntity getBody()
    {
        try {
            JSONObject body = new JSONObject();
            body.put("idGaragem", MBFrameworkEstacionamento.getInstance(context).getGaragem());
            body.put("udid", codigoCliente);
            body.put("numeroTicket", ticket.codigo);
            body.put("placa", ticket.placa);
            body.put("idPromocao", ticket.promocao != null ? ticket.promocao.getIdPromocao() : JSONObject.NULL);
            body.put("documento", documento);
            preencher(body);
            return new StringEntity(body.toString(), "UTF-8");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Request text for the metrics, without card data and document.
     */
    @Override
    public String getPath()
    {
        try {
            JSONObject body = new JSONObject(super.getPath());
            body.remove("numeroCartao");
            body.remove("codigoSeguranca");
            body.remove("validade");
            body.remove("cartaoCriptografado");
            body.remove("documento");
            return body.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public void handleError(int statusCode, String body) throws ErroConexaoException, JSONException
    {
        String mensagem = "";
        try {
            JSONObject json = new JSONObject(body);
            if (!json.isNull("mensagem")) {
                mensagem = json.getString("mensagem");
            }
        } catch (JSONException e) {
            // no JSON body: keep the empty message
        }
        if (statusCode == 400) {
            throw new ErroConexaoException(-400, mensagem);
        } else if (statusCode == 401) {
            throw new ErroConexaoException(-401, mensagem);
        } else if (statusCode == 403 || statusCode == 422) {
            throw new ErroConexaoException(-422, mensagem);
        } else if (statusCode == 404) {
            throw new ErroConexaoException(-404, mensagem);
        }
        throw new ErroConexaoException(-500, mensagem);
    }

    /**
     * The paid ticket as the gateway answers it.
     */
    @Override
    public Object parseResponse(String body) throws ErroConexaoException, JSONException
    {
        return new TicketData(new JSONObject(body));
    }
}
