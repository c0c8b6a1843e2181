/*
 * Adds bearer authentication to requests sent to a base URL read from string resources. getHeaders
 * asks getRealToken for a token. getRealToken reads the saved token and expiry from shared
 * preferences and, when renewal is due, runs a LinkcAuthRequest inline on the calling thread. It
 * collects the outcome through TokenCallback's one-slot arrays, writes the new token and expiry
 * back, and returns the token. AccessToken holds the token text and an expiry Date, which default
 * to an empty token and epoch zero.
 */
package api.request;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base das requisicoes de consumo da API do LinkC que necessitam de autenticacao.
 * Essa {@link AppConfig} implementacao sobrescreve o metodo {@link #getHeaders()} para
 * incluir o header de autenticacao
 */
public abstract class AuthenticatedRequest extends AppConfig {

    public static final class AccessToken {

        public final static String TAG = AuthenticatedRequest.class.getSimpleName();
        public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
        public final String token;
        public final Date expiresAt;


        /**
         * Parses expiresAt with DATE_FORMAT. Null, empty or unparsable input sets the expiry to
         * epoch zero, so the token counts as expired.
         */
        public AccessToken(String token, String expiresAt) {
            this.token = (token == null) ? "" : token;
            if (expiresAt == null || expiresAt.equals("")) {
                this.expiresAt = new Date(0);
            } else {
                Date d;
                try {
                    d = DATE_FORMAT.parse(expiresAt);
                } catch (ParseException e) {
                    Log.e(TAG, "formatarIso: erro ao ler data salva", e);
                    d = new Date(0);
                }
                this.expiresAt = d;
            }
        }

        /**
         * Takes the expiry in milliseconds since the epoch, the same form stored under
         * linkc_token_exp.
         */
        public AccessToken(String token, long expiresAt) {
            this.token = (token == null) ? "" : token;
            this.expiresAt = new Date(expiresAt);
        }
    }

    /**
     * Supplies the resources and shared preferences, so it must be non-null before getUrl or
     * getHeaders is called.
     */
    public Application app;

    public AuthenticatedRequest(ConnectionListener connectionListener, Application app) {
        super(connectionListener);
        this.app = app;
    }

    @NonNull
    @Override
    public final String getUrl() {
        // Joins the two strings without a separator, so getPath must supply any leading slash.
        return app.getString(R.string.base_url_linkc) + getPath();
    }

    private AccessToken getAccessToken() {
        SharedPreferences sp = app.getSharedPreferences(app.getString(R.string.shared_pref_prefix), 0);
        // Absent keys give an empty token and an expiry of 0, which getRealToken treats as needing
        // renewal.
        String token = sp.getString("linkc_token", "");
        long date = sp.getLong("linkc_token_exp", 0);
        return new AccessToken(token, date);
    }

    private AccessToken getRealToken() throws ErroConexaoException {
        AccessToken token = getAccessToken();
        SharedPreferences sp = app.getSharedPreferences(app.getString(R.string.shared_pref_prefix), 0);

        // Renew the token when missing or expiring within five minutes
        if (token.token.equals("") || token.expiresAt.before(new Date(System.currentTimeMillis() + 300000))) {
            // One-element arrays let TokenCallback pass the token or the error back to this
            // method. Example: a stored expiry four minutes from now triggers renewal, while one
            // six minutes from now keeps the stored token.
            final AccessToken[] tokenResults = new AccessToken[1];
            final ErroConexaoException[] tokenErrors = {null};

            LinkcAuthRequest accessTokenRequest = new LinkcAuthRequest(new TokenCallback(tokenResults, tokenErrors),
                    app);
            // doInBackground and onPostExecute are called directly, so the auth request runs
            // synchronously here and its callback has filled the arrays before the checks below.
            Integer result = accessTokenRequest.doInBackground();
            accessTokenRequest.onPostExecute(result);
            if (tokenErrors[0] != null) {
                // The error is thrown before preferences are written, so a failed renewal leaves
                // the old token stored.
                throw tokenErrors[0];
            }
            sp.edit().putString("linkc_token", tokenResults[0].token)
                    .putLong("linkc_token_exp", tokenResults[0].expiresAt.getTime()).apply();
            token = tokenResults[0];
        }
        return token;
    }

    @Override
    public final Map<String, String> getHeaders() throws ErroConexaoException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/vnd.linkc.com.br; version=1");
        AccessToken token = getRealToken();
        // The headers are built on every call, so each request rereads preferences and may trigger
        // a blocking renewal.
        headers.put("Authorization", String.format("Bearer %s", token.token));
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
