/*
 * Signs a user in to a partner service with email and password, then links that account to the
 * app's own user. entrar validates the fields and opens a progress dialog. sendLogin encrypts a
 * form-encoded payload and starts AuthUserRequest, whose string result is fed into LinkRequest
 * along with the stored user token and the push token. A linked Customer with id 0 opens
 * registration for a result, and any other id returns the stored token to the caller. Errors are
 * passed through LoginErrorHandler, and onDestroy cancels the three request fields and the shared
 * progress dialog.
 */
package app.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

import api.request.AppConfig;
import api.request.AuthUserRequest;
import api.request.ConnectionListener;
import api.request.LinkRequest;
import api.request.RecoverPasswordRequest;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.CadastroContaActivity;
import br.com.ralratro.mobitsplaza.EsqueciMinhaSenhaMobilicidadeDialogFragment;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import util.DateFormatter;
import model.Customer;
import util.CookieHelper;
import analytics.AnalyticsTracker;

public final class LoginMobilicidadeActivity extends BaseActivity implements ConnectionListener, LoginErrorHandler.ErrorHandlerListener {
    /**
     * Each request field holds the latest started request of its type, so onDestroy can cancel it.
     */
    public LinkRequest linkRequest;
    public RecoverPasswordRequest recoveryRequest;
    public AuthUserRequest loginRequest;
    /**
     * One shared dialog reference: every start replaces it, and dismissProgress closes only the
     * instance currently held.
     */
    public ProgressDialog progressDialog;

    public EditText emailInput;
    public EditText passwordInput;
    /**
     * Rebuilt from empty on each entrar call, with one line for each empty field.
     */
    public String validationMessage;
    /**
     * Created in onCreate with this activity as both context and listener; its retry counters are
     * read and zeroed by conexaoRetornouComSucesso.
     */
    public LoginErrorHandler errorHandler;
    public String recoveryEmail;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.login_mobilicidade);

        this.emailInput = this.findViewById(R.id.login_mobilicidade_email);
        this.passwordInput = this.findViewById(R.id.login_mobilicidade_senha);
        this.errorHandler = new LoginErrorHandler(this, this);

        // An email passed in by the caller is shown and the field is locked, so login uses that
        // address; without the extra the text is empty and the field stays editable.
        if (this.getIntent() != null) {
            this.emailInput.setText(this.getIntent().getStringExtra("emailmobilicidade"));
            if (this.emailInput.getText().length() > 0) {
                this.emailInput.setEnabled(false);
            }
        }
    }


    @Override
    public void onDestroy() {
        // Cancels and drops every request still held, then closes the dialog before the superclass
        // teardown.
        if (this.loginRequest != null) {
            this.loginRequest.cancel();
            this.loginRequest = null;
        }

        if (this.recoveryRequest != null) {
            this.recoveryRequest.cancel();
            this.recoveryRequest = null;
        }

        if (this.linkRequest != null) {
            this.linkRequest.cancel();
            this.linkRequest = null;
        }

        this.dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the registration screen opened after a link returns customer id 0. The
        // token saved meanwhile is passed back to this screen's caller.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("tokenUsuario", CookieHelper.getUserToken(this));
            this.setResult(RESULT_OK, returnIntent);
            this.finish();
        }
    }

    /**
     * Click handler: logs the start event, hides the keyboard, validates both fields, and only
     * then shows the dialog and sends the login.
     */
    public void entrar(View view) {
        Bundle args = new Bundle();
        args.putString("categoria", truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
        analytics.logEvent("login_iniciado", args);

        ((InputMethodManager)this.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);

        // Reset so that messages from a previous attempt do not accumulate.
        this.validationMessage = "";

        boolean error = false;
        if (this.emailInput.length() == 0) {
            error = true;
            // A newline is added only when a message already exists: with both fields empty the
            // toast shows the email message, a line break, then the password message.
            if (!this.validationMessage.equalsIgnoreCase("")) {
                this.validationMessage = this.validationMessage + "\n";
            }

            this.validationMessage = this.validationMessage + this.getString(R.string.email_vazio);
        }

        if (this.passwordInput.length() == 0) {
            error = true;
            if (!this.validationMessage.equalsIgnoreCase("")) {
                this.validationMessage = this.validationMessage + "\n";
            }

            this.validationMessage = this.validationMessage + this.getString(R.string.senha_vazio);
        }

        // Nothing is sent while a field is empty.
        if (error) {
            var toast = Toast.makeText(this, this.validationMessage, Toast.LENGTH_SHORT);
            toast.setGravity(17, 0, 0);
            toast.show();
        } else {
            this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.autenticando), true);
            // Not cancelable, so the dialog stays up until a connection callback or sendLogin's
            // failure path closes it.
            this.progressDialog.setCancelable(false);
            this.sendLogin();
        }
    }

    /**
     * Opens the recovery dialog prefilled with whatever email is typed, which may be empty.
     */
    public void recuperarSenha(View view) {
        Bundle args = new Bundle();
        args.putString("categoria", truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
        analytics.logEvent("recuperar_senha", args);

        var fragment = EsqueciMinhaSenhaMobilicidadeDialogFragment.newInstance();
        fragment.setEmail(this.emailInput.getText().toString());
        fragment.show(this.getSupportFragmentManager(), "EsqueciMinhaSenhaMobilicidadeDialogFragment");
    }

    /**
     * Reads both fields again on every call, including retries from retryRequest, so edits made
     * between attempts are sent. The email goes both inside the encrypted string, form-encoded
     * like the password, and as its own argument.
     */
    public void sendLogin() {
        String data;
        try {
            data = "email=" + URLEncoder.encode(this.emailInput.getText().toString(), "UTF-8") + "&password=" + URLEncoder.encode(this.passwordInput.getText().toString(), "UTF-8") + "&appKey=" + this.getString(R.string.mobilicidade_api_key);
            String encrypted = DateFormatter.encrypt(data, DateFormatter.getEncryptionKey(this));
            this.loginRequest = new AuthUserRequest(this, this, this.emailInput.getText().toString(), encrypted);
            this.loginRequest.start();
        } catch (Exception e) {
            this.dismissProgress();
            Toast toast = Toast.makeText(this, R.string.erro_criptografar_dados, Toast.LENGTH_SHORT);
            toast.setGravity(17, 0, 0);
            toast.show();
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name sent to analytics depends on whether a user token is already stored.
        if (CookieHelper.getUserToken(this).equalsIgnoreCase("")) {
            AnalyticsTracker.trackScreen(this, this.getString(R.string.ga_login_conta_parceiro_estacionamento));
        } else {
            AnalyticsTracker.trackScreen(this, this.getString(R.string.ga_login_para_vinculo_parceiro_estacionamento));
        }

    }

    @Override
    public void retryRequest(AppConfig request) {
        // Only login and recovery requests are retried; a LinkRequest passed here is ignored.
        // sendLogin does not reopen the progress dialog, while sendRecoveryEmail opens a new one.
        if (request instanceof AuthUserRequest) {
            this.sendLogin();
        }

        if (request instanceof RecoverPasswordRequest) {
            this.sendRecoveryEmail(this.recoveryEmail);
        }

    }

    @Override
    public void showErrorMessage(String message) {
        var toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(17, 0, 0);
        toast.show();
    }

    public void dismissProgress() {
        // A null or already hidden dialog is skipped, so this may be called more than once.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void conexaoRetornouComErro(AppConfig requester) {
        String ga;
        if (requester instanceof AuthUserRequest) {
            this.getString(R.string.ga_erro_no_login_mobilicidade);
            // When the handler returns 4, the dialog stays open and nothing else happens; other
            // results close it, and only -1 shows the message and logs failure.
            int result = this.errorHandler.handleAccessTokenError(requester);
            if (result != 4) {
                this.dismissProgress();
                if (result == -1) {
                    this.showErrorMessage(requester.error.getMessage());
                    // Code -404 also opens the account creation screen after the message is shown;
                    // other codes log the server message instead.
                    if (requester.error.getCode() == -404) {
                        Bundle args = new Bundle();
                        args.putString("categoria", truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
                        args.putString("sucesso", truncateText(this.getString(R.string.ga_sucesso_nao)));
                        analytics.logEvent("login_concluido", args);
                        var intent = new Intent(this, RalratroPlazaApplication.router.resolve(CadastrarContaActivity.class).getClass());
                        this.startActivity(intent);
                    } else {
                        ga = this.getString(R.string.ga_parceiro_estacionamento);
                        Bundle args = new Bundle();
                        args.putString("categoria", truncateText(ga));
                        args.putString("sucesso", truncateText(this.getString(R.string.ga_sucesso_nao)));
                        args.putString("mensagem", truncateText(requester.error.getMessage()));
                        analytics.logEvent("login_concluido", args);
                    }
                }
            }
        } else if (requester instanceof RecoverPasswordRequest) {
            // Unlike login, the dialog is closed before the handler runs, whatever it returns.
            this.dismissProgress();
            this.getString(R.string.ga_erro_no_login_mobilicidade);
            // The failure is logged and the server message is shown only when the handler returns
            // -1.
            if (this.errorHandler.handleAccessTokenError(requester) == -1) {
                Bundle args = new Bundle();
                args.putString("categoria", truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
                args.putString("sucesso", truncateText(this.getString(R.string.ga_sucesso_nao)));
                args.putString("mensagem", truncateText(this.getString(R.string.ga_nao_foi_possivel_obter_accesstoken, requester.error.getCode())));
                analytics.logEvent("recuperar_senha_concluido", args);
                ga = requester.error.getMessage();
                Toast.makeText(this, ga, Toast.LENGTH_LONG).show();
            }
        } else {
            this.dismissProgress();
            if (requester instanceof LinkRequest) {
                // Only codes -400 and -409 log and show the server message; any other link error
                // just closes the dialog silently.
                if (requester.error.getCode() == -400) {
                    ga = this.getString(R.string.ga_parceiro_estacionamento);

                    Bundle args = new Bundle();
                    args.putString("categoria", truncateText(ga));
                    args.putString("sucesso", truncateText(this.getString(R.string.ga_sucesso_nao)));
                    analytics.logEvent("vinculo_login_concluido", args);
                    Toast.makeText(this, requester.error.getMessage(), Toast.LENGTH_LONG).show();
                } else if (requester.error.getCode() == -409) {
                    ga = this.getString(R.string.ga_parceiro_estacionamento);

                    Bundle args = new Bundle();
                    args.putString("categoria", truncateText(ga));
                    args.putString("sucesso", truncateText(this.getString(R.string.ga_sucesso_nao)));
                    analytics.logEvent("vinculo_login_concluido", args);
                    Toast.makeText(this, requester.error.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * The email is kept so that retryRequest can send the same recovery again.
     */
    public void sendRecoveryEmail(String email) {
        // The recovery request is only started once this field has been set.
        this.recoveryEmail = email;

        this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.enviando), true);
        this.progressDialog.setCancelable(false);

        try {
            // Only email and app key are encrypted here; a null email throws inside the try and
            // ends in the same error toast.
            String data = "email=" + URLEncoder.encode(email, "UTF-8") + "&appKey=" + this.getString(R.string.mobilicidade_api_key);
            this.recoveryRequest = new RecoverPasswordRequest(this, this, DateFormatter.encrypt(data, DateFormatter.getEncryptionKey(this)));
            this.recoveryRequest.start();
        } catch (Exception e) {
            this.dismissProgress();
            Toast toast = Toast.makeText(this, R.string.erro_criptografar_dados, Toast.LENGTH_SHORT);
            toast.setGravity(17, 0, 0);
            toast.show();
            e.printStackTrace();
        }

    }

    @Override
    public void conexaoRetornouComSucesso(AppConfig requester) {
        // The dialog is closed first for every type; the login branch reopens it right away for
        // the link step.
        this.dismissProgress();
        // a successful response resets the error handler's counters
        this.errorHandler.accessTokenRetries = 0;
        this.errorHandler.refreshTokenRetries = 0;

        String gar;
        Bundle args;
        if (requester instanceof AuthUserRequest) {
            // The login result string is passed unchanged to the link request as mobilicidadeJson,
            // together with the stored user token and the push token.
            gar = (String)requester.getResult();
            this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.autenticando), true);
            this.progressDialog.setCancelable(false);
            this.linkRequest = new LinkRequest(this, CookieHelper.getUserToken(this));
            this.linkRequest.mobilicidadeJson = gar;
            this.linkRequest.token = RalratroPlazaApplication.getGcmToken(this);
            this.linkRequest.start();
            args = new Bundle();
            args.putString("categoria", truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
            args.putString("sucesso", truncateText(this.getString(R.string.ga_sucesso_sim)));
            analytics.logEvent("login_concluido", args);
        } else if (requester instanceof LinkRequest) {
            Customer customer = (Customer)requester.getResult();
            // The customer is saved before the id check, so an id of 0 is stored as well.
            customer.save(this);
            // Id 0 opens registration with request code 1; onActivityResult forwards its OK result
            // to this screen's caller.
            if (customer.getId() == 0) {
                args = new Bundle();
                args.putString("categoria", truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
                args.putString("sucesso", truncateText(this.getString(R.string.ga_sucesso_nao)));
                analytics.logEvent("login_concluido", args);
                var cadastro_intent = new Intent(this, RalratroPlazaApplication.router.resolve(CadastroContaActivity.class).getClass());
                cadastro_intent.putExtra("cadastro_mobilcidade", true);
                this.startActivityForResult(cadastro_intent, 1);
            } else {
                args = new Bundle();
                args.putString("categoria", truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
                args.putString("sucesso", truncateText(this.getString(R.string.ga_sucesso_sim)));
                analytics.logEvent("vinculo_login_concluido", args);
                gar = requester.cookie;
                // The response cookie replaces the stored token only when non-empty; otherwise the
                // token already stored is returned to the caller.
                if (gar != null && !gar.equalsIgnoreCase("")) {
                    CookieHelper.saveUserToken(this, requester.cookie);
                }

                Intent returnIntent = new Intent();
                returnIntent.putExtra("tokenUsuario", CookieHelper.getUserToken(this));
                this.setResult(RESULT_OK, returnIntent);
                this.finish();
            }
        } else if (requester instanceof RecoverPasswordRequest) {
            // Recovery success only logs and shows a toast; the screen stays open.
            Bundle args1 = new Bundle();
            args1.putString("categoria", truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
            args1.putString("sucesso", truncateText(this.getString(R.string.ga_sucesso_sim)));
            analytics.logEvent("recuperar_senha_concluido", args1);
            Toast toast = Toast.makeText(this, R.string.instrucoes_enviadas_por_email, Toast.LENGTH_SHORT);
            toast.setGravity(17, 0, 0);
            toast.show();
        }

    }

    @Override
    public void logAnalyticsEvent(String trackingEventCode, String category, String status, String message) {
        Bundle args = new Bundle();
        args.putString("categoria", truncateText(category));
        args.putString("sucesso", truncateText(status));
        args.putString("mensagem", truncateText(message));
        analytics.logEvent(trackingEventCode, args);
    }
}
