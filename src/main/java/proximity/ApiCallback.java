/*
 * On success, the connection's result is cast to a string set and written to the app's shared
 * preferences, replacing any earlier list. On failure, the handler only logs and leaves the stored
 * list as it was.
 */
package proximity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import api.request.AppConfig;
import api.request.ConnectionListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.util.Set;

/**
 * Receives the FullLab device list ("major#minor" keys) and stores it as the StringSet
 * "listaBeacons" that BeaconRangingCallback reads.
 */
public final class ApiCallback implements ConnectionListener {

    public final Context context;

    public ApiCallback(Context context) {
        this.context = context;
    }

    @Override
    public void conexaoRetornouComSucesso(AppConfig connection) {
        // At runtime only the Set type is checked by this cast; the element types are not.
        @SuppressWarnings("unchecked")
        Set<String> devices = (Set<String>) connection.getResult();
        SharedPreferences.Editor editor = context
                .getSharedPreferences(context.getString(R.string.shared_pref_prefix), 0).edit();
        editor.putStringSet("listaBeacons", devices);
        // apply writes in the background, so this method returns before the list reaches disk.
        editor.apply();
    }

    @Override
    public void conexaoRetornouComErro(AppConfig connection) {
        Log.w("ApiCallback", "Device list request failed: " + connection.error);
    }
}
