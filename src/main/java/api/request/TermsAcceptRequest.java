/*
 * Posts the terms-acceptance time to a fixed endpoint without caching and returns the Customer
 * built from "cliente". The time is sent only when it is positive. 409 maps to -409, and 400 and
 * 422 both become -400 with the "errors" entries joined by newlines. Other statuses go to the
 * parent check.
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

public final class TermsAcceptRequest extends ApiRequest {
	
	public final long acceptedAt;

	public TermsAcceptRequest(ConnectionListener connectionListener, String authToken, long acceptedAt) {
		super(connectionListener, authToken);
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
	public final boolean isCacheable() {
		// The request is never cached, so an acceptance always reaches the server.
		return false;
	}

	@Override
	public final String getPath() {
		return "/api/v1/nepos.json";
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
		// This check runs first, so a conflict yields -409 whatever its body contains.
		if(statusCode == HttpStatus.SC_CONFLICT) {
			throw new ErroConexaoException(-409);
		}
		// 422 is folded into -400, so callers cannot tell it apart from a 400.
		if (statusCode == HttpStatus.SC_BAD_REQUEST || statusCode == HttpStatus.SC_UNPROCESSABLE_ENTITY) {
			int errorCode = -400;

			JSONObject jObj = new JSONObject(responseBody);
			StringBuilder sb = new StringBuilder();
			// A missing "errors" key throws JSONException here instead of the -400.
			JSONArray jArrErrors = jObj.getJSONArray("errors");

			// Newlines go between entries only, so ["x","y"] yields "x\ny".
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
