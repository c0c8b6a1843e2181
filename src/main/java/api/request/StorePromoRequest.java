/*
 * Fetches a store's promo with a GET and returns a Promo whose store is rebuilt from the "loja"
 * object nested inside the reply.
 */
package api.request;

import model.Promo;
import model.Store;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StorePromoRequest extends ApiRequest {
	
	public Store store;

	public StorePromoRequest(ConnectionListener connectionListener, Store store, String authToken) {
		super(connectionListener, authToken);
		this.store = store;
	}

	@Override
	public final HttpEntity getBody() {
		return null;
	}

	@Override
	public final String getPath() {
		// The path is built from store.id, so store must be non-null.
		return "/lojas/" + store.id + "/promo.json";
	}

	@Override
	public final String getMethod() {
		return "GET";
	}

	@Override
	public final Object parseResponse(String res) throws JSONException {
		// Only the first element of the top-level array is read, and an empty array throws
		// JSONException. p.store is set from the reply, not from the Store passed in.
		JSONArray jArr = new JSONArray(res);
		JSONObject jObj = jArr.getJSONObject(0).getJSONObject("promo");
		Promo p = new Promo(jObj);
		JSONObject jObjLoja = jObj.getJSONObject("loja");
		Store loja = new Store(jObjLoja);
		p.store = loja;
		return p;
	}

}
