/*
 * Stand-in for the mall API's loyalty endpoints and for the NFC-e nota-reader
 * server, under /nota. Per customer: joining (regular or guest plan), accepting the rules,
 * receipts sent as a photo (kept and served under /fidelidade/recibos/) or as an NFC-e address, and
 * the balance and statement computed from the receipts recorded. Plans, benefits (public), the
 * notice and the reader key come from stubs/server/data/loyalty.json; the loyalty coupons are
 * CouponRoutes' coupons of type "fidelidade". The nota-reader server checks the mall's reader key,
 * tells which addresses need the page confirmed ("nfce2": its own /nota/sefaz pages) and records
 * the pages sent.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public final class LoyaltyRoutes {

    private LoyaltyRoutes() {
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> receipts(StubServer s, JSONObject customer) throws Exception {
        Map<String, List<JSONObject>> all = (Map<String, List<JSONObject>>) s.state.computeIfAbsent("loyalty_receipts",
                k -> new ConcurrentHashMap<String, List<JSONObject>>());
        return all.computeIfAbsent(String.valueOf(customer.getInt("id")), k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
    }

    /** Receipt photos by the path the receipt's "imagem" gives. */
    @SuppressWarnings("unchecked")
    static Map<String, byte[]> photos(StubServer s) {
        return (Map<String, byte[]>) s.state.computeIfAbsent("loyalty_photos", k -> new ConcurrentHashMap<String, byte[]>());
    }

    static String day(Calendar calendar) throws Exception {
        return new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
    }

    static boolean member(JSONObject c) throws Exception {
        return !c.optString("codigo_modalidade", "").isEmpty();
    }

    /** Balance fields from the receipts: each approved receipt's points, valid for a year. */
    static JSONObject withBalance(StubServer s, JSONObject c) throws Exception {
        JSONArray extrato = new JSONArray();
        double total = 0;
        for (JSONObject r : receipts(s, c)) {
            if (r.optInt("pontos") > 0) {
                total += r.getInt("pontos");
                extrato.put(new JSONObject().put("descricao", "Nota " + r.getInt("id")).put("data", r.getString("data"))
                        .put("expiracao", r.getString("expiracao")).put("pontos", r.getInt("pontos")));
            }
        }
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        c.put("saldo", total).put("saldo_expirar", 0).put("pontos_acumulados", total).put("pontos_expirados", 0)
                .put("pontos_utilizados", 0).put("data_atualizacao", day(Calendar.getInstance()))
                .put("data_expiracao", day(nextYear)).put("extrato", extrato);
        return c;
    }

    static Response join(StubServer s, Request req, JSONObject plan) throws Exception {
        JSONObject c = AccountRoutes.current(s, req);
        if (c == null) {
            return AccountRoutes.unauthorized();
        }
        if (member(c)) {
            return Response.json(208, AccountRoutes.wrap(c));
        }
        Calendar until = Calendar.getInstance();
        until.add(Calendar.MONTH, plan.getInt("validade_meses"));
        c.put("codigo_modalidade", plan.getString("codigo")).put("plano", plan.getString("nome"))
                .put("validade", day(until)).put("regulamento_aceito", false);
        return Response.json(200, AccountRoutes.wrap(c));
    }

    @SuppressWarnings("unchecked")
    public static void register(StubServer s) throws Exception {
        JSONObject seed = (JSONObject) StubServer.seed("loyalty");

        s.route("POST", "/fidelidade/participar\\.json", req -> join(s, req, seed.getJSONObject("plano")));
        s.route("POST", "/fidelidade/convidado\\.json", req -> join(s, req, seed.getJSONObject("plano_convidado")));

        s.route("POST", "/fidelidade/aceitar\\.json", req -> {
            JSONObject c = AccountRoutes.current(s, req);
            if (c == null) {
                return AccountRoutes.unauthorized();
            }
            if (!member(c)) {
                return Response.errors(400, "Cliente não participa do programa");
            }
            c.put("regulamento_aceito", true);
            return Response.json(200, AccountRoutes.wrap(c));
        });

        s.route("GET", "/api/v1/fidelidade/regulamento", req -> Response.text(200,
                "<html><body><h1>Regulamento do programa de fidelidade</h1><p>Cada nota fiscal enviada e aprovada vale "
                        + seed.getInt("pontos_por_nota") + " pontos, válidos por um ano.</p></body></html>",
                "text/html; charset=utf-8"));

        s.route("GET", "/fidelidade/(saldo|extrato)\\.json", req -> {
            JSONObject c = AccountRoutes.current(s, req);
            if (c == null) {
                return AccountRoutes.unauthorized();
            }
            if (!member(c)) {
                return Response.errors(400, "Cliente não participa do programa");
            }
            return Response.json(200, AccountRoutes.wrap(withBalance(s, c)));
        });

        s.route("GET", "/api/v1/fidelidade/configuracoes\\.json", req -> {
            if (AccountRoutes.current(s, req) == null) {
                return AccountRoutes.unauthorized();
            }
            return Response.json(200, new JSONObject().put("aviso", seed.getJSONObject("aviso"))
                    .put("leitor_mobile", new JSONObject().put("key", seed.getString("leitor_mobile_key"))));
        });

        // The benefits are public: the programme's introduction shows them to visitors too.
        s.route("GET", "/fidelidade/beneficios\\.json", req -> Response.json(200, seed.getJSONArray("beneficios")));

        s.route("GET", "/api/v1/fidelidade/cupons\\.json", req -> {
            JSONObject c = AccountRoutes.current(s, req);
            if (c == null) {
                return AccountRoutes.unauthorized();
            }
            // The loyalty coupons are CouponRoutes' coupons of type "fidelidade".
            JSONArray list = new JSONArray();
            Map<Integer, JSONObject> coupons = (Map<Integer, JSONObject>) s.state.get("coupons");
            if (coupons != null) {
                for (JSONObject coupon : coupons.values()) {
                    if ("fidelidade".equals(coupon.optString("tipo"))) {
                        // as the coupon lists show it: its store embedded, issued to this customer
                        list.put(new JSONObject().put("cupom", CouponRoutes.coupon(s, coupon, String.valueOf(c.getInt("id")))));
                    }
                }
            }
            return Response.json(200, list);
        });

        s.route("GET", "/fidelidade/recibos\\.json", req -> {
            JSONObject c = AccountRoutes.current(s, req);
            if (c == null) {
                return AccountRoutes.unauthorized();
            }
            JSONArray list = new JSONArray();
            for (JSONObject r : receipts(s, c)) {
                JSONObject view = new JSONObject(r.toString());
                view.remove("expiracao");
                list.put(new JSONObject().put("recibo", view));
            }
            return Response.json(200, list);
        });

        s.route("POST", "/fidelidade/recibos\\.json", req -> {
            JSONObject c = AccountRoutes.current(s, req);
            if (c == null) {
                return AccountRoutes.unauthorized();
            }
            if (!member(c)) {
                return Response.errors(400, "Cliente não participa do programa");
            }
            List<JSONObject> list = receipts(s, c);
            Calendar expires = Calendar.getInstance();
            expires.add(Calendar.YEAR, 1);
            JSONObject r = new JSONObject().put("id", list.size() + 1).put("data", day(Calendar.getInstance()))
                    .put("expiracao", day(expires));
            String type = req.header("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                String body = new String(req.body, StandardCharsets.ISO_8859_1);
                int start = body.indexOf("\r\n\r\n");
                int end = body.indexOf("\r\n--" + type.replaceAll(".*boundary=", ""), start + 4);
                if (!body.contains("name=\"recibo[imagem]\"") || start < 0 || end - start < 16) {
                    return Response.errors(400, "Envie a foto da nota");
                }
                String imagem = "/fidelidade/recibos/" + UUID.randomUUID() + ".jpg";
                photos(s).put(imagem, Arrays.copyOfRange(req.body, start + 4, end));
                r.put("status", "Em análise").put("pontos", 0).put("imagem", imagem);
            } else {
                String url = req.param("recibo[url_nfe]");
                if (url == null || !url.matches("https?://\\S+")) {
                    return Response.errors(400, "Endereço da NFC-e inválido");
                }
                for (JSONObject other : list) {
                    if (url.equals(other.optString("url_nfe"))) {
                        return Response.errors(400, "Esta nota já foi enviada");
                    }
                }
                r.put("url_nfe", url).put("status", "Aprovada").put("pontos", seed.getInt("pontos_por_nota"));
            }
            list.add(r);
            return Response.json(201, new JSONObject().put("recibo", r));
        });

        s.route("GET", "/fidelidade/recibos/[\\w-]+\\.jpg", req -> {
            byte[] photo = photos(s).get(req.path);
            return photo == null ? Response.errors(404, "Foto não encontrada") : Response.binary(photo, "image/jpeg");
        });

        // Nota-reader server.
        String key = seed.getString("leitor_mobile_key");
        s.route("POST", "/nota/consultas", req -> {
            if (!key.equals(req.param("chave"))) {
                return Response.json(400, new JSONObject().put("mensagem", "Chave do leitor inválida"));
            }
            String url = req.param("url");
            if (url == null || !url.matches("https?://\\S+")) {
                return Response.json(400, new JSONObject().put("mensagem", "QR Code não é de uma NFC-e"));
            }
            return Response.json(200, new JSONObject().put("tipo", url.contains("/nota/sefaz/") ? "nfce2" : "nfce"));
        });
        s.route("GET", "/nota/sefaz/([\\w-]+)", req -> Response.text(200,
                "<html><body><h1>NFC-e " + req.group(1) + "</h1><p>Valor total: R$ 100,00</p></body></html>",
                "text/html; charset=utf-8"));
        s.route("POST", "/nota/notas", req -> {
            if (!key.equals(req.param("chave"))) {
                return Response.json(400, new JSONObject().put("mensagem", "Chave do leitor inválida"));
            }
            String html = req.param("html");
            if (html == null || html.trim().isEmpty()) {
                return Response.json(400, new JSONObject().put("mensagem", "Não foi possível ler a nota"));
            }
            AccountRoutes.log(s, "notas_lidas").add(new JSONObject().put("url", req.param("url")).put("html", html));
            return Response.json(200, new JSONObject().put("ok", true));
        });
    }
}
