/*
 * Checks the current stay of one ticket at the SDK's NEPOS garage, using a GET on the NEPOS base
 * URL with a JSON content type and an empty JSON body. The constructor captures the ticket and
 * garage id, buildPath joins them under /Estadia/v1, and parseResponse wraps the JSON in a
 * ParkingSessionStatus. handleError turns an HTTP 204 into the -404 code and leaves every other
 * status to the inherited handling.
 */
package app.parking.request;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import app.parking.ParkingSessionStatus;

/**
 * Consultation for a ticket in the NEPOS system.
 */
public final class NeposTicketConsultTask extends ConsultaResult
{

    // =========================================================================
    // --- FIELDS ---
    // =========================================================================
    public  String ticket;
    public  String garageId;

    // =========================================================================
    // --- CONSTRUCTOR ---
    // =========================================================================
    /**
     * Creates a consultation task with the context, callback, and ticket number.
     *
     * @param context   Android context (used to get the garage ID).
     * @param listener  Callback to receive the result.
     * @param ticket    Ticket number to query.
     */
    public NeposTicketConsultTask(Context context, ConexaoGaragemListener listener, String ticket)
    {
        super(context, listener);
        this.ticket = ticket;

        // Get garage ID
        MBFrameworkEstacionamento sdkInstance = MBFrameworkEstacionamento.getInstance(context);
        // Read once from the SDK's NEPOS garage object; later changes to the SDK's garage do not
        // reach this request.
        this.garageId = sdkInstance.getMBGaragemNepos().name;
    }

    // =========================================================================
    // --- REQUEST OVERRIDES ---
    // =========================================================================
    /**
     * Provides the base URL for the NEPOS service.
     */
    @Override
    public final String getBaseUrl()
    {
        return getNeposUrl();
    }

    /**
     * Sets up common headers for the request.
     */
    @Override
    public final Map<String, String> getHeaders()
    {
        return java.util.Collections.singletonMap("Content-Type", "application/json");
    }

    /**
     * Creates an empty JSON body for the request.
     */
    @Override
    public final HttpEntity getBody()
    {
        JSONObject emptyJson = new JSONObject();
        try
        {
            // Produces the UTF-8 text {}; the catch exists only because StringEntity declares a
            // checked exception that UTF-8 never triggers.
            return new StringEntity(emptyJson.toString(), "UTF-8");
        }
        catch (UnsupportedCharsetException e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final String getPath()
    {
        return this.buildPath();
    }

    @Override
    public final String buildPath()
    {
        // Example: garageId "12" and ticket "999" give /Estadia/v1/12/999, with the garage before
        // the ticket.
        return new StringBuffer().append("/Estadia/v1/").append(this.garageId).append("/").append(this.ticket).toString();
    }

    @Override
    public final Object parseResponse(String rawJson) throws JSONException
    {
        JSONObject jsonResponse = new JSONObject(rawJson);

        // The full response object goes to ParkingSessionStatus; malformed JSON throws on the line
        // above.
        return new ParkingSessionStatus(jsonResponse);
    }

    /**
     * A 204 answer is reported as not found (-404).
     */
    @Override
    public final void handleError(int statusCode, String body) throws ErroConexaoException, JSONException
    {
        // A 204 carries no content under HTTP, so the body passed on with -404 may be empty.
        if (statusCode == 204)
        {
            throw new ErroConexaoException(-404, body);
        }
        // Every status other than 204 goes to the inherited handling unchanged.
        super.handleError(statusCode, body);
    }
    @Override
    public final String getMethod()
    {
        return "GET";
    }
}
