/*
 * Uploads a receipt photo as a multipart/form-data POST whose single part, recibo[imagem], holds
 * the bitmap as JPEG. The body is written by hand in writeBody rather than through getBody, and
 * the Content-Type header announces the same boundary the body uses. A successful reply produces
 * no result object.
 */
package api.request;

import android.graphics.Bitmap;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe para realizar o registro de uma nota
 */
public final class ConexaoRegistroNota extends ApiRequest {
	
	public Bitmap bitmap;
	public String boundary;
	
	public ConexaoRegistroNota(ConnectionListener listener, Bitmap bitmap, String cookie) {
		super(listener, cookie);
		boundary = "1346679i7d159c1302d0y0";
		this.bitmap = bitmap;
	}
	
	@Override
    public Map<String, String> getHeaders() {
        // super.getHeaders() must return a non-null, mutable map here, because the Content-Type
        // entry is added to it.
        Map<String, String> headers = super.getHeaders();

        headers.put("Content-Type", "multipart/form-data;boundary=" + boundary);
        
        return headers;
    }

	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	public HttpEntity getBody() {
		// Returns null because writeBody is overridden and never consults getBody.
		return null;
	}

	@Override
	public String getPath() {
		return "/fidelidade/recibos.json";
	}

	@Override
	public boolean isCacheable() {
		return false;
	}

	@Override
	public void checkHttpError(int statusCode, String msg) throws ErroConexaoException, JSONException {
		// A 400 reply joins the server's errors array into one newline-separated message and
		// throws -400; other codes go to the parent.
		if (statusCode == 400) {
            JSONObject jsonObject = new JSONObject(msg);
            String erros = "";
            if (!jsonObject.isNull("errors")) {
                JSONArray errors = jsonObject.getJSONArray("errors");

                for(int i = 0; i<errors.length(); i++) {
                    if(!erros.isEmpty()) {
                        erros += "\n";
                    }
                    erros += errors.getString(i);
                }
            }
            throw new ErroConexaoException(-400, erros);
		}
		super.checkHttpError(statusCode, msg);
	}
	
    @Override
    public void writeBody(OutputStream out) throws IOException {
		PrintWriter writer1 = new PrintWriter(new OutputStreamWriter(out, HTTP.UTF_8), true);
        writer1.append("--"+boundary).append("\r\n");
        writer1.append("Content-Disposition: form-data; name=\"recibo[imagem]\"; filename=\"imagem\"").append("\r\n");
        writer1.append("Content-Type: image/jpeg").append("\r\n");
        writer1.append("Content-Transfer-Encoding: binary").append("\r\n");
        writer1.append("\r\n");
        // The writer buffers text while compress writes straight to out, so the part headers must
        // be flushed first or they would land after the image bytes; append does not trigger the
        // writer's autoflush.
        writer1.flush();
		
		this.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		
		writer1.append("\r\n").flush();
		
		// The closing delimiter ends with two extra dashes to mark the last part of the body.
		writer1.append("--" + boundary + "--\r\n");
		
		writer1.close();
		out.close();
    }
	
	@Override
	public Object parseResponse(String body) {
		return null;
	}

}
