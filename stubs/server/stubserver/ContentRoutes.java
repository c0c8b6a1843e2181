/*
 * Stand-in for the content endpoints of the mall API: the news RSS feed, events,
 * movies, theatre shows and promotions (list and detail), the two Prizor early-registration
 * endpoints (the accepted-terms date is recorded on the customer), and a small URL shortener on
 * loopback for the news share link (POST /encurtar answers a short URL, GET /s/<n> redirects to the
 * long one). Content is seeded from data/content.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ContentRoutes {

    private ContentRoutes() {
    }

    public static void register(StubServer s) throws Exception {
        JSONObject seed = (JSONObject) StubServer.seed("content");
        List<String> shortened = new CopyOnWriteArrayList<>();
        s.state.put("content", seed);
        s.state.put("shortUrls", shortened);

        s.route("GET", "/noticias\\.xml", req -> {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>Notícias</title>\n");
            for (Object o : StubServer.items(seed.getJSONArray("noticias"))) {
                JSONObject n = (JSONObject) o;
                xml.append("<item><title>").append(escape(n.getString("titulo"))).append("</title>")
                        .append("<link>").append(escape(n.getString("link"))).append("</link>")
                        .append("<pubDate>").append(n.getString("data")).append("</pubDate>")
                        .append("<description>").append(escape(n.getString("descricao"))).append("</description>")
                        .append("<content:encoded><![CDATA[").append(n.getString("corpo")).append("]]></content:encoded>");
                if (n.has("imagem")) {
                    xml.append("<introductionImage>").append(escape(n.getString("imagem"))).append("</introductionImage>");
                }
                xml.append("</item>\n");
            }
            xml.append("</channel></rss>\n");
            return StubServer.Response.text(200, xml.toString(), "application/rss+xml; charset=utf-8");
        });

        s.route("GET", "/eventos\\.json", req -> StubServer.Response.json(200, list(seed, "eventos", "evento", s)));
        s.route("GET", "/eventos/(\\d+)\\.json", req -> item(seed, "eventos", "evento", req.group(1), s));
        s.route("GET", "/filmes\\.json", req -> StubServer.Response.json(200, list(seed, "filmes", "filme", s)));
        s.route("GET", "/espetaculos\\.json", req -> StubServer.Response.json(200, list(seed, "espetaculos", "espetaculo", s)));
        s.route("GET", "/promos\\.json", req -> {
            // The list leaves the details out; the detail screen fetches them.
            JSONArray promos = list(seed, "promos", "promo", s);
            for (Object o : StubServer.items(promos)) {
                ((JSONObject) o).getJSONObject("promo").remove("detalhes");
            }
            return StubServer.Response.json(200, promos);
        });
        s.route("GET", "/promos/(\\d+)\\.json", req -> item(seed, "promos", "promo", req.group(1), s));

        s.route("POST", "/api/v1/prizor/(promo|fidelidade)/registrar\\.json", req -> {
            JSONObject customer = AccountRoutes.current(s, req);
            if (customer == null) {
                return AccountRoutes.unauthorized();
            }
            String acceptedAt = req.param("termo_aceito_em");
            if (acceptedAt == null || acceptedAt.isEmpty()) {
                return StubServer.Response.errors(400, "É preciso aceitar o termo");
            }
            customer.put("identidade_prizor_" + req.group(1), new JSONObject().put("termo_aceito_em", acceptedAt));
            return StubServer.Response.json(200, AccountRoutes.wrap(customer));
        });

        s.route("POST", "/encurtar", req -> {
            String url = req.param("url");
            if (url == null || !url.matches("https?://.+")) {
                return StubServer.Response.errors(400, "URL inválida");
            }
            shortened.add(url);
            return StubServer.Response.text(200, "http://localhost:" + s.port + "/s/" + shortened.size(), "text/plain; charset=utf-8");
        });
        s.route("GET", "/s/(\\d+)", req -> {
            int n = Integer.parseInt(req.group(1));
            return n < 1 || n > shortened.size() ? StubServer.Response.errors(404, "Link não encontrado")
                    : StubServer.Response.text(302, "", "text/plain").header("Location", shortened.get(n - 1));
        });
    }

    /** [{"<key>": item}] with each item's store (by id) expanded. */
    static JSONArray list(JSONObject seed, String array, String key, StubServer s) throws Exception {
        JSONArray out = new JSONArray();
        for (Object o : StubServer.items(seed.getJSONArray(array))) {
            out.put(new JSONObject().put(key, withStore((JSONObject) o, s)));
        }
        return out;
    }

    static StubServer.Response item(JSONObject seed, String array, String key, String id, StubServer s) throws Exception {
        for (Object o : StubServer.items(seed.getJSONArray(array))) {
            if (String.valueOf(((JSONObject) o).getInt("id")).equals(id)) {
                return StubServer.Response.json(200, new JSONObject().put(key, withStore((JSONObject) o, s)));
            }
        }
        return StubServer.Response.errors(404, "Não encontrado");
    }

    static JSONObject withStore(JSONObject item, StubServer s) throws Exception {
        JSONObject out = new JSONObject(item.toString());
        if (item.has("loja")) {
            JSONObject store = CouponRoutes.store(s, item.getInt("loja"));
            if (store == null) {
                out.remove("loja");
            } else {
                out.put("loja", store);
            }
        }
        return out;
    }

    static String escape(String text) throws Exception {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
