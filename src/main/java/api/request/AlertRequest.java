/*
 * Fetches one alert by id with a GET and maps the reply into an Alert. The reply's top level
 * carries the alerta object, an optional mandatory-version block and a tipo that picks which
 * target object to build from flat, prefixed fields. A reply without alerta yields null instead of
 * an Alert.
 */
package api.request;

import model.Alert;
import model.Coupon;
import model.Event;
import model.Promo;
import model.Store;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class AlertRequest extends ApiRequest {
	public String alertId;

	@Override
	public final String getPath() {
		// alertId is appended to the path as given, so an id of 42 requests /alertas/42.json.
		return "/alertas/" + alertId + ".json";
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
	public final Object parseResponse(String body) throws JSONException {
		JSONObject jsonObject = new JSONObject(body);

		if (jsonObject.has("alerta")) {
			JSONObject jsonAlerta = jsonObject.getJSONObject("alerta");

			Alert alert = new Alert();

			// The mandatory-version block is read from the top-level object, not from alerta, and
			// all three of its fields must be present or getString throws JSONException.
			if (jsonObject.has("versao_obrigatoria")) {
				JSONObject jsonVersao = jsonObject
						.getJSONObject("versao_obrigatoria");
				alert.requiredVersion = jsonVersao.getString("versao");
				alert.requiredText = jsonVersao.getString("texto");
				alert.requiredUrl = jsonVersao.getString("url");
			}

			if (jsonObject.has("tipo")) {
				String type = jsonObject.getString("tipo");
				Object alertTarget = null;

				// Fields read with getInt, getString or getBoolean without an isNull guard are
				// required and throw JSONException when absent; the guarded image, operation and
				// name fields are simply left unset.
				if (type.equals("loja")) {
					alertTarget = new Store();
					((Store) alertTarget).id = jsonObject.getInt("loja_id");
					((Store) alertTarget).name = jsonObject
							.getString("loja_nome");
					((Store) alertTarget).food = jsonObject.getBoolean("loja_alimentacao");
					((Store) alertTarget).area = jsonObject
							.getString("loja_area");
				} else if (type.equals("promo")) {
					alertTarget = new Promo();
					((Promo) alertTarget).id = jsonObject.getInt("promo_id");
					((Promo) alertTarget).name = jsonObject
							.getString("promo_nome");
					if(!jsonObject.isNull("promo_imagem")) {
						((Promo) alertTarget).image = jsonObject.getString("promo_imagem");
					}
					// easy is true only when easy_promo is present and its text is true in any
					// letter case, so TRUE gives true while 1 or yes gives false.
					if (!jsonObject.isNull("easy_promo") && Boolean.parseBoolean(jsonObject.getString("easy_promo"))) {
						((Promo) alertTarget).easy = true;
					} else {
						((Promo) alertTarget).easy = false;
					}
				} else if (type.equals("cupom")) {
					alertTarget = new Coupon();
					((Coupon) alertTarget).id = jsonObject.getInt("cupom_id");
					if (!jsonObject.isNull("cupom_funcionamento")) {
						((Coupon) alertTarget).operation = jsonObject.getString("cupom_funcionamento");
					}
					if (!jsonObject.isNull("cupom_nome")) {
						((Coupon) alertTarget).name = jsonObject.getString("cupom_nome");
					}
					if (!jsonObject.isNull("cupom_imagem")) {
						((Coupon) alertTarget).image = jsonObject.getString("cupom_imagem");
					}
				} else if (type.equals("evento")) {
					alertTarget = new Event();
					((Event) alertTarget).id = jsonObject.getInt("evento_id");
					((Event) alertTarget).name = jsonObject.getString("evento_nome");
					if (!jsonObject.isNull("evento_imagem")) {
						((Event) alertTarget).image = jsonObject.getString("evento_imagem");
					}
				}

				// An unrecognised tipo leaves alertTarget null, so the Alert comes back without
				// type, text or target, holding at most the mandatory-version fields.
				if (alertTarget != null) {
					alert.type = type;
					jsonAlerta.getInt("id");
					alert.text = jsonAlerta.getString("texto");
					alert.target = alertTarget;
				}
			} else {
				// Without tipo, only the alert text is filled; target and type stay unset.
				jsonAlerta.getInt("id");
				alert.text = jsonAlerta.getString("texto");
			}

			return alert;
		} else {
			return null;
		}
	}


	public AlertRequest(ConnectionListener connectionListener,
						String alertId, String cookie) {
		super(connectionListener, cookie);
		this.alertId = alertId;
	}
}
