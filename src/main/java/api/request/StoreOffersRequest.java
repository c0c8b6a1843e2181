/*
 * Loads the offers of one store with a GET to a path built from the store's id, and turns each
 * element's `oferta` object into an `Offer`. When an offer carries its own `loja` object, that
 * object is parsed into a fresh `Store` and set on the offer.
 */
package api.request;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.Offer;
import model.Store;

public final class StoreOffersRequest extends ApiRequest {

  public Store store;

  public StoreOffersRequest(ConnectionListener connectionListener, Store store, String token) {
    super(connectionListener, token);
    this.store = store;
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
    // A store with id 12 gives "/lojas/12/ofertas.json".
    return "/lojas/" + store.id + "/ofertas.json";
  }

  @Override
  public final Object parseResponse(String responseString) throws JSONException {
    JSONArray arrayResultados = new JSONArray(responseString);

    ArrayList<Offer> shops = new ArrayList<>();
    for (int i = 0; i < arrayResultados.length(); i++) {
      JSONObject jsonObject = arrayResultados.getJSONObject(i);
      JSONObject jsonObjetoOferta = jsonObject.getJSONObject("oferta");
      Offer oferta = new Offer(jsonObjetoOferta);

      if (!jsonObjetoOferta.isNull("loja")) {
        JSONObject jsonObjetoLoja = jsonObjetoOferta.getJSONObject("loja");
        // The nested store comes from the reply, not from the request's `store` field.
        oferta.store = new Store(jsonObjetoLoja);
      }

      shops.add(oferta);
    }

    return shops;
  }
}
