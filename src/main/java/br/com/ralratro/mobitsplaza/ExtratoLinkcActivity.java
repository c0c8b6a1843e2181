/*
 * Shows the parking payment receipts. carregarExtrato starts two requests together, an account
 * request using the stored cookie and a receipts request using the Customer's cookie, behind one
 * cancelable loading dialog. A successful account request only persists the refreshed customer.
 * The receipts result either shows the empty state or is handed to ExtratoLinkcFragment. An
 * expired session reported by the account request cancels the receipts request and forces a return
 * to login, other account errors are ignored, and a receipts error shows the empty state. The
 * refresh menu item reruns the whole load, and a tapped receipt opens ReciboLinkcActivity.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import api.request.AccountRequest;
import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.PaymentPermanenceRequest;

import app.login.BaseActivity;
import app.login.ExtratoLinkcCancelListener;

import analytics.AnalyticsTracker;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Customer;
import model.ParkingPayment;

import java.util.ArrayList;

import util.CookieHelper;

public class ExtratoLinkcActivity extends BaseActivity implements ConnectionListener, ExtratoLinkcFragment.OnExtratoSelecionadoListener {
	public AccountRequest autenticacaoTask;
	public PaymentPermanenceRequest extratoTask;
	public Customer customer;
	/**
	 * Starts empty and is replaced by the list from each successful receipts request.
	 */
	public ArrayList<ParkingPayment> recibos;
	public ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.extrato_estacionamento);
		
		// Read once here; every reload reuses this object's cookie for the receipts request,
		// because the account callback persists a new Customer without reassigning this field.
		customer = new Customer(this);
		recibos = new ArrayList<ParkingPayment>();
		updateEmptyState();
		
		carregarExtrato();
	}
	
	public void carregarExtrato() {
		// Undoes the showContentView(null) and showEmptyList calls made when an earlier load came
		// back empty or failed.
		showContentView(R.id.extrato_wrapper_layout);
		hideEmptyList();
		// Each call replaces both task fields and shows a new dialog. Account success does not
		// dismiss the dialog; only the receipts result or an expired session does.
		autenticacaoTask = new AccountRequest(this, CookieHelper.getCookie(this));
		autenticacaoTask.execute();
		extratoTask = new PaymentPermanenceRequest(this, this.getApplication(), customer.getCookie());
		extratoTask.execute();
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new ExtratoLinkcCancelListener(this));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
		if(extratoTask != null) {
			extratoTask.cancel();
			extratoTask = null;
		}
		if(autenticacaoTask != null) {
			autenticacaoTask.cancel();
			autenticacaoTask = null;
		}
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Lets the anonymous OK listener reach the activity.
	 */
	public ExtratoLinkcActivity activity = this;
	
	@Override
	public void conexaoRetornouComSucesso(AppConfig requisicao) {
		if(requisicao instanceof AccountRequest) {
			Customer customerUpdated = (Customer) requisicao.getResult();
			customerUpdated.persist(this);
			// Returns early so the dialog stays up until the receipts request answers.
			return;
		}
		if(progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Any successful result that is not from the account request is treated as the receipts
		// list. With zero receipts the empty state is shown and no fragment is created.
		recibos = (ArrayList<ParkingPayment>) requisicao.getResult();
		if(recibos.size() == 0) {
			showContentView(null);
			showEmptyList(R.id.extrato_wrapper_layout);
			return;
		}
		ExtratoLinkcFragment fragment = (ExtratoLinkcFragment) RalratroPlazaApplication.router.resolve(ExtratoLinkcFragment.class);
		Bundle args = new Bundle();
		// The list goes under "extrato_linkc", the key ExtratoLinkcFragment.onCreate reads. No
		// "posicaoInicial" is set, so the list opens with no row selected.
		args.putParcelableArrayList("extrato_linkc", recibos);
		fragment.setArguments(args);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.extrato_lista_frag, fragment);
		transaction.commitAllowingStateLoss();
	}
	
	@Override
	public void conexaoRetornouComErro(AppConfig requisicao) {
		// An account error other than an expired session leaves the loading to the receipts.
		if(requisicao instanceof AccountRequest && requisicao.error.getCode() != -401) {
			return;
		}
		// The dialog is dismissed on a receipts error or an expired session.
		if(progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if(requisicao instanceof AccountRequest) {
			if(requisicao.error.getCode() == -401) {
				// Stops the receipts request once the session is known to be gone.
				extratoTask.cancel();
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(R.string.aviso);
				dialog.setMessage(R.string.erro_sessao_expirada);
				dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						returnToLogin(activity);
						// Here the cookie is cleared only when OK is tapped, after returnToLogin
						// has been called.
						CookieHelper.clearCookie(ExtratoLinkcActivity.this.activity);
					}
				});
				dialog.setCancelable(false);
				dialog.show();
			}
		}
		// A receipts error or an expired session ends in the empty state.
		showEmptyList(R.id.extrato_wrapper_layout);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_bt_atualizar){
			String category = getString(R.string.ga_recibos_estacionamento);

			Bundle params = new Bundle();
			params.putString("categoria", truncateText(category));

			analytics.logEvent("recarregar_lista", params);

			// A refresh logs the event and then restarts both requests and the dialog.
			carregarExtrato();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onExtratoSelecionado(ParkingPayment recibo) {
		String category = getString(R.string.ga_recibos_estacionamento);

		Bundle params = new Bundle();
		params.putString("categoria", truncateText(category));

		analytics.logEvent("selecionar_item_na_lista", params);

		// The router returns an instance, and only its class is used, so the intent opens
		// whichever class the router resolves for ReciboLinkcActivity.
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(ReciboLinkcActivity.class).getClass());
		intent.putExtra("recibo_linkc", recibo);
		startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(this, getString(R.string.ga_lista_extrato));
	}

	@Override
	public int getEmptyImageResource() {
		return R.drawable.sem_notas;
	}

	@Override
	public int getEmptyTextResource() {
		return R.string.nao_ha_pagamento_extrato;
	}
}
