/*
 * Fetches the signed-in customer's loyalty balance with a GET and turns the reply's `cliente`
 * object into a `Customer`. A reply whose `cliente` is null or missing fails with -1001. The
 * result is never cached, so each call asks the server for a fresh balance.
 */
package api.request;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import model.Customer;

public final class LoyaltyBalanceRequest extends ApiRequest {

  public LoyaltyBalanceRequest(ConnectionListener connectionListener, String token) {
    super(connectionListener, token);
  }

  @Override
  public final String getMethod() {
    return "GET";
  }

  @Override
  public final HttpEntity getBody() {
    return null;
  }

  @Override
  public final String getPath() {
    return "/fidelidade/saldo.json";
  }

  @Override
  public final Object parseResponse(String responseString) throws ErroConexaoException, JSONException {
    if (new JSONObject(responseString).isNull("cliente")) {
      throw new ErroConexaoException(-1001);
    }
    JSONObject jsonResponse = new JSONObject(responseString).getJSONObject("cliente");
    return new Customer(jsonResponse);
  }

  @Override
  public final boolean isCacheable() {
    return false;
  }
}
