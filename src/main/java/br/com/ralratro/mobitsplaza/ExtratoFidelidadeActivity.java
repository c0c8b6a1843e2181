/*
 * Loads the loyalty statement for the stored session cookie and shows a cancelable loading dialog
 * while the request runs. On success it persists the returned Customer and places
 * ExtratoFidelidadeFragment in R.id.extrato_frag. On error it chooses between three outcomes: an
 * expired-session alert that leads to login, the no-connection layout with a snackbar, or a
 * snackbar with the server message or a generic text. onDestroy cancels the pending request.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.LoyaltyStatementRequest;

import app.login.BaseActivity;
import app.login.ExtratoFidelidadeCancelListener;

import analytics.AnalyticsTracker;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import model.Customer;

import util.CookieHelper;

public class ExtratoFidelidadeActivity extends BaseActivity implements ConnectionListener {
	
	public LoyaltyStatementRequest extratoTask;
	/**
	 * Holds the activity so the anonymous OK listener below can pass it to returnToLogin, since
	 * inside that listener `this` is the listener.
	 */
	public ExtratoFidelidadeActivity activity = this;
	public ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extrato_fidelidade);
		
		// Both callbacks call progressDialog.isShowing(), so the dialog must exist by the time a
		// result is delivered.
		extratoTask = new LoyaltyStatementRequest(this, CookieHelper.getCookie(this));
		extratoTask.execute();
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		// Back or an outside tap dismisses the dialog and hands this activity to
		// ExtratoFidelidadeCancelListener.
		progressDialog.setOnCancelListener(new ExtratoFidelidadeCancelListener(this));
	}
	
	@Override
	public void onDestroy() {
		if(extratoTask != null) {
			// Cancels the pending request and clears the reference before the activity is torn
			// down.
			extratoTask.cancel();
			extratoTask = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void conexaoRetornouComSucesso(AppConfig requisicao) {
		// Only results from the loyalty request are handled, and any other request is ignored.
		if(requisicao instanceof LoyaltyStatementRequest) {
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Customer customer = (Customer)requisicao.getResult();
			// The fragment receives no arguments and builds its own Customer from the activity, so
			// this result reaches it only through what persist stores.
			customer.persist(this);
			ExtratoFidelidadeFragment fragment = (ExtratoFidelidadeFragment) RalratroPlazaApplication.router.resolve(ExtratoFidelidadeFragment.class);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.extrato_frag, fragment);
			// Allows the replace even if the result arrives after the activity has saved its
			// state, at the cost of the transaction being lost if the state is restored.
			transaction.commitAllowingStateLoss();
		}
	}
	
	@Override
	public void conexaoRetornouComErro(AppConfig requisicao) {
		if(requisicao instanceof LoyaltyStatementRequest) {
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// -401 is handled as an expired session: the user is warned and sent to sign in on OK.
			if(requisicao.error.getCode() == -401) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(R.string.aviso);
				dialog.setMessage(R.string.erro_sessao_expirada);
				dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						returnToLogin(activity);
					}
				});
				dialog.setCancelable(false);
				dialog.show();
				// The cookie is cleared as soon as the alert is shown, before the user taps OK.
				CookieHelper.clearCookie(this);
			} else if((requisicao.error.getCode() == -1000) || (requisicao.error.getCode() == -1002)) {
				// Codes -1000 and -1002 reveal the sem_internet_layout view and show the generic
				// connection message.
				View view = findViewById(R.id.sem_internet_layout);
				view.setVisibility(View.VISIBLE);
				Snackbar.make(findViewById(R.id.extrato_fidelidade_layout), R.string.erro_conexao_fidelidade, Snackbar.LENGTH_SHORT).show();
			} else {
				// A non-empty error message from the request is shown as it is, and otherwise the
				// generic connection text is used.
				if(!requisicao.error.getMessage().equals("")) {
					Snackbar.make(findViewById(R.id.extrato_fidelidade_layout), requisicao.error.getMessage(), Snackbar.LENGTH_SHORT).show();
				} else {
					Snackbar.make(findViewById(R.id.extrato_fidelidade_layout), R.string.erro_conexao_fidelidade, Snackbar.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen logs the screen again.
		AnalyticsTracker.trackScreen(this, getString(R.string.ga_extrato_fidelidade));
	}
}
