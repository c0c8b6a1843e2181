/*
 * Builds TrackingEvent objects for the parking flow. Every public factory ends in the private
 * event helper, which creates the event with a name and category and copies ticket, promotion,
 * coupon and plate only when each is non-null. The factory then chains item type, success or
 * value. Many public methods are aliases that forward with some arguments fixed to null, so
 * editing a base builder changes all its aliases. The remaining members forward to
 * CurrencyFormatter and Preconditions or return an inline executor.
 */
package events;

import android.content.Context;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.util.concurrent.Executor;

import checks.Preconditions;
import formatting.CurrencyFormatter;
import util.TrackingEvent;

/**
 * Factories for the parking analytics events (lookup, lookup result, payment, card saved, item
 * removed), currency formatting and a few small shared utilities.
 */
public final class DialogFactory {

    /**
     * Category used by every event here except the finished-lookup events, whose category the
     * caller chooses.
     */
    private static final int CATEGORY = R.string.mb_fb_cat_estacionamento;

    private DialogFactory() {
    }

    /** Event {@code name} in {@code category} carrying ticket, promotion, coupon and plate when set. */
    private static TrackingEvent event(Context context, String name, int category, Object ticket,
                                       String promotion, String coupon, String plate) {
        // A null argument leaves its setter uncalled instead of passing null to it.
        TrackingEvent e = new TrackingEvent(context, name, category);
        if (ticket != null) e.setTicket(ticket);
        if (promotion != null) e.setIdPromocao(promotion);
        if (coupon != null) e.setIdCupom(coupon);
        if (plate != null) e.setPlaca(plate);
        return e;
    }

    /**
     * Shorthand for an event carrying only a ticket and a success flag.
     */
    private static TrackingEvent result(Context context, String name, int category, Object ticket, boolean success) {
        return event(context, name, category, ticket, null, null, null).setSuccess(success);
    }

    /**
     * Event in the default category with no ticket, tagged with an item-type string resource id.
     */
    private static TrackingEvent item(Context context, String name, int itemType) {
        return event(context, name, CATEGORY, null, null, null, null).setItemType(itemType);
    }

    // Ticket lookup started.
    public static TrackingEvent buildConsultaEvent(Context c, Object ticket, String promotion, String coupon, String plate) {
        // Tagged as a ticket item. eventoConsultarTicket and the single-ticket variants below
        // forward here, the latter with promotion, coupon and plate null.
        return event(c, "consultar_item_iniciado", CATEGORY, ticket, promotion, coupon, plate).setItemType(R.string.mb_fb_item_tipo_ticket);
    }
    public static TrackingEvent eventoConsultarTicket(Context c, Object ticket, String promotion, String coupon, String plate) {
        return buildConsultaEvent(c, ticket, promotion, coupon, plate);
    }
    /**
     * consultaTicketEvent and the three create methods after it produce identical events.
     */
    public static TrackingEvent consultaTicketEvent(Context c, Object ticket) { return buildConsultaEvent(c, ticket, null, null, null); }
    public static TrackingEvent createConsultaEvent(Context c, Object ticket) { return consultaTicketEvent(c, ticket); }
    public static TrackingEvent createLookupEvent(Context c, Object ticket) { return consultaTicketEvent(c, ticket); }
    public static TrackingEvent createTicketTrackingEvent(Context c, Object ticket) { return consultaTicketEvent(c, ticket); }

    // Ticket lookup finished.
    public static TrackingEvent buildConsultaResultEvent(int category, Context c, Object ticket, String promotion,
                                                         String coupon, String plate, boolean success) {
        // Differs from the started-lookup event only in its name, the caller-chosen category and
        // the success flag.
        return event(c, "consultar_item_concluido", category, ticket, promotion, coupon, plate)
                .setItemType(R.string.mb_fb_item_tipo_ticket).setSuccess(success);
    }
    public static TrackingEvent eventoTicketConsultado(int category, Context c, Object ticket, String promotion,
                                                       String coupon, String plate, boolean success) {
        return buildConsultaResultEvent(category, c, ticket, promotion, coupon, plate, success);
    }
    /**
     * The argument order here is context, category, success, ticket, unlike
     * buildConsultaResultEvent, which puts category first and success last. The three methods
     * below forward here.
     */
    public static TrackingEvent resultadoConsultaEvent(Context c, int category, boolean success, Object ticket) {
        return buildConsultaResultEvent(category, c, ticket, null, null, null, success);
    }
    /**
     * Shares its name with the two-argument factory above, which builds a started-lookup event,
     * while this one builds a finished-lookup event. The argument count alone decides which one is
     * called.
     */
    public static TrackingEvent createConsultaEvent(Context c, int category, boolean success, Object ticket) {
        return resultadoConsultaEvent(c, category, success, ticket);
    }
    public static TrackingEvent createTrackingEvent(Context c, int category, boolean success, Object ticket) {
        return resultadoConsultaEvent(c, category, success, ticket);
    }
    public static TrackingEvent createCategoryEvent(Context c, int category, boolean success, Object ticket) {
        return resultadoConsultaEvent(c, category, success, ticket);
    }

    // Parking payment finished.
    public static TrackingEvent createPaymentEvent(Context c, boolean success, Object ticket) {
        // Payment event with no value, promotion, coupon or plate. buildTrackingEvent forwards
        // here.
        return result(c, "pagar_estacionamento_concluido", CATEGORY, ticket, success);
    }
    public static TrackingEvent buildTrackingEvent(Context c, boolean success, Object ticket) { return createPaymentEvent(c, success, ticket); }
    public static TrackingEvent eventoPagamentoConcluido(int minimumValue, Context c, Object ticket, String promotion,
                                                         String coupon, String plate, boolean success) {
        // minimumValue is recorded as its decimal string with no conversion; for example, 1500
        // becomes "1500".
        return event(c, "pagar_estacionamento_concluido", CATEGORY, ticket, promotion, coupon, plate)
                .setValue(String.valueOf(minimumValue)).setSuccess(success);
    }
    public static TrackingEvent eventoPagamentoPixConcluido(int minimumValue, Context c, Object ticket, String promotion,
                                                            String coupon, String plate) {
        // Unlike eventoPagamentoConcluido, this event has no success flag and is tagged with the
        // pix item type. buildPaymentEvent forwards here.
        return event(c, "solicitar_pgto_estac_pix_concluido", CATEGORY, ticket, promotion, coupon, plate)
                .setValue(String.valueOf(minimumValue)).setItemType(R.string.mb_fb_item_tipo_pix);
    }
    public static TrackingEvent buildPaymentEvent(int minimumValue, Context c, Object ticket, String promotion,
                                                  String coupon, String plate) {
        return eventoPagamentoPixConcluido(minimumValue, c, ticket, promotion, coupon, plate);
    }

    // Card saved.
    public static TrackingEvent eventoCartaoGravado(Context c, boolean success) {
        // Always in the default category and typed as a credit-card item. The two aliases below
        // forward here.
        return item(c, "salvar_item_concluido", R.string.mb_fb_item_tipo_cartao_de_credito).setSuccess(success);
    }
    public static TrackingEvent cartaoGravadoEvent(Context c, boolean success) { return eventoCartaoGravado(c, success); }
    public static TrackingEvent createCardSavedEvent(Context c, boolean success) { return eventoCartaoGravado(c, success); }

    // Item (card, coupon) removed.
    public static TrackingEvent eventoRemoverItem(Context c, int itemType) { return item(c, "apagar_item", itemType); }
    /**
     * itemType is a string resource id such as R.string.mb_fb_item_tipo_cartao_de_credito. This
     * alias and the three after it all forward to eventoRemoverItem.
     */
    public static TrackingEvent itemApagadoEvent(Context c, int itemType) { return eventoRemoverItem(c, itemType); }
    public static TrackingEvent buildItemEvent(Context c, int itemType) { return eventoRemoverItem(c, itemType); }
    public static TrackingEvent createItemEvent(Context c, int itemType) { return eventoRemoverItem(c, itemType); }
    public static TrackingEvent createCardTrackingEvent(Context c, int itemType) { return eventoRemoverItem(c, itemType); }

    /** Formats {@code value} in Brazilian reais, e.g. R$ 1.234,50. */
    public static String formatCurrency(double value) {
        // Delegates entirely to CurrencyFormatter, so the format rules live there.
        return CurrencyFormatter.formatCurrency(value);
    }

    /** Runs callbacks on the calling thread. */
    public static Executor executor() { return Runnable::run; }

    /** Returns {@code value}, or throws NullPointerException with {@code message} when it is null. */
    public static <T> T checkNotNull(T value, String message) {
        // Forwards to Preconditions.checkNotNull and hands back the value, so the check can be
        // used inline in an assignment.
        return Preconditions.checkNotNull(value, message);
    }
}
