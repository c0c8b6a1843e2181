/*
 * Stand-in for the mall API's global search (GET /busca.json?termo=): the term is
 * looked up, accent- and case-insensitively, in the titles (and store categories) of the live
 * stores (state "stores", with their offers) and of the other areas' seed data in
 * stubs/server/data (arrays "eventos", "filmes", "espetaculos", "promocoes"/"promos", "cupons",
 * "servicos"), answering the groups the app shows: lojas, alimentacao, ofertas, promos, eventos,
 * filmes, espetaculos, cupom, servicos. An empty term finds nothing.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.Normalizer;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer.Response;

public final class HomeRoutes {

    private static final String[][] SEED_GROUPS = {
            {"promocoes", "promos"}, {"promos", "promos"}, {"eventos", "eventos"}, {"filmes", "filmes"},
            {"espetaculos", "espetaculos"}, {"cupons", "cupom"}, {"servicos", "servicos"}};

    private HomeRoutes() {
    }

    public static void register(StubServer s) throws Exception {
        s.route("GET", "/busca\\.json", req -> {
            String termo = req.query.get("termo");
            JSONArray answer = new JSONArray();
            if (termo == null || termo.trim().isEmpty()) {
                return Response.json(200, answer);
            }
            String term = normalize(termo.trim());
            Map<String, JSONArray> groups = new LinkedHashMap<>();
            for (String g : new String[]{"lojas", "alimentacao", "ofertas", "promos", "eventos", "filmes", "espetaculos", "cupom", "servicos"}) {
                groups.put(g, new JSONArray());
            }
            searchStores(s, term, groups);
            searchSeeds(s, term, s.sessionCustomer(req), groups);
            for (Map.Entry<String, JSONArray> e : groups.entrySet()) {
                if (e.getValue().length() > 0) {
                    answer.put(new JSONObject().put("grupo", e.getKey()).put("resultados", e.getValue()));
                }
            }
            return Response.json(200, answer);
        });
    }

    @SuppressWarnings("unchecked")
    private static void searchStores(StubServer s, String term, Map<String, JSONArray> groups) throws Exception {
        Object state = s.state.get("stores");
        if (!(state instanceof Map)) {
            return;
        }
        JSONArray floors = ((JSONObject) StubServer.seed("stores")).getJSONArray("pisos");
        for (JSONObject store : ((Map<Integer, JSONObject>) state).values()) {
            JSONObject objeto = StoreRoutes.store(store, floors);
            if (matches(term, store.optString("nome"), store.optString("categoria"))) {
                String group = store.optBoolean("alimentacao") ? "alimentacao" : "lojas";
                groups.get(group).put(result(store.optString("nome"), store.optString("endereco", "null"), store.get("id"), objeto));
            }
            JSONArray offers = store.optJSONArray("ofertas");
            for (int i = 0; offers != null && i < offers.length(); i++) {
                JSONObject offer = offers.getJSONObject(i);
                if (matches(term, offer.optString("nome"), offer.optString("titulo"))) {
                    JSONObject o = new JSONObject(offer.toString()).put("loja", objeto);
                    groups.get("ofertas").put(result(title(offer), store.optString("nome"), offer.get("id"), o));
                }
            }
        }
    }

    private static void searchSeeds(StubServer s, String term, String customer, Map<String, JSONArray> groups) throws Exception {
        File[] files = new File(System.getProperty("stub.data", "stubs/server/data")).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().replaceAll("\\.json$", "");
            if (!file.getName().endsWith(".json") || name.equals("customers") || name.equals("config") || name.equals("stores")) {
                continue;
            }
            Object seed = StubServer.seed(name);
            if (!(seed instanceof JSONObject)) {
                continue;
            }
            for (String[] pair : SEED_GROUPS) {
                JSONArray items = ((JSONObject) seed).optJSONArray(pair[0]);
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = unwrap(items.getJSONObject(i));
                    if (!matches(term, title(item), "")) {
                        continue;
                    }
                    // Shaped as the areas' own routes answer them: store (and a coupon's campaign) expanded.
                    JSONObject objeto = pair[1].equals("cupom") ? CouponRoutes.coupon(s, item, customer) : ContentRoutes.withStore(item, s);
                    JSONObject loja = objeto.optJSONObject("loja");
                    String subtitle = loja != null ? loja.optString("nome", "null") : "null";
                    Object id = item.has("id") ? item.get("id") : String.valueOf(i);
                    // Services are listed by title only, without an object.
                    groups.get(pair[1]).put(result(title(item), subtitle, id, pair[1].equals("servicos") ? null : objeto));
                }
            }
        }
    }

    /** {"evento": {...}} becomes {...}. */
    private static JSONObject unwrap(JSONObject item) throws Exception {
        if (item.length() == 1) {
            Object only = item.get(item.keys().next());
            if (only instanceof JSONObject) {
                return (JSONObject) only;
            }
        }
        return item;
    }

    private static String title(JSONObject item) throws Exception {
        return item.optString("titulo", item.optString("nome", item.optString("title", "")));
    }

    private static JSONObject result(String title, String subtitle, Object id, JSONObject objeto) throws Exception {
        JSONObject r = new JSONObject().put("titulo", title).put("subtitulo", subtitle).put("id", String.valueOf(id));
        if (objeto != null) {
            r.put("objeto", objeto);
        }
        return r;
    }

    private static boolean matches(String term, String... texts) throws Exception {
        for (String text : texts) {
            if (text != null && normalize(text).contains(term)) {
                return true;
            }
        }
        return false;
    }

    private static String normalize(String text) throws Exception {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }
}
