package api.request;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import model.Customer;

/**
 * Reads the loyalty balance as a Customer. It is never cached, so every call reaches the server.
 */
public final class LoyaltyBalanceRequest extends ApiRequest {

  public LoyaltyBalanceRequest(ConnectionListener connectionListener, String token) {
    super(connectionListener, token);
  }

  @Override
  public final String getHttpMethod() {
    return "GET";
  }

  @Override
  public final HttpEntity getEntity() {
    return null;
  }

  @Override
  public final String getPath() {
    return "/fidelidade/saldo.json";
  }

  @Override
  public final Object parseResponse(String responseString) throws ErroConexaoException, JSONException {
    // A true result aborts with -1001 before any Customer is built.
    if (android.support.v4.media.b_2.w(responseString, "cliente")) {
      throw new ErroConexaoException(-1001);
    }
    JSONObject jsonResponse = androidx.fragment.app.u0_2.m(responseString, "cliente");
    return new Customer(jsonResponse);
  }

  @Override
  public final boolean isCacheable() {
    return false;
  }
}
