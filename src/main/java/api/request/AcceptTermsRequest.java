/*
 * Posts a terms-acceptance form to a path the caller supplies and turns the reply into an
 * AcceptedConfig. The body carries the acceptance time, when it is positive, plus any extra form
 * fields. checkHttpError turns a 400 or 422 error list into one message and a 428 reply into an
 * error that carries the returned customer; every other status goes to the parent class. A
 * successful reply yields the url and mode strings and an optional customer.
 */
package api.request;

import androidx.annotation.NonNull;

import model.Customer;
import util.DateFormatter;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AcceptTermsRequest extends ApiRequest {

    /**
     * Result of parseResponse: url and mode come from required keys, and client is null when the
     * reply has no customer.
     */
    public static final class AcceptedConfig {
        public String url;
        public String mode;
        public Customer client;
    }

    public final String url;
    public final long acceptedDate;
    /**
     * May be null, in which case only the date field is sent.
     */
    public final Map<String, String> extraParams;

    public AcceptTermsRequest(ConnectionListener connectionListener, String accessToken, String url,
                              long acceptedDate, HashMap<String, String> extraParams) {
        super(connectionListener, accessToken);
        this.url = url;
        this.acceptedDate = acceptedDate;
        this.extraParams = extraParams;
    }

    @Override
    public final String getPath() {
        return url;
    }

    @Override
    @NonNull
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final HttpEntity getBody() throws UnsupportedEncodingException {
        List<NameValuePair> params = new ArrayList<>();
        // A zero or negative date leaves termo_aceito_em out entirely; for example, 0 sends only
        // the extra fields.
        if (acceptedDate > 0) {
            params.add(new BasicNameValuePair("termo_aceito_em", DateFormatter.formatDate(acceptedDate)));
        }
        if (extraParams != null) {
            // Fields follow the map's iteration order, so the caller does not fix their order in
            // the body.
            for (Map.Entry<String, String> param : extraParams.entrySet()) {
                params.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            }
        }
        return new UrlEncodedFormEntity(params, HTTP.UTF_8);
    }

    @Override
    public final void checkHttpError(int statusCode, String response) throws JSONException, ErroConexaoException {
        if (statusCode == 400 || statusCode == 422) {
            JSONObject data;
            data = new JSONObject(response);
            final StringBuilder msg = new StringBuilder();
            final JSONArray errors = data.getJSONArray("errors");

            // Joins the messages with newlines and adds no trailing one: ["a","b"] gives "a\nb".
            // An empty array makes getString(-1) throw a JSONException, which leaves this method
            // instead of the -400 error.
            for (int i = 0; i < errors.length() - 1; i++) {
                msg.append(errors.getString(i)).append('\n');
            }
            msg.append(errors.getString(errors.length() - 1));
            throw new ErroConexaoException(-400, msg.toString());
        } else if (statusCode == 428) {
            // The 428 reply puts the customer object inside the exception, so the listener gets it
            // from the error and not from a result.
            JSONObject body = new JSONObject(response).getJSONObject("cliente");
            Customer customer = new Customer(body);
            throw new ErroConexaoException(customer);
        } else {
            super.checkHttpError(statusCode, response);
        }
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        JSONObject data;
        data = new JSONObject(response);
        final Customer customer;
        // isNull is true for a missing key and for a JSON null, so either one gives a null client.
        // url and modo are required and throw if they are absent.
        if (!data.isNull("cliente")) {
            customer = new Customer(data.getJSONObject("cliente"));
        } else {
            customer = null;
        }
        final AcceptedConfig config = new AcceptedConfig();
        config.url = data.getString("url");
        config.mode = data.getString("modo");
        config.client = customer;

        return config;
    }
}
