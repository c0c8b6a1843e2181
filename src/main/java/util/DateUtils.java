package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as sent in request bodies: acceptance timestamps (terms, Nepos, Prizor) and the customer's
 * birthday for the FullLab campaign call.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** Epoch milliseconds as ISO 8601 with offset, e.g. 2025-01-31T12:00:00-03:00. */
    public static String formatTimestamp(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date(millis));
    }

    /** A dd/MM/yyyy date, as kept on the customer, written as yyyy-MM-dd. */
    public static String formatDate(String date) throws ParseException {
        SimpleDateFormat in = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        in.setLenient(false);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(date));
    }
}
