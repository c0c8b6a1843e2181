/*
 * Looks up a validation order for one media ID at the garage that the parking SDK reports as its
 * NEPOS garage. It sends a GET to the NEPOS base URL with a JSON content type and an empty JSON
 * body. The constructor fixes mediaId and garageId, and buildPath joins them into the path that
 * getPath returns. getResponseBody strips payer document, card and receipt keys from the
 * transaction node before passing the text on. parseResponse turns the JSON into a
 * ParkingValidation and records the integration identifier as a side effect.
 */
package app.parking.request;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import app.parking.ParkingValidation;

/**
 * Looks up a validation order by media code and garage.
 */
public final  class PedidoPorMidiaRequest extends ConsultaResult
{

    // =========================================================================
    // --- FIELDS ---
    // =========================================================================
    public  String mediaId;
    public  String garageId;
    /**
     * Stays null until parseResponse sees a non-null identificacaoIntegracao, and keeps its
     * earlier value when a later response lacks one.
     */
    public  String integrationId;

    // =========================================================================
    // --- CONSTRUCTOR ---
    // =========================================================================
    /**
     * Creates the request with the context, callback, and media ID.
     *
     * @param context    Android context
     * @param listener   callback to receive the response
     * @param mediaId    media ID used to lookup the payment order
     */
    public PedidoPorMidiaRequest(Context context, ConexaoGaragemListener listener, String mediaId)
    {
        super(context, listener);
        this.mediaId = mediaId;

        MBFrameworkEstacionamento sdkInstance = MBFrameworkEstacionamento.getInstance(context);
        // The id is read from the SDK's NEPOS garage object now, at construction, so a garage
        // change afterwards does not alter this request's path.
        this.garageId = sdkInstance.getMBGaragemNepos().name;
    }


    // =========================================================================
    // --- REQUEST OVERRIDES ---
    // =========================================================================

    /**
     * Returns the base URL.
     */
    @Override
    public final String getBaseUrl()
    {
        return getNeposUrl();
    }

    /**
     * Returns headers for the request (Content-Type: application/json).
     */
    @Override
    public final Map<String, String> getHeaders()
    {
        return java.util.Collections.singletonMap("Content-Type", "application/json");
    }

    @Override
    public final HttpEntity getBody()
    {
        JSONObject body = new JSONObject();

        try {
            // The body is the text {} encoded as UTF-8, sent even though getMethod is GET.
            StringEntity entity = new StringEntity(body.toString(), "UTF-8");

            return entity;
        } catch (UnsupportedCharsetException e) {
            // UTF-8 is a charset every Java platform must support, so StringEntity's unchecked
            // unknown-charset exception is not expected here; it is rethrown wrapped.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the path built from the mediaId and garageId.
     */
    @Override
    public final String getPath()
    {
        return this.buildPath();
    }
    // =========================================================================
    // --- RESPONSE FILTER ---
    // =========================================================================
    /**
     * Processes the response by removing sensitive fields (document, card brand, etc.).
     */
    @Override
    public final String getResponseBody()
    {
        String rawJson =  super.getResponseBody();

        JSONObject json = null;

        try {
            // The raw text must be a JSON object; an array or malformed text lands in the catch
            // below.
            json = new JSONObject(rawJson);

            // isNull is true both for a missing key and for an explicit JSON null, so a response
            // without a transaction skips every removal and is only re-serialized.
            if (!json.isNull("transacao"))
            {
                JSONObject transactionNode = json.getJSONObject("transacao");

                transactionNode.remove("documentoTomador");

                // Nested nodes are checked the same way, so a transaction with no payment or
                // receipt node loses only documentoTomador; a node that is present but not an
                // object makes getJSONObject throw, and the whole result becomes an empty string.
                if (!transactionNode.isNull("formaPagamento")) {
                    JSONObject paymentNode = transactionNode.getJSONObject("formaPagamento");
                    paymentNode.remove("bandeira");
                    paymentNode.remove("codAutorizacao");
                }

                if (!transactionNode.isNull("recibo")) {
                    JSONObject receiptNode = transactionNode.getJSONObject("recibo");
                    receiptNode.remove("numeroControleRecibo");
                    receiptNode.remove("numeroRecibo");
                    receiptNode.remove("serieRecibo");
                }
            }
        } catch (Exception ex) {
            // Unreadable response: an empty string is returned
            json = null;
        }

        // Callers therefore get either the filtered object or "", never the raw unfiltered text.
        return json != null ? json.toString() : "";
    }

    /**
     * Builds the path using mediaId and garageId.
     */
    @Override
    public final String buildPath()
    {
        // Example: mediaId "M1" and garageId "7" give /Validacao/v1/ConsultarPedidoPorMidia/M1/7;
        // a null field is appended as the text null.
        return new StringBuffer().append("/Validacao/v1/ConsultarPedidoPorMidia/").append(this.mediaId) .append("/").append(this.garageId).toString();
    }

    /**
     * Parses the JSON response into a ParkingValidation object.
     * Also extracts the integrationId.
     */
    @Override
    public final Object parseResponse(String responseBody) throws JSONException
    {
        JSONObject json = new JSONObject(responseBody);

        // Only a non-null identifier overwrites the field, so a response without one leaves the
        // previous value in place.
        if (!json.isNull("identificacaoIntegracao"))
        {
            this.integrationId = json.getString("identificacaoIntegracao");
        }

        // The whole response object is handed to ParkingValidation, integration key included.
        return new ParkingValidation(json);
    }

    /**
     * Returns the HTTP method for this request.
     */
    @Override
    public final String getMethod()
    {
        return "GET";
    }
}
