/*
 * Fetches one promo's detail with a GET on /promos/<id>.json and parses the reply's "promo" object
 * into a new Promo. JSON errors surface as the declared JSONException rather than being rethrown
 * unchecked.
 */
package api.request;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import model.Promo;

public final class PromoDetailRequest extends ApiRequest {
    public Promo promo;

    public PromoDetailRequest(ConnectionListener connectionListener, Promo promo, String url) {
        super(connectionListener, url);
        this.promo = promo;
    }

    @Override
    public final String getPath() {
        // promo must be set before this runs; an id of 5 gives /promos/5.json.
        return "/promos/" + this.promo.id + ".json";
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        JSONObject promoObject = new JSONObject(response).getJSONObject("promo");
        return new Promo(promoObject);
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final HttpEntity getBody() {
        return null;
    }
}
