/*
 * Stand-in for the store endpoints of the mall API: store lists by area
 * and food flag or by tag, store detail (404 for an unknown id), its offers and promotion, and the
 * floor plan data. Stores live in state "stores" (id -> store), seeded from data/stores.json; a
 * store removed from that map answers 404 like a store the mall deleted.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the stores seed into an id-keyed map that keeps seed order and is published as state
 * "stores". Each GET route reads that map per request, so entries removed or replaced there change
 * later answers. With a tag query, the list filters by tag; otherwise it filters by exact area and
 * food flag, where "1" means true and anything else or absent means false. Detail, offers and
 * promo answer 404 for an unknown id. Every store sent goes through store(), which copies it,
 * drops offers, promo, tags and position, and adds its listed floors, each carrying the store's
 * position.
 */
public final class StoreRoutes {

    private StoreRoutes() {
    }

    public static void register(StubServer s) throws Exception {
        JSONObject seed = (JSONObject) StubServer.seed("stores");
        Map<Integer, JSONObject> stores = new LinkedHashMap<>();
        JSONArray lojas = seed.getJSONArray("lojas");
        for (int i = 0; i < lojas.length(); i++) {
            stores.put(lojas.getJSONObject(i).getInt("id"), lojas.getJSONObject(i));
        }
        JSONArray floors = seed.getJSONArray("pisos");
        s.state.put("stores", stores);

        s.route("GET", "/lojas\\.json", req -> {
            String tag = req.query.get("tag");
            JSONArray list = new JSONArray();
            for (JSONObject store : stores.values()) {
                boolean matches = tag != null ? contains(store.getJSONArray("tags"), tag)
                        : store.getBoolean("alimentacao") == "1".equals(req.query.get("alimentacao"))
                        && store.getString("area").equals(req.query.get("area"));
                if (matches) {
                    list.put(new JSONObject().put("loja", store(store, floors)));
                }
            }
            return StubServer.Response.json(200, list);
        });
        s.route("GET", "/lojas/(\\d+)\\.json", req -> {
            JSONObject store = stores.get(Integer.parseInt(req.group(1)));
            return store == null ? StubServer.Response.errors(404, "Loja não encontrada")
                    : StubServer.Response.json(200, new JSONObject().put("loja", store(store, floors)));
        });
        s.route("GET", "/lojas/(\\d+)/ofertas\\.json", req -> {
            JSONObject store = stores.get(Integer.parseInt(req.group(1)));
            if (store == null) {
                return StubServer.Response.errors(404, "Loja não encontrada");
            }
            JSONArray list = new JSONArray();
            JSONArray offers = store.getJSONArray("ofertas");
            for (int i = 0; i < offers.length(); i++) {
                JSONObject offer = new JSONObject(offers.getJSONObject(i).toString()).put("loja", store(store, floors));
                list.put(new JSONObject().put("oferta", offer));
            }
            return StubServer.Response.json(200, list);
        });
        s.route("GET", "/lojas/(\\d+)/promo\\.json", req -> {
            JSONObject store = stores.get(Integer.parseInt(req.group(1)));
            if (store == null) {
                return StubServer.Response.errors(404, "Loja não encontrada");
            }
            JSONArray list = new JSONArray();
            if (store.has("promo")) {
                JSONObject promo = new JSONObject(store.getJSONObject("promo").toString()).put("loja", store(store, floors));
                list.put(new JSONObject().put("promo", promo));
            }
            return StubServer.Response.json(200, list);
        });
        s.route("GET", "/pisos/google_maps\\.json", req -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < floors.length(); i++) {
                JSONObject floor = new JSONObject(floors.getJSONObject(i).toString());
                JSONArray onFloor = new JSONArray();
                for (JSONObject store : stores.values()) {
                    if (contains(store.getJSONArray("pisos"), floor.getInt("id"))) {
                        onFloor.put(new JSONObject().put("id", store.getInt("id")).put("nome", store.getString("nome"))
                                .put("alimentacao", store.getBoolean("alimentacao")).put("area", store.getString("area"))
                                .put("luc", store.getString("luc")).put("geolocalizacao", store.getJSONObject("geolocalizacao")));
                    }
                }
                list.put(floor.put("lojas", onFloor));
            }
            return StubServer.Response.json(200, list);
        });
    }

    /** The store as the app reads it: its fields plus "pisos" [{"piso": {...}}], each floor carrying the store's position. */
    static JSONObject store(JSONObject store, JSONArray floors) throws Exception {
        JSONObject out = new JSONObject(store.toString());
        out.remove("ofertas");
        out.remove("promo");
        out.remove("tags");
        out.remove("geolocalizacao");
        JSONArray pisos = new JSONArray();
        for (int i = 0; i < floors.length(); i++) {
            JSONObject floor = floors.getJSONObject(i);
            if (contains(store.getJSONArray("pisos"), floor.getInt("id"))) {
                pisos.put(new JSONObject().put("piso", new JSONObject().put("id", floor.getInt("id"))
                        .put("nome", floor.getString("nome")).put("ordem", floor.getInt("ordem")).put("url", floor.getString("url"))
                        .put("geolocalizacao", store.getJSONObject("geolocalizacao"))));
            }
        }
        return out.put("pisos", pisos);
    }

    static boolean contains(JSONArray array, Object value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.get(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
