package model;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import org.json.JSONObject;

/**
 * The app configuration (decoded payload of the config request), kept in memory and under
 * {@code config_app_objeto} in the {@code R.string.shared_pref_prefix} preferences.
 */
public class ConfigStore {

    public static ConfigStore instance;

    public JSONObject config;
    public SharedPreferences preferences;
    private final String defaultStoreUrl;

    /** Loads the stored configuration (empty when none was fetched yet). */
    public ConfigStore(Context context) {
        preferences = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
        defaultStoreUrl = context.getString(R.string.url_fixa_avaliacao_google_play) + context.getPackageName();
        try {
            config = new JSONObject(preferences.getString("config_app_objeto", "{}"));
        } catch (Exception e) {
            config = new JSONObject();
        }
    }

    /** The app-store link for updates: fachada.url_smartphone, else this app's Play Store page. */
    public String getStoreUrl() {
        JSONObject fachada = config.optJSONObject("fachada");
        String url = fachada == null || fachada.isNull("url_smartphone") ? "" : fachada.optString("url_smartphone");
        return url.isEmpty() ? defaultStoreUrl : url;
    }

    /** Whether parking payments offer the coupon field: estacionamento.cupom_ativo. */
    public boolean hasActiveCoupon() {
        JSONObject parking = config.optJSONObject("estacionamento");
        return parking != null && parking.optBoolean("cupom_ativo", false);
    }
}
