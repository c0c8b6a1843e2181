/*
 * Stand-in for the mall information endpoints of the mall API:
 * the mall's own data, its services, and the contact form. Sent messages are recorded in state
 * "contatos"; success is an exactly empty 200 body, and a message without name, subject or text
 * is refused with 400 {"errors": [...]}.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class MallRoutes {

    private MallRoutes() {
    }

    public static void register(StubServer s) throws Exception {
        JSONObject seed = (JSONObject) StubServer.seed("mall");
        List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<>());
        s.state.put("contatos", messages);

        s.route("GET", "/api/v1/conf/shopping/", req -> StubServer.Response.json(200, seed.getJSONArray("shopping")));
        s.route("GET", "/api/v1/conf/servicos\\.json", req -> StubServer.Response.json(200, seed.getJSONArray("servicos")));
        s.route("POST", "/api/v2/contato\\.json", req -> {
            List<String> errors = new ArrayList<>();
            for (String field : new String[]{"nome", "assunto", "mensagem"}) {
                String value = req.form.get(field);
                if (value == null || value.trim().isEmpty()) {
                    errors.add("O campo " + field + " é obrigatório.");
                }
            }
            if (!errors.isEmpty()) {
                return StubServer.Response.errors(400, errors.toArray(new String[0]));
            }
            messages.add(req.form);
            return StubServer.Response.text(200, "", "application/json");
        });
    }
}
