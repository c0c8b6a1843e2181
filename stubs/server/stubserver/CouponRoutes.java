/*
 * Stand-in for the coupon endpoints of the mall API: the coupon list with
 * its filters and pages, a coupon by id or deep-link key, related coupons, the view pixel, issuing a
 * coupon to the signed-in customer, the customer's issued coupons grouped by status, and the WPS
 * parking coupons with reserve / redeem / cancel. The catalogue is seeded from data/coupons.json
 * (state "coupons": id -> coupon, its "estoque" counting down as coupons are issued); issued coupons
 * live in state "issuedCoupons" and views in "couponViews".
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CouponRoutes {

    private CouponRoutes() {
    }

    public static void register(StubServer s) throws Exception {
        JSONObject seed = (JSONObject) StubServer.seed("coupons");
        int pageSize = seed.getInt("por_pagina");
        Map<Integer, JSONObject> coupons = new LinkedHashMap<>();
        JSONArray list = seed.getJSONArray("cupons");
        for (int i = 0; i < list.length(); i++) {
            coupons.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
        }
        List<JSONObject> issued = new ArrayList<>();
        Map<Integer, Integer> views = new ConcurrentHashMap<>();
        s.state.put("coupons", coupons);
        s.state.put("issuedCoupons", issued);
        s.state.put("couponViews", views);

        s.route("GET", "/api/v3/cupons\\.json", req -> {
            String campaign = req.query.get("campanha");
            String category = req.query.get("categoria");
            String store = req.query.get("loja");
            String search = req.query.get("busca");
            int page = req.query.containsKey("pagina") ? Integer.parseInt(req.query.get("pagina")) : 1;
            String customer = s.sessionCustomer(req);
            List<JSONObject> matching = new ArrayList<>();
            JSONArray featured = new JSONArray();
            for (JSONObject c : coupons.values()) {
                if (c.getString("tipo").equals("fidelidade")) {
                    continue;
                }
                if (c.optBoolean("destaque")) {
                    featured.put(wrap("cupom", coupon(s, c, customer)));
                }
                if (!empty(campaign) && !campaign.equals(c.optString("campanha"))
                        || !empty(category) && !category.equals(String.valueOf(c.optInt("categoria")))
                        || !empty(store) && !store.equals(String.valueOf(c.optInt("loja")))
                        || !empty(search) && !c.getString("titulo").toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) {
                    continue;
                }
                matching.add(c);
            }
            JSONArray pageItems = new JSONArray();
            for (int i = (page - 1) * pageSize; i < Math.min(matching.size(), page * pageSize); i++) {
                pageItems.put(wrap("cupom", coupon(s, matching.get(i), customer)));
            }
            JSONArray categories = new JSONArray();
            for (Object c : StubServer.items(seed.getJSONArray("categorias"))) {
                categories.put(wrap("categoria", c));
            }
            JSONArray campaigns = new JSONArray();
            for (Object c : StubServer.items(seed.getJSONArray("campanhas"))) {
                campaigns.put(wrap("campanha", c));
            }
            JSONArray stores = new JSONArray();
            List<Integer> seen = new ArrayList<>();
            for (JSONObject c : coupons.values()) {
                if (c.has("loja") && !seen.contains(c.getInt("loja"))) {
                    seen.add(c.getInt("loja"));
                    JSONObject st = store(s, c.getInt("loja"));
                    if (st != null) {
                        stores.put(wrap("loja", st));
                    }
                }
            }
            // All five arrays, always: the app reads them by key whatever the filters.
            return StubServer.Response.json(200, new JSONObject().put("cupons", pageItems).put("categorias", categories)
                    .put("cupons_destaque", featured).put("campanhas", campaigns).put("lojas", stores));
        });
        s.route("GET", "/api/v1/cupons/(\\d+)\\.json", req -> {
            JSONObject c = coupons.get(Integer.parseInt(req.group(1)));
            return c == null ? StubServer.Response.errors(404, "Cupom não encontrado")
                    : StubServer.Response.json(200, wrap("cupom", coupon(s, c, s.sessionCustomer(req))));
        });
        s.route("GET", "/api/v1/cupons/chave/([^/]+)\\.json", req -> {
            for (JSONObject c : coupons.values()) {
                if (c.getString("chave").equalsIgnoreCase(req.group(1))) {
                    return StubServer.Response.json(200, wrap("cupom", coupon(s, c, s.sessionCustomer(req))));
                }
            }
            return StubServer.Response.errors(404, "Cupom não encontrado");
        });
        s.route("GET", "/api/v3/cupons/(\\d+)/relacionados\\.json", req -> {
            JSONObject of = coupons.get(Integer.parseInt(req.group(1)));
            JSONArray related = new JSONArray();
            if (of != null) {
                for (JSONObject c : coupons.values()) {
                    if (c != of && !c.getString("tipo").equals("fidelidade") && c.has("categoria")
                            && c.optInt("categoria") == of.optInt("categoria", -1)) {
                        related.put(wrap("cupom", coupon(s, c, s.sessionCustomer(req))));
                    }
                }
            }
            return StubServer.Response.json(200, related);
        });
        s.route("GET", "/api/v1/pixel/cupons/(\\d+)\\.json", req -> {
            views.merge(Integer.parseInt(req.group(1)), 1, Integer::sum);
            return StubServer.Response.json(200, new JSONObject());
        });

        s.route("POST", "/api/v1/cupons_emitidos\\.json", req -> {
            String customer = s.sessionCustomer(req);
            if (customer == null) {
                return StubServer.Response.errors(401, "Sessão expirada");
            }
            String id = req.param("cupom");
            JSONObject c = id == null || !id.matches("\\d+") ? null : coupons.get(Integer.parseInt(id));
            if (c == null) {
                return StubServer.Response.errors(400, "Cupom não encontrado");
            }
            synchronized (issued) {
                for (JSONObject v : issued) {
                    if (v.getString("cliente").equals(customer) && v.getInt("cupom_id") == c.getInt("id")
                            && (v.getString("status").equals("emitido") || v.getString("status").equals("reservado"))) {
                        return StubServer.Response.errors(400, "Você já possui este cupom");
                    }
                }
                if (c.getInt("estoque") <= 0) {
                    return StubServer.Response.errors(400, "Cupom esgotado");
                }
                c.put("estoque", c.getInt("estoque") - 1);
                int issuedId = 1000 + issued.size() + 1;
                JSONObject customerJson = CoreRoutes.customers(s).get(customer);
                JSONObject v = new JSONObject()
                        .put("id", issuedId)
                        .put("codigo", c.getString("chave") + "-" + issuedId)
                        .put("cliente", customer)
                        .put("cupom_id", c.getInt("id"))
                        .put("status", "emitido")
                        .put("data_emissao", now())
                        .put("data_validade", c.getString("data_fim"))
                        .put("tipo_codigo", c.optString("tipo_codigo", "qrcode"))
                        .put("info_cliente", customerJson == null ? "" : customerJson.optString("nome"));
                issued.add(v);
                return StubServer.Response.json(201, voucher(s, v, coupons));
            }
        });
        s.route("GET", "/api/v1/cupons_emitidos\\.json", req -> {
            String customer = s.sessionCustomer(req);
            if (customer == null) {
                return StubServer.Response.errors(401, "Sessão expirada");
            }
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
            String inAWeek = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(System.currentTimeMillis() + 7L * 86400000L));
            Map<String, JSONArray> groups = new LinkedHashMap<>();
            for (String key : new String[]{"a_expirar", "emitido", "expirado", "consumido", "cancelado"}) {
                groups.put(key, new JSONArray());
            }
            synchronized (issued) {
                for (JSONObject v : issued) {
                    if (!v.getString("cliente").equals(customer)) {
                        continue;
                    }
                    String status = v.getString("status");
                    String group = status.equals("reservado") ? "emitido" : status;
                    if (group.equals("emitido")) {
                        String until = v.getString("data_validade");
                        group = until.compareTo(today) < 0 ? "expirado" : until.compareTo(inAWeek) <= 0 ? "a_expirar" : "emitido";
                    }
                    groups.get(group).put(voucher(s, v, coupons));
                }
            }
            JSONObject body = new JSONObject();
            for (Map.Entry<String, JSONArray> e : groups.entrySet()) {
                if (e.getValue().length() > 0) {
                    body.put(e.getKey(), e.getValue());
                }
            }
            return StubServer.Response.json(200, body);
        });
        s.route("GET", "/api/v1/cupons_emitidos/estacionamento/wps\\.json", req -> {
            String customer = s.sessionCustomer(req);
            if (customer == null) {
                return StubServer.Response.errors(401, "Sessão expirada");
            }
            JSONArray parking = new JSONArray();
            synchronized (issued) {
                for (JSONObject v : issued) {
                    if (v.getString("cliente").equals(customer) && v.getString("status").equals("emitido")
                            && "wps".equals(coupons.get(v.getInt("cupom_id")).optString("tipo_integracao"))) {
                        parking.put(voucher(s, v, coupons));
                    }
                }
            }
            return StubServer.Response.json(200, parking);
        });
        s.route("POST", "/api/v1/cupons_emitidos/([^/]+)/(reservar|resgatar|cancelar_reserva)\\.json", req -> {
            String customer = s.sessionCustomer(req);
            if (customer == null) {
                return StubServer.Response.errors(401, "Sessão expirada");
            }
            String reservation = req.param("codigo_reserva");
            synchronized (issued) {
                for (JSONObject v : issued) {
                    if (!v.getString("cliente").equals(customer)
                            || !req.group(1).equals(String.valueOf(v.getInt("id"))) && !req.group(1).equals(v.getString("codigo"))) {
                        continue;
                    }
                    String status = v.getString("status");
                    switch (req.group(2)) {
                        case "reservar":
                            if (!status.equals("emitido")) {
                                return StubServer.Response.errors(400, "Cupom indisponível para reserva");
                            }
                            v.put("status", "reservado").put("reserva", String.valueOf(reservation));
                            break;
                        case "resgatar":
                            if (!status.equals("reservado") || !v.getString("reserva").equals(String.valueOf(reservation))) {
                                return StubServer.Response.errors(400, "Cupom não reservado para este ticket");
                            }
                            v.put("status", "consumido").put("data_uso", now());
                            v.remove("reserva");
                            break;
                        default:
                            if (!status.equals("reservado")) {
                                return StubServer.Response.errors(400, "Cupom não está reservado");
                            }
                            v.put("status", "emitido");
                            v.remove("reserva");
                            break;
                    }
                    return StubServer.Response.json(200, voucher(s, v, coupons));
                }
            }
            return StubServer.Response.errors(400, "Cupom não encontrado");
        });
    }

    /** A catalogue coupon as the app reads it: sold out from its stock, its store, issued to the customer. */
    static JSONObject coupon(StubServer s, JSONObject c, String customer) throws Exception {
        JSONObject out = new JSONObject(c.toString());
        out.remove("estoque");
        out.remove("destaque");
        out.remove("loja");
        out.remove("tipo_codigo");
        out.put("esgotado", c.getInt("estoque") <= 0);
        out.remove("campanha");
        if (c.has("campanha")) {
            JSONObject seed = (JSONObject) StubServer.seed("coupons");
            for (Object campaign : StubServer.items(seed.getJSONArray("campanhas"))) {
                if (((JSONObject) campaign).getString("id").equals(c.getString("campanha"))) {
                    out.put("campanha", campaign);
                }
            }
        }
        if (c.has("loja")) {
            out.put("loja", store(s, c.getInt("loja")));
        }
        boolean mine = false;
        List<JSONObject> issued = (List<JSONObject>) s.state.get("issuedCoupons");
        if (customer != null && issued != null) {
            synchronized (issued) {
                for (JSONObject v : issued) {
                    mine |= v.getString("cliente").equals(customer) && v.getInt("cupom_id") == c.getInt("id");
                }
            }
        }
        return out.put("emitido", mine);
    }

    /** An issued coupon: its own fields, its coupon and the text of its QR code. */
    static JSONObject voucher(StubServer s, JSONObject v, Map<Integer, JSONObject> coupons) throws Exception {
        JSONObject out = new JSONObject(v.toString());
        out.remove("cliente");
        out.remove("cupom_id");
        out.put("cupom", coupon(s, coupons.get(v.getInt("cupom_id")), v.getString("cliente")));
        out.put("url_resgate", "cupom:" + v.getString("codigo"));
        return out;
    }

    static JSONObject store(StubServer s, int id) throws Exception {
        Map<Integer, JSONObject> stores = (Map<Integer, JSONObject>) s.state.get("stores");
        JSONObject st = stores == null ? null : stores.get(id);
        if (st == null) {
            return null;
        }
        JSONObject out = new JSONObject();
        for (String key : new String[]{"id", "nome", "alimentacao", "area", "luc", "logo", "imagem"}) {
            if (st.has(key)) {
                out.put(key, st.get(key));
            }
        }
        return out;
    }

    static JSONObject wrap(String key, Object value) throws Exception {
        return new JSONObject().put(key, value);
    }

    static boolean empty(String value) throws Exception {
        return value == null || value.isEmpty();
    }

    static String now() throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
