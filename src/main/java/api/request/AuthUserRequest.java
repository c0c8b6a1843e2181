/*
 * Posts a container value as a UTF-8 form to /AuthUser. On success it returns the response JSON as
 * a string, with the caller's email added inside its UserResponseData object. The email is kept on
 * the request only for that step and is never sent in the body.
 */
package api.request;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class AuthUserRequest extends TokenRequest {
    public String email;
    public String container;

    public AuthUserRequest(Context application, ConnectionListener listener, String email, String container) {
        super(application, listener);
        this.email = email;
        this.container = container;
    }

    @Override
    public final HttpEntity getBody() throws UnsupportedEncodingException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("container", container));

        return new UrlEncodedFormEntity(params, "UTF-8");
    }

    @Override
    public final String getPath() {
        return "/AuthUser";
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            // A non-null errorMessage is reported with code 10502 before the response text is
            // parsed at all.
            if (errorMessage != null) throwConnectionError(10502, errorMessage);

            JSONObject json = new JSONObject(response);
            JSONObject data = json.getJSONObject("UserResponseData");

            // A server-side failure arrives inside the payload as error true, with its own
            // codeError and message, rather than as an HTTP status.
            if (data.getBoolean("error")) throwConnectionError(data.getInt("codeError"), data.getString("message"));

            data.put("email", email);

            return json.toString();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
