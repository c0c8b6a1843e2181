package util;

import android.content.Context;
import android.util.Base64;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static date helpers. Display formats are dd/MM/yyyy and dd/MM/yyyy HH:mm; dates sent to the
 * server use dd/MM/yyyy HH:mm. {@link #parse} reads those and the ISO forms the APIs return.
 */
public final class DateFormatter {

    private static final String DAY = "dd/MM/yyyy";
    private static final String DAY_TIME = "dd/MM/yyyy HH:mm";
    private static final String[] PARSE_PATTERNS = {
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy HH:mm:ss", DAY_TIME, DAY
    };

    private DateFormatter() {
    }

    private static String pattern(String pattern, Date date) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    private static Date strict(String pattern, String value) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
        f.setLenient(false);
        try {
            return f.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Reads {@code value} in any known API or display format; ParseException when it matches none. */
    public static Date parse(String value) throws ParseException {
        if (value != null) {
            for (String p : PARSE_PATTERNS) {
                Date d = strict(p, value.trim());
                if (d != null) {
                    return d;
                }
            }
        }
        throw new ParseException(String.valueOf(value), 0);
    }

    /** Reads a dd/MM/yyyy date as typed by the user; null when invalid. */
    public static Date parseDate(String value) {
        return value == null ? null : strict(DAY, value.trim());
    }

    public static String format(Date date) { return pattern(DAY_TIME, date); }
    public static String format(String pattern, Date date) { return pattern(pattern, date); }
    public static String formatDate(Date date) { return pattern(DAY_TIME, date); }
    /** A timestamp the app sends (terms accepted/revoked at), as DateUtils.formatTimestamp writes it. */
    public static String formatDate(long millis) { return DateUtils.formatTimestamp(millis); }
    public static String formatDate(Date date, String pattern) { return pattern(pattern, date); }
    /** The event screens skip a date that does not parse, so this one throws instead of giving "". */
    public static String formatDate(String value, String pattern) throws ParseException {
        return pattern(pattern, parse(value));
    }
    public static String formatar(String value) throws ParseException { return formatDateTime(value); }

    /** Re-formats a date string as dd/MM/yyyy; ParseException when unreadable. */
    public static String formatDate(String value) throws ParseException {
        return pattern(DAY, parse(value));
    }

    /** Re-formats a date-time string as dd/MM/yyyy HH:mm; ParseException when unreadable. */
    public static String formatDateTime(String value) throws ParseException {
        return pattern(DAY_TIME, parse(value));
    }

    public static String formatEntryDate(String value) throws ParseException { return formatDateTime(value); }
    public static String formatDateFromString(String value) throws ParseException { return formatDateTime(value); }

    /** Day and month only, e.g. 25/12. */
    public static String formatShortDate(Context context, Date date) {
        return pattern("dd/MM", date);
    }

    /** Key for the Mobilicidade login container. */
    public static String getEncryptionKey(Context context) {
        return context.getString(R.string.mobilicidade_api_key);
    }

    /** AES (key = MD5 of {@code key}, ECB/PKCS5) of {@code data}, Base64 without line breaks. */
    public static String encrypt(String data, String key) throws Exception {
        byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
