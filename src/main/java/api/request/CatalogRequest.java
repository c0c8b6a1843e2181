/*
 * Sends one of five catalog calls through a single request type, chosen by the integer `variant`
 * given at construction: 0 and 1 post and return a `Customer`, 2 loads shows, 3 loads floors with
 * their points of interest and stores, and 4 loads shopping configuration. Every override switches
 * on the same `variant`, so one number picks a matching method, path, caching rule, error mapping
 * and parser. Any number outside 0 to 4 falls into the defaults, so it behaves exactly like 4.
 * Error cases become `ErroConexaoException` with the HTTP status negated, and any other status is
 * left to `ApiRequest.checkHttpError`.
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
import model.Floor;
import model.Show;
import model.Shop;
import model.PointOfInterest;
import model.Store;
import session.AnonymousRequest;

public final class CatalogRequest extends ApiRequest {

  /**
   * Selects the call; it is final and fixed at construction, so every override answers for the
   * same call for the object's whole life.
   */
  public final int variant;

  public CatalogRequest(ConnectionListener connectionListener, String token, int option) {
    super(connectionListener, token);
    this.variant = option;
  }

  @Override
  public final String getMethod() {
    // Only the two account-changing calls post; the case labels above `default` only document
    // which variants share the GET answer.
    switch (this.variant)
    {
    case 0: // TERMS
    case 1: // NEW USER
      return "POST";
    case 2: // SHOWS
    case 3: // FLOORS
    case 4: // SHOPPING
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
      return "/api/v1/conta/termos_de_uso/aceitar.json";
    case 1: // NEW USER
      return "/conta/ntk/criar_cliente.json";
    case 2: // SHOWS
      return "/espetaculos.json";
    case 3: // FLOORS
      return "/pisos/google_maps.json";
    case 4: // SHOPPING
    default:
      // Variant 4 and every unknown number share this path.
      return "/api/v1/conf/shopping/";
    }
  }

  @Override
  public final boolean isCacheable() {
    // The two posts are never cached and shopping configuration always is.
    switch (this.variant)
    {
      case 0: // TERMS
      case 1: // NEW USER
        return false;
      case 4: // SHOPPING
        return true;
      case 2: // SHOWS
      case 3: // FLOORS
      default:
        // Shows and floors are cached unless this object is also an `AnonymousRequest`; the test
        // goes through `Object` so it compiles whatever the declared type relation is.
        return !((Object) this instanceof AnonymousRequest);
    }
  }

  @Override
  public final void checkHttpError(int statusCode, String response) throws ErroConexaoException, JSONException {
    switch (this.variant)
    {
      case 0: // TERMS
        // For the terms call a 400 body's `errors` array is joined with newlines, so ["a","b"]
        // becomes "a\nb", and the result is the exception message.
        if (statusCode == HttpStatus.SC_BAD_REQUEST) {
          try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray data = jsonObject.getJSONArray("errors");
            StringBuilder message = new StringBuilder();
            for (int index = 0; index < data.length() - 1; index++) {
              message.append(data.getString(index)).append("\n");
            }
            // The last entry is appended outside the loop so the message has no trailing newline.
            message.append(data.getString(data.length() - 1));
            throw new ErroConexaoException(-HttpStatus.SC_BAD_REQUEST, message.toString());
          } catch (JSONException er) {
            // If the body is not JSON or has no `errors` array, the 400 still surfaces, only
            // without a message.
            throw new ErroConexaoException(-HttpStatus.SC_BAD_REQUEST);
          }

        }
        break;
      case 1: // NEW USER
        // The new-user call maps 401 and 409 to their negated codes; other statuses go on to the
        // base check.
        if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
          throw new ErroConexaoException(-HttpStatus.SC_UNAUTHORIZED);
        }

        if (statusCode == HttpStatus.SC_CONFLICT) {
          throw new ErroConexaoException(-HttpStatus.SC_CONFLICT);
        }
        break;
      case 4: // SHOPPING
        // Unlike the terms case, a null or missing `errors` here gives an empty message, and a
        // body that is not JSON is not caught, so its `JSONException` leaves this method instead
        // of the 400.
        if (statusCode == HttpStatus.SC_BAD_REQUEST) {
          String message = "";
          JSONObject jsonObject = new JSONObject(response);

          if (!jsonObject.isNull("errors")) {
            JSONArray data = jsonObject.getJSONArray("errors");
            for (int index = 0; index < data.length(); index++) {
              if (!message.isEmpty()) {
                message = message + "\n";
              }

              message = message + data.getString(index);
            }
          }

          throw new ErroConexaoException(-400, message);
        }
        break;
    }

    // Shows, floors and any status not handled above reach the base check, which handles the
    // remaining statuses.
    super.checkHttpError(statusCode, response);
  }

  @Override
  public final Object parseResponse(String responseString) throws ErroConexaoException, JSONException {
    switch (this.variant)
    {
      case 0: // TERMS
      case 1: // NEW USER
      {
        // Both account calls need a non-null `cliente` object; without it they fail with -1001
        // instead of building an empty customer.
        if (new JSONObject(responseString).isNull("cliente")) {
          throw new ErroConexaoException(-1001);
        }
        JSONObject jsonResponse = new JSONObject(responseString).getJSONObject("cliente");
        return new Customer(jsonResponse);
      }
      case 2: // SHOWS
      {
        JSONArray arrayResultados = new JSONArray(responseString);

        ArrayList<Show> shows = new ArrayList<>();
        for (int i = 0; i < arrayResultados.length(); i++) {
          JSONObject jsonObject = arrayResultados.getJSONObject(i);
          // Each array element wraps its show data under the `espetaculo` key.
          JSONObject jsonSubObject = jsonObject.getJSONObject("espetaculo");
          Show show = new Show(jsonSubObject);
          shows.add(show);
        }

        return shows;
      }
      case 3: // FLOORS
      {
        JSONArray arrayResultados = new JSONArray(responseString);

        ArrayList<Floor> floors = new ArrayList<>();
        for (int i = 0; i < arrayResultados.length(); i++) {
          JSONObject jsonObject = arrayResultados.getJSONObject(i);
          // `Floor` is built from the element itself, then its point list and store list are
          // filled in below and replace whatever the constructor set.
          Floor floor = new Floor(jsonObject);
          ArrayList<PointOfInterest> pois = new ArrayList<>();
          if (!jsonObject.isNull("pontos_de_interesse")) {
            JSONArray poisArray = jsonObject.getJSONArray("pontos_de_interesse");

            for (int p = 0; p < poisArray.length(); p++) {
              PointOfInterest poi = new PointOfInterest();
              JSONObject poiJso = poisArray.getJSONObject(p);

              // A null or missing `tipo` leaves the type at the `PointOfInterest` default.
              if (!poiJso.isNull("tipo")) {
                String tipo = poiJso.getString("tipo");
                if (tipo != null) {
                  int[] types = PointOfInterest.tipos();
                  poi.typeName = tipo.toLowerCase();
                  // unknown types fall back to 0
                  poi.type = 0;
                  // Matching ignores case on both sides and stops at the first code whose name
                  // matches; "Foo" becomes "foo", matches nothing and keeps type 0.
                  for (int t = 0; t < types.length; t++) {
                    if (poi.typeName.equals(PointOfInterest.nomeTipo(types[t]).toLowerCase())) {
                      poi.type = types[t];
                      break;
                    }
                  }
                } else
                  poi.type = 0;
              }

              if (!poiJso.isNull("id")) {
                poiJso.getInt("id");
              }

              if (!poiJso.isNull("geolocalizacao")) {
                JSONObject geoJso = poiJso.getJSONObject("geolocalizacao");

                if (!geoJso.isNull("latitude")) {
                  // Coordinates arrive as doubles and are narrowed to float; a missing latitude or
                  // longitude keeps the object's default.
                  poi.latitude = (float) geoJso.getDouble("latitude");
                }

                if (!geoJso.isNull("longitude")) {
                  poi.longitude = (float) geoJso.getDouble("longitude");
                }
              }

              pois.add(poi);
            }
          }
          floor.pointsOfInterest = pois;

          // `lojas` and each store's `nome`, `id`, `alimentacao` and `area` are required: a
          // missing one throws `JSONException` and aborts the whole floors parse.
          JSONArray storesJsa = jsonObject.getJSONArray("lojas");
          ArrayList<Store> stores = new ArrayList<>();

          for (int s = 0; s < storesJsa.length(); s++) {
            JSONObject storeJso = storesJsa.getJSONObject(s);
            Store store = new Store();
            store.name = storeJso.getString("nome");
            store.id = storeJso.getInt("id");
            store.food = storeJso.getBoolean("alimentacao");
            store.area = storeJso.getString("area");

            if (!storeJso.isNull("geolocalizacao")) {
              JSONObject geoJso = storeJso.getJSONObject("geolocalizacao");

              if (!geoJso.isNull("latitude")) {
                store.latitude = (float) geoJso.getDouble("latitude");
              }

              if (!geoJso.isNull("longitude")) {
                store.longitude = (float) geoJso.getDouble("longitude");
              }
            }

            // A null or missing `luc` becomes an empty string, so `store.luc` is never null after
            // parsing.
            if (!storeJso.isNull("luc"))
              store.luc = storeJso.getString("luc");
            else
              store.luc = "";

            stores.add(store);
          }
          floor.stores = stores;

          floors.add(floor);
        }

        return floors;
      }
      case 4: // SHOPPING
      default:
      {
        // Shopping configuration, and every unknown variant, is a flat array with one `Shop` per
        // element.
        JSONArray arrayResultados = new JSONArray(responseString);

        ArrayList<Shop> shops = new ArrayList<>();
        for (int i = 0; i < arrayResultados.length(); i++) {
          JSONObject jsonObject = arrayResultados.getJSONObject(i);
          Shop shop = new Shop(jsonObject);
          shops.add(shop);
        }

        return shops;
      }
    }
  }
}
