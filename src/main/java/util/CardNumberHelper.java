package util;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Card helpers for the mall parking screens: brand detection, security-code length, field limits,
 * request signatures and the mall's saved cards (Linkc "CARTAO_LINKC<customer>", Nepos "CARTAONEPOS<customer>").
 */
public final class CardNumberHelper {

    private CardNumberHelper() {
    }

    /** Brand of a card number (VISA, MASTERCARD, AMEX, ELO, HIPERCARD, DINERS) or INDETERMINADA. */
    public static String detectBrand(String number) {
        String n = number == null ? "" : number.replaceAll("\\D", "");
        if (n.matches("^(4011|4312|4389|4514|4576|5041|5066|5067|509|6277|6362|6363|650|6516|6550).*")) return "ELO";
        if (n.matches("^(606282|3841).*")) return "HIPERCARD";
        if (n.matches("^3[47].*")) return "AMEX";
        if (n.matches("^3(0[0-5]|[68]).*")) return "DINERS";
        if (n.matches("^4.*")) return "VISA";
        if (n.matches("^(5[1-5]|2[2-7]).*")) return "MASTERCARD";
        return "INDETERMINADA";
    }

    public static String identificarBandeira(String number) { return detectBrand(number); }

    /** True when {@code code} holds the full security code for {@code brand} (4 digits for AMEX, else 3). */
    public static boolean isSecurityCodeComplete(EditText code, String brand) {
        return code.getText().length() == ("AMEX".equalsIgnoreCase(brand) ? 4 : 3);
    }

    public static boolean isCodeComplete(EditText code, String brand) { return isSecurityCodeComplete(code, brand); }
    public static boolean codigoCompleto(EditText code, String brand) { return isSecurityCodeComplete(code, brand); }

    public static void setMaxLength(EditText field, int max) { CardStorage.setMaxLength(field, max); }
    public static void limitCardLength(EditText field, int max) { setMaxLength(field, max); }
    public static void limitarTamanho(EditText field, int max) { setMaxLength(field, max); }

    /** The labels of {@code spinner}'s items. */
    public static String[] getSpinnerBrands(Spinner spinner) {
        String[] labels = new String[spinner.getCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(spinner.getItemAtPosition(i));
        }
        return labels;
    }

    public static String[] getBrandNames(Spinner spinner) { return getSpinnerBrands(spinner); }
    public static String[] listarBandeiras(Spinner spinner) { return getSpinnerBrands(spinner); }

    /** Spinner options: the no-brand entry, then the comma-separated {@code accepted} brands (all when empty). */
    public static String[] getBrandOptions(Context context, String accepted) {
        String[] all = context.getResources().getStringArray(R.array.bandeiras_cartao);
        if (accepted == null || accepted.trim().isEmpty()) {
            return all;
        }
        List<String> options = new ArrayList<>();
        options.add(all[0]);
        for (String brand : accepted.split(",")) {
            if (!brand.trim().isEmpty()) {
                options.add(brand.trim().toUpperCase());
            }
        }
        return options.toArray(new String[0]);
    }

    /** Code of {@code brand}: its position in R.array.bandeiras_cartao (0 when unknown). */
    public static int getBrandCode(Context context, String brand) {
        String[] all = context.getResources().getStringArray(R.array.bandeiras_cartao);
        for (int i = 1; i < all.length; i++) {
            if (all[i].equalsIgnoreCase(brand)) {
                return i;
            }
        }
        return 0;
    }

    public static String lastDigits(String number) { return CardStorage.lastFourDigits(number); }
    public static String ultimosDigitos(String number) { return CardStorage.lastFourDigits(number); }

    /** AES of {@code data} with {@code key} (see DateFormatter.encrypt). */
    public static String encrypt(String key, String data) {
        try {
            return DateFormatter.encrypt(data, key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Request signature: hex SHA-256 of the values joined in order. */
    public static String sign(String... values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            sb.append(v);
        }
        return CardStorage.sha256(sb.toString());
    }

    public static String buildApiKey(String... values) { return sign(values); }

    // Mall Linkc card of a customer
    public static String getCartaoMascarado(Context c, String customerId) { return CardStorage.masked(c, "CARTAO_LINKC" + customerId); }
    public static String getCardNumber(Context c, String customerId) { return getCartaoMascarado(c, customerId); }
    public static void removeCard(Context c, String customerId) { CardStorage.clear(c, "CARTAO_LINKC" + customerId); }
    /** Resets the saved Linkc card of {@code customerId} (the card-number dialog's delete action). */
    public static void setCardNumber(Context c, String customerId) { removeCard(c, customerId); }

    // Mall Nepos card of a customer
    public static String getSavedCardNumber(Context c, String customerId) { return CardStorage.masked(c, "CARTAONEPOS" + customerId); }
    public static void delete(Context c, Object customerId) { CardStorage.clear(c, "CARTAONEPOS" + customerId); }
}
