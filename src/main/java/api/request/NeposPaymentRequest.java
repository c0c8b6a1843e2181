/*
 * Sends a parking payment as a JSON POST to /pagamento under the base_url_nepos resource, and
 * turns the reply into a NeposStatementEntry receipt. Callers fill the public fields before the
 * request runs; getBody nests them under "nepos" with a "user" sub-object, plus an establishment
 * id taken from an integer resource. parseResponse either throws an ErroConexaoException for a
 * refused payment or copies each receipt field, using "" for absent ones. The two redaction
 * overrides expect the same "nepos" layout and strip the document and card PAN for MetricsRequest.
 */
package api.request;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import model.NeposStatementEntry;

public final class NeposPaymentRequest extends AppConfig {
    /**
     * Sent inside the nested "user" object together with userId and document.
     */
    public String token;
    public String userId;
    public String document;
    public String cardNumber;
    /**
     * Sent as a JSON number under "tipoCaptura".
     */
    public int captureType;
    public String validationDateTime;
    public String parkingCardId;
    /**
     * Sent as a JSON number under "valorPagamento".
     */
    public int paymentAmount;
    public String pan;
    /**
     * Sent as the boolean "cript".
     */
    public boolean encrypted;
    public String neposId;

    @Override
    public final Object parseResponse(String response) {
        try
        {
            // A reply without a non-null "nepos" object becomes code -1001.
            if (new JSONObject(response).isNull("nepos")) {
                throw new ErroConexaoException(-1001);
            }
            JSONObject nepos_response = new JSONObject(response).getJSONObject("nepos");
            // "response" must be present and boolean, or getBoolean throws JSONException instead
            // of an ErroConexaoException.
            if (!nepos_response.getBoolean("response"))
            {
                // The checks run in order. An expired session gives -401 with fixed text and wins
                // over any message. Next, a non-empty message gives -422 with that text, and
                // otherwise a bare -422 is thrown. Example:
                // {"response":false,"message":"declined"} throws -422 with "declined".
                if ((!nepos_response.isNull("sessaoInvalida")) && (nepos_response.getBoolean("sessaoInvalida")))
                {
                    throw new ErroConexaoException(-401, "sessão expirada");
                }
                if ((!nepos_response.isNull("message")) && (!nepos_response.getString("message").equalsIgnoreCase(""))) {
                    throw new ErroConexaoException(-422, nepos_response.getString("message"));
                }
                throw new ErroConexaoException(-422);
            }
            // Each receipt field below is copied when present and non-null and set to ""
            // otherwise, so none of these strings is left null. getString turns numeric values
            // into text.
            NeposStatementEntry entry = new NeposStatementEntry();
            if (!nepos_response.isNull("nomeEstabelecimento"))
            {
                entry.establishmentName = nepos_response.getString("nomeEstabelecimento");
            }
            else
            {
                entry.establishmentName = "";
            }
            if (!nepos_response.isNull("enderecoEstabelecimento"))
            {
                entry.establishmentAddress = nepos_response.getString("enderecoEstabelecimento");
            }
            else
            {
                entry.establishmentAddress = "";
            }
            if (!nepos_response.isNull("cnpjEstabelecimento"))
            {
                entry.establishmentCnpj = nepos_response.getString("cnpjEstabelecimento");
            }
            else
            {
                entry.establishmentCnpj = "";
            }
            if (!nepos_response.isNull("ccm"))
            {
                entry.ccm = nepos_response.getString("ccm");
            }
            else
            {
                entry.ccm = "";
            }
            if (!nepos_response.isNull("ieEstabelecimento"))
            {
                entry.establishmentStateRegistration = nepos_response.getString("ieEstabelecimento");
            }
            else
            {
                entry.establishmentStateRegistration = "";
            }
            if (!nepos_response.isNull("codAutorizacao"))
            {
                entry.authorizationCode = nepos_response.getString("codAutorizacao");
            }
            else
            {
                entry.authorizationCode = "";
            }
            if (!nepos_response.isNull("tid"))
            {
                entry.tid = nepos_response.getString("tid");
            }
            else
            {
                entry.tid = "";
            }
            if (!nepos_response.isNull("codBarras"))
            {
                entry.barcode = nepos_response.getString("codBarras");
            }
            else
            {
                entry.barcode = "";
            }
            if (!nepos_response.isNull("numeroCartao"))
            {
                entry.cardNumber = nepos_response.getString("numeroCartao");
            }
            else
            {
                entry.cardNumber = "";
            }
            if (!nepos_response.isNull("serie"))
            {
                entry.series = nepos_response.getString("serie");
            }
            else
            {
                entry.series = "";
            }
            if (!nepos_response.isNull("numeroRps"))
            {
                entry.rpsNumber = nepos_response.getString("numeroRps");
            }
            else
            {
                entry.rpsNumber = "";
            }
            if (!nepos_response.isNull("operador"))
            {
                entry.operator = nepos_response.getString("operador");
            }
            else
            {
                entry.operator = "";
            }
            if (!nepos_response.isNull("dataEntrada"))
            {
                entry.entryDate = nepos_response.getString("dataEntrada");
            }
            else
            {
                entry.entryDate = "";
            }
            if (!nepos_response.isNull("horaEntrada"))
            {
                entry.entryTime = nepos_response.getString("horaEntrada");
            }
            else
            {
                entry.entryTime = "";
            }
            if (!nepos_response.isNull("dataPagamento"))
            {
                entry.paymentDate = nepos_response.getString("dataPagamento");
            }
            else
            {
                entry.paymentDate = "";
            }
            if (!nepos_response.isNull("horaPagamento"))
            {
                entry.paymentTime = nepos_response.getString("horaPagamento");
            }
            else
            {
                entry.paymentTime = "";
            }
            if (!nepos_response.isNull("periodoTotal"))
            {
                entry.totalPeriod = nepos_response.getString("periodoTotal");
            }
            else
            {
                entry.totalPeriod = "";
            }
            if (!nepos_response.isNull("saidaAte"))
            {
                entry.exitBy = nepos_response.getString("saidaAte");
            }
            else
            {
                entry.exitBy = "";
            }
            if (!nepos_response.isNull("valorPago"))
            {
                entry.amountPaid = nepos_response.getString("valorPago");
            }
            else
            {
                entry.amountPaid = "";
            }
            if (!nepos_response.isNull("total"))
            {
                entry.total = nepos_response.getString("total");
            }
            else
            {
                entry.total = "";
            }
            if (!nepos_response.isNull("nomeGateway"))
            {
                entry.gatewayName = nepos_response.getString("nomeGateway");
            }
            else
            {
                entry.gatewayName = "";
            }
            if (!nepos_response.isNull("pan"))
            {
                entry.pan = nepos_response.getString("pan");
            }
            else
            {
                entry.pan = "";
            }
            // The saved-card branch of ParkingPaymentActivity reads the encrypted card, so it is
            // taken from the receipt as well.
            if (!nepos_response.isNull("cartaoCriptografado"))
            {
                entry.encryptedCard = nepos_response.getString("cartaoCriptografado");
            }
            // Unlike the fields above, encryptedCard has no "" fallback and keeps the entry's
            // default when absent. success is set only on this path, because every refusal or
            // parse failure above throws instead of returning an entry.
            entry.success = true;
            return entry;
        }
        catch (Throwable th)
        {
            throw rethrowUnchecked(th);
        }
    }


    public NeposPaymentRequest(ConnectionListener listener)
    {
        super(listener);
    }

    @Override
    public final HttpEntity getBody()
    {
        try
        {
            // Body shape: {"nepos": {"user": {token, idUsuario, documento}, numeroCartao,
            // tipoCaptura, dataHoraValidar, idCardEstacionamento, valorPagamento, pan, cript,
            // idNepos, idEc}}.
            JSONObject nepos = new JSONObject();

            JSONObject user = new JSONObject();
            user.put("token", this.token);
            user.put("idUsuario", this.userId);
            user.put("documento", this.document);

            JSONObject paymentData = new JSONObject();
            paymentData.put("user", user);
            paymentData.put("numeroCartao", this.cardNumber);
            paymentData.put("tipoCaptura", this.captureType);
            paymentData.put("dataHoraValidar", this.validationDateTime);
            paymentData.put("idCardEstacionamento", this.parkingCardId);
            paymentData.put("valorPagamento", this.paymentAmount);
            // JSONObject.put drops a key whose value is null, so, for example, an unset pan is
            // simply omitted.
            paymentData.put("pan", this.pan);
            paymentData.put("cript", this.encrypted);
            paymentData.put("idNepos", this.neposId);
            // idEc comes from a resource rather than a field, so every payment from this build
            // carries the same value.
            paymentData.put("idEc", RalratroPlazaApplication.getContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_nepos));

            nepos.put("nepos", paymentData);
            return new StringEntity(nepos.toString(), "UTF-8");
        }
        catch (Throwable th)
        {
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public final void checkHttpError(int statusCode, String response) throws ErroConexaoException, JSONException
    {
        // Keeps the base status handling unchanged; refusals carried inside a parsed reply are
        // detected in parseResponse.
        super.checkHttpError(statusCode, response);
    }

    @Override
    public final String getMethod()
    {
        return "POST";
    }

    @Override
    public final String getPath()
    {
        return "/pagamento";
    }

    @Override
    public final Map<String, String> getHeaders()
    {
        // Replaces the base headers with only the JSON content type.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    // Drops the user's document and the card PAN before the data is reported.
    @Override
    public final String getResponseWithoutSensitiveData()
    {
        String response = super.getResponseWithoutSensitiveData();
        JSONObject jsonResponse;
        try
        {
            // Any failure makes the result "": unparseable text, no "nepos" object, or no "user"
            // inside it. MetricsRequest then sends that "" as its parameters.
            jsonResponse = new JSONObject(response);

            JSONObject neposObj = jsonResponse.getJSONObject("nepos");
            neposObj.getJSONObject("user").remove("documento");
            neposObj.remove("pan");
        }
        catch (Exception e)
        {
            jsonResponse = null;
        }

        if (jsonResponse != null) {
            return jsonResponse.toString();
        }

        return "";
    }

    @Override
    public final String getResponseWithoutPan()
    {
        String response = super.getResponseWithoutPan();
        JSONObject jsonResponse;
        try
        {
            // Removes only the PAN and keeps the document. On any parse failure it returns "",
            // which makes MetricsRequest send the request's errorBody instead.
            jsonResponse = new JSONObject(response);

            JSONObject neposObj = jsonResponse.getJSONObject("nepos");
            neposObj.remove("pan");
        }
        catch (Exception e)
        {
            jsonResponse = null;
        }

        if (jsonResponse != null) {
            return jsonResponse.toString();
        }

        return "";
    }

    @Override
    public final String getUrl()
    {
        // The full URL is built from the base_url_nepos resource; its suffix matches getPath.
        return RalratroPlazaApplication.context.getResources().getString(R.string.base_url_nepos) + "/pagamento";
    }

    // Throws any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Propagates the original throwable unchanged; the return type only lets callers write
        // throw.
        throw (T) thrown;
    }
}
