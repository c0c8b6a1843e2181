/*
 * WPS garage gateway of the parking framework, under base_url_estacionamento
 * (/cartao): ticket and plate lookups whose amounts (integer cents) come from the entry time and
 * the tariff of wps.json, promotions, card payments (a billing stand-in: a Luhn-valid number with
 * a future expiry and a 3-4 digit code is approved, anything else refused and nothing recorded),
 * minimum-value payments (refused when more than the minimum is due), Pix charges that stay
 * pending until the payer's bank pays them (/banco/pix/pagar, by copy-and-paste code or id), and
 * the payments made by a device. Invoice QR codes sent with a lookup are checked against the
 * invoices of wps.json. Also the garage block check on ParkMonit: a garage listed as blocked
 * (wps.json garagens_bloqueadas, or state "garagens_bloqueadas") answers 403.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps one garage's tickets, promotions, invoices, saved cards and Pix charges in memory, built
 * from the wps seed. Entry times are set relative to the moment register runs. Tariff, garage and
 * port are static fields, so the latest register call sets them for every reader. Amounts are
 * integer cents: totalDe takes ParkingRoutes.total of the entry time, then applies a promotion
 * either as a tariff cap (MUDANCA_TARIFA) or as a discount floored at zero. pagar sets the
 * ticket's paid amount to that total, opens a saida_minutos exit window and records a receipt.
 * Until that window ends, ticketJson reports nothing due; after it, only the total above the paid
 * amount is due. Pix charges are stored under both id and copy-and-paste code and are paid only
 * through /banco/pix/pagar, once. A plate lookup keeps the last ticket with that normalised plate.
 * A promotion needing an invoice is dropped unless some sent invoice is valid.
 */
public final class WpsRoutes {

    static final class Ticket {
        final String numero;
        final String placa;
        final long entrada;
        int pago;
        long saidaAte;

        Ticket(String numero, String placa, long entrada) {
            this.numero = numero;
            this.placa = placa;
            this.entrada = entrada;
        }
    }

    private static JSONObject tarifa;
    private static JSONObject garagem;
    private static int porta;

    public static void register(StubServer s) throws Exception {
        JSONObject seed = (JSONObject) StubServer.seed("wps");
        tarifa = seed.getJSONObject("tarifa");
        garagem = seed.getJSONObject("garagem");
        porta = s.port;
        long now = System.currentTimeMillis();
        Map<String, Ticket> tickets = new LinkedHashMap<>();
        JSONArray list = seed.getJSONArray("tickets");
        for (int i = 0; i < list.length(); i++) {
            JSONObject t = list.getJSONObject(i);
            tickets.put(t.getString("numero"), new Ticket(t.getString("numero"), t.getString("placa"),
                    now - t.getLong("entrada_minutos_atras") * 60000L));
        }
        Map<Integer, JSONObject> promocoes = new LinkedHashMap<>();
        for (int i = 0; i < seed.getJSONArray("promocoes").length(); i++) {
            JSONObject p = seed.getJSONArray("promocoes").getJSONObject(i);
            promocoes.put(p.getInt("idPromocao"), p);
        }
        Map<String, JSONObject> notasFiscais = new LinkedHashMap<>();
        for (int i = 0; i < seed.getJSONArray("notas").length(); i++) {
            JSONObject n = seed.getJSONArray("notas").getJSONObject(i);
            notasFiscais.put(n.getString("chave"), n);
        }
        Set<String> bloqueadas = Collections.synchronizedSet(new HashSet<String>());
        for (int i = 0; i < seed.getJSONArray("garagens_bloqueadas").length(); i++) {
            bloqueadas.add(seed.getJSONArray("garagens_bloqueadas").getString(i));
        }
        List<JSONObject> pagamentos = Collections.synchronizedList(new ArrayList<JSONObject>());
        Map<String, JSONObject> cartoes = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
        Map<String, JSONObject> pix = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
        s.state.put("wps_tickets", tickets);
        s.state.put("wps_pagamentos", pagamentos);
        s.state.put("garagens_bloqueadas", bloqueadas);

        s.route("GET", "/parkmonit/api/v1/garagens/([^/]+)/status", req -> {
            String auth = req.header("Authorization");
            if (auth == null || !auth.startsWith("Token ")) {
                return StubServer.Response.json(401, new JSONObject().put("error", "token inválido"));
            }
            if (bloqueadas.contains(req.group(1)) || bloqueadas.contains(auth.substring(6))) {
                return StubServer.Response.json(403, new JSONObject().put("bloqueada", true));
            }
            return StubServer.Response.json(200, new JSONObject().put("bloqueada", false));
        });

        StubServer.Handler consulta = req -> {
            JSONObject body = req.json();
            Ticket t = null;
            if (body.has("placa")) {
                String placa = body.getString("placa").replaceAll("[^A-Za-z0-9]", "").toUpperCase();
                for (Ticket c : tickets.values()) {
                    if (c.placa.equals(placa)) {
                        t = c;
                    }
                }
            } else {
                t = tickets.get(body.optString("numeroTicket"));
            }
            if (t == null) {
                return StubServer.Response.json(404, new JSONObject().put("mensagem", "Ticket não encontrado"));
            }
            JSONObject promocao = null;
            if (!body.isNull("idPromocao")) {
                promocao = promocoes.get(body.getInt("idPromocao"));
                if (promocao == null) {
                    return StubServer.Response.json(400, new JSONObject().put("errorCode", 30)
                            .put("mensagem", "Desconto não aplicável a este ticket"));
                }
            }
            JSONArray notas = new JSONArray();
            boolean notaValida = false;
            JSONArray enviadas = body.optJSONArray("notas");
            for (int i = 0; enviadas != null && i < enviadas.length(); i++) {
                JSONObject nota = nota(enviadas.getString(i), notasFiscais);
                notaValida |= nota.getBoolean("valida");
                notas.put(nota);
            }
            if (promocao != null && promocao.optBoolean("exigeNota") && !notaValida) {
                promocao = null;
            }
            return StubServer.Response.json(200, ticketJson(t, promocao, !promocoes.isEmpty()).put("notas", notas));
        };
        s.route("POST", "/cartao/2/ticket", consulta);
        s.route("POST", "/cartao/2/placa", consulta);

        s.route("GET", "/cartao/2/promocoes", req -> {
            JSONArray r = new JSONArray();
            for (JSONObject p : promocoes.values()) {
                r.put(p);
            }
            return StubServer.Response.json(200, r);
        });

        s.route("POST", "/cartao/2/pagamento", req -> {
            JSONObject body = req.json();
            Ticket t = tickets.get(body.optString("numeroTicket"));
            if (t == null) {
                return StubServer.Response.json(404, new JSONObject().put("mensagem", "Ticket não encontrado"));
            }
            String numero = body.optString("numeroCartao", null);
            String validade = body.optString("validade", null);
            String token = body.optString("cartaoCriptografado", null);
            if (token != null && !token.isEmpty()) {
                JSONObject salvo = cartoes.get(token);
                if (salvo != null) {
                    numero = salvo.getString("numero");
                    validade = salvo.getString("validade");
                }
            }
            if (!ParkingRoutes.approve(numero, validade, body.optString("codigoSeguranca", null))) {
                return StubServer.Response.json(422, new JSONObject().put("mensagem", "Pagamento recusado pela operadora do cartão"));
            }
            JSONObject promocao = body.isNull("idPromocao") ? null : promocoes.get(body.getInt("idPromocao"));
            String novoToken = "";
            if (body.optInt("salvarCartao") == 1) {
                novoToken = UUID.randomUUID().toString();
                cartoes.put(novoToken, new JSONObject().put("numero", numero).put("validade", validade));
            } else if (token != null) {
                novoToken = token;
            }
            JSONObject pagamento = pagar(t, promocao, body.optString("udid"), body.optString("documento"), "CARTAO", pagamentos);
            return StubServer.Response.json(200, ticketJson(t, promocao, false)
                    .put("dataPagamento", pagamento.getLong("data"))
                    .put("identificadorTransacao", pagamento.getString("idTransacao"))
                    .put("codigoPagamento", pagamento.getString("codigoAutorizacao"))
                    .put("cartaoCriptografado", novoToken)
                    .put("cartaoMascarado", "XXXX-XXXX-XXXX-" + numero.substring(numero.length() - 4))
                    .put("mensagemErro", "Pagamento aprovado"));
        });

        s.route("POST", "/cartao/2/pagamentoValorMinimo", req -> {
            JSONObject body = req.json();
            Ticket t = tickets.get(body.optString("numeroTicket"));
            if (t == null) {
                return StubServer.Response.json(404, new JSONObject().put("mensagem", "Ticket não encontrado"));
            }
            JSONObject promocao = body.isNull("idPromocao") ? null : promocoes.get(body.getInt("idPromocao"));
            int minimo = tarifa.getInt("valor_minimo");
            if (ticketJson(t, promocao, false).getInt("valor") > minimo) {
                return StubServer.Response.json(422, new JSONObject().put("mensagem", String.format(new Locale("pt", "BR"),
                        "O valor devido passa do mínimo de R$ %.2f: pague com cartão ou Pix", minimo / 100.0)));
            }
            JSONObject pagamento = pagar(t, promocao, body.optString("udid"), body.optString("documento"), "VALOR_MINIMO", pagamentos);
            return StubServer.Response.json(200, ticketJson(t, promocao, false)
                    .put("dataPagamento", pagamento.getLong("data"))
                    .put("identificadorTransacao", pagamento.getString("idTransacao"))
                    .put("codigoPagamento", pagamento.getString("codigoAutorizacao"))
                    .put("mensagemErro", "Pagamento aprovado"));
        });

        s.route("POST", "/cartao/2/pix", req -> {
            JSONObject body = req.json();
            Ticket t = tickets.get(body.optString("numeroTicket"));
            if (t == null) {
                return StubServer.Response.json(404, new JSONObject().put("mensagem", "Ticket não encontrado"));
            }
            JSONObject promocao = body.isNull("idPromocao") ? null : promocoes.get(body.getInt("idPromocao"));
            long agora = System.currentTimeMillis();
            String id = "PIX" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            // The QR code carries the copy-and-paste code itself.
            String codigoPix = "00020126580014br.gov.bcb.pix0136" + id + "5204000053039865802BR";
            JSONObject transacao = new JSONObject().put("idTransacao", id).put("codigoTransacao", id)
                    .put("codigoPix", codigoPix).put("qrCode", codigoPix)
                    .put("dataPix", agora).put("dataTransacao", agora)
                    .put("saidaAte", agora + tarifa.getInt("saida_minutos") * 60000L)
                    .put("descricao", "Estacionamento ticket " + t.numero);
            JSONObject cobranca = new JSONObject().put("idTransacao", id).put("ticket", t.numero).put("udid", body.optString("udid"))
                    .put("documento", body.optString("documento"))
                    .put("idPromocao", promocao != null ? promocao.getInt("idPromocao") : 0);
            // A resumed charge may be identified by its copy-and-paste code.
            pix.put(id, cobranca);
            pix.put(transacao.getString("codigoPix"), cobranca);
            return StubServer.Response.json(200, transacao);
        });

        // The payer's bank: pays a pending Pix charge given its copy-and-paste code (or its id).
        s.route("POST", "/banco/pix/pagar", req -> {
            JSONObject cobranca = pix.get(String.valueOf(req.param("codigo")));
            if (cobranca == null) {
                return StubServer.Response.json(404, new JSONObject().put("mensagem", "Cobrança Pix não encontrada"));
            }
            synchronized (cobranca) {
                if (cobranca.has("pago")) {
                    return StubServer.Response.json(409, new JSONObject().put("mensagem", "Cobrança Pix já paga"));
                }
                JSONObject pagamento = pagar(tickets.get(cobranca.getString("ticket")), promocoes.get(cobranca.getInt("idPromocao")),
                        cobranca.getString("udid"), cobranca.getString("documento"), "PIX", pagamentos);
                cobranca.put("pago", pagamento.put("idTransacao", cobranca.getString("idTransacao")));
                return StubServer.Response.json(200, pagamento);
            }
        });

        s.route("GET", "/cartao/2/pagamentosEfetuados", req -> {
            String udid = req.param("udid");
            String id = req.param("idTransacao");
            JSONArray r = new JSONArray();
            if (id != null) {
                JSONObject cobranca = pix.get(id);
                if (cobranca != null) {
                    r.put(cobranca.has("pago") ? cobranca.getJSONObject("pago") : recibo(tickets.get(cobranca.getString("ticket")),
                            System.currentTimeMillis(), 0, 0, cobranca.getString("idTransacao"), cobranca.getString("documento")).put("status", "PENDING"));
                }
                return StubServer.Response.json(200, r);
            }
            synchronized (pagamentos) {
                for (JSONObject p : pagamentos) {
                    if (p.optString("udid").equals(udid)) {
                        r.put(p);
                    }
                }
            }
            return StubServer.Response.json(200, r);
        });
    }

    static int tarifaDe(Ticket t, JSONObject promocao) throws Exception {
        return (int) ParkingRoutes.total(t.entrada, tarifa);
    }

    static int totalDe(Ticket t, JSONObject promocao) throws Exception {
        int valor = tarifaDe(t, promocao);
        if (promocao != null) {
            if ("MUDANCA_TARIFA".equals(promocao.optString("tipoDesconto"))) {
                valor = Math.min(valor, promocao.getInt("tarifa"));
            } else {
                valor = Math.max(0, valor - promocao.optInt("desconto"));
            }
        }
        return valor;
    }

    /**
     * An invoice QR code (NFC-e: its 44-digit access key in the p parameter) checked against the
     * invoices of wps.json: a known one is valid with its own value and date.
     */
    static JSONObject nota(String qrCode, Map<String, JSONObject> conhecidas) throws Exception {
        JSONObject r = new JSONObject().put("qrCode", qrCode).put("valida", false);
        Matcher chave = Pattern.compile("[?&]p=(\\d{44})").matcher(qrCode);
        if (!chave.find()) {
            return r.put("erro", "QR code de nota fiscal inválido");
        }
        JSONObject nota = conhecidas.get(chave.group(1));
        if (nota == null) {
            return r.put("erro", "Nota fiscal não encontrada");
        }
        return r.put("valida", true).put("valor", nota.getInt("valor")).put("cnpj", nota.getString("cnpj"))
                .put("data", OffsetDateTime.parse(nota.getString("data")).toInstant().toEpochMilli());
    }

    static JSONObject ticketJson(Ticket t, JSONObject promocao, boolean promocaoHabilitada) throws Exception {
        long agora = System.currentTimeMillis();
        int valorTarifa = tarifaDe(t, promocao);
        int valorTotal = totalDe(t, promocao);
        // Paid and still within the exit window: nothing more is due.
        int pago = agora <= t.saidaAte ? valorTotal : Math.min(t.pago, valorTotal);
        JSONObject r = new JSONObject().put("ticketValido", true).put("codigo", t.numero).put("placa", t.placa)
                .put("dataEntrada", t.entrada).put("dataConsulta", agora)
                .put("minutosPermanencia", (agora - t.entrada) / 60000)
                .put("valor", valorTotal - pago).put("valorTarifa", valorTarifa).put("valorTotal", valorTotal)
                .put("valorDesconto", valorTarifa - valorTotal).put("valorPago", pago)
                .put("promocaoHabilitada", promocaoHabilitada).put("exigeCodigoSeguranca", true)
                .put("cartaoCriptografado", "").put("cartaoMascarado", "");
        if (t.saidaAte > 0) {
            r.put("dataSaida", t.saidaAte);
        }
        if (promocao != null) {
            r.put("promocao", new JSONObject().put("idPromocao", promocao.getInt("idPromocao"))
                    .put("titulo", promocao.getString("titulo")).put("tipoDesconto", promocao.getString("tipoDesconto")));
        }
        return r;
    }

    static JSONObject pagar(Ticket t, JSONObject promocao, String udid, String documento, String meio, List<JSONObject> pagamentos) throws Exception {
        long agora = System.currentTimeMillis();
        int valorTotal = totalDe(t, promocao);
        int valor = Math.max(0, valorTotal - t.pago);
        t.pago = valorTotal;
        t.saidaAte = agora + tarifa.getInt("saida_minutos") * 60000L;
        JSONObject p = recibo(t, agora, valor, tarifaDe(t, promocao) - valorTotal,
                "T" + UUID.randomUUID().toString().replace("-", "").substring(0, 10), documento)
                .put("status", "PAID_AND_SYNC").put("udid", udid).put("meio", meio);
        pagamentos.add(p);
        return p;
    }

    static JSONObject recibo(Ticket t, long data, int valorPago, int valorDesconto, String idTransacao, String documento) throws Exception {
        String rps = String.valueOf(1000 + (Math.abs(idTransacao.hashCode()) % 9000));
        return new JSONObject().put("prepago", false).put("ticket", t.numero).put("data", data)
                .put("permanencia", data - t.entrada).put("cnpjGaragem", garagem.getString("cnpj")).put("rps", rps)
                .put("cpfCnpj", documento == null || "0".equals(documento) ? "" : documento)
                .put("linkLogoGaragem", garagem.getString("logo")).put("estaticonamento", garagem.getString("nome"))
                .put("valorPago", valorPago).put("valorDesconto", valorDesconto)
                .put("codigoAutorizacao", "A" + rps).put("nfseCodigoVerificacao", "V" + rps).put("nfseNumero", rps)
                .put("nsu", "N" + rps).put("nfseQrCode", "http://localhost:" + porta + "/cartao/nfse/" + idTransacao)
                .put("campoLivre", "").put("idTransacao", idTransacao);
    }
}
