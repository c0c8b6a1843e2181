/*
 * Stand-in for the Facebook SDK's app gatekeepers manager, which fetches feature switches from the
 * Facebook Graph API: there is no such server here, so a fetch returns no gatekeepers.
 */
package app.internal;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GateKeepersManager {

    public static final GateKeepersManager INSTANCE = new GateKeepersManager();
    public static final AtomicBoolean loading = new AtomicBoolean(false);
    public static Long lastFetchTime;
    public static final Map<String, JSONObject> gateKeepers = new HashMap<>();

    private GateKeepersManager() {
    }

    public static JSONObject fetchGateKeepers() {
        return new JSONObject();
    }

    public static void parseGateKeepers(String applicationId, JSONObject result) {
        gateKeepers.put(applicationId, result);
    }

    public static void notifyCallbacks() {
    }
}
