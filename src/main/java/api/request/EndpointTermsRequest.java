/*
 * Posts the terms-acceptance time to a caller-supplied path and returns the Customer built from
 * the reply's "cliente" object. The time is sent only when it is positive, so zero or a negative
 * value posts an empty form. A 400 reply becomes error -400 carrying the "errors" entries joined
 * by newlines, and other statuses go to the parent check.
 */
package api.request;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import model.Customer;
import util.DateUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EndpointTermsRequest extends ApiRequest {

	/**
	 * getPath returns this value as-is, with no prefix or check added here.
	 */
	public final String path;
	public final long acceptedAt;

	public EndpointTermsRequest(ConnectionListener connectionListener, String authToken, String path, long acceptedAt) {
		super(connectionListener, authToken);
		this.path = path;
		this.acceptedAt = acceptedAt;
	}

	@Override
	public final HttpEntity getBody() throws UnsupportedEncodingException {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// A zero or negative acceptedAt leaves the field out and produces an empty form body.
		if(acceptedAt > 0)
			nvps.add(new BasicNameValuePair("termo_aceito_em", DateUtils.formatTimestamp(acceptedAt)));
		return new UrlEncodedFormEntity(nvps, "UTF-8");
	}

	@Override
	public final String getPath() {
		return path;
	}

	@Override
	public final String getMethod() {
		return "POST";
	}

	@Override
	public final Object parseResponse(String res) throws JSONException, ErroConexaoException {
		// An absent or null "cliente" ends as error -1001 rather than a Customer.
		if(new JSONObject(res).isNull("cliente"))
			throw new ErroConexaoException(-1001);
		JSONObject jObj = new JSONObject(res).getJSONObject("cliente");
		return new Customer(jObj);
	}

	@Override
	public final void checkHttpError(int statusCode, String responseBody) throws JSONException, ErroConexaoException {
		if (statusCode == HttpStatus.SC_BAD_REQUEST) {
			int errorCode = -400;

			JSONObject jObj = new JSONObject(responseBody);
			StringBuilder sb = new StringBuilder();
			// getJSONArray throws JSONException when "errors" is missing, so such a 400 escapes as
			// a JSON error instead of -400.
			JSONArray jArrErrors = jObj.getJSONArray("errors");

			// Every entry except the last gets a trailing newline, and the last one is appended
			// after the loop, so ["x","y","z"] yields "x\ny\nz".
			for (int i = 0; i < jArrErrors.length()-1; i++) {
				sb.append(jArrErrors.getString(i));
				sb.append('\n');
			}

			sb.append(jArrErrors.getString(jArrErrors.length()-1));

			throw new ErroConexaoException(errorCode, sb.toString());
		}
		super.checkHttpError(statusCode, responseBody);
	}
}
