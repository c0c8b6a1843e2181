/*
 * Fetches the stay record for one ticket through the bearer-token API. AuthRequest supplies the
 * base URL, the Authorization headers and token renewal. This class adds a GET path with the
 * ticket as a query parameter, no body, and parsing into a ParkingDebt.
 */
package app.parking.request;

import android.app.Application;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import app.parking.ParkingDebt;

/**
 * Retrieves the permanence information for a specific ticket.
 */
public final class TicketConsultTask extends AuthRequest
{

    // =========================================================================
    // --- FIELDS ---
    // =========================================================================

    /**
     * The ticket number to consult.
     */
    public  String ticket;

    // =========================================================================
    // --- CONSTRUCTOR ---
    // =========================================================================

    public TicketConsultTask(Application application, ConexaoGaragemListener listener, String ticket)
    {
        super(application, listener);
        this.ticket = ticket;
    }

    // =========================================================================
    // --- FRAMEWORK OVERRIDES ---
    // =========================================================================

    @Override
    public final String getPath()
    {
        // AuthRequest.getFullUrl joins the base URL with buildPath directly, so both routes end in
        // the same path.
        return this.buildPath();
    }

    @Override
    public final String buildPath()
    {
        return new StringBuilder("/permanencias?ticket=").append(this.ticket).toString();
    }

    @Override
    public final Object parseResponse(String responseBody) throws JSONException
    {
        JSONObject json = new JSONObject(responseBody);
        // The whole response object goes to ParkingDebt; a body that is not a JSON object throws
        // JSONException on the line above.
        return new ParkingDebt(json);
    }

    @Override
    public final String getMethod()
    {
        return "GET";
    }

    @Override
    public final HttpEntity getBody()
    {
        // No entity is supplied for this GET.
        return null;
    }
}
