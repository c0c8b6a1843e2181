/*
 * Queries a parking session from a separate service at the base_url_nepos resource. It posts the
 * user's token and id, a card number, a capture type and an establishment id read from an integer
 * resource, all nested under nepos. A true response flag yields a ParkingSession tagged with this
 * request's captureType; otherwise the payload decides between an expired-session error and a -422
 * error. HTTP status errors go straight to the superclass.
 */
package api.request;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.util.HashMap;
import java.util.Map;

import model.ParkingSession;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class NeposParkingRequest extends AppConfig {
    /**
     * These public fields are not set by the constructor and must be assigned before getBody
     * builds the JSON.
     */
    public String token;
    public String userId;
    public int captureType;
    public String cardNumber;

    public NeposParkingRequest(ConnectionListener listener) {
        super(listener);
    }

    @Override
    public final HttpEntity getBody() {
        try {
            JSONObject request = new JSONObject();
            JSONObject nepos = new JSONObject();
            JSONObject user = new JSONObject();

            user.put("token", token);
            user.put("idUsuario", userId);

            nepos.put("user", user);
            nepos.put("numeroCartao", cardNumber);
            nepos.put("tipoCaptura", captureType);
            // idEc comes from the id_estabelecimento_estacionamento_nepos integer resource, not
            // from the caller.
            nepos.put("idEc", RalratroPlazaApplication.getContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_nepos));

            request.put("nepos", nepos);

            return new StringEntity(request.toString(), "UTF-8");
        } catch (Throwable e) {
            throw rethrow(e);
        }

    }

    @Override
    public final String getUrl() {
        return RalratroPlazaApplication.context.getResources().getString(R.string.base_url_nepos) + getPath();
    }

    @Override
    public final String getPath() {
        return "/consulta/estacionamento";
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            // A reply without a nepos object fails with -1001 before any field is read.
            if (new JSONObject(response).isNull("nepos")) throw new ErroConexaoException(-1001);
            JSONObject nepos = new JSONObject(response).getJSONObject("nepos");

            if (nepos.getBoolean("response")) {
                ParkingSession session = new ParkingSession(nepos);
                // The session is stamped, as parkingTicketType, with the captureType this request
                // sent.
                session.parkingTicketType = captureType;
                return session;
            } else {
                // sessaoInvalida is checked before message, so an expired session is reported as
                // -401 even when the payload also carries a message.
                if (!nepos.isNull("sessaoInvalida") && nepos.getBoolean("sessaoInvalida"))  {
                    throw new ErroConexaoException(-401, "sessão expirada");
                }
                else if (!nepos.isNull("message") && !nepos.getString("message").equalsIgnoreCase("")) {
                    throw new ErroConexaoException(-422, nepos.getString("message"));
                } else {
                    throw new ErroConexaoException(-422);
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final void checkHttpError(int statusCode, String response) throws ErroConexaoException, JSONException {
        // Only delegates; the override adds no status handling of its own.
        super.checkHttpError(statusCode, response);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
