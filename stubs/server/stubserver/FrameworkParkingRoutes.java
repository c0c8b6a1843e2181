/*
 * Garage gateways of the parking framework's Linkc and Nepos starters. The
 * framework's Linkc gateway speaks the Linkc API that ParkingRoutes serves under /linkc (auth,
 * stays, payments, statement): a Linkc garage is started with that URL. This class serves the
 * Nepos garage API under /garagem-nepos (amounts in integer cents, seed wps.json "nepos"):
 * stays computed from the entry time (unknown ticket: 204), card tokenisation (a card page whose
 * form, for a well-formed card, redirects to https://www.retorno-cadastro.example/, then the
 * token), orders paid with the token (refused for an unknown token, status 7) whose status moves
 * from 1 to 6 (paid) on the next status query, recording the payment, and order look-ups by id
 * or by ticket.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FrameworkParkingRoutes {

    static final class Estadia {
        final String midia;
        final long entrada;
        int pago;
        long saidaAte;

        Estadia(String midia, long entrada) {
            this.midia = midia;
            this.entrada = entrada;
        }
    }

    private static JSONObject nepos;

    public static void register(StubServer s) throws Exception {
        nepos = ((JSONObject) StubServer.seed("wps")).getJSONObject("nepos");
        long now = System.currentTimeMillis();
        Map<String, Estadia> estadias = new ConcurrentHashMap<>();
        JSONArray list = nepos.getJSONArray("tickets");
        for (int i = 0; i < list.length(); i++) {
            JSONObject t = list.getJSONObject(i);
            estadias.put(t.getString("ticket"), new Estadia(t.getString("ticket"), now - t.getLong("entrada_minutos_atras") * 60000L));
        }
        // tokenizationId -> card (numero, validade, token once registered)
        Map<String, JSONObject> cadastros = new ConcurrentHashMap<>();
        Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
        Map<String, JSONObject> pedidos = new ConcurrentHashMap<>();
        s.state.put("nepos_garagem_estadias", estadias);
        s.state.put("nepos_garagem_pedidos", pedidos);

        s.route("GET", "/garagem-nepos/Estadia/v1/([^/]+)/([^/]+)", req -> {
            Estadia e = estadias.get(req.group(2));
            if (e == null || !nepos.getString("garagem").equals(req.group(1))) {
                return new StubServer.Response(204, "", "application/json");
            }
            long agora = System.currentTimeMillis();
            return StubServer.Response.json(200, new JSONObject().put("identificacaoMidia", e.midia)
                    .put("valorAPagar", devido(e)).put("valorPago", e.pago)
                    .put("dataHoraAValidar", local(agora)).put("dataHoraEntrada", local(e.entrada))
                    .put("horaAberturaSessao", local(agora))
                    .put("horaExpiracaoSessao", local(agora + nepos.getInt("sessao_minutos") * 60000L)));
        });

        s.route("POST", "/garagem-nepos/Tokenizacao/v1/([^/]+)", req -> {
            String id = UUID.randomUUID().toString();
            cadastros.put(id, new JSONObject().put("garagem", req.group(1)));
            return StubServer.Response.json(200, new JSONObject().put("tokenizationId", id)
                    .put("url", "http://localhost:" + s.port + "/garagem-nepos/Tokenizacao/v1/pagina/" + id));
        });
        s.route("GET", "/garagem-nepos/Tokenizacao/v1/pagina/([^/]+)", req -> {
            if (!cadastros.containsKey(req.group(1))) {
                return StubServer.Response.text(404, "<html><body>Cadastro não encontrado</body></html>", "text/html; charset=utf-8");
            }
            return StubServer.Response.text(200, pagina(req.group(1), ""), "text/html; charset=utf-8");
        });
        s.route("POST", "/garagem-nepos/Tokenizacao/v1/pagina/([^/]+)", req -> {
            JSONObject cadastro = cadastros.get(req.group(1));
            if (cadastro == null) {
                return StubServer.Response.text(404, "<html><body>Cadastro não encontrado</body></html>", "text/html; charset=utf-8");
            }
            Map<String, String> form = req.form;
            String numero = form.getOrDefault("numero", "");
            String validade = form.getOrDefault("validade", "");
            if (!ParkingRoutes.approve(numero, validade, form.getOrDefault("codigo", ""))) {
                return StubServer.Response.text(200, pagina(req.group(1), "Cartão recusado"), "text/html; charset=utf-8");
            }
            String token = "NEPOS-" + UUID.randomUUID();
            cadastro.put("token", token).put("cartaoMascarado", "**** " + numero.substring(numero.length() - 4))
                    .put("bandeira", numero.startsWith("4") ? "VISA" : numero.startsWith("5") ? "MASTERCARD" : "ELO");
            tokens.put(token, cadastro);
            return new StubServer.Response(302, "", "text/html")
                    .header("Location", "https://www.retorno-cadastro.example/?tokenizationId=" + req.group(1));
        });
        s.route("GET", "/garagem-nepos/Tokenizacao/v1/Cartao/([^/]+)", req -> {
            JSONObject cadastro = cadastros.get(req.group(1));
            if (cadastro == null || !cadastro.has("token")) {
                return StubServer.Response.json(404, new JSONObject().put("mensagem", "cartão ainda não cadastrado"));
            }
            return StubServer.Response.json(200, new JSONObject().put("tokenizationId", req.group(1))
                    .put("token", cadastro.getString("token")).put("cartaoMascarado", cadastro.getString("cartaoMascarado"))
                    .put("bandeira", cadastro.getString("bandeira")));
        });

        s.route("POST", "/garagem-nepos/Validacao/v1/Pedido", req -> {
            JSONObject body = req.json();
            Estadia e = estadias.get(body.optString("identificacaoMidia"));
            if (e == null) {
                return StubServer.Response.json(404, new JSONObject().put("mensagem", "Ticket não encontrado"));
            }
            JSONObject cartao = tokens.get(body.optString("tokenCartao"));
            if (cartao == null) {
                return StubServer.Response.json(422, new JSONObject().put("statusPedidoValidacao", 7)
                        .put("mensagem", "Pagamento negado"));
            }
            String id = String.valueOf(100000 + pedidos.size() + 1);
            JSONObject pedido = new JSONObject().put("identificacaoIntegracao", id).put("statusPedidoValidacao", 1)
                    .put("midia", e.midia).put("valor", devido(e)).put("documento", body.optString("documentoTomador"))
                    .put("bandeira", cartao.getString("bandeira")).put("criado", System.currentTimeMillis());
            pedidos.put(id, pedido);
            return StubServer.Response.json(200, validacao(pedido, e));
        });
        s.route("GET", "/garagem-nepos/Validacao/v1/ConsultarPedido/([^/]+)", req -> {
            JSONObject pedido = pedidos.get(req.group(1));
            if (pedido == null) {
                return StubServer.Response.json(404, new JSONObject().put("mensagem", "Pedido não encontrado"));
            }
            Estadia e = estadias.get(pedido.getString("midia"));
            if (pedido.getInt("statusPedidoValidacao") == 1) {
                // The gateway settles the order between two queries: the payment is recorded now.
                e.pago += pedido.getInt("valor");
                e.saidaAte = System.currentTimeMillis() + 15 * 60000L;
                pedido.put("statusPedidoValidacao", 6).put("pago", System.currentTimeMillis());
            }
            return StubServer.Response.json(200, validacao(pedido, e));
        });
        s.route("GET", "/garagem-nepos/Validacao/v1/ConsultarPedidoPorMidia/([^/]+)/([^/]+)", req -> {
            JSONObject ultimo = null;
            for (JSONObject pedido : pedidos.values()) {
                if (pedido.getString("midia").equals(req.group(1))
                        && (ultimo == null || pedido.getLong("criado") > ultimo.getLong("criado"))) {
                    ultimo = pedido;
                }
            }
            if (ultimo == null) {
                return StubServer.Response.json(404, new JSONObject().put("mensagem", "Pedido não encontrado"));
            }
            return StubServer.Response.json(200, validacao(ultimo, estadias.get(req.group(1))));
        });
    }

    static int devido(Estadia e) throws Exception {
        long agora = System.currentTimeMillis();
        if (agora <= e.saidaAte) {
            return 0;
        }
        return Math.max(0, (int) ParkingRoutes.total(e.entrada, nepos.getJSONObject("tarifa")) - e.pago);
    }

    static JSONObject validacao(JSONObject pedido, Estadia e) throws Exception {
        String id = pedido.getString("identificacaoIntegracao");
        JSONObject r = new JSONObject().put("identificacaoIntegracao", id)
                .put("statusPedidoValidacao", pedido.getInt("statusPedidoValidacao"))
                .put("sessaoValidacao", new JSONObject().put("identificacaoMidia", e.midia)
                        .put("dataHoraAValidar", local(pedido.getLong("criado"))).put("dataHoraEntrada", local(e.entrada))
                        .put("estacionamento", nepos.getJSONObject("estacionamento")));
        JSONObject transacao = new JSONObject().put("valorPago", pedido.getInt("valor"))
                .put("dataTransacao", local(pedido.getLong("criado"))).put("documentoTomador", pedido.optString("documento"))
                .put("formaPagamento", new JSONObject().put("bandeira", pedido.getString("bandeira")).put("codAutorizacao", "A" + id))
                .put("recibo", new JSONObject().put("numeroRecibo", id).put("serieRecibo", "1").put("numeroControleRecibo", "C" + id));
        r.put("transacao", transacao);
        if (pedido.has("pago")) {
            r.put("dataPagamento", local(pedido.getLong("pago")));
        }
        return r;
    }

    static String local(long time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(time));
    }

    static String pagina(String id, String erro) throws Exception {
        return "<html><body><h1>Cadastro de cartão</h1><p>" + erro + "</p>"
                + "<form method=\"post\" action=\"/garagem-nepos/Tokenizacao/v1/pagina/" + id + "\">"
                + "<input name=\"numero\"/><input name=\"validade\" placeholder=\"MM/AAAA\"/><input name=\"codigo\"/>"
                + "<button type=\"submit\">Salvar</button></form></body></html>";
    }
}
