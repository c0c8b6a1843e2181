/*
 * Builds a form-encoded POST that sends the uuid, major, minor and proximity values given to the
 * constructor, plus a device id, to the campaigns path, and returns the reply as a JSONObject.
 * Customer profile fields are read only when both the permission check and the cookie check pass;
 * otherwise placeholder values are sent. The identity keys userid, name and cpf are sent in every
 * case, and gender can be left out. The URL is a string resource followed by getPath.
 */
package api.request;

import android.content.Context;
import android.util.Log;

import proximity.ApiConfig;
import permissions.PermissionChecks;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import util.ContactIntents;
import util.CookieHelper;
import model.Customer;
import util.DateUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class CampaignRequest extends AppConfig {
	
	public String major;
	public String minor;
	public String proximity;
	public String uuid;
	public Context context;

	/**
	 * The fields are stored as given. context must stay usable until getBody and getUrl run,
	 * because it supplies the device id, the Customer data and the base URL string.
	 */
	public CampaignRequest(ApiConfig apiConfig, Context context, String uuid, String major, String minor, String proximity) {
		super(apiConfig);
		this.context = context;
        this.uuid = uuid;
		this.major = major;
		this.minor = minor;
		this.proximity = proximity;
	}

	@Override
	public final HttpEntity getBody() throws UnsupportedEncodingException {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("device_id", ContactIntents.getDeviceId(context)));
		nvps.add(new BasicNameValuePair("uuid", uuid));
		nvps.add(new BasicNameValuePair("major", major));
		nvps.add(new BasicNameValuePair("minor", minor));
		nvps.add(new BasicNameValuePair("proximity", proximity));

		// Both checks must pass before any customer data is read. If either fails, the else branch
		// sends userid "1" with an empty name, cpf, gender and birthday.
		if(PermissionChecks.isGranted(context) && CookieHelper.isAccepted(context)) {
			Customer c = new Customer(context);

            // A null or empty user id counts as no customer. userid then falls back to "1" with an
            // empty name and cpf, while gender and birthday are still read from the same Customer
            // below.
            if(c.getUserId() != null && !c.getUserId().isEmpty()) {
                nvps.add(new BasicNameValuePair("userid", c.getUserId()));
                nvps.add(new BasicNameValuePair("name", c.getName()));
                nvps.add(new BasicNameValuePair("cpf", c.getCpf()));
            } else {
                nvps.add(new BasicNameValuePair("userid", "1"));
                nvps.add(new BasicNameValuePair("name", ""));
                nvps.add(new BasicNameValuePair("cpf", ""));
            }

			// Only these three stored labels map to a gender value. Any other value, null
			// included, adds no gender pair at all, whereas the else branch below sends an empty
			// one.
			if("Masculino".equals(c.getGender()))
                nvps.add(new BasicNameValuePair("gender", "male"));
			else if("Feminino".equals(c.getGender()))
				nvps.add(new BasicNameValuePair("gender", "female"));
			else if("Prefiro não informar".equals(c.getGender()))
                nvps.add(new BasicNameValuePair("gender", "rather_not_answer"));

			// Any exception thrown while formatting the birthday is logged, and an empty birthday
			// is sent instead, so the request still goes out.
			try {
				nvps.add(new BasicNameValuePair("birthday", DateUtils.formatDate(c.getBirthday())));
			} catch(Exception e) {
                nvps.add(new BasicNameValuePair("birthday", ""));

				Log.e("ConexaoCampanhaFullLab", "Erro ao converter data.", e);
			}
		} else {
            nvps.add(new BasicNameValuePair("userid", "1"));
            nvps.add(new BasicNameValuePair("name", ""));
            nvps.add(new BasicNameValuePair("cpf", ""));
            nvps.add(new BasicNameValuePair("gender", ""));
            nvps.add(new BasicNameValuePair("birthday", ""));
		}
		
		// Encoding as UTF-8 keeps accented names intact in the form body.
		return new UrlEncodedFormEntity(nvps, "UTF-8");
	}

	@Override
	public final String getUrl() {
		// The host comes from a string resource, so the full URL is that resource followed by
		// "/campaigns/get".
		return context.getString(R.string.base_url_fulllab) + getPath();
	}

	@Override
	public final String getPath() {
		return "/campaigns/get";
	}

	@Override
	public final String getMethod() {
		return "POST";
	}

	@Override
	public final Object parseResponse(String res) throws JSONException {
		// The reply is only wrapped in a JSONObject, and callers read its fields themselves. A
		// reply that is not a JSON object throws JSONException.
		return new JSONObject(res);
	}

}
