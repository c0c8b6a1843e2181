/*
 * Builds a metrics report about a finished AppConfig request and POSTs it as JSON to
 * /api/v1/metricas under the base_url_parkmonit resource. The constructor takes its snapshot at
 * once: the source request's status code, its redacted parameters and response, the device model
 * and the app version. getBody later serializes those fields. No listener is passed to the base
 * and parseResponse returns null, so the reply body is discarded.
 */
package api.request;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public final class MetricsRequest extends AppConfig {
    public String appVersion;
    public String deviceModel;
    public String deviceUuid;
    /**
     * errorLabel and hasError are not set here. They stay null and false unless assigned before
     * getBody runs, and a null label is left out of the JSON.
     */
    public String errorLabel;
    public boolean hasError;
    public String parameters;
    public String response;
    public String statusCode;
    public String ticket;
    public String type;

    public MetricsRequest(AppConfig request, String type, String deviceUuid, String ticket)
    {
        super(null);
        this.type = type;
        this.deviceUuid = deviceUuid;
        this.ticket = ticket;
        // The source request must already carry a status code, since intValue is called on it
        // directly.
        this.statusCode = String.valueOf(request.statusCode.intValue());
        // These strings come from the source request's own redaction methods, such as
        // NeposPaymentRequest's overrides, which return "" when their JSON cannot be read.
        this.parameters = request.getResponseWithoutSensitiveData();
        // When the PAN-free response is "", the request's errorBody is sent in its place, or ""
        // when that is null.
        if (request.getResponseWithoutPan().equals(""))
        {
            String errorBody = request.errorBody;
            if (errorBody == null) {
                errorBody = "";
            }
            this.response = errorBody;
        }
        else
        {
            this.response = request.getResponseWithoutPan();
        }
        this.deviceModel = Build.MODEL;
        try
        {
            // If the package lookup fails, appVersion stays null and is left out of the body.
            this.appVersion = RalratroPlazaApplication.context.getPackageManager().getPackageInfo(RalratroPlazaApplication.context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
    }

    @Override
    public final void execute()
    {
        // Runs on AsyncTask.THREAD_POOL_EXECUTOR rather than a serial executor, so a metrics post
        // does not wait behind other queued tasks.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (new Void[0]));
    }

    @Override
    public final Object parseResponse(String response) {
        return null;
    }

    @Override
    public final HttpEntity getBody()
    {
        try
        {
            // JSONObject.put removes a key when given null, so unset string fields do not appear.
            // statusCode goes out as a string, and erro as a boolean.
            JSONObject json = new JSONObject();
            json.put("tipo", this.type);
            json.put("uuid", this.deviceUuid);
            json.put("versao_do_aplicativo", this.appVersion);
            json.put("plataforma", "android");
            json.put("modelo_do_aparelho", this.deviceModel);
            json.put("ticket", this.ticket);
            json.put("parametros", this.parameters);
            json.put("status_code", this.statusCode);
            json.put("resposta", this.response);
            json.put("label_erro", this.errorLabel);
            json.put("erro", this.hasError);
            return new StringEntity(json.toString(), "UTF-8");
        }
        catch (Throwable th)
        {
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public final Map<String, String> getHeaders()
    {
        // Replaces the base headers entirely: only a "Token " Authorization built from the
        // id_parkmonit resource and the JSON content type are sent.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", new StringBuilder("Token ").append(RalratroPlazaApplication.context.getResources().getString(R.string.id_parkmonit)).toString());
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public final String getMethod()
    {
        return "POST";
    }

    @Override
    public final String getUrl()
    {
        // The full URL is built from the base_url_parkmonit resource; its suffix matches getPath.
        return RalratroPlazaApplication.context.getResources().getString(R.string.base_url_parkmonit) + "/api/v1/metricas";
    }

    @Override
    public final String getPath()
    {
        return "/api/v1/metricas";
    }

    // Throws any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Propagates the original throwable unchanged; the return type only lets callers write
        // throw.
        throw (T) thrown;
    }
}
