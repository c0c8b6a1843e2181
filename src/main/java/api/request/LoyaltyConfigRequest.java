/*
 * GETs the loyalty settings and returns a map with at most two entries: a Notice under aviso and
 * the leitor_mobile key string under leitor_mobile. Absent or null keys are left out, so the map
 * may be empty.
 */
package api.request;

import androidx.annotation.NonNull;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import model.Notice;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoyaltyConfigRequest extends ApiRequest {

    public LoyaltyConfigRequest(ConnectionListener connectionListener, String accessToken) {
        super(connectionListener, accessToken);
    }

    @Override
    public final String getPath() {
        return "/api/v1/fidelidade/configuracoes.json";
    }

    @NonNull
    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final HttpEntity getBody() {
        return null;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException, ErroConexaoException {
        JSONObject data;
        Map<String, Object> returnMap = new HashMap<>();

        data = new JSONObject(response);

        if (!data.isNull("aviso")) {
            JSONObject notice = data.getJSONObject("aviso");
            try {
                returnMap.put("aviso", new Notice(notice));
            } catch (ParseException e) {
                throw new ErroConexaoException(-1001);
            }
        }

        if (!data.isNull("leitor_mobile")) {
            JSONObject leitorMobile = data.getJSONObject("leitor_mobile");
            // Requires a key field inside leitor_mobile; if it is absent, a JSONException is
            // thrown.
            returnMap.put("leitor_mobile", leitorMobile.getString("key"));
        }
        return returnMap;
    }
}
