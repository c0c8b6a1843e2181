/*
 * Lists the payment records tied to one tag through the bearer-token API; AuthRequest supplies the
 * base URL, the Authorization headers and token renewal. buildPath puts the tag and a page size of
 * 10000 into the query. The request is a GET with no body. parseResponse maps each element of the
 * permanencia_pagamentos array to a ParkingPermanence, keeping the response order.
 */
package app.parking.request;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.parking.ParkingPermanence;

/**
 * Fetches payment lines linked to a tag.
 */
public final class PermanenciaPagamentosRequest extends AuthRequest
{
    // =========================================================================
    // --- FIELDS ---
    // =========================================================================

    /**
     * Tag used to filter the payments.
     */
    public String tag;

    // =========================================================================
    // --- CONSTRUCTOR ---
    // =========================================================================

    /**
     * Creates a new payments request.
     *
     * @param application 	Application context.
     * @param listener 		Response listener.
     * @param tag 			Ticket/Tag to search for.
     */
    public PermanenciaPagamentosRequest(Application application, ConexaoGaragemListener listener, String tag)
    {
        super(application, listener);
        // Kept as given and read by buildPath each time the URL is built.
        this.tag = tag;
    }

    // =========================================================================
    // --- FRAMEWORK OVERRIDES ---
    // =========================================================================

    /**
     * Builds the specific endpoint path.
     * Format: /permanencia_pagamentos?tag={tag}&per_page=10000
     */
    @Override
    public final String buildPath()
    {
        // Only this single page is requested; the per_page value of 10000 is what widens the
        // result, and parseResponse reads no paging data.
        return new StringBuilder("/permanencia_pagamentos?tag=").append(tag).append("&per_page=10000").toString();
    }

    /**
     * Interprets the JSON response into a list of ParkingPermanence items.
     * Looks for key: "permanencia_pagamentos".
     */
    @Override
    public final Object parseResponse(String responseBody) throws JSONException
    {
        JSONObject jsonResponse = new JSONObject(responseBody);
        // getJSONArray throws JSONException when the key is missing, null or not an array, so such
        // a response fails instead of giving an empty list.
        JSONArray jsonArray = jsonResponse.getJSONArray("permanencia_pagamentos");

        List<ParkingPermanence> permanenceList = new ArrayList<>();

        // An empty array yields an empty list; every element must be an object, or getJSONObject
        // throws.
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject item = jsonArray.getJSONObject(i);
            ParkingPermanence permanence = new ParkingPermanence(item);
            permanenceList.add(permanence);
        }
        // Returned as Object, so callers must cast it to a List of ParkingPermanence.
        return permanenceList;
    }

    // =========================================================================
    // --- REQUEST SETTINGS ---
    // =========================================================================

    /**
     * Returns the HTTP GET method.
     */
    @Override
    public final String getMethod()
    {
        return "GET";
    }

    /**
     * Body is not required for GET requests, returns null.
     */
    @Override
    public final HttpEntity getBody()
    {
        return null;
    }
}
