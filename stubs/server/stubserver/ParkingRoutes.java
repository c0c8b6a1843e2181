/*
 * Stand-in for the parking servers of the in-app parking screens:
 * the Linkc parking API (/linkc), the NEPOS mall API (/nepos), the prepaid parking card gateway
 * (/cartao) and ParkMonit metrics (/parkmonit). Tickets come from data/parking.json with entry
 * times relative to the server start; the amount owed is computed from the time parked. The card
 * gateways are billing stand-ins: a well-formed card (Luhn-valid number, future expiry, 3-4 digit
 * code) is approved, anything else refused; approved payments are recorded and the statements
 * list what was recorded.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ParkingRoutes {

    /** A parked car: entry time, what was paid and until when it may leave without paying more. */
    public static final class Ticket {
        public final String number;
        public final long entry;
        public double paid;
        public long exitBy;
        public int payments;

        Ticket(String number, long entry) {
            this.number = number;
            this.entry = entry;
        }
    }

    private static JSONObject tariff;
    private static JSONObject place;

    private ParkingRoutes() {
    }

    public static void register(StubServer s) throws Exception {
        JSONObject seed = (JSONObject) StubServer.seed("parking");
        tariff = seed.getJSONObject("tarifa");
        place = seed.getJSONObject("estabelecimento");
        long now = System.currentTimeMillis();
        Map<String, Ticket> linkc = new ConcurrentHashMap<>();
        Map<String, Ticket> nepos = new ConcurrentHashMap<>();
        loadTickets(seed.getJSONArray("linkc_tickets"), linkc, now);
        loadTickets(seed.getJSONArray("nepos_tickets"), nepos, now);
        Map<String, JSONObject> cards = new ConcurrentHashMap<>();
        JSONArray prepaid = seed.getJSONArray("cartoes_pre_pagos");
        for (int i = 0; i < prepaid.length(); i++) {
            cards.put(prepaid.getJSONObject(i).getString("numero"), prepaid.getJSONObject(i));
        }
        Set<String> linkcTokens = ConcurrentHashMap.newKeySet();
        Map<String, String[]> savedCards = new ConcurrentHashMap<>();
        List<JSONObject> linkcPayments = new ArrayList<>();
        Map<String, List<JSONObject>> neposReceipts = new ConcurrentHashMap<>();
        List<JSONObject> recharges = new ArrayList<>();
        List<JSONObject> metrics = new ArrayList<>();
        s.state.put("parking.linkc.tickets", linkc);
        s.state.put("parking.nepos.tickets", nepos);
        s.state.put("parking.linkc.payments", linkcPayments);
        s.state.put("parking.nepos.receipts", neposReceipts);
        s.state.put("parking.card.recharges", recharges);
        s.state.put("parking.cards", cards);
        s.state.put("parking.metrics", metrics);

        // ---- Linkc (mall side) ----
        s.route("POST", "/linkc/auth/login", req -> {
            String auth = req.header("Authorization");
            // Any non-empty user and password pair is accepted, and the pair is not checked
            // against any account, whereas a real login service refuses unknown credentials.
            String[] user = auth == null || !auth.startsWith("Basic ") ? new String[0]
                    : new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            if (user.length != 2 || user[0].isEmpty() || user[1].isEmpty()) {
                return StubServer.Response.json(401, new JSONObject().put("error", "credenciais inválidas"));
            }
            String token = UUID.randomUUID().toString();
            // The token stays valid for the whole life of the server, because bearer never
            // compares it with the exp sent back, so it still works after that hour, unlike a
            // token service that reports an expiry and refuses the token once it has passed.
            linkcTokens.add(token);
            String exp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date(System.currentTimeMillis() + 3600000L));
            return StubServer.Response.json(200, new JSONObject().put("token", token).put("exp", exp));
        });
        s.route("GET", "/linkc/permanencias", req -> {
            if (!bearer(req, linkcTokens)) {
                return StubServer.Response.json(401, new JSONObject().put("error", "token inválido"));
            }
            Ticket t = linkc.get(String.valueOf(req.query.get("ticket")));
            if (t == null) {
                return StubServer.Response.json(404, new JSONObject().put("error", "ticket não encontrado"));
            }
            return StubServer.Response.json(200, new JSONObject().put("permanencia", linkcStay(t)));
        });
        s.route("POST", "/linkc/permanencia_pagamentos", req -> {
            if (!bearer(req, linkcTokens)) {
                return StubServer.Response.json(401, new JSONObject().put("error", "token inválido"));
            }
            JSONObject p = req.json().getJSONObject("permanencia_pagamento");
            Ticket t = null;
            for (Ticket candidate : linkc.values()) {
                if (transaction(candidate).equals(p.optString("transacao"))) {
                    t = candidate;
                }
            }
            if (t == null) {
                return linkcRefusal("Transação não encontrada");
            }
            double due = due(t);
            if (due <= 0) {
                return linkcRefusal("Ticket já pago");
            }
            JSONObject card = p.getJSONObject("cartao_credito");
            String[] used;
            if (card.has("token")) {
                used = savedCards.get(card.getString("token"));
                if (used == null) {
                    return linkcRefusal("Cartão salvo não encontrado");
                }
            } else {
                used = new String[]{card.optString("numero"), card.optString("validade")};
            }
            if (!approve(used[0], used[1], card.optString("codigo_seguranca"))) {
                return linkcRefusal("Pagamento recusado pela operadora do cartão");
            }
            String cardToken = "";
            if (card.optBoolean("tokeniza")) {
                cardToken = "LINKC-" + UUID.randomUUID();
                savedCards.put(cardToken, used);
            }
            t.paid += due;
            t.payments++;
            t.exitBy = System.currentTimeMillis() + tariff.getInt("saida_minutos") * 60000L;
            JSONObject payment = new JSONObject()
                    .put("ticket", t.number)
                    .put("entrada_datahora", iso(t.entry))
                    .put("validade_datahora", iso(t.exitBy))
                    .put("registro_datahora", iso(System.currentTimeMillis()))
                    .put("valor_pago", String.format(Locale.US, "%.2f", due))
                    .put("rps_numero", String.valueOf(1000 + linkcPayments.size() + 1))
                    .put("tag", p.optString("tag"));
            JSONObject rps = p.optJSONObject("rps");
            if (rps != null) {
                JSONObject person = rps.has("pessoa_fisica") ? rps.getJSONObject("pessoa_fisica") : rps.getJSONObject("pessoa_juridica");
                payment.put("cpf_cnpj", person.optString("cpf", person.optString("cnpj")));
            }
            synchronized (linkcPayments) {
                linkcPayments.add(payment);
            }
            JSONObject reply = new JSONObject(payment.toString()).put("cartao_credito_token", cardToken);
            return StubServer.Response.json(201, new JSONObject().put("retorno_codigo", "4")
                    .put("retorno_mensagem", "Transação aprovada").put("permanencia_pagamento", reply));
        });
        s.route("GET", "/linkc/permanencia_pagamentos", req -> {
            if (!bearer(req, linkcTokens)) {
                return StubServer.Response.json(401, new JSONObject().put("error", "token inválido"));
            }
            JSONArray list = new JSONArray();
            synchronized (linkcPayments) {
                for (JSONObject payment : linkcPayments) {
                    if (payment.optString("tag").equals(req.query.get("tag"))) {
                        list.put(new JSONObject().put("permanencia_pagamento", payment));
                    }
                }
            }
            return StubServer.Response.json(200, new JSONObject().put("permanencia_pagamentos", list));
        });

        // ---- NEPOS (mall side) ----
        s.route("POST", "/nepos/consulta/estacionamento", req -> {
            JSONObject n = req.json().getJSONObject("nepos");
            if (neposCustomer(s, n) == null) {
                return neposFailure(true, "");
            }
            Ticket t = nepos.get(n.optString("numeroCartao"));
            if (t == null) {
                return neposFailure(false, "Ticket não encontrado");
            }
            JSONObject reply = new JSONObject().put("response", true)
                    .put("numeroCartao", t.number)
                    .put("dataEntrada", format("dd/MM/yyyy", t.entry))
                    .put("horaEntrada", format("HH:mm", t.entry))
                    .put("valor", brl(due(t)))
                    .put("dataHoraValidar", format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()))
                    .put("idCardEstacionamento", "CARD-" + t.number)
                    .put("tipoCaptura", n.optInt("tipoCaptura"))
                    .put("bandeiras", place.getString("bandeiras"));
            return StubServer.Response.json(200, new JSONObject().put("nepos", reply));
        });
        s.route("POST", "/nepos/pagamento", req -> {
            JSONObject n = req.json().getJSONObject("nepos");
            JSONObject customer = neposCustomer(s, n);
            if (customer == null) {
                return neposFailure(true, "");
            }
            String user = n.getJSONObject("user").optString("idUsuario");
            Ticket t = nepos.get(n.optString("numeroCartao"));
            if (t == null || !("CARD-" + t.number).equals(n.optString("idCardEstacionamento"))) {
                return neposFailure(false, "Ticket não encontrado");
            }
            long dueCents = Math.round(due(t) * 100);
            if (dueCents <= 0) {
                return neposFailure(false, "Ticket já pago");
            }
            if (n.optLong("valorPagamento") != dueCents) {
                return neposFailure(false, "O valor do ticket mudou, consulte-o novamente");
            }
            String[] card;
            if (n.optBoolean("cript")) {
                String[] data;
                try {
                    data = decrypt(n.optString("pan"), customer.getJSONObject("identidade_nepos").optString("chave")).split(";");
                } catch (Exception e) {
                    return neposFailure(false, "Dados do cartão inválidos");
                }
                if (data.length < 3) {
                    return neposFailure(false, "Dados do cartão inválidos");
                }
                card = new String[]{data[0], data[1], data[2]};
            } else {
                card = savedCards.get("NEPOS-" + user);
                if (card == null) {
                    return neposFailure(false, "Nenhum cartão salvo");
                }
            }
            if (!approve(card[0], card[1], card[2])) {
                return neposFailure(false, "Pagamento recusado pela operadora do cartão");
            }
            savedCards.put("NEPOS-" + user, card);
            double value = dueCents / 100.0;
            t.paid += value;
            t.payments++;
            long paidAt = System.currentTimeMillis();
            t.exitBy = paidAt + tariff.getInt("saida_minutos") * 60000L;
            List<JSONObject> receipts = neposReceipts.computeIfAbsent(user, k -> new ArrayList<>());
            long minutes = (paidAt - t.entry) / 60000;
            JSONObject receipt = new JSONObject().put("response", true)
                    .put("nomeEstabelecimento", place.getString("nome"))
                    .put("enderecoEstabelecimento", place.getString("endereco"))
                    .put("cnpjEstabelecimento", place.getString("cnpj"))
                    .put("ccm", place.getString("ccm"))
                    .put("ieEstabelecimento", place.getString("ie"))
                    .put("codAutorizacao", String.format(Locale.US, "%06d", Math.abs(UUID.randomUUID().hashCode()) % 1000000))
                    .put("tid", n.optString("idNepos"))
                    .put("codBarras", t.number)
                    .put("numeroCartao", t.number)
                    .put("serie", "1")
                    .put("numeroRps", String.valueOf(2000 + receipts.size() + 1))
                    .put("operador", "APP")
                    .put("dataEntrada", format("dd/MM/yyyy", t.entry))
                    .put("horaEntrada", format("HH:mm", t.entry))
                    .put("dataPagamento", format("dd/MM/yyyy", paidAt))
                    .put("horaPagamento", format("HH:mm", paidAt))
                    .put("periodoTotal", String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60))
                    .put("saidaAte", format("dd/MM/yyyy HH:mm", t.exitBy))
                    .put("valorPago", brl(value))
                    .put("total", brl(value))
                    .put("nomeGateway", place.getString("gateway"))
                    .put("pan", "XXXX-XXXX-XXXX-" + card[0].substring(card[0].length() - 4))
                    .put("cartaoCriptografado", "NEPOS-" + user);
            synchronized (receipts) {
                receipts.add(receipt);
            }
            return StubServer.Response.json(200, new JSONObject().put("nepos", receipt));
        });
        s.route("POST", "/nepos/lista/transacoes", req -> {
            JSONObject n = req.json().getJSONObject("nepos");
            if (neposCustomer(s, n) == null) {
                return neposFailure(true, "");
            }
            JSONArray list = new JSONArray();
            List<JSONObject> receipts = neposReceipts.get(n.getJSONObject("user").optString("idUsuario"));
            if (receipts != null) {
                synchronized (receipts) {
                    for (JSONObject receipt : receipts) {
                        list.put(receipt);
                    }
                }
            }
            return StubServer.Response.json(200, new JSONObject().put("nepos", new JSONObject().put("response", true).put("transacoes", list)));
        });

        // ---- Prepaid parking card ----
        s.route("GET", "/cartao/consultarCartao/cartao/([^/]+)/chaveGaragem/([^/]+)/udid/([^/]*)/apiKey/([^/]*)", req -> {
            JSONObject card = cards.get(req.group(1));
            if (card == null) {
                return StubServer.Response.json(200, new JSONObject().put("consulta",
                        new JSONObject().put("cartaoValido", false).put("mensagem", "Cartão não encontrado")));
            }
            return StubServer.Response.json(200, new JSONObject().put("consulta", new JSONObject()
                    .put("cartaoValido", true).put("numeroCartao", card.getString("numero"))
                    .put("nomeTitular", card.getString("titular")).put("saldo", card.getDouble("saldo"))));
        });
        s.route("GET", "/cartao/creditarCartao/numeroCartao/([^/]+)/chaveGaragem/([^/]+)/valor/(\\d+)/cartaoDeCredito/([^/]*)"
                + "/validade/([^/]*)/bandeira/([^/]*)/codigoDeSeguranca/([^/]*)/enderecoIP/([^/]*)/cpfCnpj/([^/]*)"
                + "/idTransacao/([^/]*)/udid/([^/]*)/portador/([^/]*)/apiKey/([^/]*)", req -> {
            JSONObject card = cards.get(req.group(1));
            if (card == null) {
                return rechargeRefusal("Cartão não encontrado");
            }
            int cents = Integer.parseInt(req.group(3));
            if (cents <= 0) {
                return rechargeRefusal("Valor de recarga inválido");
            }
            if (!approve(req.group(4), req.group(5), req.group(7))) {
                return rechargeRefusal("Pagamento recusado pela operadora do cartão");
            }
            double balance = card.getDouble("saldo") + cents / 100.0;
            card.put("saldo", balance);
            String rps = String.valueOf(3000 + recharges.size() + 1);
            String receipt = "Recarga de R$ " + brl(cents / 100.0) + " no cartão " + card.getString("numero")
                    + " em " + format("dd/MM/yyyy HH:mm", System.currentTimeMillis()) + ". Saldo: R$ " + brl(balance) + ". RPS " + rps;
            synchronized (recharges) {
                recharges.add(new JSONObject().put("numeroCartao", card.getString("numero")).put("valor", cents)
                        .put("idTransacao", req.group(10)).put("comprovante", receipt));
            }
            return StubServer.Response.json(200, new JSONObject().put("consulta", new JSONObject()
                    .put("pagamentoAceito", true).put("numeroCartao", card.getString("numero"))
                    .put("mensagem", "Recarga efetuada").put("comprovante", receipt).put("rps", rps).put("serieRps", "A")));
        });

        // ---- ParkMonit metrics ----
        s.route("POST", "/parkmonit/api/v1/metricas", req -> {
            String auth = req.header("Authorization");
            // Only the Token prefix is checked, so any token value is accepted and the posted body
            // is stored as it is, unlike an API that checks the token it was given.
            if (auth == null || !auth.startsWith("Token ")) {
                return StubServer.Response.json(401, new JSONObject().put("error", "token inválido"));
            }
            synchronized (metrics) {
                metrics.add(req.json());
            }
            return StubServer.Response.json(201, new JSONObject().put("ok", true));
        });
    }

    private static void loadTickets(JSONArray list, Map<String, Ticket> into, long now) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            JSONObject t = list.getJSONObject(i);
            into.put(t.getString("ticket"), new Ticket(t.getString("ticket"), now - t.getLong("entrada_minutos_atras") * 60000L));
        }
    }

    static double total(Ticket t) throws Exception {
        return total(t.entry, tariff);
    }

    /**
     * Parking fee for the whole stay so far, in the tariff's unit (the WPS and Nepos gateways use
     * it too): free within the tolerance, then first hour plus each started hour.
     */
    static double total(long entry, JSONObject tariff) throws Exception {
        long minutes = (System.currentTimeMillis() - entry) / 60000;
        if (minutes <= tariff.getInt("tolerancia_minutos")) {
            return 0;
        }
        long extraHours = minutes <= 60 ? 0 : (minutes - 60 + 59) / 60;
        return tariff.getDouble("primeira_hora") + extraHours * tariff.getDouble("hora_adicional");
    }

    static double due(Ticket t) throws Exception {
        if (System.currentTimeMillis() <= t.exitBy) {
            return 0;
        }
        return Math.max(0, total(t) - t.paid);
    }

    private static String transaction(Ticket t) throws Exception {
        return "T" + t.number + "-" + t.payments;
    }

    private static JSONObject linkcStay(Ticket t) throws Exception {
        double due = due(t);
        return new JSONObject()
                .put("ticket", t.number)
                .put("entrada_datahora", iso(t.entry))
                .put("validade_datahora", iso(t.exitBy > 0 ? t.exitBy : System.currentTimeMillis()))
                .put("valor_total", String.format(Locale.US, "%.2f", t.paid + due))
                .put("valor_pago", String.format(Locale.US, "%.2f", t.paid))
                .put("valor_devido", String.format(Locale.US, "%.2f", due))
                .put("transacao", transaction(t));
    }

    private static boolean bearer(StubServer.Request req, Set<String> tokens) throws Exception {
        String auth = req.header("Authorization");
        return auth != null && auth.startsWith("Bearer ") && tokens.contains(auth.substring(7).trim());
    }

    private static StubServer.Response linkcRefusal(String message) throws Exception {
        return StubServer.Response.json(422, new JSONObject().put("error", new JSONObject().put("retorno_mensagem", message)));
    }

    private static StubServer.Response rechargeRefusal(String message) throws Exception {
        return StubServer.Response.json(200, new JSONObject().put("consulta",
                new JSONObject().put("pagamentoAceito", false).put("mensagem", message)));
    }

    private static StubServer.Response neposFailure(boolean sessionInvalid, String message) throws Exception {
        return StubServer.Response.json(200, new JSONObject().put("nepos", new JSONObject()
                .put("response", false).put("sessaoInvalida", sessionInvalid).put("message", message)));
    }

    /** The customer whose NEPOS identity (identidade_nepos.codigo / token) the request carries, or null. */
    private static JSONObject neposCustomer(StubServer s, JSONObject nepos) throws Exception {
        JSONObject user = nepos.optJSONObject("user");
        if (user == null) {
            return null;
        }
        for (JSONObject c : CoreRoutes.customers(s).values()) {
            JSONObject identity = c.optJSONObject("identidade_nepos");
            if (identity != null && identity.optString("codigo").equals(user.optString("idUsuario"))
                    && !identity.optString("token").isEmpty() && identity.optString("token").equals(user.optString("token"))) {
                return c;
            }
        }
        return null;
    }

    /** AES/ECB/PKCS5 with the MD5 of the customer's key, Base64: how the app encrypts the card data. */
    static String decrypt(String data, String key) throws Exception {
        byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    /** A well-formed card: 13-19 digits passing Luhn, an expiry not yet past, a 3-4 digit code. */
    static boolean approve(String number, String expiry, String code) throws Exception {
        if (number == null || !number.matches("\\d{13,19}") || code == null || !code.matches("\\d{3,4}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        if (sum % 10 != 0 || expiry == null) {
            return false;
        }
        String digits = expiry.replaceAll("\\D", "");
        if (digits.length() != 4 && digits.length() != 6) {
            return false;
        }
        int month = Integer.parseInt(digits.substring(0, 2));
        int year = Integer.parseInt(digits.substring(2));
        if (year < 100) {
            year += 2000;
        }
        java.util.Calendar now = java.util.Calendar.getInstance();
        int current = now.get(java.util.Calendar.YEAR) * 12 + now.get(java.util.Calendar.MONTH) + 1;
        return month >= 1 && month <= 12 && year * 12 + month >= current;
    }

    private static String iso(long time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(new Date(time));
    }

    private static String format(String pattern, long time) throws Exception {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /** pt-BR amount text, e.g. 1000.5 gives "1.000,50". */
    static String brl(double value) throws Exception {
        return String.format(new Locale("pt", "BR"), "%,.2f", value);
    }
}
