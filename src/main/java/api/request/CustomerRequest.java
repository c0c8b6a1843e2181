/*
 * One class serves two body-less POST calls chosen by mode. Creation returns a Customer built from
 * the reply's "cliente" object, and deletion returns null. Error handling also differs by mode:
 * creation maps 401 and 409 to their own codes, and deletion turns a 400 reply's "errors" list
 * into a message. All other statuses go to the parent check.
 */
package api.request;

import session.AnonymousRequest;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import model.Customer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CustomerRequest extends ApiRequest {
	
	// Mode 0 creates the customer; any other mode requests the account deletion.
	private static final int MODE_CREATE = 0;
	
	/**
	 * mode is fixed at construction. getPath, parseResponse, isCacheable and checkHttpError all
	 * branch on it, so the four methods always describe the same call.
	 */
	public final int mode;
	
	public CustomerRequest(ConnectionListener connectionListener, String authToken, int mode) {
		super(connectionListener, authToken);
		this.mode = mode;
	}

	@Override
	public final HttpEntity getBody() {
		return null;
	}

	@Override
	public final String getPath() {
		switch(mode) {
		case MODE_CREATE:
			return "/conta/mobilicidade/criar_cliente.json";
		default:
			return "/conta/solicitar_exclusao.json";
		}
	}

	@Override
	public final String getMethod() {
		return "POST";
	}

	@Override
	public final Object parseResponse(String res) throws JSONException, ErroConexaoException {
		switch(mode) {
		case MODE_CREATE:
			// A response whose "cliente" is null or absent ends as error -1001 instead of a
			// Customer.
			if (new JSONObject(res).isNull("cliente"))
				throw new ErroConexaoException(-1001);
			JSONObject jObj = new JSONObject(res).getJSONObject("cliente");
			return new Customer(jObj);
		default:
			return null;
		}
	}

	@Override
	public final boolean isCacheable() {
		switch(mode) {
		case MODE_CREATE:
			return false;
		default:
			// A deletion request is cacheable unless this object is an AnonymousRequest, while
			// creation is never cached.
			return !((Object) this instanceof AnonymousRequest);
		}
	}

	@Override
	public final void checkHttpError(int statusCode, String responseBody) throws JSONException, ErroConexaoException {
		switch(mode) {
		case MODE_CREATE:
			// 401 and 409 are checked before the parent check so that they get their own codes,
			// -401 and -409.
			if(statusCode == HttpStatus.SC_UNAUTHORIZED)
				throw new ErroConexaoException(-401);
			if(statusCode == HttpStatus.SC_CONFLICT)
				throw new ErroConexaoException(-409);
			super.checkHttpError(statusCode, responseBody);
			break;
		default:
			// For a 400 the body must be a JSON object, or a JSONException escapes. Null entries
			// in "errors" are skipped.
			if(statusCode == HttpStatus.SC_BAD_REQUEST) {
				JSONArray errors;
				JSONObject json = new JSONObject(responseBody);
				StringBuilder errorMessage = new StringBuilder();
				if(!json.isNull("errors")) {
					errors = json.getJSONArray("errors");
					for(int i = 0; i < errors.length(); i++) {
						if(!errors.isNull(i)) {
							errorMessage.append(errors.getString(i));
							// The separator goes only between entries, so ["a","b"] gives "a\nb".
							// With ["a", null], the newline is added after "a" before the null is
							// skipped, giving "a\n".
							if(i < errors.length() - 1)
								errorMessage.append('\n');
						}
					}
				}
				// A 400 with no "errors" key still throws -400, with an empty message.
				throw new ErroConexaoException(-400, errorMessage.toString());
			}
			super.checkHttpError(statusCode, responseBody);
		}
	}

}
