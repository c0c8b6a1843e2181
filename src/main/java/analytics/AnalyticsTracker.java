/*
 * Wraps Firebase Analytics in static helpers. Screen views and events each build a Bundle of
 * string parameters and hand it to log, which skips the call when the context is null or no
 * FirebaseApp is initialised, and only writes a warning when Firebase throws a RuntimeException.
 * The many overloads and aliases fill unused parameters with null, and putIfSet leaves null values
 * out of the bundle. The install-event track only writes to logcat. The remaining helpers delegate
 * to DocumentValidator and CurrencyFormatter or compute a SHA-256 hex digest.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigInteger;
import java.security.MessageDigest;

import formatting.CurrencyFormatter;
import util.TrackingEvent;
import validation.DocumentValidator;

/**
 * Static analytics helpers: screens and events are logged through Firebase Analytics.
 * The many names are the spellings the callers use; they all end in {@link #log}.
 */
public final class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    /** Set once the crash shield is switched on. */
    public static boolean enabled;

    /** Install-event kinds reported through {@link #track(EventType, String, Object)}. */
    public enum EventType { MOBILE_APP_INSTALL }

    private AnalyticsTracker() {
    }

    /** Logs {@code name} with {@code params}; does nothing when Firebase isn't initialised. */
    private static void log(Context context, String name, Bundle params) {
        try {
            // The null check comes first so getApps is never called with a null context; an empty
            // app list means Firebase was never initialised, so nothing is logged.
            if (context == null || FirebaseApp.getApps(context).isEmpty()) {
                return;
            }
            FirebaseAnalytics.getInstance(context).logEvent(name, params);
        } catch (RuntimeException e) {
            Log.w(TAG, "analytics unavailable", e);
        }
    }

    /**
     * A null value leaves the key out of the bundle rather than storing an empty string; a
     * non-null value is trimmed and cut by sanitize, so a blank string is still stored, as "".
     */
    private static void putIfSet(Bundle b, String key, String value) {
        if (value != null) {
            b.putString(key, sanitize(value));
        }
    }

    /** Screen view with the GA screen name and, optionally, the Firebase screen name, ticket and plate. */
    public static void trackScreen(Context context, String screen, String fbScreen, String label, String plate) {
        Bundle b = new Bundle();
        // When no Firebase name is given the GA name serves for both fields, so trackScreen(ctx,
        // "Home") logs screen_name and screen_class as "Home".
        putIfSet(b, FirebaseAnalytics.Param.SCREEN_NAME, fbScreen != null ? fbScreen : screen);
        putIfSet(b, FirebaseAnalytics.Param.SCREEN_CLASS, screen);
        putIfSet(b, "ticket", label);
        putIfSet(b, "placa", plate);
        log(context, FirebaseAnalytics.Event.SCREEN_VIEW, b);
    }

    public static void trackScreen(Context context, String screen) { trackScreen(context, screen, null, null, null); }
    public static void trackScreen(Context context, String screen, String fbScreen) { trackScreen(context, screen, fbScreen, null, null); }
    /**
     * Unlike the other overloads, this one needs a non-null context, because it resolves both
     * resource ids before log can check the context.
     */
    public static void trackScreen(Context context, int screenRes, int fbScreenRes) {
        trackScreen(context, context.getString(screenRes), context.getString(fbScreenRes), null, null);
    }
    public static void registrarTela(Context context, String screen) { trackScreen(context, screen); }
    public static void trackScreenView(Context context, String screen, String fbScreen, String label, String plate) { trackScreen(context, screen, fbScreen, label, plate); }
    public static void logScreen(Context context, String screen, String fbScreen, String label, String plate) { trackScreen(context, screen, fbScreen, label, plate); }
    public static void trackView(Context context, String screen, String fbScreen, String label, String plate) { trackScreen(context, screen, fbScreen, label, plate); }

    /** Event with GA category/action, error message, label, plate and promotion, plus the event's own parameters. */
    public static void trackEvent(Context context, String category, String action, String error, String label,
                                  String plate, String promotion, TrackingEvent event) {
        // The event's parameters are copied into a new bundle, so the event's own bundle is not
        // changed; the fixed keys below replace any same-named keys the event carried.
        Bundle b = event != null ? new Bundle(event.bundle) : new Bundle();
        putIfSet(b, "ga_categoria", category);
        putIfSet(b, "ga_acao", action);
        putIfSet(b, "erro", error);
        putIfSet(b, "rotulo", label);
        putIfSet(b, "placa", plate);
        putIfSet(b, "promocao", promotion);
        // The Firebase event name is the TrackingEvent's name when one is given, otherwise the GA
        // action. Every character outside letters, digits and underscore becomes an underscore, so
        // "Pagar ticket!" is logged as "Pagar_ticket_"; with neither name, the event is "evento".
        String name = event != null ? event.name : action;
        log(context, name == null ? "evento" : name.replaceAll("[^A-Za-z0-9_]", "_"), b);
    }

    public static void trackEvent(Context context, String category, String action, String error, String label, TrackingEvent event) {
        trackEvent(context, category, action, error, label, null, null, event);
    }
    public static void trackEvent(Context context, String category, String action, TrackingEvent event) {
        trackEvent(context, category, action, null, null, null, null, event);
    }
    public static void trackEvent(Context context, String action) { trackEvent(context, null, action, null, null, null, null, null); }
    public static void trackTicketEvent(Context context, String category, String action, String error, String label,
                                        String plate, String promotion, TrackingEvent event) {
        trackEvent(context, category, action, error, label, plate, promotion, event);
    }
    public static void logTicketEvent(Context context, String category, String action, String error, String label,
                                      String plate, String promotion, TrackingEvent event) {
        trackEvent(context, category, action, error, label, plate, promotion, event);
    }
    public static void logPromotionEvent(Context context, String category, String action, String error, String label,
                                         String plate, String promotion, TrackingEvent event) {
        trackEvent(context, category, action, error, label, plate, promotion, event);
    }
    public static void track(Context context, String category, String action, String error, String label, TrackingEvent event) {
        trackEvent(context, category, action, error, label, null, null, event);
    }
    public static void trackClick(Context context, String category, String action, String error, String label, TrackingEvent event) {
        trackEvent(context, category, action, error, label, null, null, event);
    }
    public static void trackAction(Context context, String category, String action, TrackingEvent event) {
        trackEvent(context, category, action, null, null, null, null, event);
    }
    public static void logEvent(Context context, String category, String action, TrackingEvent event) {
        trackEvent(context, category, action, null, null, null, null, event);
    }

    /** Records an app-install event for {@code applicationId}; only logged locally. */
    public static void track(EventType type, String applicationId, Object dispatcher) {
        // Nothing is sent to Firebase here, and the dispatcher argument is ignored.
        Log.i(TAG, type + " " + applicationId);
    }

    /** Trims a parameter value to the 100 characters analytics accepts. */
    public static String sanitize(String value) {
        if (value == null) {
            return "";
        }
        // The value is trimmed before its length is checked, so a value of 130 characters after
        // trimming keeps only its first 100.
        String v = value.trim();
        return v.length() > 100 ? v.substring(0, 100) : v;
    }

    public static boolean isValidCpf(String cpf) { return DocumentValidator.isValidCpf(cpf); }
    public static boolean isValidCnpj(String cnpj) { return DocumentValidator.isValidCnpj(cnpj); }

    /** Formats a price in Brazilian reais. */
    public static String formatPrice(float price) {
        return CurrencyFormatter.formatCurrency(price);
    }

    /** Hex SHA-256 of {@code value}. */
    public static String hash(String value) {
        try {
            // A null value makes getBytes throw a NullPointerException, which this catch turns
            // into an IllegalStateException like any other failure.
            byte[] d = MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"));
            // The sign argument 1 keeps the number positive, and %064x pads with leading zeros, so
            // a digest whose first bytes are zero still gives exactly 64 hex digits.
            return String.format("%064x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
