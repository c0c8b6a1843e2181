/*
 * Queries one validation order by its ID on the NEPOS base URL with GET, a JSON content type and
 * an empty JSON body. buildPath, which getPath returns, puts orderId at the end of the
 * ConsultarPedido path. getResponseBody removes payer document, card and receipt keys inside the
 * transaction node. parseResponse rejects certain order statuses as connection errors before
 * filling a ParkingValidation. getBody, getPath and parseResponse stay overridable, which
 * PedidoSimplesRequest uses; the other overrides are final.
 */
package app.parking.request;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import app.parking.ParkingValidation;

/**
 * Request class responsible for fetching a validation order.
 * <p>
 * It consults an existing order using the unique order ID.
 */
public class PedidoRequest extends ConsultaResult
{

    // --- FIELDS ---
    /**
     * Unique identifier of the order to consult.
     */
    public  String orderId;


    // --- CONSTRUCTOR ---
    public PedidoRequest(Context context, ConexaoGaragemListener listener, String orderId)
    {
        super(context, listener);
        // Stored as given; buildPath reads the field when the path is requested, so changing it
        // before the request runs changes the URL.
        this.orderId = orderId;
    }


    // =========================================================================
    // --- FRAMEWORK OVERRIDES ---
    // =========================================================================

    /**
     * Returns the base URL for order validation services.
     */
    @Override
    public final String getBaseUrl()
    {
        return getNeposUrl();
    }

    @Override
    public final Map<String, String> getHeaders()
    {
        return java.util.Collections.singletonMap("Content-Type", "application/json");
    }

    @Override
    public HttpEntity getBody()
    {
        JSONObject emptyJson = new JSONObject();
        try
        {
            // Sends the text {} as UTF-8 despite the GET method; the catch cannot fire, because
            // every Java platform must support UTF-8.
            return new StringEntity(emptyJson.toString(), "UTF-8");
        }
        catch (UnsupportedCharsetException e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getPath()
    {
        return this.buildPath();
    }
    /**
     * Removes specific sensitive data from the response
     * (taker document, card flags, auth codes and receipt numbers).
     */
    @Override
    public final String getResponseBody()
    {
        String rawJson = super.getResponseBody();
        JSONObject finalJson = null;

        try
        {
            // Any failure from here on, including a transacao value that is not an object, makes
            // the method return "" rather than partly filtered text.
            finalJson = new JSONObject(rawJson);

            // Absent or JSON-null keys are skipped, so a body without transacao comes back
            // re-serialized but otherwise unchanged.
            if (!finalJson.isNull("transacao"))
            {
                JSONObject transactionNode = finalJson.getJSONObject("transacao");
                transactionNode.remove("documentoTomador");

                if (!transactionNode.isNull("formaPagamento"))
                {
                    JSONObject paymentNode = transactionNode.getJSONObject("formaPagamento");
                    paymentNode.remove("bandeira");
                    paymentNode.remove("codAutorizacao");
                }
                if (!transactionNode.isNull("recibo"))
                {
                    JSONObject receiptNode = transactionNode.getJSONObject("recibo");
                    receiptNode.remove("numeroControleRecibo");
                    receiptNode.remove("numeroRecibo");
                    receiptNode.remove("serieRecibo");
                }
            }
        }
        catch (Exception error)
        {
            finalJson = null;
        }
        // The unfiltered raw body is never returned.
        if (finalJson != null)
        {
            return finalJson.toString();
        }
        else
        {
            return "";
        }
    }

    /**
     * Builds the specific endpoint path.
     * Format: /Validacao/v1/ConsultarPedido/{orderId}
     */
    @Override
    public final String buildPath()
    {
        return new StringBuilder("/Validacao/v1/ConsultarPedido/").append(this.orderId).toString();
    }

    /**
     * Interprets the JSON response of the order query.
     * <p>
     * The order statuses 4, 7, 9, 11 and 12 are reported as connection errors
     * carrying that status.
     */
    @Override
    public Object parseResponse(String responseBody) throws ErroConexaoException, JSONException
    {
        JSONObject validationStatus = new JSONObject(responseBody);
        // Created empty and filled by readFromJson only after the status checks below have passed.
        ParkingValidation parkingResult = new ParkingValidation();

        // Check specific statuses
        if (!validationStatus.isNull("statusPedidoValidacao"))
        {
            // getInt also accepts a numeric string such as "9", and throws JSONException for a
            // non-numeric value. Example: status 9 throws ErroConexaoException(context, 9), while
            // status 5 falls through to a normal result.
            int status = validationStatus.getInt("statusPedidoValidacao");
            if (status == 4)
            {
                throw new ErroConexaoException(context, 4);
            }
            if (status == 7)
            {
                throw new ErroConexaoException(context, 7);
            }
            if (status == 9)
            {
                throw new ErroConexaoException(context, 9);
            }
            if (status == 11)
            {
                throw new ErroConexaoException(context, 11);
            }

            if (status == 12)
            {
                throw new ErroConexaoException(context, 12);
            }
        }
        // Reached for any status not listed above, and also when the status field is missing or
        // null.
        parkingResult.readFromJson(validationStatus);
        // Marks the result as processed; PedidoSimplesRequest builds its result with the JSON
        // constructor and does not set this flag.
        parkingResult.processed = true;
        return parkingResult;
    }

    /**
     * Returns the HTTP Method.
     * Fetches order details using GET.
     */
    @Override
    public final String getMethod()
    {
        return "GET";
    }
}
