/*
 * Sends one of three loyalty calls chosen by `variant`: 0 accepts the terms, 1 joins the programme
 * and 2 lists services. The two posts return a `Customer`, and the services call returns a list of
 * `Service`. Any number above 2 behaves like 2. Joining has its own status handling: 208 counts as
 * success, and 400 is turned into an error carrying the server's messages.
 */
package api.request;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.Customer;
import model.Service;
import session.AnonymousRequest;

public final class LoyaltyRequest extends ApiRequest {

  /**
   * Fixed at construction, so every override below answers for the same call.
   */
  public final int variant;

  public LoyaltyRequest(ConnectionListener connectionListener, String token, int option) {
    super(connectionListener, token);
    this.variant = option;
  }

  @Override
  public final String getMethod() {
    switch (this.variant)
    {
      case 0: // TERMS
      case 1: // PARTICIPAR
        return "POST";
      case 2: // SERVICES
      default:
        return "GET";
    }
  }

  @Override
  public final HttpEntity getBody() {
    return null;
  }

  @Override
  public final String getPath() {
    switch (this.variant)
    {
      case 0: // TERMS
        return "/fidelidade/aceitar.json";
      case 1: // PARTICIPAR
        return "/fidelidade/participar.json";
      case 2: // SERVICES
      default:
        return "/api/v1/conf/servicos.json";
    }
  }

  @Override
  public final boolean isCacheable() {
    switch (this.variant)
    {
      case 0: // TERMS
      case 1: // PARTICIPAR
        return false;
      case 2: // SERVICES
      default:
        // Services are cached unless this object is also an `AnonymousRequest`; the test goes
        // through `Object` so it compiles whatever the declared type relation is.
        return !((Object) this instanceof AnonymousRequest);
    }
  }

  @Override
  public final void checkHttpError(int statusCode, String response) throws ErroConexaoException, JSONException {
    switch (this.variant)
    {
      case 1: // PARTICIPAR
        // For joining, 208 counts as success: the body is run through `parseResponse` only so a
        // missing `cliente` still throws, the returned customer is dropped, and the base check is
        // skipped.
        if (statusCode == 208 /* Already Reported */) {
          this.parseResponse(response);
          return;
        }
        else if (statusCode ==  HttpStatus.SC_BAD_REQUEST) {
          String message = "";
          try {
            JSONObject jsonObject = new JSONObject(response);

            if (!jsonObject.isNull("errors")) {
              JSONArray data = jsonObject.getJSONArray("errors");
              for (int index = 0; index < data.length(); index++) {
                // Adds a newline only between entries, so ["a","b"] becomes "a\nb".
                if (!message.equalsIgnoreCase("")) {
                  message = message + "\n";
                }

                message = message + data.getString(index);
              }
            }
          } catch (JSONException e) {
            // A body that is not JSON only prints the trace; the 400 is still thrown below with
            // whatever message was built, possibly empty.
            e.printStackTrace();
          }

          throw new ErroConexaoException(-400, message);
        }
    }

    // Terms, services and any status not handled for joining reach the base check.
    super.checkHttpError(statusCode, response);
  }

  @Override
  public final Object parseResponse(String responseString) throws ErroConexaoException, JSONException {
    switch (this.variant)
    {
      case 0: // TERMS
      {
        if (new JSONObject(responseString).isNull("cliente")) {
          throw new ErroConexaoException(-1001);
        }
        JSONObject jsonResponse = new JSONObject(responseString).getJSONObject("cliente");
        return new Customer(jsonResponse);
      }
      case 1: // PARTICIPAR
      {
        if (new JSONObject(responseString).isNull("cliente")) {
          // Same rule as the terms case, except the exception carries an explicit empty message.
          throw new ErroConexaoException(-1001, "");
        }
        JSONObject jsonResponse = new JSONObject(responseString).getJSONObject("cliente");
        return new Customer(jsonResponse);
      }
      case 2: // SERVICES
      default:
      {
        JSONArray arrayResultados = new JSONArray(responseString);

        // One `Service` per array element.
        ArrayList<Service> shops = new ArrayList<>();
        for (int i = 0; i < arrayResultados.length(); i++) {
          JSONObject jsonObject = arrayResultados.getJSONObject(i);
          Service shop = new Service(jsonObject);
          shops.add(shop);
        }

        return shops;
      }
    }
  }
}
