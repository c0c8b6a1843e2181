/*
 * Lets the user change their account password. onClickTrocarSenha checks the three fields and, if
 * they pass, shows a non-cancelable progress dialog and starts a ChangePasswordRequest with the
 * stored cookies and this activity as its ConnectionListener. The request answers through
 * conexaoRetornouComSucesso, which logs an analytics event, shows a toast and closes the screen,
 * or through conexaoRetornouComErro, which clears the fields named in the error body and shows a
 * message or a session dialog. progressDialog is created only on submit, and both callbacks
 * dismiss it, so they expect a submit to have happened first. onDestroy detaches any pending
 * request.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import api.request.AppConfig;
import api.request.ChangePasswordRequest;
import api.request.ConnectionListener;

import app.login.BaseActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import util.ContactIntents;
import util.CookieHelper;

import analytics.AnalyticsTracker;

public class TrocarSenhaContaActivity extends BaseActivity implements
		ConnectionListener {

	/**
	 * Holds the outer instance so the anonymous dialog listener, where this would be the listener,
	 * can pass the activity to resetMessageHelper.
	 */
	public TrocarSenhaContaActivity activity = this;
	public ProgressDialog progressDialog;
	public String errorMessage;
	public EditText currentPasswordField;
	public EditText newPasswordField;
	public EditText confirmPasswordField;
	public LinearLayout errorLayout;
	public TextView errorText;
	public TextView passwordHint;
	public ChangePasswordRequest changePasswordTask;

	/**
	 * Shows the given validation message and a snackbar telling that the
	 * fields are invalid.
	 *
	 * @param message
	 *            Text displayed in the error area.
	 */
	public final void showError(String message) {
		// Reveals the error area, which onClickTrocarSenha hides again on a valid submit.
		errorLayout.setVisibility(View.VISIBLE);
		errorText.setText(message);
		Snackbar
				.make(findViewById(R.id.trocar_senha_conta_layout),
						R.string.campos_senha_invalidos, Snackbar.LENGTH_SHORT)
				.show();
	}

	/**
	 * Handler that is called when connection fails either by server or by
	 * network.
	 *
	 * @param appConfig
	 *            Object with a error code and a friendly error message.
	 * 
	 */
	@Override
	public final void conexaoRetornouComErro(AppConfig appConfig) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// A null error body is treated as empty so the contains checks below cannot throw.
		String errorBody = appConfig.errorBody != null ? appConfig.errorBody
				: "";

		// Both checks can match, so a body mentioning both words clears all three fields.
		if (errorBody.contains("senha")) {
			currentPasswordField.setText("");
		}
		if (errorBody.contains("password")) {
			newPasswordField.setText("");
			confirmPasswordField.setText("");
		}

		// For code -401 a dialog with erro_sessao_expirada is shown instead of any field message,
		// and resetMessageHelper runs only when its OK button is pressed.
		if (appConfig.error.getCode() == -401) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_sessao_expirada);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							resetMessageHelper(activity);
						}
					});

			builder.setCancelable(false);
			builder.show();

			// Stored cookies are cleared so later requests no longer send them.
			CookieHelper.clearCookies(this);
		} else {
			// An empty server message falls back to the generic connection snackbar. Otherwise
			// showError displays the text along with its own invalid-fields snackbar.
			if (appConfig.error.getMessage().equalsIgnoreCase("")) {
				Snackbar
						.make(findViewById(R.id.trocar_senha_conta_layout),
								R.string.erro_conexao_conta, Snackbar.LENGTH_SHORT).show();
			} else {
				showError(appConfig.error.getMessage());
			}
		}
	}

	/**
	 * Handler that is called when server successfully responds.
	 *
	 * @param appConfig
	 *            Response object with relevant information.
	 * 
	 */
	@Override
	public final void conexaoRetornouComSucesso(AppConfig appConfig) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Log event to GA
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_senha)));
		bundle.putString("sucesso",
				truncateText(getString(R.string.ga_sucesso_sim)));
		analytics.logEvent("editar_conta_concluido", bundle);

		Toast.makeText(this, R.string.senha_alterada_sucesso,
				Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a result with request code 1 comes back OK, all three fields are emptied.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			currentPasswordField.setText("");
			newPasswordField.setText("");
			confirmPasswordField.setText("");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called when 'Trocar Senha' button is clicked, validates data, displays
	 * error messages if needed or sends the request to the server.
	 * 
	 * 
	 */
	public void onClickTrocarSenha(View v) {
		// Log event to GA
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_senha)));
		analytics.logEvent("editar_conta_iniciado", bundle);

		boolean errors = false;
		// Reset on every click so messages from an earlier attempt do not pile up.
		errorMessage = "";

		if (currentPasswordField.length() == 0) {
			errorMessage = getString(R.string.senha_atual_vazia);
			errors = true;
		}

		if (newPasswordField.length() == 0) {
			// A newline is added only after an earlier message. For example, with the new and
			// confirmation fields empty you get two lines and no leading blank line.
			if (!errorMessage.equalsIgnoreCase("")) {
				errorMessage += "\n";
			}
			errorMessage += getString(R.string.nova_senha_vazia);
			errors = true;
		}

		if (confirmPasswordField.length() == 0) {
			if (!errorMessage.equalsIgnoreCase("")) {
				errorMessage += "\n";
			}
			errorMessage += getString(R.string.confirmacao_senha_nova_vazia);
			errors = true;
		}

		// Mismatch is checked only when no field is empty. For example, "abc" against an empty
		// confirmation reports only the empty confirmation.
		if (!newPasswordField.getText().toString()
				.equals(confirmPasswordField.getText().toString()) && !errors) {
			if (!errorMessage.equalsIgnoreCase("")) {
				errorMessage += "\n";
			}
			errorMessage += getString(R.string.senhas_nao_conferem);
			errors = true;
		}

		if (errors) {
			showError(errorMessage);
		} else {
			errorLayout.setVisibility(View.GONE);

			// Not cancelable, so the user cannot close it while the request runs. Only the two
			// callbacks dismiss it.
			progressDialog = ProgressDialog.show(this, null,
					getString(R.string.enviando), true);
			progressDialog.setCancelable(false);

			// The field values are copied onto the task before start, so edits made during the
			// request do not affect it.
			changePasswordTask = new ChangePasswordRequest(this, this,
					CookieHelper.getCookies(this));
			changePasswordTask.currentPassword = currentPasswordField.getText().toString();
			changePasswordTask.newPassword = newPasswordField.getText().toString();
			changePasswordTask.passwordConfirmation = confirmPasswordField.getText().toString();

			changePasswordTask.start();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.trocar_senha_conta);

		currentPasswordField = (EditText) findViewById(R.id.trocar_senha_conta_senha_atual);
		newPasswordField = (EditText) findViewById(R.id.trocar_senha_conta_nova_senha);
		confirmPasswordField = (EditText) findViewById(R.id.trocar_senha_conta_nova_senha_confirmacao);
		passwordHint = (TextView) findViewById(R.id.trocar_senha_hint_senha);

		// Get layout and textviews
		errorLayout = (LinearLayout) findViewById(R.id.trocar_senha_conta_layout_erros);
		errorText = (TextView) findViewById(R.id.trocar_senha_conta_texto_erros);

		// Show the password hint only when one is configured
		if (!ContactIntents.getPasswordHint(this).equals("")) {
			passwordHint.setVisibility(View.VISIBLE);
			passwordHint.setText(ContactIntents.getPasswordHint(this));
		}
	}

	@Override
	public final void onDestroy() {
		// A null task means no request was started. Nulling after detach keeps a repeat call
		// harmless.
		if (changePasswordTask != null) {
			changePasswordTask.cancel();
			changePasswordTask = null;
		}
		super.onDestroy();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Tracking
		AnalyticsTracker.trackScreen(this,
				getString(R.string.ga_alteracao_de_senha_conta));
	}
}
