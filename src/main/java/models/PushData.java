package models;

import org.json.JSONObject;

import model.Coupon;
import model.Event;
import model.Promo;
import model.Store;

/**
 * Reply of the proximity request: a link (opened as deepLink), or a typed item (loja, promo,
 * cupom, evento) whose payload is the matching model, or just a text (title/message).
 */
public class PushData {

    public String link;
    public String deepLink;
    public String message;
    public String title;
    public String type;
    public Object payload;

    public PushData(JSONObject json) {
        link = json.isNull("link") ? null : json.optString("link");
        deepLink = json.isNull("deepLink") ? link : json.optString("deepLink");
        message = json.optString("message", "");
        title = json.optString("title", "");
        type = json.isNull("type") ? null : json.optString("type");
        JSONObject item = json.optJSONObject("payload");
        if (item != null && type != null) {
            if (type.equalsIgnoreCase("loja"))
                payload = new Store(item);
            else if (type.equalsIgnoreCase("promo"))
                payload = new Promo(item);
            else if (type.equalsIgnoreCase("cupom"))
                payload = new Coupon(item);
            else if (type.equalsIgnoreCase("evento"))
                payload = new Event(item);
        }
    }
}
