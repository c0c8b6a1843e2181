/*
 * Logs a user in against a separate service whose base URL comes from the base_url_ntk resource,
 * posting the email and password as nested JSON. On success the service's mobile2all object is
 * returned as a JSON string rather than a model. A false response flag, a missing mobile2all
 * object, or an HTTP 401 or 409 reply is turned into an exception with a negative code. Other
 * statuses go to the superclass check.
 */
package api.request;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Mob2allLoginRequest extends AppConfig {
    public String email;
    public String password;

    @Override
    public final HttpEntity getBody() {
        try {
            // Builds {"mob2all":{"user":{"email":...,"senha":...}}}. The request is wrapped under
            // mob2all, while parseResponse reads the reply under mobile2all.
            JSONObject object = new JSONObject();
            JSONObject request = new JSONObject();
            JSONObject user = new JSONObject();

            user.put("email", email);
            user.put("senha", password);

            request.put("user", user);
            object.put("mob2all", request);

            // A JSONException from put is rethrown without being declared, since getBody here
            // declares no checked exceptions.
            return new StringEntity(object.toString(), "UTF-8");
        } catch (Throwable e) {
            throw rethrow(e);
        }

    }

    @Override
    public final String getUrl() {
        return RalratroPlazaApplication.context.getResources().getString(R.string.base_url_ntk) + getPath();
    }

    @Override
    public final String getPath() {
        return "/login";
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    public Mob2allLoginRequest(ConnectionListener listener, String email, String password) {
        super(listener);
        this.email = email;
        this.password = password;
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.isNull("mobile2all")) {
                throw new ErroConexaoException(-1001);
            }

            JSONObject mob2all = jsonObject.getJSONObject("mobile2all");

            // The service reports failure in the payload through response false, not through the
            // HTTP status.
            if (mob2all.getBoolean("response")) {
                return mob2all.toString();
            } else {
                // A null, missing or empty message falls back to a -422 exception without text, so
                // callers see the same code either way.
                if (!mob2all.isNull("message") && !mob2all.getString("message").equalsIgnoreCase("")) {
                    throw new ErroConexaoException(-422, mob2all.getString("message"));
                } else {
                    throw new ErroConexaoException(-422);
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final void checkHttpError(int statusCode, String response) {
        try {
            if (statusCode == 401) {
                throw new ErroConexaoException(-401);
            } else if (statusCode == 409) {
                JSONObject errors = new JSONObject(response);
                JSONArray array = errors.getJSONArray("errors");
                String msg = "";
                for (int i = 0; i < array.length(); i++) {
                    if (i != 0) msg += "\n";
                    msg += array.get(i).toString();
                }
                throw new ErroConexaoException(-409, msg);
            } else {
                super.checkHttpError(statusCode, response);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
