/*
 * Stand-in for the servers of the background jobs: the main API's geofence proximity request
 * (POST /proximidade.json) and FullLab's beacon API (/fulllab). The
 * proximity reply is the push configured in data/parking.json ("proximidade"), or the one a test
 * puts in state "background.push"; FullLab answers a beacon report with the campaign of that
 * beacon in "campanhas_beacon", or none for an unknown beacon. Every request is recorded.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class BackgroundRoutes {

    private BackgroundRoutes() {
    }

    public static void register(StubServer s) throws Exception {
        JSONObject seed = (JSONObject) StubServer.seed("parking");
        JSONArray campaigns = seed.getJSONArray("campanhas_beacon");
        List<JSONObject> proximity = new ArrayList<>();
        List<JSONObject> beaconReports = new ArrayList<>();
        s.state.put("background.proximity", proximity);
        s.state.put("background.beacon_reports", beaconReports);
        s.state.put("background.push", seed.getJSONObject("proximidade"));

        s.route("POST", "/proximidade\\.json", req -> {
            synchronized (proximity) {
                proximity.add(new JSONObject().put("token", String.valueOf(req.param("token")))
                        .put("customer", String.valueOf(s.sessionCustomer(req))));
            }
            Object push = s.state.get("background.push");
            return StubServer.Response.json(200, new JSONObject().put("push", push == null ? JSONObject.NULL : push));
        });

        s.route("POST", "/fulllab/devices/list", req -> {
            JSONArray result = new JSONArray();
            for (int i = 0; i < campaigns.length(); i++) {
                JSONObject c = campaigns.getJSONObject(i);
                result.put(new JSONObject().put("major", c.getInt("major")).put("minor", c.getInt("minor")));
            }
            return StubServer.Response.json(200, new JSONObject().put("result", result));
        });

        s.route("POST", "/fulllab/campaigns/get", req -> {
            JSONObject report = new JSONObject();
            for (String key : new String[]{"device_id", "uuid", "major", "minor", "proximity", "userid"}) {
                report.put(key, String.valueOf(req.param(key)));
            }
            synchronized (beaconReports) {
                beaconReports.add(report);
            }
            Object result = JSONObject.NULL;
            for (int i = 0; i < campaigns.length(); i++) {
                JSONObject c = campaigns.getJSONObject(i);
                if (c.getString("uuid").equalsIgnoreCase(String.valueOf(req.param("uuid")))
                        && String.valueOf(c.getInt("major")).equals(req.param("major"))
                        && String.valueOf(c.getInt("minor")).equals(req.param("minor"))) {
                    result = new JSONObject().put("campaign_id", i + 1)
                            .put("title", c.getString("titulo")).put("message", c.getString("mensagem"));
                }
            }
            return StubServer.Response.json(200, new JSONObject().put("result", result));
        });
    }
}
