/*
 * Request that starts a card tokenization. Each override supplies one piece of the request: the
 * gateway base from getNeposUrl, a path ending in the framework's configured garage name, POST
 * with a JSON content type, and a body carrying the client code. On success, parseResponse stores
 * tokenizationId and url on this instance, where the caller reads them.
 */
package connection;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;

import java.util.Collections;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;

/**
 * Starts a card registration at the Nepos garage: POST <garage gateway>/Tokenizacao/v1/<garage>
 * answers the registration id and the gateway's card page, which returns to
 * https://www.retorno-cadastro.example/ when the card is registered.
 */
public final class CardRequestResult extends ConsultaResult {
    public String tokenizationId;
    public String url;

    public CardRequestResult(Context context, ConexaoGaragemListener listener) {
        super(context, listener);
    }

    @Override
    public String getBaseUrl() {
        return getNeposUrl();
    }

    @Override
    public String buildPath() {
        // The name is read from the framework singleton each time the path is built, so a garage
        // must already be configured when the request is made.
        return "/Tokenizacao/v1/" + MBFrameworkEstacionamento.getInstance(context).getMBGaragemNepos().name;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public Map<String, String> getHeaders() {
        return Collections.singletonMap("Content-Type", "application/json");
    }

    @Override
    public HttpEntity getBody() {
        try {
            JSONObject body = new JSONObject();
            body.put("codigoCliente", MBFrameworkEstacionamento.getInstance(context).getCodigoCliente());
            return new StringEntity(body.toString(), "UTF-8");
        } catch (JSONException e) {
            // getBody declares no checked exceptions, so a JSONException is rethrown wrapped in a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object parseResponse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        // getString throws when either key is missing, so a reply without both fields fails
        // parsing instead of leaving the fields null.
        tokenizationId = json.getString("tokenizationId");
        url = json.getString("url");
        return json;
    }
}
