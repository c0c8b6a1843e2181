/*
 * Stand-in for the mall API's start endpoints: the session's
 * customer, the app configuration encrypted the way GeneralConfigRequest decrypts it (AES/CBC
 * without padding, key SHA-256 of the server_api_key setting, hex of ciphertext then IV) and the
 * push-token registration of a device. Owns the customer store (state "customers": id -> customer
 * JSON, password under "senha"), seeded from data/customers.json; the config lives in state
 * "config" (seeded from data/config.json), the registered devices in state "devices".
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer.Response;

public final class CoreRoutes {

    private CoreRoutes() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, JSONObject> customers(StubServer s) throws Exception {
        return (Map<String, JSONObject>) s.state.computeIfAbsent("customers", k -> new ConcurrentHashMap<String, JSONObject>());
    }

    public static void register(StubServer s) throws Exception {
        JSONArray seed = (JSONArray) StubServer.seed("customers");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject c = seed.getJSONObject(i);
            customers(s).putIfAbsent(String.valueOf(c.getInt("id")), c);
        }
        s.state.put("config", StubServer.seed("config"));
        Map<String, JSONObject> devices = new ConcurrentHashMap<>();
        s.state.put("devices", devices);
        String apiKey = apiKey();

        s.route("GET", "/conta/me\\.json", req -> {
            JSONObject c = AccountRoutes.current(s, req);
            return c == null ? AccountRoutes.unauthorized() : Response.json(200, AccountRoutes.wrap(c));
        });

        s.route("GET", "/api/v1/conf/gerais\\.json", req -> {
            if (!"android".equals(req.query.get("plataforma"))) {
                return Response.errors(400, "Plataforma inválida");
            }
            return Response.text(200, encrypt(String.valueOf(s.state.get("config")), apiKey), "text/plain; charset=utf-8");
        });

        s.route("POST", "/aparelhos\\.json", req -> {
            String token = req.param("token");
            if (token == null || token.isEmpty()) {
                return Response.errors(400, "Token obrigatório");
            }
            JSONObject device = new JSONObject().put("token", token)
                    .put("plataforma", String.valueOf(req.param("plataforma")))
                    .put("favoritas", req.param("favoritas") == null ? "" : req.param("favoritas"))
                    .put("cliente", s.sessionCustomer(req) == null ? JSONObject.NULL : s.sessionCustomer(req));
            devices.put(token, device);
            return Response.json(200, new JSONObject().put("aparelho", device));
        });
    }

    /** The server_api_key string of the app's resources (-Dstub.res names strings.xml). */
    static String apiKey() throws Exception {
        String path = System.getProperty("stub.res", "src/main/res/values/strings.xml");
        String xml = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<string name=\"server_api_key\"[^>]*>([^<]*)</string>").matcher(xml);
        if (!m.find()) {
            throw new IllegalStateException("server_api_key not found in " + path);
        }
        return m.group(1);
    }

    /** JSON right-padded with spaces to whole blocks, AES-256-CBC, hex of ciphertext then IV. */
    static String encrypt(String json, String apiKey) throws Exception {
        byte[] plain = json.getBytes(StandardCharsets.UTF_8);
        byte[] padded = new byte[(plain.length + 15) / 16 * 16];
        java.util.Arrays.fill(padded, (byte) ' ');
        System.arraycopy(plain, 0, padded, 0, plain.length);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(apiKey.getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(padded);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        for (byte b : iv) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
