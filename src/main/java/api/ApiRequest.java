package api;

import api.request.ConnectionListener;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import models.PushData;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proximity request sent by GeofenceWorker when the device enters the mall's geofence: POST
 * /proximidade.json on the main API with the device's push token and the session cookie. The
 * reply {"push": {...}} is the notification to show, or null when there is none.
 */
public class ApiRequest extends api.request.ApiRequest {

    public String token;

    public ApiRequest(ConnectionListener listener, String token, String cookie) {
        super(listener, cookie);
        this.token = token;
    }

    @Override
    public String getPath() {
        return "/proximidade.json";
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public HttpEntity getBody() throws IOException {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("token", token));
        return new UrlEncodedFormEntity(form, "UTF-8");
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public Object parseResponse(String body) throws JSONException, ErroConexaoException {
        JSONObject json = new JSONObject(body);
        return json.isNull("push") ? null : new PushData(json.getJSONObject("push"));
    }
}
