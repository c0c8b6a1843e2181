/*
 * Decides how the login flow reacts to server error codes on token requests. It counts retries,
 * ends the stored session once a limit is passed, reports an analytics event through the listener
 * and shows a message. Both handlers store the failing request in request and return a status:
 * retry (ACCESS_TOKEN or RETRY_ERROR), stop (NULL), or UNDEFINED to leave the code to the caller.
 * As a ConnectionListener it also gets the outcome of a follow-up request. A failure is fed back
 * into handleRefreshTokenError with the saved pendingValue. A successful EmptyRequest saves the
 * returned Customer and asks the listener to retry the stored request.
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.EmptyRequest;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Customer;
import util.ConexaoManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginErrorHandler implements ConnectionListener {
    public Context context;
    public ErrorHandlerListener listener;
    /**
     * With a limit of 1 the first 10034 raises accessTokenRetries to 1 and retries. The second
     * finds 1 < 1 false and ends the session.
     */
    private int ACCESS_TOKEN_RETRIES_LIMIT = 1;
    /**
     * With a limit of 2, code 10031 yields RETRY_ERROR twice, and the third occurrence clears the
     * session and returns NULL.
     */
    private int REFRESH_TOKEN_RETRIES_LIMIT = 2;
    /**
     * The counters are reset to 0 only on the give-up paths, never after a retry that goes on to
     * succeed. They therefore carry over between calls on the same instance.
     */
    public int accessTokenRetries = 0;
    public int refreshTokenRetries = 0;

    /**
     * Set when a 10031 retry is chosen, and handed back by conexaoRetornouComErro on the next
     * failure.
     */
    public String pendingValue;

    private static final int RETRY_ERROR = 3;
    private static final int NULL = 5;
    private static final int UNDEFINED = -1;
    private static final int ACCESS_TOKEN = 4;

    /**
     * The last request given to either handler. conexaoRetornouComSucesso retries this one, not
     * the request that just succeeded.
     */
    public AppConfig request;

    public interface ErrorHandlerListener{
        void retryRequest(AppConfig originalRunnable);
        void logAnalyticsEvent(String analyticsEvent, String category, String sucesso, String mensagem);
        void showErrorMessage(String message);
    }

    public LoginErrorHandler(Context context, ErrorHandlerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig originalRequest) {
        // Every failure of the follow-up request goes through the refresh-token rules. It uses
        // pendingValue from an earlier 10031 retry, which is null if there was none.
        handleRefreshTokenError(originalRequest, pendingValue);
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig originalRequest) {
        // Only an EmptyRequest success is acted on. Its result must be a Customer, or the cast
        // throws.
        if(originalRequest instanceof EmptyRequest)
        {
            Customer cliente = (Customer)originalRequest.getResult();
            cliente.save(context);
            listener.retryRequest(request);
        }
    }

    /**
     * Returns ACCESS_TOKEN once the request has been handed to the listener for retry, and NULL
     * after the session was ended and a message shown. Any code other than 10034 and 10502 returns
     * UNDEFINED and only updates request.
     */
    public final int handleAccessTokenError(AppConfig request) {
        this.request = request;

        final String errorMessage;

        switch(request.error.getCode()) {
            case 10034:
                // Drop the stored access token before retrying or giving up
                SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit();
                editor.remove(context.getString(R.string.mobilicidade_access_token));
                editor.apply();

                // The stored token was removed above on every 10034, including the last one, so
                // each retry runs without it.
                if (accessTokenRetries < ACCESS_TOKEN_RETRIES_LIMIT) {
                    accessTokenRetries++;
                    listener.retryRequest(this.request);
                    return ACCESS_TOKEN;
                } else {
                    ConexaoManager.clearSession(context);

                    // Reset so the next session starts with a full retry budget.
                    accessTokenRetries = 0;

                    listener.logAnalyticsEvent("recuperar_senha_concluido",
                            context.getString(R.string.ga_parceiro_estacionamento),
                            context.getString(R.string.ga_sucesso_nao),
                            context.getString(R.string.ga_accesstoken_invalido));

                    errorMessage = context.getString(R.string.mobilicidade_erro_acessar_servico, 10501);
                    listener.showErrorMessage(errorMessage);

                    return NULL;
                }

            case 10502:
                // 10502 gives up at once with no retry. It reports the server's own error message
                // instead of a fixed string.
                ConexaoManager.clearSession(context);

                accessTokenRetries = 0;

                listener.logAnalyticsEvent("recuperar_senha_concluido",
                        context.getString(R.string.ga_parceiro_estacionamento),
                        context.getString(R.string.ga_sucesso_nao),
                        request.error.getMessage());

                errorMessage = context.getString(R.string.mobilicidade_erro_acessar_servico, 10502);
                listener.showErrorMessage(errorMessage);

                return NULL;
        }

        return UNDEFINED;
    }

    /**
     * Returns RETRY_ERROR when the caller should retry and NULL after the session was ended. It
     * returns UNDEFINED for a request that is not an EmptyRequest and whose code is not 10031.
     */
    public final int handleRefreshTokenError(AppConfig request, String pendingValue) {
        this.request = request;

        final String errorMessage;

        int returnStatus = UNDEFINED;

        switch (request.error.getCode()) {
            case 10031:
                if (refreshTokenRetries < REFRESH_TOKEN_RETRIES_LIMIT) {
                    refreshTokenRetries++;

                    // Kept so conexaoRetornouComErro can pass the same value back if the retried
                    // request fails.
                    this.pendingValue = pendingValue;
                    returnStatus = RETRY_ERROR;
                } else {
                    ConexaoManager.clearSession(context);

                    refreshTokenRetries = 0;

                    listener.logAnalyticsEvent("consultar_item_concluido",
                            context.getString(R.string.ga_estacionamento),
                            context.getString(R.string.ga_sucesso_nao),
                            context.getString(R.string.ga_usertoken_invalido));

                    errorMessage = context.getString(R.string.mobilicidade_erro_acessar_servico, 10503);
                    listener.showErrorMessage(errorMessage);

                    returnStatus = NULL;
                }
                break;

            default:
                // Any other code ends the session only when the failing request is an
                // EmptyRequest; other request types fall through to UNDEFINED.
                if (request instanceof EmptyRequest) {
                    ConexaoManager.clearSession(context);

                    refreshTokenRetries = 0;

                    // Code -409 opens the login screen with the stored identity code prefilled and
                    // shows no message. Every other code shows an error numbered 10504.
                    if (request.error.getCode() == -409) {
                        listener.logAnalyticsEvent("consultar_item_concluido",
                                context.getString(R.string.ga_estacionamento),
                                context.getString(R.string.ga_sucesso_nao),
                                context.getString(R.string.ga_refreshtoken_expirado_usertoken));

                        // The target class is whatever the application router resolves for the
                        // login activity.
                        Intent it = new Intent(context, RalratroPlazaApplication.router.resolve(LoginMobilicidadeActivity.class).getClass());

                        String email = "";

                        SharedPreferences cliente = context.getSharedPreferences("cliente", Context.MODE_PRIVATE);
                        JSONObject cliente_objeto;
                        try {
                            // If the stored text is missing or not valid JSON, parsing throws and
                            // an empty object is used, so the lookups below find nothing.
                            cliente_objeto = new JSONObject(cliente.getString("cliente_objeto", ""));
                        } catch (JSONException e) {
                            cliente_objeto = new JSONObject();
                        }

                        try {
                            // email stays empty unless the nested identity object exists and its
                            // code is present and non-empty. A JSON error while reading also
                            // leaves it empty.
                            if (!cliente_objeto.isNull("identidade_mobilicidade") && !cliente_objeto.getJSONObject("identidade_mobilicidade").isNull("codigo") && !cliente_objeto.getJSONObject("identidade_mobilicidade").getString("codigo").equalsIgnoreCase("")){
                                email = cliente_objeto.getJSONObject("identidade_mobilicidade").getString("codigo");
                            }
                        } catch (JSONException e) {}

                        it.putExtra("emailmobilicidade", email);

                        context.startActivity(it);
                    } else {
                        final String erroMessageAnalytics = context.getString(R.string.ga_nao_foi_possivel_atualizar_usertoken, request.error.getCode());
                        listener.logAnalyticsEvent("consultar_item_concluido",
                                context.getString(R.string.ga_estacionamento),
                                context.getString(R.string.ga_sucesso_nao),
                                erroMessageAnalytics);

                        errorMessage = context.getString(R.string.mobilicidade_erro_acessar_servico, 10504);
                        listener.showErrorMessage(errorMessage);
                    }
                    return NULL;
                }
        }

        return returnStatus;
    }
}
