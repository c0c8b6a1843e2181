/*
 * Submits a ticket number by POST to the API-key endpoint, with an optional promotion and invoice
 * QR codes, and turns the answer into a fresh TicketData. The constructor gathers what the body
 * and path need: the device udid, the API key stored for that udid and the SDK's current garage
 * id. parseResponse treats an invalid ticket as error -422, rebuilds the invoice list from the
 * response and carries over the sent promotion's title. handleError maps server error codes and
 * HTTP statuses to negative ErroConexaoException codes. PlateRequest subclasses this class and
 * replaces the body, path and response filtering.
 */
package app.parking.request;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.parking.PaymentQrResult;
import app.parking.TicketData;
import util.CardStorage;

/**
 * Submits a ticket to retrieve parking payment data.
 */
public class TicketRequest extends ConsultaResult
{

    // =========================================================================
    // --- FIELDS ---
    // =========================================================================

    public TicketData ticketData;  // Ticket/Plate data
    /**
     * Device identifier, sent in the body and also the key under which CardStorage holds the API
     * key.
     */
    public  String udid;
    /**
     * Integer garage id from the SDK's getGaragem, unlike the NEPOS requests, which take a string
     * id from the NEPOS garage object.
     */
    public  int garageId;   // Garage ID
    /**
     * Fetched once in the constructor; buildPath uses this cached value, so a key stored later for
     * the same udid is not picked up by this instance.
     */
    public  String apiKey;     // Access key

    // =========================================================================
    // --- CONSTRUCTOR ---
    // =========================================================================

    public TicketRequest(Context context, ConexaoGaragemListener listener, TicketData plateData, String udid)
    {
        super(context, listener);
        this.ticketData = plateData;
        this.udid = udid;
        this.apiKey = CardStorage.getApiKey(context, udid);

        MBFrameworkEstacionamento sdkInstance = MBFrameworkEstacionamento.getInstance(context);
        this.garageId = sdkInstance.getGaragem();
    }

    // =========================================================================
    // --- FRAMEWORK OVERRIDES ---
    // =========================================================================

    /**
     * Returns the base URL.
     */
    @Override
    public final String getBaseUrl()
    {
        return getApiKeyUrl();
    }

    /**
     * Sets HTTP headers (requesting JSON response).
     */
    @Override
    public Map<String, String> getHeaders()
    {
        // Assembling the collection of HTTP headers, requesting JSON format responses.
        return java.util.Collections.singletonMap("Content-Type", "application/json");
    }

    /**
     * Creates the JSON body payload.
     */
    @Override
    public HttpEntity getBody()
    {
        try {
            JSONObject body = new JSONObject();

            body.put("idGaragem", this.garageId);

            if (this.ticketData.promocao != null)
            {
                body.put("idPromocao", this.ticketData.promocao.getIdPromocao());
            }
            else
            {
                // JSON null keeps the idPromocao key present, whereas put with a Java null would
                // drop it.
                body.put("idPromocao", JSONObject.NULL);
            }

            // Fixed list: the promotion types SIMPLE and CUPOM are always both requested.
            body.put("tiposPromocao", new JSONArray("[\"SIMPLE\", \"CUPOM\"]"));

            JSONArray nota = new JSONArray();
            // No invoices gives an empty notas array rather than a missing key.
            if (ticketData.invoices != null)
            {
                for (PaymentQrResult s : ticketData.invoices)
                {
                    nota.put(s.getQrCode());
                }
            }
            body.put("notas", nota);

            body.put("numeroTicket", this.ticketData.codigo);
            body.put("udid", this.udid);

            // Undoes any \/ escaping across the whole serialized body, so QR codes keep plain
            // slashes.
            String rawJson = body.toString().replace("\\/", "/");

            return new StringEntity(rawJson, "UTF-8");

        } catch (Throwable err) {
            // Rethrows checked exceptions such as JSONException unchanged, without declaring them.
            throw sneakyThrow(err);
        }
    }

    /**
     * Returns the inherited value with the plate removed.
     */
    @Override
    public final String getPath()
    {
        String responseBody = super.getPath();
        JSONObject obj;

        try {
            obj = new JSONObject(responseBody);


            obj.remove("placa");

        } catch (Exception e) {
            obj = null;
        }

        return obj != null ? obj.toString() : "";
    }

    /**
     * Filters the response body to remove sensitive data (plate and masked card).
     */
    @Override
    public String getResponseBody()
    {

        String responseBody = super.getResponseBody();
        JSONObject obj;

        try {
            // A body that fails to parse gives "", so callers never receive the unfiltered text.
            obj = new JSONObject(responseBody);

            // Only remove key: "placa" and "cartaoMascarado"
            obj.remove("placa");
            obj.remove("cartaoMascarado");

        } catch (Exception e) {
            obj = null;
        }

        return obj != null ? obj.toString() : "";
    }

    /**
     * Creates the specific endpoint for this type of validation.
     */
    @Override
    public String buildPath()
    {
        // Example: apiKey "K1" gives /2/ticket?apiKey=K1; a null key is appended as the text null.
        return new StringBuffer().append("/2/ticket?apiKey=").append(this.apiKey).toString();
    }

    /**
     * Interprets the JSON response; an invalid ticket is reported as -422.
     */
    @Override
    public final Object parseResponse(String responseBody) throws ErroConexaoException, JSONException
    {
        JSONObject rp = new JSONObject(responseBody);

        // getBoolean throws JSONException when ticketValido is missing, so every successful body
        // must carry that key.
        if(!rp.getBoolean("ticketValido")) {
            // The server's own message is preferred; only when it is absent is the -422 message
            // built from the context.
            if(!rp.isNull("mensagemValidacao"))
                throw new ErroConexaoException(-422, rp.getString("mensagemValidacao"));
            else
                throw new ErroConexaoException(context, -422);
        }

        // The local ticketData shadows the field: the field holds what was sent, and this variable
        // holds what came back.
        TicketData ticketData = new TicketData(rp);

        ArrayList<PaymentQrResult> notas = new ArrayList<>();
        if(!rp.isNull("notas"))
        {
            JSONArray notasArray = rp.getJSONArray("notas");
            for (int i = 0; i < notasArray.length(); ++i)
                notas.add(new PaymentQrResult(notasArray.getJSONObject(i)));
        }
        // Invoices always end up as a list, empty when notas is missing or null, replacing
        // whatever TicketData built from the same JSON.
        ticketData.invoices = notas;

        // Keep the title of the promotion that was sent when the server returns the same one
        if(this.ticketData.promocao != null && ticketData.promocao != null && this.ticketData.promocao.getIdPromocao() == ticketData.promocao.getIdPromocao())
            ticketData.promocao.setTitulo(this.ticketData.promocao.getTitulo());

        return ticketData;
    }

    /**
     * Handles specific errors during the API call.
     */
    @Override
    public final void handleError(int statusCode, String responseBody) throws ErroConexaoException, JSONException
    {
        // The error body must be a JSON object; otherwise the constructor throws JSONException
        // instead of a mapped error.
        JSONObject rp = new JSONObject(responseBody);

        // Check for a specific error code in the JSON
        boolean errorCodeException = false;
        // Without an errorCode the flag stays false, and only the HTTP status decides.
        if (!rp.isNull("errorCode"))
        {
            int errorCode = rp.getInt("errorCode");
            if (
                    // Error codes reported as -1003
                    errorCode != 30
                    && errorCode != 27
                    && errorCode != 45
                    && errorCode != 37
                    && errorCode != 38
                    && errorCode != 33
                    && errorCode != 31
                    && errorCode != 28
                    && errorCode != 7
                    && errorCode != 39)
            {
                errorCodeException = false;
            }
            else
                errorCodeException = true;
        }

        // Defaults to an empty message when the body has none.
        String mensagem = "";
        if(!rp.isNull("mensagem"))
            mensagem = rp.getString("mensagem");

        // Map HTTP status code and internal codes to a standard ErroConexaoException
        if (errorCodeException) {
            // A listed errorCode wins over any HTTP status. Example: status 404 with errorCode 27
            // gives -1003, status 404 with errorCode 99 gives -404, and status 403 gives -422.
            throw new ErroConexaoException(-1003, mensagem);
        } else if (statusCode == 400) {
            throw new ErroConexaoException(-400, mensagem);
        } else if (statusCode == 401) {
            throw new ErroConexaoException(-401, mensagem);
        } else if (statusCode == 403) {
            throw new ErroConexaoException(-422, mensagem);
        } else if (statusCode == 404 && errorCodeException == false) {
            throw new ErroConexaoException(-404, mensagem);
        } else if (statusCode == 500 || (statusCode == 404 && errorCodeException == true)) {
            // Any other status, such as 502, without a listed errorCode passes every branch, and
            // the method returns without throwing.
            throw new ErroConexaoException(-500, mensagem);
        }
    }

    /**
     * Sets the HTTP method as POST.
     */
    @Override
    public String getMethod()
    {
        return "POST";
    }

    /**
     * Rethrows the original exception without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The RuntimeException return type lets callers write throw sneakyThrow(err), which tells
        // the compiler that control stops there.
        throw (T) thrown;
    }
}
