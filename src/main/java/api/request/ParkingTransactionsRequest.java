/*
 * Posts a JSON body holding the customer's token and user id and a fixed establishment id, then
 * returns the transaction list from the reply. The host comes from a string resource, and the
 * Content-Type header is set to JSON to match the StringEntity body. A reply is accepted only when
 * its "response" flag is true. An invalid-session flag maps to -401, and any other refusal maps to
 * -422, with the server's message when one is present.
 */
package api.request;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import model.Customer;
import model.NeposStatementEntry;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParkingTransactionsRequest extends AppConfig {
	
	/**
	 * customer must be non-null, with its token and user id set, before getBody runs.
	 */
	public Customer customer;

	public ParkingTransactionsRequest(ConnectionListener connectionListener, Customer c) {
		super(connectionListener);
		this.customer = c;
	}

	@Override
	public final Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		return headers;
	}

	@Override
	public final HttpEntity getBody() throws JSONException, UnsupportedEncodingException {
		JSONObject user = new JSONObject();
		JSONObject parametros = new JSONObject();
		JSONObject nepos = new JSONObject();
		
		// The root holds one wrapper object. Inside it, "parametros" carries "idEc" from an
		// integer resource, and "user" carries "token" and "idUsuario".
		parametros.put("idEc", RalratroPlazaApplication.getContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_nepos));
		user.put("token", this.customer.getNeposToken());
		user.put("idUsuario", this.customer.getNeposUserId());
		
		nepos.put("parametros", parametros);
		nepos.put("user", user);
		
		JSONObject root = new JSONObject();
		root.put("nepos", nepos);
		
		String values = root.toString();
		return new StringEntity(values, "UTF-8");
	}

	@Override
	public final String getUrl() {
		// The base URL is read through the application's static context, not through a context
		// passed to this request.
		return RalratroPlazaApplication.context.getResources().getString(R.string.base_url_nepos) + getPath();
	}

	@Override
	public final String getPath() {
		return "/lista/transacoes";
	}

	@Override
	public final String getMethod() {
		return "POST";
	}

	@Override
	public final Object parseResponse(String res) throws JSONException, ErroConexaoException {
		// A missing wrapper object or "response" key throws JSONException.
		JSONObject jObj = new JSONObject(res).getJSONObject("nepos");
		if(jObj.getBoolean("response")) {
			JSONArray jArr = jObj.getJSONArray("transacoes");
			ArrayList<NeposStatementEntry> list = new ArrayList<NeposStatementEntry>();
			// Each array element becomes one statement entry, in order, and an empty array gives
			// an empty list.
			for(int i = 0; i < jArr.length(); i++) {
				jObj = jArr.getJSONObject(i);
				NeposStatementEntry entry = new NeposStatementEntry(jObj);
				list.add(entry);
			}
			return list;
		} else if(!jObj.isNull("sessaoInvalida") && jObj.getBoolean("sessaoInvalida")) {
			throw new ErroConexaoException(-401);
		} else {
			if(!jObj.isNull("message"))
				throw new ErroConexaoException(-422, jObj.getString("message"));
			else
				throw new ErroConexaoException(-422);
		}
	}

}
