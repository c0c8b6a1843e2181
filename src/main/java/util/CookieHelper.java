package util;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Customer;

/**
 * The main-API session: the Set-Cookie value saved after login, kept under "cookie" in the
 * {@code R.string.shared_pref_prefix} preferences. The getters and clearers below are synonyms.
 */
public final class CookieHelper {

    private static final String KEY = "cookie";

    private CookieHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
    }

    /** The stored session cookie, or "" when signed out. */
    public static String getCookie(Context context) {
        return prefs(context).getString(KEY, "");
    }

    public static String getCookies(Context context) { return getCookie(context); }
    public static String get(Context context) { return getCookie(context); }
    public static String obterCookie(Context context) { return getCookie(context); }
    public static String getToken(Context context) { return getCookie(context); }
    public static String getSessionToken(Context context) { return getCookie(context); }
    public static String getUserToken(Context context) { return getCookie(context); }

    /** Stores the session cookie. */
    public static void saveCookie(Context context, String cookie) {
        prefs(context).edit().putString(KEY, cookie).apply();
    }

    public static void saveUserToken(Context context, String token) { saveCookie(context, token); }

    /** True when a session cookie is stored. */
    public static boolean isLoggedIn(Context context) {
        String c = getCookie(context);
        return c != null && !c.isEmpty();
    }

    public static boolean estaLogado(Context context) { return isLoggedIn(context); }
    public static boolean hasCookie(Context context) { return isLoggedIn(context); }

    /** True once the customer authorised sharing data for special offers. */
    public static boolean isAccepted(Context context) {
        String id = String.valueOf(new Customer(context).getId());
        return context.getSharedPreferences(id, Context.MODE_PRIVATE).getBoolean("aceitouAutorizacaoDadosFullLab", false);
    }

    /** Drops the session cookie. */
    public static void clearCookie(Context context) {
        prefs(context).edit().remove(KEY).apply();
    }

    public static void clearCookies(Context context) { clearCookie(context); }
    public static void removeCookie(Context context) { clearCookie(context); }
    public static void limparCookies(Context context) { clearCookie(context); }
    public static void clear(Context context) { clearCookie(context); }
    public static void clearSession(Context context) { clearCookie(context); }
    public static void limparSessao(Context context) { clearCookie(context); }
    public static void logout(Context context) { clearCookie(context); }
}
