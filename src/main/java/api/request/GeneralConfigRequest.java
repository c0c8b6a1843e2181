/*
 * Fetches the general app configuration for the Android platform as an encrypted hex string. It
 * decrypts that string with AES-CBC, using a key derived by SHA-256 from a string resource, and
 * puts the resulting JSON into the shared ConfigStore. Along the way it saves the two password
 * hints to the store's preferences and persists the whole config under config_app_objeto. It
 * creates the ConfigStore instance if none exists yet. Any decryption failure is reported as a
 * JSONException.
 */
package api.request;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.ConfigStore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class GeneralConfigRequest extends ApiRequest {

    public GeneralConfigRequest(ConnectionListener listener, String accessToken) {
        super(listener, accessToken);
    }

    @NonNull
    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final HttpEntity getBody() {
        return null;
    }

    @Override
    public final boolean isCacheable() {
        return false;
    }

    @Override
    public final String getPath() {
        return "/api/v1/conf/gerais.json?plataforma=android";
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        // Uses the application-wide static context, so that context must be set before a response
        // is parsed.
        Context c = RalratroPlazaApplication.context;
        String decrypted = null;
        try {
            // Hex payload: ciphertext followed by a 16-byte IV
            Cipher crip = Cipher.getInstance("AES/CBC/NoPadding");
            // Each pair of hex digits makes one byte. Example: "0a1f" gives {0x0A, 0x1F}. An odd
            // length makes charAt(i + 1) throw, which the outer catch reports as a JSONException.
            int len = response.length();
            byte[] data = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                data[i / 2] = (byte) ((Character.digit(response.charAt(i), 16) << 4)
                        + Character.digit(response.charAt(i + 1), 16));
            }
            // The last 16 bytes are the IV and the rest is ciphertext. Example: 96 hex digits give
            // 48 bytes, split into 32 bytes of ciphertext and 16 of IV. With NoPadding, the
            // ciphertext length must be a multiple of 16 or doFinal throws.
            byte[] iv = Arrays.copyOfRange(data, data.length - 16, data.length);
            byte[] sData = Arrays.copyOfRange(data, 0, data.length - 16);
            SecretKeySpec key = null;

            try {
                String handShake = c.getString(br.com.ralratro.mobitsplaza.app.saoluisshopping.R.string.server_api_key);
                byte[] key1 = null;
                try {
                    // SHA-256 yields 32 bytes, so the key is 256 bits long.
                    MessageDigest sha = MessageDigest.getInstance("SHA-256");
                    sha.update(handShake.getBytes());
                    key1 = sha.digest();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                key = new SecretKeySpec(key1, "RAW");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If a failure above left the key null, init throws, and the outer catch turns that
            // into the JSONException.
            crip.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            // trim strips leading and trailing characters up to U+0020, so filler of that kind
            // left in the last block does not reach the JSON parser.
            decrypted = new String(crip.doFinal(sData)).trim();
        } catch (Exception e) {
            e.printStackTrace();
            throw new JSONException("Config payload could not be decrypted");
        }

        // Creates the singleton here if nothing has built it yet.
        if (ConfigStore.instance == null) {
            ConfigStore.instance = new ConfigStore(c);
        }
        ConfigStore store = ConfigStore.instance;
        JSONObject newConfig = new JSONObject(decrypted);
        String cached = "";
        String updated;
        // A missing fachada object or url_smartphone key leaves updated empty.
        try {
            if (!newConfig.getJSONObject("fachada").isNull("url_smartphone")) {
                updated = newConfig.getJSONObject("fachada").getString("url_smartphone");
            } else {
                updated = "";
            }
        } catch (JSONException e) {
            updated = "";
        }
        // Password hints are stored empty when the server sends none
        try {
            if (newConfig.getJSONObject("clientes").isNull("hint_senha")) {
                SharedPreferences.Editor editor = store.preferences.edit();
                editor.putString("config_app_hint_senha", "");
                editor.apply();
            } else {
                String hint = newConfig.getJSONObject("clientes").getString("hint_senha");
                SharedPreferences.Editor editor = store.preferences.edit();
                editor.putString("config_app_hint_senha", hint);
                editor.apply();
            }
            // The _en hint follows the same rule. A missing clientes object throws on the first
            // lookup and skips both hints, which leaves any values saved earlier.
            if (newConfig.getJSONObject("clientes").isNull("hint_senha_en")) {
                SharedPreferences.Editor editor = store.preferences.edit();
                editor.putString("config_app_hint_senha_en", "");
                editor.apply();
            } else {
                String hint = newConfig.getJSONObject("clientes").getString("hint_senha_en");
                SharedPreferences.Editor editor = store.preferences.edit();
                editor.putString("config_app_hint_senha_en", hint);
                editor.apply();
            }
        } catch (JSONException e) {
        }
        try {
            // cached stays empty when the stored config lacks the field.
            if (!store.config.getJSONObject("fachada").isNull("url_smartphone")) {
                cached = store.config.getJSONObject("fachada").getString("url_smartphone");
            }
        } catch (JSONException e) {
        }
        // Compare cached smartphone url to the server's; the result is not used
        cached.equals(updated);
        // The decrypted object replaces the in-memory config and is also written to preferences as
        // its JSON text.
        store.config = newConfig;
        SharedPreferences.Editor editor = store.preferences.edit();
        editor.putString("config_app_objeto", store.config.toString());
        editor.apply();
        // Returns the store itself, not the parsed JSON.
        return store;
    }
}
