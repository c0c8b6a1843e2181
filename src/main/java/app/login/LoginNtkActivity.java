/*
 * Validates the two fields in onClickLogin, then sends them with Mob2allLoginRequest. On success,
 * the returned string is fed into NtkLinkRequest with the stored user token and the push token. A
 * linked Customer with id 0 opens registration for a result; any other id saves the response
 * cookie when present and returns the stored token to the caller. Error callbacks log analytics by
 * request type, then choose an alert or a toast by error code. The request fields and the progress
 * dialog are shared state that onDestroy clears.
 */
package app.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.ForgotPasswordRequest;
import api.request.Mob2allLoginRequest;
import api.request.NtkLinkRequest;

import br.com.ralratro.mobitsplaza.CadastroContaActivity;
import br.com.ralratro.mobitsplaza.EsqueciMinhaSenhaNTKDialogFragment;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import androidx.appcompat.app.AlertDialog;

import model.Customer;
import util.CookieHelper;
import analytics.AnalyticsTracker;

/**
 * Same login-then-link flow as the encrypted variant. Here the credentials go to Mob2allLoginRequest
 * as entered, and errors are not routed through a retrying handler.
 */
public final class LoginNtkActivity extends BaseActivity implements ConnectionListener {
    /**
     * Each request field holds the latest request of its type, so onDestroy can cancel it.
     */
    public Mob2allLoginRequest loginRequest;
    public ForgotPasswordRequest recoveryRequest;
    public NtkLinkRequest linkRequest;
    /**
     * Replaced on each start; the callbacks dismiss whichever instance is current.
     */
    public ProgressDialog progressDialog;
    public EditText passwordInput;
    public EditText emailInput;
    /**
     * Rebuilt from empty on every onClickLogin call.
     */
    public String validationMessage;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.login_ntk);

        // Unlike the other login screen, no email is taken from the intent.
        this.emailInput = this.findViewById(R.id.login_ntk_email);
        this.passwordInput = this.findViewById(R.id.login_ntk_senha);
    }

    /**
     * Cancels and clears every request still held before destruction, and closes the progress
     * dialog if it is showing.
     */
    @Override
    public void onDestroy() {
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

        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the registration screen opened when the link returns id 0; its OK
        // result passes the saved token up to this screen's caller.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("tokenUsuario", CookieHelper.getUserToken(this));
            this.setResult(RESULT_OK, returnIntent);
            this.finish();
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
    public void conexaoRetornouComErro(AppConfig requester) {
        String gar;
        // Runs before dispatch, so the dialog is closed for every request type.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        Bundle args;
        if (requester instanceof NtkLinkRequest) {
            // A link error of -409 logs login_concluido with the server message, shows that
            // message and returns, skipping the code-based alerts below.
            if (requester.error.getCode() == -409) {
                gar = this.getString(R.string.ga_parceiro_estacionamento);
                args = new Bundle();
                args.putString("categoria", truncateText(gar));
                args.putString("sucesso", truncateText(this.getString(R.string.ga_sucesso_nao)));
                args.putString("mensagem", truncateText(requester.error.getMessage()));
                analytics.logEvent("login_concluido", args);
                Toast.makeText(this, requester.error.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }

            // Other link errors log vinculo_login_concluido without a message and fall through to
            // the shared code check.
            gar = this.getString(R.string.ga_parceiro_estacionamento);
            args = new Bundle();
            args.putString("categoria", truncateText(gar));
            args.putString("sucesso", truncateText(this.getString(R.string.ga_sucesso_nao)));
            analytics.logEvent("vinculo_login_concluido", args);
        } else if (requester instanceof Mob2allLoginRequest) {
            gar = this.getString(R.string.ga_parceiro_estacionamento);
            args = new Bundle();
            args.putString("categoria", truncateText(gar));
            args.putString("sucesso", truncateText(this.getString(R.string.ga_sucesso_nao)));
            analytics.logEvent("login_concluido", args);
        } else if (requester instanceof ForgotPasswordRequest) {
            gar = this.getString(R.string.ga_parceiro_estacionamento);
            args = new Bundle();
            args.putString("categoria", truncateText(gar));
            args.putString("sucesso", truncateText(this.getString(R.string.ga_sucesso_nao)));
            // The logged message is built from a format string and the numeric error code.
            args.putString("mensagem", truncateText(this.getString(R.string.ga_nao_foi_possivel_obter_accesstoken, requester.error.getCode())));
            analytics.logEvent("recuperar_senha_concluido", args);
        }

        // Shared tail for all types except link -409: -401 shows a fixed alert string, -422 shows
        // the server message in an alert, and anything else shows a generic toast.
        if (requester.error.getCode() == -401) {
            var builder = new AlertDialog.Builder(this);
            builder.setMessage(this.getString(R.string.erro_usuario_senha_invalido));
            // Both listener classes have empty bodies; the positive button only closes the alert.
            builder.setPositiveButton(this.getString(R.string.ok), new LoginNtkInvalidPasswordListener());
            var alert = builder.create();
            alert.show();
        } else if (requester.error.getCode() == -422) {
            var builder = new AlertDialog.Builder(this);
            builder.setMessage(requester.error.getMessage());
            builder.setPositiveButton(this.getString(R.string.ok), new LoginNtkErrorListener());
            var alert = builder.create();
            alert.show();
        } else {
            Toast.makeText(this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void conexaoRetornouComSucesso(AppConfig requester) {
        // The dialog is closed first; the login branch reopens it for the link step.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        Bundle args;
        if (requester instanceof Mob2allLoginRequest) {
            // The login result string goes unchanged into the link request as ntkJson, together
            // with the stored user token and the push token.
            String gar = (String)requester.getResult();
            this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.autenticando), true);
            this.progressDialog.setCancelable(false);
            this.linkRequest = new NtkLinkRequest(this, CookieHelper.getUserToken(this));
            this.linkRequest.ntkJson = gar;
            this.linkRequest.token = RalratroPlazaApplication.getGcmToken(this);
            this.linkRequest.start();
            args = new Bundle();
            args.putString("categoria", truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
            args.putString("sucesso", truncateText(this.getString(R.string.ga_sucesso_sim)));
            analytics.logEvent("login_concluido", args);
        }

        // Recovery success only logs and shows a toast; the screen stays open.
        if (requester instanceof ForgotPasswordRequest) {
            args = new Bundle();
            args.putString("categoria", truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
            args.putString("sucesso", truncateText(this.getString(R.string.ga_sucesso_sim)));
            analytics.logEvent("recuperar_senha_concluido", args);
            var toast = Toast.makeText(this, R.string.instrucoes_enviadas_por_email, Toast.LENGTH_SHORT);
            toast.setGravity(17, 0, 0);
            toast.show();
        }

        if (requester instanceof NtkLinkRequest) {
            Customer customer = (Customer)requester.getResult();
            // Saved before the id check, so a customer with id 0 is stored too.
            customer.save(this);
            // Id 0 opens registration with request code 1; onActivityResult forwards its OK
            // result.
            if (customer.getId() == 0) {
                args = new Bundle();
                args.putString("categoria", truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
                args.putString("sucesso", truncateText(this.getString(R.string.ga_sucesso_nao)));
                analytics.logEvent("login_concluido", args);
                var cadastro_intent = new Intent(this, RalratroPlazaApplication.router.resolve(CadastroContaActivity.class).getClass());
                cadastro_intent.putExtra("cadastro_ntk", true);
                this.startActivityForResult(cadastro_intent, 1);
            } else {
                args = new Bundle();
                args.putString("categoria", truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
                args.putString("sucesso", truncateText(this.getString(R.string.ga_sucesso_sim)));
                // Success on this branch logs login_concluido, the same event the login step uses.
                analytics.logEvent("login_concluido", args);
                String gar = requester.cookie;

                // The response cookie replaces the stored token only when non-empty; otherwise the
                // token already stored is returned.
                if (gar != null && !gar.equalsIgnoreCase("")) {
                    CookieHelper.saveUserToken(this, requester.cookie);
                }

                Intent returnIntent = new Intent();
                returnIntent.putExtra("tokenUsuario", CookieHelper.getUserToken(this));
                this.setResult(RESULT_OK, returnIntent);
                this.finish();
            }
        }

    }

    public void onClickEsqueciSenha(View view) {
        // The dialog opens empty; the typed email is not passed to it.
        EsqueciMinhaSenhaNTKDialogFragment.newInstance().show(this.getSupportFragmentManager(), "EsqueciMinhaSenhaNTKDialogFragment");
        String gar = this.getString(R.string.ga_parceiro_estacionamento);
        Bundle args = new Bundle();
        args.putString("categoria", truncateText(gar));
        analytics.logEvent("recuperar_senha", args);
    }

    /**
     * Click handler: logs the start event, checks both fields, and only sends when neither is
     * empty.
     */
    public void onClickLogin(View view) {
        String gar = this.getString(R.string.ga_parceiro_estacionamento);
        Bundle args = new Bundle();
        args.putString("categoria", truncateText(gar));

        analytics.logEvent("login_iniciado", args);
        this.validationMessage = "";

        boolean error = false;
        if (this.emailInput.length() == 0) {
            error = true;
            // A newline is added only when a message already exists: with both fields empty the
            // toast shows the email line, then the password line.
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

        if (error) {
            var toast = Toast.makeText(this, this.validationMessage, Toast.LENGTH_SHORT);
            toast.setGravity(17, 0, 0);
            toast.show();
        } else {
            this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.autenticando), true);
            this.progressDialog.setCancelable(false);
            // The field text is passed as typed; nothing is encoded or encrypted here.
            this.loginRequest = new Mob2allLoginRequest(this, this.emailInput.getText().toString(), this.passwordInput.getText().toString());
            this.loginRequest.start();
        }
    }
}
