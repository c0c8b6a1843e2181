/*
 * Requests for a separate API authorized with a bearer token kept in shared preferences.
 * getHeaders reads the stored token; when none is stored it posts a client-credentials grant with
 * basic auth to the "/token" URL, reads the reply and writes the outcome back to preferences
 * before building the Authorization header. getUrl joins the same base URL with the subclass's
 * path. Failures during the token call are recorded in errorMessage instead of being thrown.
 */
package api.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoMobilicidadeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TokenRequest is used to obtain an access_token from Mobilicidade.
 * 
 * When no token is stored in SharedPreferences, a new one is requested
 * and the result is saved there.
 *
 */
public abstract class TokenRequest extends AppConfig {

	public Context context;
	/**
	 * Null until a token attempt fails; getHeaders sets it on a non-200 reply, on a reply whose
	 * "access_token" flag is false, or on a caught exception.
	 */
	public String errorMessage;

	public TokenRequest(Context context, ConnectionListener listener) {
		super(listener);
		this.context = context;
		errorMessage = null;
	}

	/**
	 * Joins the key and the client secret with a colon and Base64-encodes them, e.g. "k:s" gives
	 * "Basic azpz"; a null key gives null.
	 */
	public static String buildBasicAuth(String apiKey) {
		String encoding = null;
		if (apiKey != null) {
			String authString = String.format("%s:%s", apiKey, "YOUR_CLIENT_SECRET");
			// NO_WRAP: DEFAULT ends in a line break, which is not allowed in a header value.
			encoding = "Basic " + Base64.encodeToString(authString.getBytes(),
					Base64.NO_WRAP);
		}
		return encoding;
	}

	public static String getApiKey() {
        return RalratroPlazaApplication.context.getResources().getString(R.string.mobilicidade_api_key);
	}

	/**
	 * Throws the checked connection exception with the given code and message without a throws
	 * clause, so it never returns normally.
	 */
	public static void throwConnectionError(int code, String message) {
		throw sneakyThrow(new ErroConexaoMobilicidadeException(code, message));
	}

	@Override
	public final Map<String, String> getHeaders() {
		SharedPreferences sharedPref = context.getSharedPreferences(
				context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
		// The token is read on every call; the network request runs only when none is stored.
		String accessToken = sharedPref.getString(context.getString(R.string.mobilicidade_access_token), null);
		if (accessToken == null) {
            String getTokenUrl = RalratroPlazaApplication.context.getResources().getString(R.string.base_url_mobilicidade) + "/token";
			try {
				HttpURLConnection con = null;
				Integer responseCode = null;
				try {
					URL url = new URL(getTokenUrl);
					con = (HttpURLConnection) url.openConnection();
					con.setRequestMethod("POST");
					con.setRequestProperty("Authorization", buildBasicAuth(getApiKey()));
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					con.setDoInput(true);
					// Connect timeout is six minutes and read timeout one minute.
					con.setConnectTimeout(360 * 1000);
					con.setReadTimeout(1000 * 60);

					// Output must be enabled before getOutputStream; the body is the form-encoded
					// grant type.
					con.setDoOutput(true);
					OutputStream os = con.getOutputStream();
					os.write("grant_type=client_credentials".getBytes());
					os.flush();
					os.close();
					
					try {
						responseCode = con.getResponseCode();
					} catch (IOException ioex) {
						// a 401 can surface as an IOException; reading the code again returns it
						responseCode = con.getResponseCode();
						if (responseCode != 401) {
							throw ioex;	
						}
					}  

					// Any code but 200, including a 401 caught above, only sets errorMessage and
					// leaves the token null.
					if (responseCode != 200) {
						errorMessage = context.getString(R.string.ga_nao_foi_possivel_obter_accesstoken, responseCode);
					} else {
						InputStream is = null;
						if (responseCode < 400) {
							try {
								is = con.getInputStream();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else {
							try {
								is = con.getErrorStream();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						if (is != null) {
							String result = readStream(is);
							JSONObject json = new JSONObject(result);
							// The reply's "access_token" field is read as a boolean and "token" as
							// the token text, e.g. {"access_token":true,"token":"abc"} yields
							// "abc".
							if (json.getBoolean("access_token")) {
								accessToken = json.getString("token");
								is.close();
							} else {
								errorMessage = context.getString(R.string.ga_nao_foi_possivel_obter_accesstoken, responseCode);
							}
						}
					}
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
			} catch (MalformedURLException e) {
				// Failures are logged and recorded in errorMessage; execution continues and the
				// token is still stored below.
				e.printStackTrace();
				errorMessage = e.toString();
			} catch (ProtocolException e) {
				e.printStackTrace();
				errorMessage = e.toString();
			} catch (IOException e) {
				e.printStackTrace();
				errorMessage = e.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				errorMessage = e.toString();
			}

			// commit writes synchronously before the headers are built; putting a null value
			// removes the key, so a failed attempt leaves no token and the next call requests one
			// again.
			SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit();
			editor.putString(context.getString(R.string.mobilicidade_access_token), accessToken);
			editor.commit();
		}

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", String.format("Bearer %s", accessToken));
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		return headers;
	}

	@Override
	public final String getUrl() {
        // Same base URL as the token endpoint, with the subclass's getPath appended directly, e.g.
        // "/x" gives the base followed by "/x".
        String baseUrlMobilicidade = RalratroPlazaApplication.context.getResources().getString(R.string.base_url_mobilicidade);
        return baseUrlMobilicidade + getPath();
	}

	// Rethrows a checked exception unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
