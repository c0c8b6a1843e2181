/*
 * Posts account-completion data as JSON to /conta/completar.json and returns the customer from the
 * reply. The body is the caller's JSON text with a token field added. checkHttpError maps 401, 409
 * and 423 to fixed negative codes. It turns a 422 field-error object into a readable multi-line
 * message, taking each field label from a string resource when one exists. Statuses it does not
 * handle go to the parent class.
 */
package api.request;

import android.content.Context;

import androidx.annotation.NonNull;

import model.Customer;
import validation.DocumentValidator;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CompleteAccountRequest extends ApiRequest {

    /**
     * Must be the text of a JSON object, because getBody parses it on each call.
     */
    public String bodyJson;
    /**
     * getBody writes this field into the body's token key. The constructor sends its token
     * argument to the parent class and does not set this field. When the field is null, org.json's
     * put removes the key, so no token entry is sent.
     */
    public String token;
    public Context context;

    public CompleteAccountRequest(Context context, ConnectionListener connectionListener, String token,
                                  String bodyJson) {
        super(connectionListener, token);
        this.bodyJson = bodyJson;
        this.context = context;
    }

    @Override
    public final boolean isCacheable() {
        return false;
    }

    @Override
    @NonNull
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/conta/completar.json";
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Adds the JSON content type to the parent's headers, which requires the parent to return
        // a mutable map.
        Map<String, String> headers = super.getHeaders();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public final HttpEntity getBody() throws UnsupportedEncodingException, JSONException {
        JSONObject jsonBody = new JSONObject(bodyJson);
        jsonBody.put("token", token);
        return new StringEntity(jsonBody.toString(), HTTP.UTF_8);
    }

    @Override
    public final void checkHttpError(int statusCode, String response) throws ErroConexaoException, JSONException {
        if (statusCode == 401) {
            throw new ErroConexaoException(-401);
        } else if (statusCode == 409) {
            throw new ErroConexaoException(-409);
        } else if (statusCode == 422) {
            JSONObject data;
            String message = "";
            if (response != null) {
                try {
                    data = new JSONObject(response);
                    // Expects each field name to map to an array of messages. Example: {"cpf":["is
                    // invalid"]} gives "<label>: is invalid", and each message goes on its own
                    // line.
                    Iterator<String> iterator = data.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (!data.isNull(key)) {
                            JSONArray arr = data.getJSONArray(key);
                            for (int i = 0; i < arr.length(); i++) {
                                // Puts a newline before every entry except the first, so the
                                // message has no leading or trailing newline.
                                if (!message.equalsIgnoreCase("")) {
                                    message += "\n";
                                }
                                final int resId;
                                String label;
                                label = "validacao_" + key;
                                // getIdentifier returns 0 when no string resource named
                                // validacao_<key> exists. That selects the fallback label: the key
                                // with underscores turned to spaces, passed through
                                // DocumentValidator.capitalize.
                                resId = context.getResources().getIdentifier(label, "string", context.getPackageName());

                                if (resId > 0) {
                                    label = context.getString(resId);
                                } else {
                                    label = DocumentValidator.capitalize(key.replace("_", " "));
                                }
                                message += label + ": " + arr.getString(i);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            throw new ErroConexaoException(-422, message);
        } else if (statusCode == 423) {
            throw new ErroConexaoException(-423);
        } else {
            super.checkHttpError(statusCode, response);
        }
    }

    @Override
    public final Object parseResponse(String response) throws JSONException, ErroConexaoException {
        // A missing or null cliente becomes error code -1001 instead of a result.
        if (new JSONObject(response).isNull("cliente")) {
            throw new ErroConexaoException(-1001);
        } else {
            JSONObject customer = new JSONObject(response).getJSONObject("cliente");
            return new Customer(customer);
        }
    }
}
