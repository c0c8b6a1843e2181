/*
 * Asks the password-recovery endpoint to send a reset for one email address. The body is JSON of
 * the form {"mob2all":{"user":{"email":...}}}, sent as UTF-8 with a JSON content type. The full
 * address comes from the `base_url_ntk` string resource plus "/esquecisenha" instead of the path
 * alone. A success returns null, and a refusal reported in the body becomes an
 * `ErroConexaoException`.
 */
package api.request;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import app.login.LoginNtkActivity;

public final class ForgotPasswordRequest extends AppConfig {

  /**
   * Public and not final, so a caller can change the address after construction and before the
   * body is built.
   */
  public String email;

  public ForgotPasswordRequest(LoginNtkActivity connectionListener, String email) {
    super(connectionListener);
    this.email = email;
  }

  @Override
  public final String getMethod() {
    return "POST";
  }

  @Override
  public final Map<String, String> getHeaders() {
    Map<String, String> headerMap = new HashMap<>();
    headerMap.put("Content-Type", "application/json");
    return headerMap;
  }

  @Override
  public final HttpEntity getBody() throws JSONException, UnsupportedEncodingException {
    JSONObject jsonString = new JSONObject();

    JSONObject user = new JSONObject();
    JSONObject user_data = new JSONObject();
    user_data.put("email", email);
    user.put("user", user_data);

    jsonString.put("mob2all", user);
    return new StringEntity(jsonString.toString(), "UTF-8");
  }

  @Override
  public final String getUrl() {
    // Reads the base address from application resources on every call, so it needs
    // `RalratroPlazaApplication.context` to be set.
    String baseUrl = RalratroPlazaApplication.context.getResources().getString(R.string.base_url_ntk);
    return baseUrl + "/esquecisenha";
  }

  @Override
  public final String getPath() {
    return "/esquecisenha";
  }

  @Override
  public final Object parseResponse(String responseString) throws ErroConexaoException, JSONException {
    JSONObject jsonObject = new JSONObject(responseString);

    // A null or missing `mobile2all` key means the reply has an unexpected shape and fails with
    // -1001 before `response` is read.
    if (jsonObject.isNull("mobile2all")) {
      throw new ErroConexaoException(-1001);
    }
    boolean response = jsonObject.getBoolean("response");
    if (!response) {
      // A false `response` becomes -422, with the server's message only when it is present and not
      // empty.
      if (!jsonObject.isNull("message") && !jsonObject.getString("message").equalsIgnoreCase("")) {
        throw new ErroConexaoException(-422, jsonObject.getString("message"));
      } else {
        throw new ErroConexaoException(-422);
      }
    }

    // Success carries no data, so callers get null.
    return null;
  }

  @Override
  public final void checkHttpError(int statusCode, String message) throws ErroConexaoException, JSONException {
    super.checkHttpError(statusCode, message);
  }
}
