/*
 * Asks the token server to start password recovery for one `container` value, posted as a UTF-8
 * form to "/RecoveryPassword". The reply is checked in two steps: an `errorMessage` already set in
 * `TokenRequest` is raised as code 10502, otherwise a true `error` flag in the JSON is raised with
 * the server's own code and message. A success returns null.
 */
package api.request;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecoverPasswordRequest extends TokenRequest {

  public String container;

  public RecoverPasswordRequest(Context context, ConnectionListener connectionListener, String container) {
    super(context, connectionListener);
    this.container = container;
  }

  @Override
  public final String getMethod() {
    return "POST";
  }

  @Override
  public final HttpEntity getBody() throws UnsupportedEncodingException {

    List<NameValuePair> params = new ArrayList<>();
    params.add(new BasicNameValuePair("container", container));

    return new UrlEncodedFormEntity(params, HTTP.UTF_8);
  }

  @Override
  public final String getPath() {
    return "/RecoveryPassword";
  }

  @Override
  public final Object parseResponse(String responseString) throws ErroConexaoException, JSONException {
    // An error recorded earlier in `TokenRequest` wins, and is reported as 10502 before the body
    // is read.
    if (this.errorMessage != null) {
      TokenRequest.throwConnectionError(10502, this.errorMessage);
    }
    JSONObject jsonObject = new JSONObject(responseString);
    boolean error = jsonObject.getBoolean("error");
    if (error) {
      // The server's `codeError` and `message` are passed on unchanged, and both must be present
      // when `error` is true.
      TokenRequest.throwConnectionError(jsonObject.getInt("codeError"), jsonObject.getString("message"));
    }
    return null;
  }
}
