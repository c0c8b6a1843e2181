/*
 * Sends the current password, new password and confirmation as a UTF-8 form POST to
 * /conta/alterar_senha.json, never cached. On success no object is produced, because parseResponse
 * always yields null. A 422 reply is turned into one readable message built from per-field error
 * lists, each entry wrapped in a localized string from the stored Context, and raised with code
 * -422. Other statuses go to the superclass check.
 */
package api.request;

import android.content.Context;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChangePasswordRequest extends ApiRequest {
    /**
     * The three password fields are public and not set by the constructor, so the caller must fill
     * them before the body is built.
     */
    public String currentPassword;
    public String newPassword;
    public String passwordConfirmation;
    public Context context;

    public ChangePasswordRequest(Context context, ConnectionListener listener, String authToken) {
        super(listener, authToken);
        this.context = context;
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/conta/alterar_senha.json";
    }

    @Override
    public final boolean isCacheable() {
        return false;
    }

    @Override
    public final Object parseResponse(String response) {
        return null;
    }

    @Override
    public final HttpEntity getBody() throws UnsupportedEncodingException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("senha", currentPassword));
        params.add(new BasicNameValuePair("password", newPassword));
        params.add(new BasicNameValuePair("password_confirmation", passwordConfirmation));

        return new UrlEncodedFormEntity(params, "UTF-8");
    }

    @Override
    public final void checkHttpError(int statusCode, String error) {
        try {
            // The 422 body maps each form field to an array of messages, and the three blocks
            // below read them in the fixed order senha, password, password_confirmation.
            if (statusCode == 422) {
                String msg = "";

                try {
                    JSONObject errors = new JSONObject(error);

                    if (!errors.isNull("senha")) {
                        JSONArray array = errors.getJSONArray("senha");
                        for (int i = 0; i < array.length(); i++) {
                            // The separator is added only once msg already holds text, so lines
                            // are joined without a leading or trailing newline. For example, senha
                            // ["a"] and password ["b","c"] give three lines: the first from
                            // erro_senha_atual and the next two from erro_nova_senha.
                            if (!msg.equalsIgnoreCase("")) msg += "\n";
                            msg += context.getString(R.string.erro_senha_atual, array.getString(i));
                        }
                    }

                    if (!errors.isNull("password")) {
                        JSONArray array = errors.getJSONArray("password");
                        for (int i = 0; i < array.length(); i++) {
                            if (!msg.equalsIgnoreCase("")) msg += "\n";
                            msg += context.getString(R.string.erro_nova_senha, array.getString(i));
                        }
                    }

                    if (!errors.isNull("password_confirmation")) {
                        JSONArray array = errors.getJSONArray("password_confirmation");
                        for (int i = 0; i < array.length(); i++) {
                            if (!msg.equalsIgnoreCase("")) msg += "\n";
                            msg += context.getString(R.string.erro_confirmacao_senha, array.getString(i));
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                throw new ErroConexaoException(-422, msg);
            } else {
                super.checkHttpError(statusCode, error);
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
