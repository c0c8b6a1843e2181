/*
 * Serves two GETs chosen by kind. Kind 0 fetches one event's detail from /eventos/<id>.json and
 * parses its "evento" object into an Event. Other kinds fetch /promos.json and build a list of
 * Promo objects, each with its store attached when present. What target must be depends on kind,
 * so the two have to be set together.
 */
package api.request;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import model.Event;
import model.Promo;
import model.Store;
import util.CookieHelper;

public final class EventOrPromoRequest extends ApiRequest {
    public final int kind;
    /**
     * An Event when kind is 0, whose id builds the path. A Context when kind is 1, used to read
     * the stored cookie. Other kinds never read it.
     */
    public Object target;

    public EventOrPromoRequest(ConnectionListener listener, Object obj, String url, int i) {
        super(listener, url);
        kind = i;
        target = obj;
    }

    @Override
    public final Map getHeaders() {
        // Only kind 1 sends the cookie; the event request and other promo kinds use the base
        // headers as they are.
        switch (kind) {
            case 1:
                Map<String, String> headers = super.getHeaders();
                // The Cookie header is added only when CookieHelper reports one stored. The cast
                // on the put requires the base map to be a HashMap, else a ClassCastException is
                // thrown.
                if (CookieHelper.hasCookie((Context) target)) {
                    String cookie = CookieHelper.getCookie((Context) target);
                    ((HashMap) headers).put("Cookie", cookie);
                }
                return headers;
            default:
                return super.getHeaders();
        }
    }

    @Override
    public final String getPath() {
        switch (kind) {
            case 0:
                // For example, an Event with id 12 gives /eventos/12.json.
                return "/eventos/" + ((Event) target).id + ".json";
            default:
                return "/promos.json";
        }
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            switch (kind) {
                case 0:
                    JSONObject eventObject = new JSONObject(response).getJSONObject("evento");
                    return new Event(eventObject);
                default:
                    JSONArray array = new JSONArray(response);
                    ArrayList<Promo> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject promoObject = array.getJSONObject(i).getJSONObject("promo");
                        Promo promo = new Promo(promoObject);
                        // The store is attached only when "loja" exists and is not null; otherwise
                        // promo.store keeps whatever Promo's constructor gave it.
                        if (!promoObject.isNull("loja")) {
                            JSONObject storeObject = promoObject.getJSONObject("loja");
                            promo.store = new Store(storeObject);
                        }
                        list.add(promo);
                    }
                    return list;
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final HttpEntity getBody() {
        return null;
    }

    // Throws any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Propagates the original throwable unchanged; the return type only lets callers write
        // throw.
        throw (T) thrown;
    }
}
