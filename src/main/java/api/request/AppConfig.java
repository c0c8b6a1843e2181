/*
 * Base for asynchronous REST calls: execute runs fetch and parseResponse on a background thread,
 * then onPostExecute reports success or error to the listener on the main thread. Subclasses
 * supply path, method, body, parsing and optional headers. fetch builds the URL from the
 * application's base URL, sends a body for methods other than GET and DELETE, and maps HTTP
 * failures to negative ErroConexaoException codes. Results, raw bodies, the last Set-Cookie and
 * any error are kept in public fields, which the listener reads from the task it is handed.
 */
package api.request;

import android.os.AsyncTask;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Classe asíncrona para realizar conexões com o serviço rest
 */
public abstract class AppConfig extends AsyncTask<Void, Void, Integer> {

    // === Atributos ===
    public String errorBody;
    /**
     * Stays 0 until a response code has been read, so a failure before that point leaves it at 0.
     */
    public Integer statusCode = 0;
    public Object result;
    public String responseBody;
    public String requestBody;
    public ErroConexaoException error;
    public ConnectionListener listener;
    public String cookie;

    /**
     * doInBackground returns this on success and -1 on any failure, and onPostExecute compares
     * against it.
     */
    public static final int SUCCESS_CODE = 0;

    /**
     * Connect timeout, in milliseconds, the one fetch sets.
     */
    public static int connectTimeout = 60 * 1000;

    // Read by callers only for their side effect of loading this class.
    public static int capaId;
    public static int codigoPadrao;

    // === Métodos abstratos ===

    public abstract String getPath();
    public abstract String getMethod();
    public abstract HttpEntity getBody() throws IOException, JSONException;
    public abstract Object parseResponse(String body) throws JSONException, ErroConexaoException;
    public boolean isCacheable() {
        return false;
    }

    // === Métodos sobrescreviveis

    public Map<String, String> getHeaders() throws ErroConexaoException {
        return null;
    }

    /**
     * Request body as reported to the metrics endpoint; subclasses strip card and document data.
     */
    public String getResponseWithoutSensitiveData() {
        return getRequestBody();
    }

    /**
     * Response body as reported to the metrics endpoint; subclasses strip the PAN.
     */
    public String getResponseWithoutPan() {
        return getResponseBody();
    }

    // === Métodos públicos ===

    public AppConfig(ConnectionListener connectionListener) {
        this.listener = connectionListener;
    }

    public String getRequestBody() {
        return requestBody != null ? requestBody : "";
    }

    public String getResponseBody() {
        return responseBody != null ? responseBody : "";
    }

    public Object getResult() {
        return result;
    }

    public String getUrl() {
        return RalratroPlazaApplication.getBaseUrl() + getPath();
    }

    public void start() {
        this.execute();
    }

    /**
     * Runs the task on AsyncTask's default executor; MetricsRequest overrides it.
     */
    public void execute() {
        super.execute();
    }

    public final void cancel() {
        // Clearing the listener first means onPostExecute has nobody to call even if the task
        // still finishes; cancel(true) also interrupts the background thread, and the next
        // checkNotCancelled throws -800.
        if(this.listener != null)
            this.listener = null;
        cancel(true);
    }

    public final String fetch() throws Exception {

        InputStream is = null;
        HttpURLConnection con = null;

        try {
            URL url = new URL(getUrl());

            con = (HttpURLConnection) url.openConnection();

            if (con != null) {

                con.setConnectTimeout(60 * 1000);
                con.setReadTimeout(120 * 1000);
                con.setDoInput(true);
                con.setRequestMethod(getMethod());

                // HTTP caching is enabled only when the request allows it and the device is
                // offline, so online requests always bypass the cache.
                if (isCacheable() && !RalratroPlazaApplication.isNetworkConnected()) {
                    con.setUseCaches(true);
                } else {
                    con.setUseCaches(false);
                }

                applyHeaders(con);

                checkNotCancelled();

                // Only methods other than GET and DELETE get an output stream and a written body;
                // GET and DELETE never reach writeBody.
                if (!getMethod().equals("GET") && !getMethod().equals("DELETE")) {
                    con.setDoOutput(true);

                    checkNotCancelled();

                    writeBody(con.getOutputStream());
                } else {
                    con.setDoOutput(false);
                }

                checkNotCancelled();

                // If reading the code throws, it is read again: a 401 is let through so
                // checkHttpError can turn it into -401, while any other code rethrows the original
                // IOException.
                try {
                    statusCode = con.getResponseCode();
                } catch (IOException e) {
                    statusCode = con.getResponseCode();

                    if (statusCode != 401) {
                        throw e;
                    }
                }

                // Only the first Set-Cookie value is kept, and it replaces any cookie passed in;
                // without a Set-Cookie header the old value stays.
                List<String> cookies = con.getHeaderFields().get("Set-Cookie");
                if (cookies != null && cookies.size() > 0) {
                    cookie = cookies.get(0);
                }

                checkNotCancelled();

                // 200, 201, 203 and 208 count as success. Any other status reads the error stream
                // into errorBody and lets checkHttpError throw a specific error; if it does not,
                // the call ends in a plain Exception that doInBackground maps to -500.
                if (statusCode == 200 || statusCode == 203
                        || statusCode == 201 || statusCode == 208) {
                    is = new BufferedInputStream(con.getInputStream(), 8 * 1024);
                    return readStream(is);
                } else {
                    InputStream errorStream = con.getErrorStream();
                    if (errorStream != null) {
                        is = new BufferedInputStream(errorStream, 8 * 1024);
                        this.errorBody = readStream(is);
                    }

                    checkHttpError(statusCode, this.errorBody);

                    throw new Exception();
                }

            } else {
                throw new Exception("Objeto da conexão está nulo.");
            }

        } catch (IOException e) {
            throw e;
        } finally {

            if (is != null) {
                is.close();
            }

            if (con != null) {
                con.disconnect();
            }

        }
    }


    public final void applyHeaders(HttpURLConnection con) throws ErroConexaoException {
        Map<String, String> headers = getHeaders();
        if (headers == null)
            return;

        for (Map.Entry<String, String> h : headers.entrySet()) {
            con.setRequestProperty(h.getKey(), h.getValue());
        }
    }

    public final void checkNotCancelled() throws ErroConexaoException {
        if (isCancelled()) {
            throw new ErroConexaoException(-800);
        }
    }

    public void writeBody(OutputStream out) throws IOException, JSONException {

        HttpEntity entity = getBody();

        if (entity == null) {
            return;
        }

        // The entity is turned into a UTF-8 string first, so requestBody keeps an exact copy for
        // getRequestBody; it is then written and the stream closed.
        requestBody = EntityUtils.toString(entity, HTTP.UTF_8);

        if (requestBody == null)
            return;

        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, HTTP.UTF_8));

        writer.write(requestBody);
        writer.flush();
        writer.close();

        out.close();
    }

    // === AsyncTask ===

    @Override
    public Integer doInBackground(Void... params) {

        try {
            responseBody = fetch();
            result = parseResponse(responseBody);
            return SUCCESS_CODE;
        } catch (ErroConexaoException e) {
            e.printStackTrace();
            error = e;
        } catch (JSONException e) {
            e.printStackTrace();
            error = new ErroConexaoException(-1001);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            error = new ErroConexaoException(-1002);
        } catch (IOException e) {
            e.printStackTrace();
            // Other I/O errors map to -1000 when the device has no network and to -500 when it
            // does.
            if (!RalratroPlazaApplication.isNetworkConnected()) {
                error = new ErroConexaoException(-1000);
            } else {
                error = new ErroConexaoException(-500);
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErroConexaoException(-500);
        }

        return -1;
    }

    @Override
    public void onPostExecute(Integer status) {

        // A detached task has no listener and reports nothing.
        if (this.listener == null) {
            return;
        }

        if (status == SUCCESS_CODE) {
            this.listener.conexaoRetornouComSucesso(this);
        } else {
            this.listener.conexaoRetornouComErro(this);
        }
    }

    /**
     * Cancelled tasks reach this empty override instead of onPostExecute, so cancellation never
     * calls the listener.
     */
    @Override
    public final void onCancelled() {
    }

    /**
     * Only 401, 404 and 500 throw here, as -401, -404 and -500; any other status returns normally,
     * and fetch then fails with a plain Exception.
     */
    public void checkHttpError(int statusCode, String body) throws ErroConexaoException, JSONException {

        if (statusCode == 401) {
            throw new ErroConexaoException(-401); // login necessário
        } else if (statusCode == 404) {
            throw new ErroConexaoException(-404);
        } else if (statusCode == 500) {
            throw new ErroConexaoException(-500);
        }

    }

    /**
     * Reads the whole stream into memory one byte at a time, then inflates it if it starts with
     * the gzip header. Decompressed text is decoded as UTF-8 and plain text with the platform
     * default charset; a failed inflation returns null.
     */
    public static String readStream(InputStream in) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(in, 8* 1024);
        ByteArrayBuffer baf = new ByteArrayBuffer(1024);
        int current;
        while((current = bis.read()) != -1){
            baf.append(current);
        }

        byte[] byteArray = baf.toByteArray();
        if(isGzipStream(byteArray)) {
            InputStream is = null;
            is = new GZIPInputStream(new ByteArrayInputStream(byteArray));

            String dataRead = null;
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int data;

                while ((data = is.read()) != -1) {
                    bos.write(data);
                }

                bos.close();
                dataRead = new String(bos.toByteArray(), HTTP.UTF_8);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                is.close();
            }

            return dataRead;
        } else {
            return new String(byteArray);
        }
    }

    /**
     * Combines the first two bytes little-endian and compares the result with GZIP_MAGIC, so a
     * stream starting 0x1f 0x8b gives 0x1f | 0x8b00 = 0x8b1f and matches; fewer than two bytes
     * never counts as gzip.
     */
    private static boolean isGzipStream(byte[] bytes) {
        return bytes.length >= 2 && (GZIPInputStream.GZIP_MAGIC == ((bytes[0] & 0xff)
                | ((bytes[1] << 8) & 0xff00)));
    }

}
