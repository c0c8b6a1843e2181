/*
 * Fetches the payments recorded for a device from the API-key endpoint with a GET and no body.
 * buildPath reads the API key stored for the udid each time it runs, and adds an idTransacao
 * filter when a transaction ID was given. parseResponse expects a top-level JSON array. For a
 * transaction query it keeps every ticket; otherwise it keeps only those with status
 * PAID_AND_SYNC.
 */
package app.parking.request;

import android.content.Context;

import parking.ui.PixPaymentFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.parking.ParkingTicket;
import util.CardStorage;

/**
 * Fetches payments already recorded for the device.
 */
public final class PagamentosEfetuadosRequest extends ConsultaResult
{

    // =========================================================================
    // --- FIELDS ---
    // =========================================================================

    /**
     * Device UDID.
     */
    public String udid;

    /**
     * Transaction identifier used to filter results.
     */
    public String transactionId;


    // =========================================================================
    // --- CONSTRUCTORS ---
    // =========================================================================

    public PagamentosEfetuadosRequest(Context context, ConexaoGaragemListener listener, String udid) {
        super(context, listener);
        // This constructor leaves transactionId null, so its results are always filtered by
        // status.
        this.udid = udid;
    }

    public PagamentosEfetuadosRequest(Context context, PixPaymentFragment listener, String udid, String transactionId) {
        // The fragment is passed as the listener, so it must be assignable to the parent
        // constructor's listener type.
        super(context, listener);
        this.udid = udid;
        this.transactionId = transactionId;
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
     * Builds the path with UDID and API Key.
     * Example: /2/pagamentosEfetuados?udid={udid}&apiKey={key}
     */
    @Override
    public final String buildPath()
    {
        // The key is looked up from CardStorage on every call rather than cached, unlike
        // TicketRequest.
        String path = new StringBuilder("/2/pagamentosEfetuados?udid=").append(this.udid).append("&apiKey=").append(CardStorage.getApiKey(this.context, this.udid)).toString();

        // Example: with transactionId "T9" the query ends in &idTransacao=T9; without one, the
        // query stops after the API key.
        if (this.transactionId != null)
        {
            // If there is a transaction ID, add to the query string
            path = new StringBuilder(path).append("&idTransacao=").append(this.transactionId).toString();
        }

        return path;
    }

    /**
     * Processes the JSON array response into a list of ParkingTicket models.
     * Filters for "PAID_AND_SYNC" status if no specific TransactionID is provided.
     */
    @Override
    public final Object parseResponse(String responseBody) throws JSONException {
        // The body must be a JSON array, not an object; anything else throws JSONException.
        JSONArray jsonArray = new JSONArray(responseBody);

        List<ParkingTicket> ticketList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject ticketJSON = jsonArray.getJSONObject(i);

            ParkingTicket ticket = new ParkingTicket(ticketJSON);

            // Example: items with statuses PAID_AND_SYNC, PENDING and PAID_AND_SYNC give two
            // tickets without a transaction ID and all three with one, in array order.
            if (this.transactionId != null)
            {
                ticketList.add(ticket);
            }
            else if ( ticket.status.equals("PAID_AND_SYNC") )
            {
                // Without a transaction ID only items with status PAID_AND_SYNC are kept
                ticketList.add(ticket);
            }

        }
        return ticketList;
    }


    // =========================================================================
    // --- REQUEST SETTINGS ---
    // =========================================================================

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
