/*
 * Fetches the account at /conta/me.json with a GET and builds a Customer from the cliente object
 * taken out of the reply.
 */
package api.request;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import model.Customer;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountRequest extends ApiRequest {


	@Override
	public final String getPath() {
		return "/conta/me.json";
	}

	@Override
	public final String getMethod() {
		return "GET";
	}

	@Override
	public final HttpEntity getBody() {
		return null;
	}

	@Override
	public final Object parseResponse(String body) throws JSONException, ErroConexaoException {
		// When "cliente" is null or absent, the request fails with -1001, the same code AppConfig
		// uses for unparseable JSON.
		if (new JSONObject(body).isNull("cliente")) {
			throw new ErroConexaoException(-1001);
		} else {
			JSONObject jsonObject = new JSONObject(body).getJSONObject("cliente");

			return new Customer(jsonObject);
		}
	}

	@Override
	public final boolean isCacheable() {
		return false;
	}


	@Override
	public final Integer doInBackground(Void... params) {
		return super.doInBackground(params);
	}

	@Override
	public final void onPostExecute(Integer status) {
		super.onPostExecute(status);
	}


	/**
	 * The cookie is handed to the parent unchanged; this class adds no state of its own.
	 */
	public AccountRequest(ConnectionListener connectionListener, String cookie) {
		super(connectionListener, cookie);
	}
}
