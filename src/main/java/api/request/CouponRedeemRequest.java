/*
 * Redeems a coupon code by POSTing it as a form field and turns the JSON reply into an
 * IssuedCoupon with its nested coupon, store and a QR code URL. The Context is kept only to read
 * the base_url string resource while parsing. A 400 reply becomes an ErroConexaoException carrying
 * the server's error messages, and other statuses are left to the parent's checks.
 */
package api.request;

import android.content.Context;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import model.Coupon;
import model.IssuedCoupon;
import model.Store;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CouponRedeemRequest extends ApiRequest {
	public Context context;
	public String coupon;

	@Override
	public final String getPath() {
		return "/api/v1/cupons_emitidos.json";
	}

	@Override
	public final String getMethod() {
		return "POST";
	}

	@Override
	public final HttpEntity getBody() throws UnsupportedEncodingException {
		List<NameValuePair> postParams = new ArrayList<>();
		// The body is a single UTF-8 form field, for example cupom=ABC123 when coupon is ABC123.
		postParams.add(new BasicNameValuePair("cupom", coupon));

		return new UrlEncodedFormEntity(postParams, HTTP.UTF_8);
	}

	@Override
	public final boolean isCacheable() {
		return false;
	}

	@Override
	public final Object parseResponse(String body) throws JSONException {
		JSONObject jsonObject = new JSONObject(body);

		IssuedCoupon issuedCoupon = new IssuedCoupon(jsonObject);
		// Nested objects are optional: a missing or null cupom leaves issuedCoupon.coupon unset,
		// and a missing or null loja leaves the coupon without a store.
		if (!jsonObject.isNull("cupom")) {
			JSONObject jsonCupom = jsonObject.getJSONObject("cupom");

			Coupon coupon = new Coupon(jsonCupom);
			if (!jsonCupom.isNull("loja")) {
				JSONObject jsonLoja = jsonCupom.getJSONObject("loja");
				Store store = new Store(jsonLoja);

				coupon.store = store;
			}

			issuedCoupon.coupon = coupon;
		}

		if (!jsonObject.isNull("url_resgate")) {
			try {
				// url_resgate is URL-encoded into a query parameter, so a value of a b&c becomes
				// dados=a+b%26c after base_url and /qrcode.
				issuedCoupon.redeemUrl = context.getString(R.string.base_url) + "/qrcode?dados=" + URLEncoder.encode(jsonObject.getString("url_resgate"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return issuedCoupon;
	}

	@Override
	public final void checkHttpError(int statusCode, String body) throws ErroConexaoException, JSONException {
		// Messages are joined with newlines, so errors ["x","y"] give x and y on separate lines;
		// an absent errors key still throws -400, with an empty message.
		if (statusCode == 400) {
			JSONObject jsonObject = new JSONObject(body);
			String erros = "";
			if (!jsonObject.isNull("errors")) {
				JSONArray errors = jsonObject.getJSONArray("errors");
				for (int i = 0; i < errors.length(); i++) {
					if (!erros.isEmpty()) {
						erros += "\n";
					}
					erros += errors.getString(i);
				}
			}
			throw new ErroConexaoException(-400, erros);
		}

		super.checkHttpError(statusCode, body);
	}


	public CouponRedeemRequest(Context context,
							   ConnectionListener connectionListener, String cookie, String coupon) {
		super(connectionListener, cookie);
		this.context = context;
		this.coupon = coupon;
	}

}
