package conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;

/**
 * Garage block check run on every framework start: asks ParkMonit, with the garage's tracking id
 * as the token, whether this garage may use the service. The listener reads the HTTP status: 403
 * means the garage is blocked, 0 that no answer came.
 */
public final class ConexaoBloqueioGaragem extends ConsultaResult {
    public final String garagem;
    public final String trackingId;

    public ConexaoBloqueioGaragem(Context context, ConexaoGaragemListener listener, String garagem, String trackingId) {
        super(context, listener);
        this.garagem = garagem;
        this.trackingId = trackingId;
    }

    @Override
    public String getBaseUrl() {
        return context.getString(R.string.base_url_parkmonit);
    }

    @Override
    public String buildPath() {
        return "/api/v1/garagens/" + garagem + "/status";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Token " + trackingId);
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public HttpEntity getBody() {
        return null;
    }

    @Override
    public Object parseResponse(String body) {
        return body;
    }
}
