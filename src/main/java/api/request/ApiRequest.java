package api.request;

import session.AnonymousRequest;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;

/**
 * ApiRequest for classes that requires an MP_API_KEY and
 * a CookieSession.
 *
 */
public abstract class ApiRequest extends AppConfig {

    public String cookie;

    public ApiRequest(ConnectionListener listener) {
        super(listener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Every request carries MP_API_KEY and the device language code, such as "pt".
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("MP_API_KEY", RalratroPlazaApplication.getServerApiKey());
        headers.put("Accept-Language", Locale.getDefault().getLanguage());

        // Applies only to cacheable requests while offline. 2419200 s = 28 × 86400 s.
        if (isCacheable() && !RalratroPlazaApplication.isNetworkConnected()) {
            // pede para buscar somente o que está em cache
            headers.put("Cache-Control", "only-if-cached");
            // aceita respostas em cache expiradas há até 28 dias
            headers.put("Cache-Control", "max-stale=2419200");
        }

        // Starting from the literal keeps this comparison from throwing on a null cookie. An empty
        // cookie is left out.
        if (!"".equalsIgnoreCase(cookie)) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }

    @Override
    public HttpEntity getBody() throws IOException, JSONException {
        return null;
    }

    @Override
    public boolean isCacheable() {
        // Every request is cacheable unless it is an AnonymousRequest or a subclass overrides
        // this.
        return !(this instanceof AnonymousRequest);
    }

    @Override
    public Object parseResponse(String result) throws JSONException, ErroConexaoException {
        return null;
    }

    @Override
    public void checkHttpError(int errorCode, String errorMessage) throws ErroConexaoException, JSONException {
        super.checkHttpError(errorCode, errorMessage);
    }

    /**
     * The single-argument constructor leaves cookie null.
     */
    public ApiRequest(ConnectionListener listener, String cookie) {
        super(listener);
        this.cookie = cookie;
        // Listeners read AppConfig's cookie: it starts as the one passed, and a Set-Cookie in the
        // reply replaces it.
        super.cookie = cookie;
    }

}
