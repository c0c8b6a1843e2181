package util;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Saved parking cards in SharedPreferences: WPS "CARTAOWPS<client>", Linkc "CARTAO_LINKC<client>"
 * and Nepos "CARTAO_NEPOS<client><garage>", each with the masked number under CARTAOMASCARADO.
 */
public final class CardStorage {

    /** Layout version of the saved-card preferences. */
    public static int storageVersion = 1;

    private static final String MASKED = "CARTAOMASCARADO";

    private CardStorage() {
    }

    static String masked(Context context, String prefs) {
        return context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString(MASKED, "");
    }

    static void clear(Context context, String prefs) {
        context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().apply();
    }

    // WPS card
    public static String getCard(Context c, String client) { return masked(c, "CARTAOWPS" + client); }
    public static String obterCartaoMascarado(Context c, String client) { return getCard(c, client); }
    public static void clearCard(Context c, String client) { clear(c, "CARTAOWPS" + client); }
    public static void apagarCartao(Context c, String client) { clearCard(c, client); }

    // Linkc card
    public static String getCartaoLinkc(Context c, String client) { return masked(c, "CARTAO_LINKC" + client); }
    public static String getMaskedCard(Context c, String client) { return getCartaoLinkc(c, client); }
    public static void apagarCartaoLinkc(Context c, String client) { clear(c, "CARTAO_LINKC" + client); }
    public static void clearSavedCard(Context c, String client) { apagarCartaoLinkc(c, client); }

    // Nepos card (per garage)
    public static String getCartaoNepos(Context c, String client, Object garage) { return masked(c, "CARTAO_NEPOS" + client + garage); }
    public static String loadCardIdentifier(Context c, String client, Object garage) { return getCartaoNepos(c, client, garage); }
    public static void apagarCartaoNepos(Context c, String client, Object garage) { clear(c, "CARTAO_NEPOS" + client + garage); }
    public static void deleteCard(Context c, String client, Object garage) { apagarCartaoNepos(c, client, garage); }

    /** Last four digits of a card number. */
    public static String lastFourDigits(String number) {
        String d = number == null ? "" : number.replaceAll("\\D", "");
        return d.length() <= 4 ? d : d.substring(d.length() - 4);
    }

    public static String ultimosDigitos(String number) { return lastFourDigits(number); }

    /** Masked form kept for a saved card: XXXX-XXXX-XXXX-1234. */
    public static String mascararCartao(String number) {
        return "XXXX-XXXX-XXXX-" + lastFourDigits(number);
    }

    /** Short label of a masked card for messages, e.g. "final 1234". */
    public static String formatCardLabel(String masked) {
        return "final " + lastFourDigits(masked);
    }

    /** Limits {@code field} to {@code max} characters. */
    public static void setMaxLength(EditText field, int max) {
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    /** WPS request key for {@code udid}: hex SHA-256 of udid and the parking API key. */
    public static String getApiKey(Context context, String udid) {
        return CardNumberHelper.sign(udid, context.getString(R.string.estacionamento_api_key));
    }

    static String sha256(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            return String.format("%064x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
