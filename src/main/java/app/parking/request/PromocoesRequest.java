/*
 * Lists the WPS garage's parking promotions: GET <gw>/2/promocoes?idGaragem=&apiKey=.
 */
package app.parking.request;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;

import util.CardStorage;

/**
 * Extends ConsultaResult, so the request is run through start() and its answer comes back as an
 * ArrayList of PromocaoEstacionamentoWPS.
 */
public final class PromocoesRequest extends ConsultaResult
{
    /**
     * Customer code used to look up the stored API key.
     */
    public final String udid;

    public PromocoesRequest(Context context, ConexaoGaragemListener listener, String udid)
    {
        super(context, listener);
        this.udid = udid;
    }

    @Override
    public String getBaseUrl()
    {
        return getApiKeyUrl();
    }

    @Override
    public String buildPath()
    {
        // The garage id comes from the framework singleton and the API key from CardStorage for
        // udid, both read each time the path is built.
        return "/2/promocoes?idGaragem=" + MBFrameworkEstacionamento.getInstance(context).getGaragem() + "&apiKey=" + CardStorage.getApiKey(context, udid);
    }

    @Override
    public String getMethod()
    {
        return "GET";
    }

    @Override
    public HttpEntity getBody()
    {
        // A GET request sends no body.
        return null;
    }

    @Override
    public Object parseResponse(String body) throws JSONException
    {
        // The body must be a JSON array of objects, or JSONException is thrown; an empty array
        // gives an empty list.
        JSONArray array = new JSONArray(body);
        ArrayList<PromocaoEstacionamentoWPS> promocoes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // The list keeps the server's order.
            promocoes.add(new PromocaoEstacionamentoWPS(array.getJSONObject(i)));
        }
        return promocoes;
    }
}
