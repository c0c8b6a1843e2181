/*
 * Payment order request. The caller fills garageId, mediaId, amountToPayCents, cardToken and
 * cardDocument before sending, and getBody turns them into the JSON order. A successful reply
 * becomes a ParkingValidation, and integrationId is recorded. An error reply goes through
 * handleError, which keeps the gateway's mensagem in statusMessage.
 */
package connection;

import android.app.Application;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.util.Collections;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import app.parking.ParkingValidation;
import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;

/**
 * Pays a Nepos stay with the tokenised card: POST <garage gateway>/Validacao/v1/Pedido creates the
 * order, whose identificacaoIntegracao the confirmation screen then polls. An order the gateway
 * refuses answers its status (7 denied...), reported as that error code.
 */
public final class NeposTicketHost extends ConsultaResult {
    public String garageId;
    public String mediaId;
    public String amountToPayCents;
    public String cardToken;
    public String cardDocument;
    public String integrationId;
    public String statusMessage;

    public NeposTicketHost(Application application, ConexaoGaragemListener listener) {
        super(application, listener);
    }

    @Override
    public String getBaseUrl() {
        return getNeposUrl();
    }

    @Override
    public String buildPath() {
        return "/Validacao/v1/Pedido";
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public Map<String, String> getHeaders() {
        return Collections.singletonMap("Content-Type", "application/json");
    }

    @Override
    public HttpEntity getBody() {
        try {
            JSONObject body = new JSONObject();
            body.put("identificacaoMidia", mediaId);
            body.put("idGaragem", garageId);
            // amountToPayCents must be a decimal string of cents; for example, "1250" becomes
            // 1250. A null or non-numeric value throws NumberFormatException, which the
            // JSONException catch does not handle.
            body.put("valorPagar", Long.parseLong(amountToPayCents));
            body.put("tokenCartao", cardToken);
            body.put("documentoTomador", cardDocument);
            return new StringEntity(body.toString(), "UTF-8");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void handleError(int statusCode, String body) throws ErroConexaoException, JSONException {
        // The error body is parsed as JSON first, so a non-JSON body throws JSONException before
        // any status handling runs.
        JSONObject json = new JSONObject(body);
        statusMessage = json.optString("mensagem", null);
        // When the reply carries statusPedidoValidacao, that status becomes the
        // ErroConexaoException code, with the gateway's message; for example, a status of 3 is
        // thrown as code 3. Otherwise the base class decides from the HTTP status.
        if (!json.isNull("statusPedidoValidacao")) {
            throw new ErroConexaoException(json.getInt("statusPedidoValidacao"), statusMessage);
        }
        super.handleError(statusCode, body);
    }

    @Override
    public Object parseResponse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        // integrationId stays null when the field is absent, because the fallback given is null.
        integrationId = json.optString("identificacaoIntegracao", null);
        return new ParkingValidation(json);
    }
}
