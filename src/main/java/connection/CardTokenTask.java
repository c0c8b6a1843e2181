/*
 * Request that polls for a tokenization result. It is built with the id from an earlier
 * registration and sent as a bodiless GET. On a successful reply, parseResponse fills token,
 * cartaoMascarado and bandeira for the caller to read.
 */
package connection;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;

/**
 * Asks whether a card registration finished: GET <garage gateway>/Tokenizacao/v1/Cartao/<id>.
 * 200 carries the card token, masked number and brand; 404 means not registered yet.
 */
public final class CardTokenTask extends ConsultaResult {
    public String tokenizationId;
    public String token;
    public String cartaoMascarado;
    public String bandeira;

    public CardTokenTask(Context context, ConexaoGaragemListener listener, String tokenizationId) {
        super(context, listener);
        this.tokenizationId = tokenizationId;
    }

    @Override
    public String getBaseUrl() {
        return getNeposUrl();
    }

    @Override
    public String buildPath() {
        return "/Tokenizacao/v1/Cartao/" + tokenizationId;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public Map<String, String> getHeaders() {
        return Collections.singletonMap("Content-Type", "application/json");
    }

    @Override
    public HttpEntity getBody() {
        return null;
    }

    @Override
    public Object parseResponse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        // Keeps the constructor's id when the reply omits it.
        tokenizationId = json.optString("tokenizationId", tokenizationId);
        // token is required, because getString throws if it is absent. The masked number and the
        // brand fall back to an empty string through optString.
        token = json.getString("token");
        cartaoMascarado = json.optString("cartaoMascarado");
        bandeira = json.optString("bandeira");
        return json;
    }
}
