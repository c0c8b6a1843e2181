package util;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import model.Customer;

/** Small static helpers: log lines, dialog-title text and storing the customer. */
public final class DocumentValidator {

    private static final String TAG = "RalratroPlaza";

    private DocumentValidator() {
    }

    public static void logInfo(String message) { Log.i(TAG, message); }
    public static void logError(String message, Throwable error) { Log.e(TAG, message, error); }

    /** Renders simple HTML markup in {@code text}. */
    public static CharSequence formatText(String text) {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }

    /** Saves {@code customer} as the stored customer. */
    public static void storeCustomer(Customer customer, Context context) {
        customer.save(context);
    }
}
