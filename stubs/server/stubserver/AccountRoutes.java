/*
 * Stand-in for the mall API's account endpoints and for the Mobilicidade and
 * NTK partner servers, under /mobilicidade and /ntk. Customers live in CoreRoutes' store
 * (state "customers": id -> customer JSON, the password under "senha", never sent back); a
 * session cookie names the signed-in customer. Sign-in checks the password, an incomplete
 * registration answers 203, an account whose deletion was requested is refused (password,
 * Facebook and partner sign-ins), forms answer 422 with a field map, and every change (edits,
 * password, terms, deletion request, partner links and revocations, NEPOS consent) is kept on the
 * customer.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;


import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public final class AccountRoutes {

    private AccountRoutes() {
    }

    /** The session's customer, or null. */
    static JSONObject current(StubServer s, Request req) throws Exception {
        String id = s.sessionCustomer(req);
        return id == null ? null : CoreRoutes.customers(s).get(id);
    }

    /** The customer as the app sees it: {"cliente": {...}} without the password. */
    static JSONObject wrap(JSONObject customer) throws Exception {
        JSONObject view = new JSONObject(customer.toString());
        view.remove("senha");
        return new JSONObject().put("cliente", view);
    }

    static Response unauthorized() throws Exception {
        return Response.errors(401, "Sessão expirada");
    }

    static String digits(String s) throws Exception {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    static boolean validCpf(String value) throws Exception {
        String cpf = digits(value);
        if (cpf.length() != 11 || cpf.chars().distinct().count() == 1) {
            return false;
        }
        for (int n = 9; n <= 10; n++) {
            int sum = 0;
            for (int i = 0; i < n; i++) {
                sum += (cpf.charAt(i) - '0') * (n + 1 - i);
            }
            int check = (sum * 10) % 11 % 10;
            if (check != cpf.charAt(n) - '0') {
                return false;
            }
        }
        return true;
    }

    static boolean validDate(String value) throws Exception {
        if (value == null || !value.matches("\\d{2}/\\d{2}/\\d{4}")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setLenient(false);
        try {
            format.parse(value);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    static JSONObject findBy(StubServer s, String key, String value) throws Exception {
        for (JSONObject c : CoreRoutes.customers(s).values()) {
            if (value != null && !value.isEmpty() && value.equalsIgnoreCase(c.optString(key, null))) {
                return c;
            }
        }
        return null;
    }

    static JSONObject findByIdentity(StubServer s, String identity, String code) throws Exception {
        for (JSONObject c : CoreRoutes.customers(s).values()) {
            JSONObject id = c.optJSONObject(identity);
            if (id != null && code != null && code.equals(id.optString("codigo", null))) {
                return c;
            }
        }
        return null;
    }

    static JSONObject findLogin(StubServer s, String login) throws Exception {
        if (login == null) {
            return null;
        }
        for (JSONObject c : CoreRoutes.customers(s).values()) {
            if (login.equalsIgnoreCase(c.optString("email")) || (!digits(login).isEmpty() && digits(login).equals(digits(c.optString("cpf"))) && !login.contains("@"))) {
                return c;
            }
        }
        return null;
    }

    static void add(JSONObject errors, String field, String message) throws Exception {
        if (!errors.has(field)) {
            errors.put(field, new JSONArray());
        }
        errors.getJSONArray(field).put(message);
    }

    static synchronized JSONObject newCustomer(StubServer s) throws Exception {
        int id = 1;
        for (String key : CoreRoutes.customers(s).keySet()) {
            try {
                id = Math.max(id, Integer.parseInt(key) + 1);
            } catch (NumberFormatException ignored) {
            }
        }
        JSONObject c = new JSONObject().put("id", id).put("uuid", UUID.randomUUID().toString());
        CoreRoutes.customers(s).put(String.valueOf(id), c);
        return c;
    }

    static Response signedIn(StubServer s, JSONObject customer) throws Exception {
        return Response.json(200, wrap(customer)).header("Set-Cookie", s.openSession(String.valueOf(customer.getInt("id"))));
    }

    /** A sign-in; an account whose deletion was requested is refused with this status and a message. */
    static Response signedIn(StubServer s, JSONObject customer, int refused) throws Exception {
        if (customer.has("exclusao_solicitada_em")) {
            return Response.errors(refused, "A exclusão desta conta foi solicitada");
        }
        return signedIn(s, customer);
    }

    static String now() throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new java.util.Date());
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> log(StubServer s, String key) throws Exception {
        return (List<JSONObject>) s.state.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
    }

    public static void register(StubServer s) throws Exception {
        JSONObject partners = (JSONObject) StubServer.seed("partners");

        s.route("POST", "/conta/sign_in\\.json", req -> {
            JSONObject c = findLogin(s, req.param("login"));
            if (c == null || !c.optString("senha").equals(req.param("senha"))) {
                return Response.errors(401, "Usuário ou senha inválidos");
            }
            if (req.param("token") != null) {
                c.put("token_push", req.param("token"));
            }
            if (!c.optBoolean("cadastro_completo", true)) {
                return Response.json(203, wrap(c));
            }
            return signedIn(s, c, 400);
        });

        s.route("POST", "/conta/facebook\\.json", req -> {
            String token = req.param("fb_token");
            if (token == null || !token.startsWith("fb-token-")) {
                return Response.errors(401, "Token do Facebook inválido");
            }
            JSONObject c = findBy(s, "fb_id", token.substring("fb-token-".length()));
            return c == null ? Response.json(200, new JSONObject().put("cliente", new JSONObject().put("id", 0))) : signedIn(s, c, 400);
        });

        s.route("POST", "/conta/clientes\\.json", req -> {
            JSONObject errors = new JSONObject();
            boolean partner = req.param("fb_id") != null || req.param("ntk_codigo") != null || req.param("mobilicidade_codigo") != null;
            if (req.param("nome") == null || req.param("nome").trim().isEmpty()) {
                add(errors, "nome", "não pode ficar em branco");
            }
            if (!validCpf(req.param("cpf"))) {
                add(errors, "cpf", "não é válido");
            }
            if (req.param("email") == null || !req.param("email").contains("@")) {
                add(errors, "email", "não é válido");
            }
            if (!validDate(req.param("data_nascimento"))) {
                add(errors, "data_nascimento", "não é válida");
            }
            if (!partner && (req.param("senha") == null || req.param("senha").length() < 6)) {
                add(errors, "senha", "deve ter ao menos 6 caracteres");
            }
            if (errors.length() > 0) {
                return Response.json(422, errors);
            }
            if (findBy(s, "email", req.param("email")) != null || findLogin(s, digits(req.param("cpf"))) != null) {
                return Response.errors(409, "Já existe uma conta com este CPF ou e-mail");
            }
            if (req.param("ntk_codigo") == null && ntkUserWithCpf(partners, digits(req.param("cpf")))) {
                return Response.errors(409, "CPF já cadastrado no parceiro de estacionamento");
            }
            JSONObject c = newCustomer(s);
            for (String key : new String[]{"nome", "email", "sexo", "data_nascimento", "senha", "ddd", "telefone", "cep", "fb_id"}) {
                if (req.param(key) != null) {
                    c.put(key, req.param(key));
                }
            }
            c.put("cpf", digits(req.param("cpf"))).put("termo_aceito", true).put("cadastro_completo", true);
            if (req.param("ntk_codigo") != null) {
                c.put("identidade_ntk", new JSONObject().put("codigo", req.param("ntk_codigo"))
                        .put("token", req.param("ntk_token")).put("chave", req.param("ntk_chave")));
            }
            if (req.param("mobilicidade_codigo") != null) {
                c.put("identidade_mobilicidade", new JSONObject().put("codigo", req.param("mobilicidade_codigo"))
                        .put("token", req.param("mobilicidade_token")).put("refresh_token", req.param("mobilicidade_refresh_token")));
            }
            return signedIn(s, c);
        });

        s.route("POST", "/conta/completar\\.json", req -> {
            JSONObject sent = req.json().getJSONObject("cliente");
            JSONObject c = CoreRoutes.customers(s).get(String.valueOf(sent.optInt("id")));
            if (c == null) {
                return Response.errors(401, "Cliente não encontrado");
            }
            if (c.optBoolean("cadastro_completo", true)) {
                return Response.errors(423, "Cadastro já completo");
            }
            JSONObject errors = new JSONObject();
            if (!validCpf(sent.optString("cpf"))) {
                add(errors, "cpf", "não é válido");
            }
            if (sent.optString("nome").trim().isEmpty()) {
                add(errors, "nome", "não pode ficar em branco");
            }
            if (!validDate(sent.optString("data_nascimento"))) {
                add(errors, "data_nascimento", "não é válida");
            }
            if (errors.length() > 0) {
                return Response.json(422, errors);
            }
            JSONObject other = findLogin(s, digits(sent.optString("cpf")));
            if (other != null && other != c) {
                return Response.errors(409, "Já existe uma conta com este CPF");
            }
            c.put("cpf", digits(sent.optString("cpf"))).put("nome", sent.optString("nome"))
                    .put("sexo", sent.optString("sexo")).put("data_nascimento", sent.optString("data_nascimento"))
                    .put("cadastro_completo", true);
            return signedIn(s, c);
        });

        s.route("PUT", "/conta/me\\.json", req -> {
            JSONObject c = current(s, req);
            if (c == null) {
                return unauthorized();
            }
            JSONObject errors = new JSONObject();
            if (req.param("nome") != null && req.param("nome").trim().isEmpty()) {
                add(errors, "nome", "não pode ficar em branco");
            }
            if (req.param("email") != null && !req.param("email").contains("@")) {
                add(errors, "email", "não é válido");
            }
            if (req.param("cpf") != null && !req.param("cpf").isEmpty() && !validCpf(req.param("cpf"))) {
                add(errors, "cpf", "não é válido");
            }
            if (req.param("data_nascimento") != null && !req.param("data_nascimento").isEmpty() && !validDate(req.param("data_nascimento"))) {
                add(errors, "data_nascimento", "não é válida");
            }
            if (errors.length() > 0) {
                return Response.json(422, errors);
            }
            for (String key : new String[]{"sexo", "nome", "cpf", "rg", "email", "endereco", "logradouro", "numero", "complemento",
                    "bairro", "cidade", "estado", "cep", "telefone", "ddd", "data_nascimento"}) {
                if (req.param(key) != null) {
                    c.put(key, key.equals("cpf") ? digits(req.param(key)) : req.param(key));
                }
            }
            return Response.json(200, wrap(c));
        });

        s.route("POST", "/conta/alterar_senha\\.json", req -> {
            JSONObject c = current(s, req);
            if (c == null) {
                return unauthorized();
            }
            JSONObject errors = new JSONObject();
            if (!c.optString("senha").equals(req.param("senha"))) {
                add(errors, "senha", "está incorreta");
            }
            String password = req.param("password");
            if (password == null || password.length() < 6) {
                add(errors, "password", "deve ter ao menos 6 caracteres");
            }
            if (password != null && !password.equals(req.param("password_confirmation"))) {
                add(errors, "password_confirmation", "não confere com a senha");
            }
            if (errors.length() > 0) {
                return Response.json(422, errors);
            }
            c.put("senha", password);
            return Response.json(200, new JSONObject());
        });

        s.route("POST", "/conta/recuperar_senha\\.json", req -> {
            String login = req.param("login");
            if (login == null || login.trim().isEmpty()) {
                return Response.errors(400, "Informe o e-mail ou CPF");
            }
            JSONObject c = findLogin(s, login.trim());
            if (c == null) {
                return Response.errors(404, "Conta não encontrada");
            }
            log(s, "password_recoveries").add(new JSONObject().put("cliente", c.getInt("id")).put("em", now()));
            return Response.json(200, new JSONArray().put("Enviamos as instruções para " + c.optString("email") + "."));
        });

        s.route("POST", "/conta/sign_out\\.json", req -> {
            String id = s.sessionCustomer(req);
            if (id == null) {
                return unauthorized();
            }
            s.sessions.values().removeIf(id::equals);
            return Response.json(200, new JSONObject());
        });

        s.route("POST", "/conta/solicitar_exclusao\\.json", req -> {
            JSONObject c = current(s, req);
            if (c == null) {
                return unauthorized();
            }
            if (c.has("exclusao_solicitada_em")) {
                return Response.errors(400, "A exclusão desta conta já foi solicitada");
            }
            c.put("exclusao_solicitada_em", now());
            String id = String.valueOf(c.getInt("id"));
            s.sessions.values().removeIf(id::equals);
            return Response.json(200, new JSONObject());
        });

        s.route("GET", "/api/v1/conta/termos_de_uso", req -> Response.text(200,
                "<html><body><h1>Termos de uso</h1><p>Ao usar a conta do shopping você aceita estes termos.</p></body></html>",
                "text/html; charset=utf-8"));

        s.route("GET", "/api/v1/nepos/termos_de_uso", req -> Response.text(200,
                "<html><body><h1>Termos de uso do estacionamento</h1><p>Ao autorizar, você permite que o shopping"
                        + " compartilhe seus dados de cadastro com o parceiro de pagamento do estacionamento.</p></body></html>",
                "text/html; charset=utf-8"));

        s.route("POST", "/api/v1/conta/termos_de_uso/aceitar\\.json", req -> {
            JSONObject c = current(s, req);
            if (c == null) {
                return unauthorized();
            }
            c.put("termo_aceito", true);
            return Response.json(200, wrap(c));
        });

        s.route("POST", "/api/v1/nepos\\.json", req -> {
            JSONObject c = current(s, req);
            if (c == null) {
                return unauthorized();
            }
            JSONObject nepos = c.optJSONObject("identidade_nepos");
            if (nepos != null && nepos.isNull("termo_revogado_em")) {
                return Response.errors(409, "Autorização já concedida");
            }
            c.put("identidade_nepos", new JSONObject().put("codigo", "NEPOS-" + c.getInt("id"))
                    .put("token", UUID.randomUUID().toString()).put("chave", "chave-nepos-" + c.getInt("id"))
                    .put("termo_aceito_em", req.param("termo_aceito_em") != null ? req.param("termo_aceito_em") : now()));
            return Response.json(200, wrap(c));
        });

        s.route("POST", "/api/v1/nepos/revogar\\.json", req -> revoke(s, req, "identidade_nepos"));
        s.route("POST", "/api/v2/integracao/redirecionamento/(onyo_web|scardlet|tagme)/revogar\\.json",
                req -> revoke(s, req, "identidade_" + req.group(1)));

        // Partner login links: an unknown partner identity answers a customer with id 0 that carries it.
        s.route("POST", "/conta/mobilicidade\\.json", req -> {
            JSONObject data = new JSONObject(req.param("mobilicidade_json")).getJSONObject("UserResponseData");
            JSONObject c = findByIdentity(s, "identidade_mobilicidade", data.optString("codigo"));
            if (c != null) {
                return signedIn(s, c, 400);
            }
            return Response.json(200, new JSONObject().put("cliente", new JSONObject().put("id", 0)
                    .put("nome", data.optString("nome")).put("email", data.optString("email")).put("cpf", data.optString("cpf"))
                    .put("identidade_mobilicidade", new JSONObject().put("codigo", data.optString("codigo"))
                            .put("token", data.optString("token")).put("refresh_token", data.optString("refresh_token")))));
        });

        s.route("POST", "/conta/ntk\\.json", req -> {
            String json = req.param("ntk_json");
            if (json == null || json.isEmpty()) {
                return Response.errors(409, "Dados NTK ausentes");
            }
            JSONObject data = new JSONObject(json);
            JSONObject c = findByIdentity(s, "identidade_ntk", data.optString("codigo"));
            if (c != null) {
                return signedIn(s, c, 409);
            }
            if (findLogin(s, data.optString("cpf")) != null) {
                return Response.errors(409, "Já existe uma conta do shopping com este CPF");
            }
            return Response.json(200, new JSONObject().put("cliente", new JSONObject().put("id", 0)
                    .put("nome", data.optString("nome")).put("email", data.optString("email")).put("cpf", data.optString("cpf"))
                    .put("identidade_ntk", new JSONObject().put("codigo", data.optString("codigo"))
                            .put("token", data.optString("token")).put("chave", data.optString("chave")))));
        });

        // Mobilicidade partner server.
        String mobKey = System.getProperty("mobilicidade.apiKey", "chave-mobilicidade-local");
        Map<String, Boolean> mobTokens = new ConcurrentHashMap<>();
        s.route("POST", "/mobilicidade/token", req -> {
            String expected = "Basic " + Base64.getEncoder().encodeToString((mobKey + ":YOUR_CLIENT_SECRET").getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(req.header("Authorization")) || !"client_credentials".equals(req.param("grant_type"))) {
                return Response.errors(401, "invalid_client");
            }
            String token = UUID.randomUUID().toString();
            mobTokens.put(token, true);
            return Response.json(200, new JSONObject().put("access_token", true).put("token", token));
        });
        s.route("POST", "/mobilicidade/AuthUser", req -> {
            if (!bearerOk(req, mobTokens)) {
                return mobError(10034, "Access token inválido", true);
            }
            Map<String, String> fields = decrypt(req.param("container"), mobKey);
            JSONObject user = partnerUser(partners, "mobilicidade", fields.get("email"));
            if (user == null || !user.optString("password").equals(fields.get("password")) || !mobKey.equals(fields.get("appKey"))) {
                return mobError(10020, "E-mail ou senha inválidos", true);
            }
            return Response.json(200, new JSONObject().put("UserResponseData", new JSONObject().put("error", false)
                    .put("codeError", 0).put("message", "").put("codigo", user.getString("codigo")).put("nome", user.getString("nome"))
                    .put("cpf", user.getString("cpf")).put("token", UUID.randomUUID().toString()).put("refresh_token", UUID.randomUUID().toString())));
        });
        s.route("POST", "/mobilicidade/RecoveryPassword", req -> {
            if (!bearerOk(req, mobTokens)) {
                return mobError(10034, "Access token inválido", false);
            }
            Map<String, String> fields = decrypt(req.param("container"), mobKey);
            JSONObject user = partnerUser(partners, "mobilicidade", fields.get("email"));
            if (user == null) {
                return mobError(10040, "E-mail não cadastrado", false);
            }
            log(s, "password_recoveries").add(new JSONObject().put("mobilicidade", user.getString("email")).put("em", now()));
            return Response.json(200, new JSONObject().put("error", false).put("codeError", 0).put("message", "Instruções enviadas"));
        });

        // NTK / Mob2all partner server.
        s.route("POST", "/ntk/login", req -> {
            JSONObject user = req.json().getJSONObject("mob2all").getJSONObject("user");
            JSONObject found = partnerUser(partners, "ntk", user.optString("email"));
            if (found == null || !found.optString("senha").equals(user.optString("senha"))) {
                return Response.json(200, new JSONObject().put("mobile2all", new JSONObject().put("response", false)
                        .put("message", "E-mail ou senha inválidos")));
            }
            return Response.json(200, new JSONObject().put("mobile2all", new JSONObject().put("response", true)
                    .put("codigo", found.getString("codigo")).put("nome", found.getString("nome")).put("email", found.getString("email"))
                    .put("cpf", found.getString("cpf")).put("token", UUID.randomUUID().toString()).put("chave", "chave-" + found.getString("codigo"))));
        });
        s.route("POST", "/ntk/esquecisenha", req -> {
            JSONObject user = req.json().getJSONObject("mob2all").getJSONObject("user");
            boolean known = partnerUser(partners, "ntk", user.optString("email")) != null;
            if (known) {
                log(s, "password_recoveries").add(new JSONObject().put("ntk", user.optString("email")).put("em", now()));
            }
            return Response.json(200, new JSONObject().put("mobile2all", new JSONObject()).put("response", known)
                    .put("message", known ? "Instruções enviadas" : "E-mail não cadastrado"));
        });
    }

    static Response revoke(StubServer s, Request req, String identity) throws Exception {
        JSONObject c = current(s, req);
        if (c == null) {
            return unauthorized();
        }
        JSONObject link = c.optJSONObject(identity);
        if (link == null) {
            return Response.errors(400, "Parceiro não autorizado");
        }
        if (!link.isNull("termo_revogado_em")) {
            return Response.json(208, wrap(c));
        }
        link.put("termo_revogado_em", req.param("termo_revogado_em") != null ? req.param("termo_revogado_em") : now());
        return Response.json(200, wrap(c));
    }

    static boolean ntkUserWithCpf(JSONObject partners, String cpf) throws Exception {
        JSONArray users = partners.getJSONArray("ntk");
        for (int i = 0; i < users.length(); i++) {
            if (cpf.equals(digits(users.getJSONObject(i).optString("cpf")))) {
                return true;
            }
        }
        return false;
    }

    static boolean bearerOk(Request req, Map<String, Boolean> tokens) throws Exception {
        String auth = req.header("Authorization");
        return auth != null && auth.startsWith("Bearer ") && tokens.containsKey(auth.substring(7));
    }

    static Response mobError(int code, String message, boolean wrapped) throws Exception {
        JSONObject body = new JSONObject().put("error", true).put("codeError", code).put("message", message);
        return Response.json(200, wrapped ? new JSONObject().put("UserResponseData", body) : body);
    }

    static JSONObject partnerUser(JSONObject partners, String partner, String email) throws Exception {
        JSONArray users = partners.getJSONArray(partner);
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equalsIgnoreCase(email == null ? "" : email)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** The app's login container: AES/ECB (key = MD5 of the api key) of form-encoded "k=v&k=v", Base64. */
    static Map<String, String> decrypt(String container, String key) throws Exception {
        String plain = ParkingRoutes.decrypt(container, key);
        Map<String, String> fields = new java.util.HashMap<>();
        for (String pair : plain.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
