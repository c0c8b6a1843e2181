/*
 * Lists the customer's receipts ("notas") sent for loyalty points: GET /fidelidade/recibos.json,
 * the same resource ConexaoRegistroNota and ReceiptUrlRequest post to. The reply is an array of
 * {"recibo": {...}}; a 400 reply's errors become a -400 error with the joined messages.
 */
package api.request;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
    public void checkHttpError(int statusCode, String msg) throws ErroConexaoException, JSONException {
        if (statusCode == 400) {
            JSONObject jsonObject = new JSONObject(msg);
            String erros = "";
            if (!jsonObject.isNull("errors")) {
                JSONArray errors = jsonObject.getJSONArray("errors");
                for (int i = 0; i < errors.length(); i++) {
                    if (!erros.isEmpty()) {
                        erros += "\n";
                    }
                    erros += errors.getString(i);
                }
            }
            throw new ErroConexaoException(-400, erros);
        }
        super.checkHttpError(statusCode, msg);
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
