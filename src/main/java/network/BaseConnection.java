/*
 * A call to the nota-reader server (string base_url_mbl_leitor): a form POST of getParams() to
 * getPath(). HTTP 200 hands the body to parseResponse; HTTP 400 carries {"mensagem": str}, which
 * becomes an MBLErroConexaoException with code -400; anything else, or no connection, gives the
 * generic unexpected-error exception with the status as code. The listener hears the outcome on the
 * main thread.
 */
package network;

import android.content.Context;
import android.os.AsyncTask;

import br.com.ralratro.mbleitornf.conexao.MBLErroConexaoException;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * error is set only when the result is false. Subclasses keep parsed results in their own fields,
 * which the listener reads from the connection passed back to it.
 */
public abstract class BaseConnection extends AsyncTask<Void, Void, Boolean> {

    public final Context context;
    public ConnectionListener listener;
    public MBLErroConexaoException error;

    public BaseConnection(Context context, ConnectionListener listener) {
        // Holds the application context rather than the caller's, so a background task does not
        // keep a screen alive; it is also used for getString.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public abstract String getPath();

    public abstract Map<String, String> getParams();

    public abstract void parseResponse(String body) throws JSONException;

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Stays 0 when an exception happens before a response code is read, such as no connection,
        // so the generic error then gets code 0.
        int status = 0;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : getParams().entrySet()) {
                // '&' goes only between pairs, so there is never a leading or trailing separator.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            URL url = new URL(context.getString(R.string.base_url_mbl_leitor) + getPath());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            status = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream for status 400 and above, so the error
            // stream is read instead; read treats a null stream as an empty body.
            String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (status == 200) {
                // If parseResponse throws, the catch falls through to the generic error with code
                // 200, so a malformed success body is reported as a failure.
                parseResponse(body);
                return true;
            }
            if (status == 400) {
                // A 400 body that is not JSON throws here and also ends in the generic error, with
                // code 400.
                error = new MBLErroConexaoException(new JSONObject(body).optString("mensagem", ""));
                return false;
            }
        } catch (Exception e) {
            // falls through to the generic error below
        }
        // Reached for every status other than 200 and 400, and for every exception.
        error = new MBLErroConexaoException(context, status);
        return false;
    }

    /**
     * Reads the whole stream into memory in 4 KB chunks, decodes it as UTF-8 and closes the stream
     * even when reading fails.
     */
    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        // A listener set to null before the task finishes means the outcome is discarded.
        if (listener == null) {
            return;
        }
        if (ok) {
            listener.onConnectionSuccess(this);
        } else {
            listener.onConnectionFailure(this);
        }
    }
}
