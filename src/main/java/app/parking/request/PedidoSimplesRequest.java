/*
 * Variant of the order lookup for a ReceiptListListener, which must therefore be a
 * ConexaoGaragemListener. It keeps PedidoRequest's URL, headers, GET method and response
 * filtering, but parses without the status checks. An order whose status PedidoRequest would
 * reject comes back here as an ordinary ParkingValidation.
 */
package app.parking.request;

import android.content.Context;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import app.parking.ParkingValidation;
import parking.ui.ReceiptListListener;

/**
 * Simplified PedidoRequest usage that provides an empty body and custom response parsing.
 */
public final  class PedidoSimplesRequest extends PedidoRequest
{
    /**
     * Creates a request for Order consultation.
     *
     */
    public PedidoSimplesRequest(Context context, ReceiptListListener listener, String orderId)
    {
        // Call the superclass constructor to initialize fields like 'orderId' and 'context'.
        super(context, listener, orderId);
    }

    /**
     * Sends an empty JSON object as body.
     */
    @Override
    public final HttpEntity getBody()
    {
        JSONObject emptyJson = new JSONObject();

        try
        {
            // Same UTF-8 {} body as the parent.
            return new StringEntity(emptyJson.toString(), "UTF-8");
        }
        catch (UnsupportedCharsetException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Specifies the endpoint path for the request.
     */
    @Override
    public final String getPath()
    {
        // Resolves to PedidoRequest's final buildPath, so the path still ends with the orderId.
        return this.buildPath();
    }

    /**
     * Parses the HTTP response into a domain object, without the status checks of PedidoRequest.
     *
     */
    @Override
    public final Object parseResponse(String responseBody) throws JSONException
    {
        JSONObject jsonResponse = new JSONObject(responseBody);

        // Conversion to ParkingValidation object
        ParkingValidation validationResult = new ParkingValidation(jsonResponse);
        // Uses the JSON constructor and leaves processed unset, unlike the parent's result.
        return validationResult;
    }
}
