/*
 * Sends a license plate instead of a ticket number to the same API-key endpoint family as
 * TicketRequest. It reuses that class's constructor state, base URL, response parsing and error
 * mapping. Only the body, path and response filter differ: the body carries the plate under placa,
 * the path is /2/placa with the API key, and the response drops the plate and masked card keys.
 * The request is sent by POST.
 */
package app.parking.request;

import android.content.Context;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import app.parking.PaymentQrResult;
import app.parking.TicketData;

/**
 * Triggers plate-based parking payment lookup.
 */
public final class PlateRequest extends TicketRequest
{
    // =========================================================================
    // --- CONSTRUCTOR ---
    // =========================================================================

    /**
     * Initializes the request with required context and parameters.
     */
    public PlateRequest(Context context, ConexaoGaragemListener listener, TicketData plateData, String udid)
    {
        // The superclass stores these values for use in the overrides.
        super(context, listener, plateData, udid);
    }


    // =========================================================================
    // --- FRAMEWORK OVERRIDES ---
    // =========================================================================

    /**
     * Creates the HTTP headers.
     */
    @Override
    public final Map<String, String> getHeaders()
    {
        // Assembling the collection of HTTP headers, requesting JSON format responses.
        return java.util.Collections.singletonMap("Content-Type", "application/json");
    }

    /**
     * Creates the JSON body payload, specific to search by Plate.
     */
    @Override
    public final HttpEntity getBody()
    {
        try {
            // Start building the request payload.
            JSONObject body = new JSONObject();

            // garageId is the int the parent read from the SDK, so it is written as a JSON number.
            body.put("idGaragem", this.garageId);

            if (this.ticketData.promocao != null)
            {
                // With a promotion its id is sent; without one, the key is still sent as JSON
                // null, because put with a Java null would remove the key instead.
                body.put("idPromocao", this.ticketData.promocao.getIdPromocao());
            }
            else
            {
                body.put("idPromocao", JSONObject.NULL);
            }

            // Define the types of promotions to be considered during validation.
            body.put("tiposPromocao", new JSONArray("[\"SIMPLE\", \"CUPOM\"]"));

            // Attach an array of parking notes (if any).
            JSONArray nota = new JSONArray();
            // A null invoice list yields an empty notas array rather than a missing key, and each
            // invoice contributes only its QR code string.
            if (this.ticketData.invoices != null)
            {
                for (PaymentQrResult s : this.ticketData.invoices)
                {
                    nota.put(s.getQrCode());
                }
            }
            body.put("notas", nota);

            body.put("udid", udid);
            // Unlike TicketRequest, no numeroTicket key is sent; the plate takes its place.
            body.put("placa", this.ticketData.placa);

            // The JSON writer may escape slashes as \/, and this replace restores them across the
            // whole body. For example, a QR code a/b is sent as a/b.
            String rawJson = body.toString().replace("\\/", "/");

            return new StringEntity(rawJson, "UTF-8");

        } catch (Throwable err) {
           // Any exception, checked ones such as JSONException included, leaves the method as the
           // original object without wrapping.
           throw sneakyThrow(err);
        }
    }

    /**
     * Filters the response body, removing the plate and the masked card.
     */
    @Override
    public final String getResponseBody()
    {
        String responseBody = super.getResponseBody();
        JSONObject obj;

        try {
            obj = new JSONObject(responseBody);

            // Only top-level keys are removed; any nested copies stay.
            obj.remove("placa");
            obj.remove("cartaoMascarado");
        } catch (Exception e) {
            obj = null;
        }

        // A body that does not parse as a JSON object is replaced by "".
        return obj != null ? obj.toString() : "";
    }

    /**
     * Creates the specific validation URL path.
     */
    @Override
    public final String buildPath()
    {
        // The API key is the one read from CardStorage when the parent constructor ran.
        return new StringBuffer().append("/2/placa?apiKey=").append(this.apiKey).toString();
    }

    /**
     * Specifies that this request uses the POST HTTP method.
     */
    @Override
    public final String getMethod()
    {
        return "POST";
    }

    /**
     * Rethrows the original exception without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed, and
        // the erased cast lets any Throwable through; no value is ever returned.
        throw (T) thrown;
    }
}
