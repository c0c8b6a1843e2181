/*
 * Gets the framework's Linkc bearer token: POST <garage gateway>/auth/login with Basic
 * credentials of the garage stored by iniciarLinkcComGaragem, body {}. The same login as
 * api.request.LinkcAuthRequest, on the framework's request stack; the result is an
 * AuthRequest.Token.
 */
package app.parking.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives the framework's request stack each piece of a login call: the bearer-API base URL, the
 * path, POST, headers built from the garage credentials kept in the "MBFrameworkEstacionamento"
 * preferences, an empty JSON body, and a parser that turns the reply into a token with its exp
 * value. The class declares no fields of its own; it only uses the context and listener handed to
 * ConsultaResult.
 */
public final class LoginRequest extends ConsultaResult
{
    public LoginRequest(Context context, ConexaoGaragemListener listener)
    {
        super(context, listener);
    }

    @Override
    public String getBaseUrl()
    {
        return getBearerApiUrl();
    }

    @Override
    public String buildPath()
    {
        return "/auth/login";
    }

    @Override
    public String getMethod()
    {
        return "POST";
    }

    @Override
    public Map<String, String> getHeaders()
    {
        SharedPreferences prefs = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
        // A missing preference key falls back to an empty string, so with nothing stored the
        // header encodes just ":" instead of failing.
        String userPass = prefs.getString("garagem_linkc_usuario_gateway", "") + ":" + prefs.getString("garagem_linkc_senha_gateway", "");
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/vnd.linkc.com.br; version=1");
        // NO_WRAP keeps the Base64 text on one line, because a line break inside the header value
        // would corrupt it.
        headers.put("Authorization", "Basic " + Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP));
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public HttpEntity getBody()
    {
        try {
            return new StringEntity(new JSONObject().toString(), "UTF-8");
        } catch (UnsupportedCharsetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object parseResponse(String body) throws JSONException
    {
        JSONObject json = new JSONObject(body);
        // getString throws JSONException when token or exp is absent, so an incomplete reply fails
        // the parse instead of yielding a half-filled token.
        return new AuthRequest.Token(json.getString("token"), json.getString("exp"));
    }
}
