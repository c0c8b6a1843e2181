/*
 * Registers a receipt with the loyalty programme by posting the invoice URL as the form field
 * `recibo[url_nfe]`. The same URL-encoded string is produced by `getBody` and by `writeBody`,
 * which writes it to a raw stream as UTF-8. A 400 becomes an error carrying the server's joined
 * `errors` messages, and a success returns null.
 */
package api.request;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReceiptUrlRequest extends ApiRequest {

  public String nfeUrl;

  public ReceiptUrlRequest(ConnectionListener connectionListener, String nfeUrl, String token) {
    super(connectionListener, token);

    this.nfeUrl = nfeUrl;
  }

  @Override
  public final String getMethod() {
    return "POST";
  }

  @Override
  public final HttpEntity getBody() throws UnsupportedEncodingException {
    String body = "recibo[url_nfe]=%s";

    // The value is URL-encoded before it is placed in the field, so "a b&c" gives
    // "recibo[url_nfe]=a+b%26c".
    String url = String.format(body, URLEncoder.encode(nfeUrl, "UTF-8"));

    return new StringEntity(url);
  }

  @Override
  public final void writeBody(OutputStream outputStream) throws IOException {
    String body = "recibo[url_nfe]=%s";
    final String url = String.format(body, URLEncoder.encode(nfeUrl, "UTF-8"));
    if (url != null) {
      // The encoded text is plain ASCII, so writing it as UTF-8 gives the same bytes as `getBody`.
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
      writer.write(url);
      writer.flush();
      // Closes both the writer and the caller's stream, so nothing more can be written after the
      // body.
      writer.close();
      outputStream.close();
    }
  }

  @Override
  public final String getPath() {
    return "/fidelidade/recibos.json";
  }

  @Override
  public final Object parseResponse(String responseString) {
    // Success carries no data.
    return null;
  }

  @Override
  public final void checkHttpError(int statusCode, String response) throws ErroConexaoException, JSONException {
    if (statusCode == HttpStatus.SC_BAD_REQUEST) {
      String message = "";
      JSONObject jsonObject = new JSONObject(response);

      if (!jsonObject.isNull("errors")) {
        JSONArray data = jsonObject.getJSONArray("errors");
        for (int index = 0; index < data.length(); index++) {
          // Joins the messages with newlines, so ["a","b"] becomes "a\nb"; a null or missing
          // `errors` gives an empty message.
          if (!message.isEmpty()) {
            message = message + "\n";
          }

          message = message + data.getString(index);
        }
      }

      throw new ErroConexaoException(-400, message);
    } else {
      super.checkHttpError(statusCode, response);
    }
  }
}
