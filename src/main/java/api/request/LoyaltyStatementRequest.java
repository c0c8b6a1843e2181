/*
 * Fetches /fidelidade/extrato.json with an uncached GET and returns a Customer built from the
 * reply's "cliente" object. A 400 reply becomes error -400 with the "errors" entries joined by
 * newlines. A 400 body that is not valid JSON is tolerated here and only leaves the message empty.
 */
package api.request;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import model.Customer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoyaltyStatementRequest extends ApiRequest {
	
	public LoyaltyStatementRequest(ConnectionListener connectionListener, String authToken) {
		super(connectionListener, authToken);
	}
	
	@Override
	public final HttpEntity getBody() {
		return null;
	}

	@Override
	public final String getPath() {
		return "/fidelidade/extrato.json";
	}

	@Override
	public final String getMethod() {
		return "GET";
	}

	@Override
	public final boolean isCacheable() {
		// The request is never cached, so every call reaches the server.
		return false;
	}

	@Override
	public final Object parseResponse(String res) throws JSONException, ErroConexaoException {
		if (new JSONObject(res).isNull("cliente"))
			throw new ErroConexaoException(-1001);
		// A response whose "cliente" is null or absent ends as error -1001 before it is read.
		JSONObject jObj = new JSONObject(res).getJSONObject("cliente");
		return new Customer(jObj);
	}
	
	@Override
	public final void checkHttpError(int statusCode, String responseBody) throws JSONException, ErroConexaoException {
		if(statusCode == HttpStatus.SC_BAD_REQUEST) {
			int errorCode = -400;
			String errorMessage = "";
			
			JSONArray errors;
			// A parse failure is printed and swallowed, and the -400 below is still thrown with
			// whatever message had been built.
			try {
				JSONObject json = new JSONObject(responseBody);
				if(!json.isNull("errors")) {
					errors = json.getJSONArray("errors");
					for(int i = 0; i < errors.length(); i++) {
						// A newline goes before each entry once the message is non-empty, so
						// ["a","b"] gives "a\nb". An empty first entry adds no separator before
						// the next one.
						if(!errorMessage.equalsIgnoreCase(""))
							errorMessage += "\n";
						errorMessage += errors.getString(i);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			throw new ErroConexaoException(errorCode, errorMessage);
		}
		
		super.checkHttpError(statusCode, responseBody);
	}

}
