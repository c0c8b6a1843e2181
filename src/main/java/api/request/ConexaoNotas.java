/*
 * Lists the customer's receipts ("notas") sent for loyalty points: GET /fidelidade/recibos.json,
 * the same resource ConexaoRegistroNota and ReceiptUrlRequest post to. The reply is an array of
 * {"recibo": {...}}.
 */
package api.request;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;

import model.Nota;

public final class ConexaoNotas extends ApiRequest {

    public ConexaoNotas(ConnectionListener listener, String cookie) {
        super(listener, cookie);
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getPath() {
        return "/fidelidade/recibos.json";
    }

    @Override
    public HttpEntity getBody() {
        return null;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public Object parseResponse(String body) throws JSONException {
        JSONArray array = new JSONArray(body);
        ArrayList<Nota> notas = new ArrayList<Nota>();
        for (int i = 0; i < array.length(); i++) {
            notas.add(new Nota(array.getJSONObject(i).getJSONObject("recibo")));
        }
        return notas;
    }
}
