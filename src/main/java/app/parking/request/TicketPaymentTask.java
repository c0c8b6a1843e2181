/*
 * Reports a finished ticket lookup ("consulta_ticket") or payment ("pagamento_ticket") of the
 * framework to ParkMonit: POST <base_url_parkmonit>/api/v1/metricas with the garage's tracking id
 * as the token, carrying what the reported request sent and received. The answer is ignored.
 */
package app.parking.request;

import android.content.Context;
import android.os.Build;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class TicketPaymentTask extends ConsultaResult
{
    /**
     * The request being reported; its path, status code and response body are read only when
     * getBody builds the payload, so their values at that moment are what is sent.
     */
    public final ConsultaResult reportado;
    public final String tipo;
    public final String codigoCliente;
    public final String ticket;

    /** The reported request failed; errorMessage says why and payload carries its details. */
    public boolean failed;
    public String errorMessage;
    public String payload;
    /** Coupon payments also report the plate and the amount paid. */
    public boolean isCouponValid;
    public String placa;
    /**
     * Amount paid, sent as an int and only when isCouponValid is set.
     */
    public int valor;
    public ConsultaResult linkedTask;

    public TicketPaymentTask(Context context, ConsultaResult reportado, String tipo, String codigoCliente, String ticket)
    {
        // No listener is passed.
        super(context, null);
        this.reportado = reportado;
        this.tipo = tipo;
        this.codigoCliente = codigoCliente;
        this.ticket = ticket;
    }

    @Override
    public String getBaseUrl()
    {
        return context.getString(R.string.base_url_parkmonit);
    }

    @Override
    public String buildPath()
    {
        return "/api/v1/metricas";
    }

    @Override
    public String getMethod()
    {
        return "POST";
    }

    @Override
    public Map<String, String> getHeaders()
    {
        Map<String, String> headers = new HashMap<>();
        // The garage's tracking id from the framework singleton is sent as the token.
        headers.put("Authorization", "Token " + MBFrameworkEstacionamento.getInstance(context).getTrackingId());
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public HttpEntity getBody()
    {
        try {
            JSONObject json = new JSONObject();
            json.put("tipo", tipo);
            json.put("uuid", codigoCliente);
            json.put("plataforma", "android");
            json.put("modelo_do_aparelho", Build.MODEL);
            json.put("ticket", ticket);
            json.put("parametros", reportado.getPath());
            // The status code is sent as a string, not a number.
            json.put("status_code", String.valueOf(reportado.getStatusCode()));
            json.put("resposta", reportado.getResponseBody());
            // errorMessage and payload are sent as they stand; they may be null when failed is
            // false.
            json.put("label_erro", errorMessage);
            json.put("erro", failed);
            json.put("detalhes", payload);
            // Without isCouponValid the "placa" and "valor" keys are left out altogether, not sent
            // empty.
            if (isCouponValid) {
                json.put("placa", placa);
                json.put("valor", valor);
            }
            // The JSON is sent as UTF-8 text, matching the Content-Type header.
            return new StringEntity(json.toString(), "UTF-8");
        } catch (JSONException e) {
            // getBody cannot throw checked exceptions, so a JSONException is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object parseResponse(String body)
    {
        // The raw body is returned unparsed.
        return body;
    }
}
