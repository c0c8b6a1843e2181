/*
 * Runs the account sign-in screen: it checks the typed credentials and starts a SignInRequest,
 * runs a Facebook login whose token tracker starts a FacebookLoginRequest, and opens partner login
 * screens. Each request shows the shared progressDialog, and its result comes back through
 * conexaoRetornouComSucesso or conexaoRetornouComErro, which dismiss that dialog first. Depending
 * on the outcome, the screen opens a follow-up screen (complete registration, sign-up or terms of
 * use) or finishes, returning the stored user token. Follow-up screens use request code 1 or 6,
 * and onActivityResult maps each back to finishing, logging out or staying. onCreate must run
 * first, because it reads the payment flags and creates the callback manager that onActivityResult
 * uses.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import androidx.appcompat.app.AlertDialog;

import analytics.AnalyticsTracker;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.FacebookLoginRequest;
import api.request.PasswordRecoveryRequest;
import api.request.SignInRequest;

import app.login.BaseActivity;
import app.login.LoginMobilicidadeActivity;
import app.login.LoginNtkActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;
import java.util.Date;

import model.Customer;

import org.json.JSONException;
import org.json.JSONObject;

import util.BitmapProcessor;
import util.CookieHelper;


public class EntrarContaActivity extends BaseActivity implements ConnectionListener {
	/**
	 * Set to this in onCreate, where it supplies the package name for the metadata lookup.
	 */
	public EntrarContaActivity activityInstance;
	public EditText campoEmail;
	public EditText campoSenha;

	/**
	 * Shared by the email and Facebook flows; both result callbacks call isShowing on it directly,
	 * so a dialog must be created before any request is started.
	 */
	public ProgressDialog progressDialog;

	/**
	 * Validation text rebuilt by entrar on every tap and shown in a Snackbar when a field is
	 * empty.
	 */
	public String mensagem;
	/**
	 * Set by the token tracker when a token arrives; handed to the sign-up screen when the
	 * Facebook login returns a customer with id 0.
	 */
	public String tokenFacebook;
	public CallbackManager facebookCallbackManager;
	public AccessTokenTracker tokenTracker;

	/**
	 * Pending request handles are kept so that onDestroy can detach them and clear the fields.
	 */
	public FacebookLoginRequest facebookLoginTask;
	public PasswordRecoveryRequest recuperarSenhaTask;
	public SignInRequest loginTask;

	/**
	 * Filled from the manifest metadata in onCreate; the if/else there leaves at most one of the
	 * two true.
	 */
	public boolean pagamentoNtk;
	public boolean pagamentoMobilicidade;

	/**
	 * Shared exit after a successful login: stores exibirMenuPular as false, then returns the
	 * cookie token under tokenUsuario with RESULT_OK. It is reached only when the terms check
	 * opened no screen or the terms screen returned OK.
	 */
	public final void finishWithToken() {
		SharedPreferences.Editor editorPreferences = getSharedPreferences(getString(R.string.shared_pref_prefix),
				MODE_PRIVATE).edit();
		editorPreferences.putBoolean("exibirMenuPular", false);
		editorPreferences.apply();

		Intent returnIntent = new Intent();
		returnIntent.putExtra("tokenUsuario", CookieHelper.getToken(this));
		setResult(RESULT_OK, returnIntent);

		finish();
	}

	/**
	 * Returns true only when CookieHelper reports a login and the stored customer JSON lacks a
	 * true termo_aceito. In that case it has started the terms screen with code 6, and the caller
	 * must not finish. For example, {"termo_aceito":false} or {} leads to true.
	 */
	public final boolean abrirTermoSeNecessario() {
		if (!CookieHelper.isLoggedIn(this)) {
			return false;
		}
		SharedPreferences preferencesCliente = getSharedPreferences("cliente", MODE_PRIVATE);
		JSONObject jsonObject;
		try {
			// A missing or malformed stored object falls back to an empty JSONObject, which is
			// then treated as terms not accepted.
			jsonObject = new JSONObject(preferencesCliente.getString("cliente_objeto", ""));
		} catch (JSONException jsonException) {
			//SEM TRATAMENTO
			jsonObject = new JSONObject();
		}
		boolean aceitou = false;
		try {
			// getBoolean throws when the key is absent or is not a boolean, so aceitou stays false
			// and the terms screen opens.
			aceitou = jsonObject.getBoolean("termo_aceito");
		} catch (JSONException jsonException) {
			//SEM TRATAMENTO
		}

		if (!aceitou) {
			Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(TermoDeUsoRalratroPlazaActivity.class).getClass());
			i.putExtra("aceitar_termo", true);
			// Code 6 is read in onActivityResult: OK finishes with the token, and anything else
			// logs out.
			startActivityForResult(i, 6);
			return true;
		}
		return false;
	}

	@Override
	public final void conexaoRetornouComErro(AppConfig requestFailed) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// A wrong password is reported as -401 on sign-in; the password field is cleared so the
		// user types it again.
		if (requestFailed instanceof SignInRequest && requestFailed.error.getCode() == -401) {
			campoSenha.setText("");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_usuario_senha_invalido);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setCancelable(false);
			builder.show();
			return;
		} else if (requestFailed instanceof PasswordRecoveryRequest && requestFailed.error.getCode() == -404) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.erro);
			builder.setMessage(R.string.nova_senha_erro);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
			return;
		}
		// For all other failures, the server message is shown; an empty message is replaced by the
		// generic connection error text.
		String mensagemErro = requestFailed.error.getMessage();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.erro);
		if (mensagemErro.isEmpty()) {
			mensagemErro = getString(R.string.erro_conexao_conta);
		}
		builder.setMessage(mensagemErro);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}

	@Override
	public final void conexaoRetornouComSucesso(AppConfig request) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// A password recovery result is a String shown in a plain dialog; the return keeps it away
		// from the Customer cast below.
		if (request instanceof PasswordRecoveryRequest) {
			// Detalhes do evento
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
			bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));

			// Enviando evento de RECUPERAR SENHA
			analytics.logEvent("recuperar_senha_concluido", bundle);

			String mensagem = (String) request.getResult();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(mensagem);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.create().show();
			return;
		}

		// Both login request types deliver a Customer.
		Customer customer = (Customer) request.getResult();
		if (request instanceof SignInRequest) {
			// Status 203 sends the raw response JSON to the registration completion screen with
			// code 1, and no cookie is saved here. When that screen returns OK, this screen
			// finishes with the token.
			if (request.statusCode.intValue() == 203) {
				SignInRequest loginRequest = (SignInRequest) request;
				String json = loginRequest.lastResponse;
				Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(CompletarCadastroContaActivity.class).getClass());
				i.putExtra("DADOS_CLIENTE_JSON", json);
				startActivityForResult(i, 1);
			} else {
				// Detalhes do evento
				Bundle bundle = new Bundle();
				bundle.putString("categoria", truncateText(getString(R.string.ga_email)));
				bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));

				// Enviando evento de CONCLUIR LOGIN
				analytics.logEvent("login_concluido", bundle);

				// The cookie is saved before the terms check, since abrirTermoSeNecessario returns
				// false unless CookieHelper reports a login.
				CookieHelper.saveCookie(this, request.cookie);
				customer.save(this);
				if (!abrirTermoSeNecessario()) {
					finishWithToken();
				}
			}
		} else if (request instanceof FacebookLoginRequest) {
			// The customer is saved in both branches. An id of 0 sends the user to sign-up with
			// the Facebook token instead of logging in.
			customer.save(this);
			if (customer.getId() != 0) {
				// Detalhes do evento
				Bundle bundle = new Bundle();
				bundle.putString("categoria", truncateText(getString(R.string.ga_email)));
				bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));

				// Enviando evento de CONCLUIR LOGIN
				analytics.logEvent("login_concluido", bundle);

				CookieHelper.saveCookie(this, request.cookie);
				if (!abrirTermoSeNecessario()) {
					finishWithToken();
				}
			} else {
				Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(CadastroContaActivity.class).getClass());
				i.putExtra("cadastro_facebook", tokenFacebook);
				startActivityForResult(i, 1);
			}
		}

	}

	/**
	 * Builds one message from every empty field, with lines separated by a newline; with both
	 * fields empty the message is email_vazio, a newline, then senha_vazio. The request starts
	 * only when neither field is empty.
	 */
	public void entrar(View view) {
		// Detalhes do evento
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_email)));

		// Enviando evento de INICIAR LOGIN
		analytics.logEvent("login_iniciado", bundle);

		mensagem = "";
		boolean erro = false;
		if (campoEmail.length() == 0) {
			// mensagem was reset just above, so a separator can only be added before the second
			// message.
			if (!mensagem.equalsIgnoreCase("")) {
				mensagem += "\n";
			}
			mensagem += getString(R.string.email_vazio);
			erro = true;
		}
		if (campoSenha.length() == 0) {
			if (!mensagem.equalsIgnoreCase("")) {
				mensagem += "\n";
			}
			mensagem += getString(R.string.senha_vazio);
			erro = true;
		}
		if (erro) {
			Snackbar.make(findViewById(R.id.entrar_conta_layout),
					mensagem, Snackbar.LENGTH_SHORT).show();
			return;
		}

		// A non-cancelable dialog blocks further taps until a result callback dismisses it.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(false);

		// The request carries the current cookie token, the typed login and password, and the GCM
		// token.
		loginTask = new SignInRequest(this, CookieHelper.getToken(this));
		loginTask.login = campoEmail.getText().toString();
		loginTask.password = campoSenha.getText().toString();
		loginTask.token = RalratroPlazaApplication.getGcmToken(this);
		loginTask.start();
	}

	/**
	 * Logs the event, clears the previous session and disables express login, then asks for the
	 * public_profile and email permissions. The outcome returns through onActivityResult to
	 * facebookCallbackManager, and the token is picked up by tokenTracker.
	 */
	public void entrarComFacebook(View view) {
		// Detalhes do evento
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_facebook)));

		// Enviando evento de ABRIR FACEBOOK
		analytics.logEvent("login", bundle);

		// Encerra a sessão anterior do Facebook antes de um novo login
		LoginManager loginManager = LoginManager.getInstance();
		loginManager.logOut();

		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
	}

	/**
	 * Only logs the login event with the Google category; no request is started here.
	 */
	public void entrarComGoogle(View view) {
		// Detalhes do evento
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_google)));

		// Enviando evento de ABRIR GPlus
		analytics.logEvent("login", bundle);
	}

	/**
	 * Partner login uses code 1, so an OK result finishes this screen with the token.
	 */
	public void entrarComMobilicidade(View view) {
		// Detalhes do evento
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
		bundle.putString("meio", truncateText(getString(R.string.ga_parceiro)));

		// Enviando evento de ABRIR login do parceiro
		analytics.logEvent("sign_up", bundle);

		Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(LoginMobilicidadeActivity.class).getClass());
		startActivityForResult(i, 1);
	}

	public void entrarComNTK(View view) {
		// Detalhes do evento
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
		bundle.putString("meio", truncateText(getString(R.string.ga_parceiro)));

		// Enviando evento de ABRIR login do parceiro
		analytics.logEvent("sign_up", bundle);

		Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(LoginNtkActivity.class).getClass());
		startActivityForResult(i, 1);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// Returns the same token as finishWithToken but does not touch the exibirMenuPular
				// preference.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("tokenUsuario", CookieHelper.getToken(this));
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		} else if (requestCode == 6) {
			// Declining the terms undoes the login and returns to DestaquesActivity, clearing the
			// activities above it.
			if (resultCode != RESULT_OK) {
				CookieHelper.logout(this);
				Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(DestaquesActivity.class).getClass());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				finishWithToken();
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.entrar_conta);
		activityInstance = this;
		pagamentoNtk = false;
		pagamentoMobilicidade = false;
		// PAGAMENTO_DISPONIVEL defaults to sem_pagamento when absent. If the app has no metadata
		// bundle, getInt throws and the catch leaves both flags false.
		try {
			ApplicationInfo app = getPackageManager().getApplicationInfo(activityInstance.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			int pagamento = bundle.getInt("PAGAMENTO_DISPONIVEL", getResources().getInteger(R.integer.sem_pagamento));
			if (pagamento == getResources().getInteger(R.integer.pagamento_ntk)) {
				pagamentoNtk = true;
			} else if (pagamento == getResources().getInteger(R.integer.pagamento_mobilicidade)) {
				pagamentoMobilicidade = true;
			}
		} catch (Exception e) {
			//SEM TRATAMENTO, LOG DE TESTE ABAIXO
			Log.e("EntrarContaActivity", e.getMessage());
		}

		// Success is left to the token tracker. Cancel only shows a Snackbar, while an error also
		// logs a failed login event.
		facebookCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				// o rastreador de token já cuida da passagem do token
			}

			@Override
			public void onCancel() {
				Snackbar.make(findViewById(R.id.entrar_conta_layout),
						R.string.erro_facebook, Snackbar.LENGTH_SHORT).show();
			}

			@Override
			public void onError(FacebookException exception) {
				// Detalhes do evento
				Bundle bundle = new Bundle();
				bundle.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
				bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
				bundle.putString("meio", truncateText(getString(R.string.ga_facebook)));

				// Enviando evento de CONCLUIR LOGIN
				analytics.logEvent("login_concluido", bundle);

				Snackbar.make(findViewById(R.id.entrar_conta_layout),
						R.string.erro_facebook, Snackbar.LENGTH_SHORT).show();
			}
		});
		// Reacts only to a non-null token that has a non-null string field s; a null token, such
		// as after the logout in entrarComFacebook, starts nothing.
		tokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				String facebookToken = null;
				String facebookId = null;
				if (currentAccessToken != null && currentAccessToken.getUserId() != null) {
					facebookToken = currentAccessToken.getUserId();
					facebookId = currentAccessToken.getToken();
					tokenFacebook = facebookToken;
					progressDialog = ProgressDialog.show(EntrarContaActivity.this, null, getString(R.string.carregando), true);
					progressDialog.setCancelable(false);

					facebookLoginTask = new FacebookLoginRequest(EntrarContaActivity.this, CookieHelper.getToken((EntrarContaActivity.this)));
					facebookLoginTask.facebookToken = facebookId;
					facebookLoginTask.token = RalratroPlazaApplication.getGcmToken(EntrarContaActivity.this);
					facebookLoginTask.start();
				}
			}
		};

		campoEmail = (EditText) findViewById(R.id.entrar_conta_email);
		campoSenha = (EditText) findViewById(R.id.entrar_conta_senha);
		// If the font resource is missing, the field keeps its default typeface.
		try {
			campoSenha.setTypeface(ResourcesCompat.getFont(this, R.font.font_primaria));
		} catch (Resources.NotFoundException exception) {
			//SEM TRATAMENTO
		}
		// Masks the password characters regardless of the typeface just set.
		campoSenha.setTransformationMethod(new PasswordTransformationMethod());

		ImageView imagemDestaque = (ImageView) findViewById(R.id.entrar_conta_foto_destaque);
		// The highlight image is decoded, passed through BitmapProcessor, then shown.
		Bitmap imagemFundo = BitmapFactory.decodeResource(getResources(), R.drawable.foto_destaque);

		imagemFundo = BitmapProcessor.process(this, imagemFundo);
		imagemDestaque.setImageDrawable(new BitmapDrawable(getResources(), imagemFundo));

		// Only one partner button can appear, and the NTK flag takes precedence. The "ou"
		// separator appears when any alternative login is visible.
		if (pagamentoNtk) {
			findViewById(R.id.entrar_conta_ntk).setVisibility(View.VISIBLE);
		} else if (pagamentoMobilicidade) {
			findViewById(R.id.entrar_conta_mobilicidade).setVisibility(View.VISIBLE);
		}

		boolean facebookHabilitado = getResources().getBoolean(R.bool.login_facebook_habilitado);
		if (facebookHabilitado) {
			findViewById(R.id.entrar_conta_facebook).setVisibility(View.VISIBLE);
		}
		if (facebookHabilitado || pagamentoMobilicidade || pagamentoNtk) {
			findViewById(R.id.ou).setVisibility(View.VISIBLE);
		}

		//CONFIGURA CAMPO EMAIL
		boolean isLoginSomenteEmail = RalratroPlazaApplication.context.getResources().getBoolean(R.bool.login_somente_email);
		// Email-only takes precedence over CPF-only; CPF uses a numeric keyboard, and the mixed
		// mode keeps the email input type.
		if (isLoginSomenteEmail) {
			campoEmail.setHint(R.string.conta_email);
			campoEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else if (RalratroPlazaApplication.isLoginCpfOnly()) {
			campoEmail.setHint(R.string.conta_cpf);
			campoEmail.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			campoEmail.setHint(R.string.conta_email_ou_cpf);
			campoEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
	}

	@Override
	public final void onDestroy() {
		if (facebookLoginTask != null) {
			facebookLoginTask.cancel();
			facebookLoginTask = null;
		}
		if (recuperarSenhaTask != null) {
			recuperarSenhaTask.cancel();
			recuperarSenhaTask = null;
		}
		if (loginTask != null) {
			loginTask.cancel();
			loginTask = null;
		}
		super.onDestroy();
		// Interrompe o rastreamento do token do Facebook
		if (tokenTracker.isTracking()) {
			tokenTracker.stopTracking();
		}
	}

	@Override
	public final void onPause() {
		InputMethodManager inputManager = (InputMethodManager)
				this.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (this.getWindow().getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(this.getWindow()
							.getCurrentFocus().getApplicationWindowToken(),
					0);
		}
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so each visit counts as a screen view.
		AnalyticsTracker.trackScreen(this, getString(R.string.ga_login_conta));
	}

	public void recuperarSenha(View view) {
		EsqueciSenhaDialogFragment.newInstance().show(getSupportFragmentManager(), "EsqueciSenhaDialogFragment");
	}
}
