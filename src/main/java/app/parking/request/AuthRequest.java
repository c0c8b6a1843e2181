/*
 * Base class for requests to the bearer-token API; each one builds its URL from getBearerApiUrl
 * plus buildPath. It sends an Authorization header built from a token cached in shared
 * preferences. getHeaders checks that token and, when needed, runs a LoginRequest synchronously on
 * the calling thread, passes the outcome through a TokenCallback and writes the new value and
 * expiry back to preferences. Token pairs a value with its expiry, parsed from a text timestamp or
 * given as epoch milliseconds. Subclasses supply the path, method, body and parsing, but cannot
 * change the base URL, headers or full URL.
 */
package app.parking.request;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Authenticated REST call. Injects Bearer token from cache or triggers login flow.
 */
public abstract class AuthRequest extends ConsultaResult
{
    // =========================================================================
    // --- CONSTRUCTOR ---
    // =========================================================================
    /**
     * Creates the request and stores the callback.
     *
     */
    public AuthRequest(Application context, ConexaoGaragemListener listener)
    {
        super(context, listener);
    }

    /**
     * Base URL for the API.
     */
    @Override
    public final String getBaseUrl()
    {
        return getBearerApiUrl();
    }

    /**
     * Sends the Bearer token plus JSON content type; the token is renewed first when it is
     * missing or expires within five minutes.
     */
    @Override
    public final Map<String, String> getHeaders()
    {
        Map<String, String> headers = new java.util.HashMap<>();
        headers.put("Accept", "application/vnd.linkc.com.br; version=1");

        // The preferences file holds linkc_token and linkc_token_exp; missing keys read as "" and
        // 0, and both count as no usable token.
        SharedPreferences prefs = this.context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
        String token = prefs.getString("linkc_token", "");
        long expiry = prefs.getLong("linkc_token_exp", 0L);
        Token cached = new Token(token, expiry);

        // Example: a token expiring 4 minutes from now falls before now plus 300000 ms (5 minutes)
        // and is renewed, while one expiring in 6 minutes is reused.
        if (cached.value.equals("") || cached.expiration.before(new Date(System.currentTimeMillis() + 300000L)))
        {
            Token[] result = new Token[1];

            // This creates a "listener/intermediary"
            // purpose is to save the result of the Login call.
            Context contextAt = this.context;
            LoginRequest login = new LoginRequest(contextAt, new TokenCallback(result));
            // Run the request synchronously.
            int status = login.execute();
            if (login.listener != null)
            {
                // The listener is called here by hand, with status 0 choosing onSuccess, so the
                // callback has filled result before it is read below.
                if (status == 0)
                {
                    login.listener.onSuccess(login);
                }
                else
                {
                    login.listener.onFailure(login);
                }
            }

            // Login is finished. We save the new token.
            Token newToken = result[0];
            SharedPreferences.Editor editor = prefs.edit();
            String prefix = "linkc_token";
            // After a failed login this stores an empty value with epoch expiry, so the next call
            // logs in again, and this request sends "Bearer " followed by nothing.
            editor = editor.putString(prefix, newToken.value);
            long time = newToken.expiration.getTime();
            editor = editor.putLong("linkc_token_exp", time);
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the new values for the next call.
            editor.apply();


            // Update the 'token' variable to the new one.
            token = result[0].value;
        }
        headers.put("Authorization", String.format("Bearer %s", token));
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * Full URL resolved from base plus relative path.
     */
    @Override
    public final String getFullUrl()
    {
        // Uses buildPath, not getPath, so a subclass's getPath override does not affect this URL.
        return getBearerApiUrl() + this.buildPath();
    }

    // =========================================================================
    // --- TOKEN MODEL ---
    // =========================================================================
    /**
     * Value + expiration pair; parses ISO-8601 date defensively.
     */
    public static final class Token
    {
        /** Log tag */
        public static final String TAG = AuthRequest.class.getSimpleName();
        /**
         * Parser for token expiry dates: yyyy-MM-dd'T'HH:mm:ss.SSS followed by the time zone.
         */
        public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);

      
        // =========================================================================
        // --- FIELD OF CLASS ---
        // =========================================================================
        /** Bearer token payload. */
        public final String value;
        /** Expiration instant. */
        public final Date expiration;
        // =========================================================================
        // --- CONSTRUCTORS ---
        // =========================================================================
        /**
         * Stores token and parsed expiration; defaults to epoch if date blank/invalid.
         */
        public Token(String value, String rawExpiration)
        {
            // A null value becomes "", so the empty check in getHeaders never meets null.
            this.value = value == null ? "" : value;
            Date expDate;
            if (rawExpiration != null && !rawExpiration.equals(""))
            {
                try
                {
                    Date lDate = dateFormat.parse(rawExpiration);
                    expDate = lDate;
                }
                catch (ParseException e)
                {
                    Log.e(TAG, "formatarIso: erro ao ler data salva", e);
                    // Epoch zero makes getHeaders treat the token as expired and log in again.
                    expDate = new Date(0L);
                }
            }
            else
            {
                expDate = new Date(0L);
            }
            this.expiration = expDate;
        }
        /**
         * Alternate constructor when expiration already in epoch millis.
         */
        public Token(String value, long rawExpiration)
        {
            this.value = value == null ? "" : value;
            // getHeaders passes the stored milliseconds here; 0 gives the epoch, which also counts
            // as expired.
            this.expiration = new Date(rawExpiration);
        }
    }
}
