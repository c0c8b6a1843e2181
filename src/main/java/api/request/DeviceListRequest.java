/*
 * Fetches the device list with a body-less POST and returns the entries as a HashSet of
 * "major#minor" keys. The full URL comes from the base_url_fulllab string resource, so the Context
 * passed in is read again when getUrl is called. getPath repeats the same suffix.
 */
package api.request;

import android.content.Context;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import proximity.ApiCallback;

public final class DeviceListRequest extends AppConfig {
    public Context context;

    public DeviceListRequest(Context context, ApiCallback callback) {
        super(callback);
        this.context = context;
    }

    @Override
    public final String getUrl() {
        return context.getString(R.string.base_url_fulllab) + "/devices/list";
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONArray dispositivos = new JSONArray();
            // A reply without "result" keeps the empty array, so parsing returns an empty set
            // rather than failing.
            if (jsonObject.has("result")) {
                dispositivos = jsonObject.getJSONArray("result");
            }
            HashSet<String> uuids = new HashSet<>();

            for (int i = 0; i < dispositivos.length(); i++) {
                JSONObject dispositivo = dispositivos.getJSONObject(i);
                // getString turns numeric values into text, so {"major":100,"minor":7} yields
                // "100#7". Identical pairs collapse into one set entry, and a missing key throws
                // and discards the whole set.
                String uuid = dispositivo.getString("major") + "#" + dispositivo.getString("minor");
                uuids.add(uuid);
            }
            return uuids;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final HttpEntity getBody() {
        return null;
    }

    @Override
    public final String getPath() {
        return "/devices/list";
    }

    // Throws any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Propagates the original throwable unchanged; the return type only lets callers write
        // throw.
        throw (T) thrown;
    }
}
