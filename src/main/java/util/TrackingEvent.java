/*
 * Builds one analytics event as a name and a Bundle of string parameters. The constructor stores
 * the category, and chained setters then add keys such as item type, promotion, coupon, plate and
 * ticket. Setters that take resource ids resolve them through the Context kept at construction.
 * Several setters are synonyms that write the same key, and a later call overwrites an earlier
 * value for that key.
 */
package util;

import android.content.Context;
import android.os.Bundle;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

/**
 * One analytics event: a name plus a parameter Bundle filled through fluent setters.
 * bundle, data, extras, params and parametros are the same Bundle.
 */
public class TrackingEvent {

    public final String name;
    public final Bundle bundle = new Bundle();
    /**
     * Every alias refers to the one bundle, so a value written through any of them shows through
     * all of them.
     */
    public final Bundle data = bundle;
    public final Bundle extras = bundle;
    public final Bundle params = bundle;
    public final Bundle parametros = bundle;
    private final Context context;

    /** Creates the event {@code name} with the category string {@code categoryRes}. */
    public TrackingEvent(Context context, String name, int categoryRes) {
        this.context = context;
        this.name = name;
        // The category is resolved once here, so it is present before any setter runs.
        bundle.putString("categoria", context.getString(categoryRes));
    }

    /**
     * Returns this so that setters can be chained; a null value is still stored under its key.
     */
    private TrackingEvent put(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public TrackingEvent setItemType(int typeRes) { return put("tipo_item", context.getString(typeRes)); }
    public TrackingEvent setItemTipo(int typeRes) { return setItemType(typeRes); }
    public TrackingEvent setTipoItem(int typeRes) { return setItemType(typeRes); }
    public TrackingEvent setPromotionId(String id) { return put("id_promocao", id); }
    public TrackingEvent setPromotion(String id) { return setPromotionId(id); }
    public TrackingEvent setIdPromocao(String id) { return setPromotionId(id); }
    public TrackingEvent setCouponId(String id) { return put("id_cupom", id); }
    public TrackingEvent setCoupon(String id) { return setCouponId(id); }
    public TrackingEvent setIdCupom(String id) { return setCouponId(id); }
    public TrackingEvent setPlate(String plate) { return put("placa", plate); }
    public TrackingEvent setPlaca(String plate) { return setPlate(plate); }
    /**
     * String.valueOf turns a number such as 42 into "42"; a null ticket stays null rather than
     * becoming "null".
     */
    public TrackingEvent setTicketNumber(Object ticket) { return put("ticket", ticket == null ? null : String.valueOf(ticket)); }
    public TrackingEvent setTicket(Object ticket) { return setTicketNumber(ticket); }
    public TrackingEvent setItem(String item) { return put("item", item); }
    public TrackingEvent setItemId(Object id) { return put("id_item", id == null ? null : String.valueOf(id)); }
    public TrackingEvent setItemName(String itemName) { return put("nome_item", itemName); }
    public TrackingEvent setValue(String value) { return put("valor", value); }
    /**
     * Writes the literal words "sim" or "nao", while setSuccess takes its words from string
     * resources.
     */
    public TrackingEvent setItemSelection(boolean selected) { return put("selecao_item", selected ? "sim" : "nao"); }
    public TrackingEvent setSuccess(boolean success) {
        return put("sucesso", context.getString(success ? R.string.ga_sucesso_sim : R.string.ga_sucesso_nao));
    }
    public TrackingEvent setSucesso(boolean success) { return setSuccess(success); }
}
