/*
 * Screen listing parking statement entries for the stored customer. Each load starts two requests
 * that report to the same callbacks: an account request and a parking transactions request. The
 * account result is saved and checked for active sharing. The transactions result either fills a
 * list fragment or shows the empty state. A -401 error from either request shows a session-expired
 * dialog, clears cookies and returns a cancelled result to the caller. Picking an entry opens a
 * receipt screen, and the refresh menu item runs the same load again.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.AnalyticsTracker;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import parking.ui.ActivityDialogClickListener;

import model.Customer;
import model.NeposStatementEntry;

import api.request.AccountRequest;
import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.ParkingTransactionsRequest;

import app.login.BaseActivity;
import app.login.ReceiptActivity;
import app.login.RequestCancelListener;

import util.CookieHelper;

import java.util.ArrayList;

public final class ExtratoEstacionamentoActivity
  extends BaseActivity
  implements ConnectionListener, ExtratoNEPOSFragment.OnNeposSelecionadoListener
{
  /**
   * Built from this context in onCreate; an id of 0 stops carregarExtrato from sending any
   * request.
   */
  public              Customer      dadosEstacionamento;
  /**
   * Created only when a load is started; both callbacks dismiss it if it is still showing.
   */
  public ProgressDialog progressDialog;
  public ArrayList<NeposStatementEntry> extratos;
  public AccountRequest conexaoCompartilhamento;
  public ParkingTransactionsRequest             conexaoExtrato;

  /**
   * The content view is shown and the empty list hidden first, so a reload clears an earlier empty
   * state even when no request is sent.
   */
  public final void carregarExtrato() {
    showContentView(R.id.extrato_wrapper_layout);
    hideEmptyList();

    if (this.dadosEstacionamento.getId() != 0) {
      this.conexaoCompartilhamento = new AccountRequest(this, CookieHelper.getCookie(this));
      this.conexaoCompartilhamento.execute();

      this.conexaoExtrato = new ParkingTransactionsRequest(this, this.dadosEstacionamento);
      this.conexaoExtrato.execute();

      // Because the dialog is cancelable, backing out of it hands this activity to
      // RequestCancelListener.
      this.progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
      this.progressDialog.setCancelable(true);
      this.progressDialog.setOnCancelListener(new RequestCancelListener(this));
    }
  }

  /**
   * Both requests report errors here. For any error that gets past the first check, the dialog is
   * dismissed and the empty list shown before the code-specific handling below.
   */
  @Override
  public final void conexaoRetornouComErro(AppConfig req) {
    // An account error other than an expired session leaves the loading to the statement.
    if (req instanceof AccountRequest && req.error.getCode() != -401) {
      return;
    }

    if (this.progressDialog.isShowing()) {
      this.progressDialog.dismiss();
    }

    showEmptyList(R.id.extrato_wrapper_layout);

    // A -422 shows the server's message, or the generic connection message when that message is
    // empty.
    if (req.error.getCode() == -422) {
      if (req.error.getMessage().equalsIgnoreCase("")) {
        Snackbar
          .make(this.findViewById(R.id.extrato_estacionamento_layout),
            R.string.erro_conexao_generico,
            Snackbar.LENGTH_SHORT)
          .show();
      }
      else {
        Snackbar.make(this.findViewById(R.id.extrato_estacionamento_layout), req.error.getMessage(), Snackbar.LENGTH_SHORT)
          .show();
      }
    }

    // For an expired session, the pending transactions request is cancelled and an uncancelable
    // dialog is shown, whose OK returns to login. The event is also logged, cookies are cleared,
    // and RESULT_CANCELED is set with sessaoExpirada=true for the calling screen.
    if (req.error.getCode() == -401) {
      this.conexaoExtrato.cancel();
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.aviso);
      builder.setMessage(R.string.erro_sessao_expirada);
      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(
          DialogInterface dialog,
          int which
        ) {
          ExtratoEstacionamentoActivity.this.returnToLogin(ExtratoEstacionamentoActivity.this);
        }
      });
      builder.setCancelable(false);
      builder.show();
      Bundle bundle = new Bundle();
      bundle.putString("categoria", truncateText(this.getString(R.string.ga_recibos_estacionamento)));
      bundle.putString("sucesso", truncateText(this.getString(R.string.ga_sucesso_nao)));
      bundle.putString("mensagem", truncateText(this.getString(R.string.ga_sessao_expirada)));
      analytics.logEvent("recarregar_lista", bundle);
      CookieHelper.clearCookies(this);
      Intent intent = new Intent();
      intent.putExtra("sessaoExpirada", true);
      this.setResult(RESULT_CANCELED, intent);
    }
  }

  /**
   * The account response never touches the progress dialog; only the transactions response
   * dismisses it. If sharing is no longer active, both requests are cancelled and the error
   * dialog's OK is handled by ActivityDialogClickListener with code 2.
   */
  @Override
  public final void conexaoRetornouComSucesso(AppConfig req) {
    AlertDialog.Builder builder;

    if (req instanceof AccountRequest) {
      Customer customer = (Customer)req.getResult();
      customer.salvar(this);
      if (!customer.compartilhamentoAtivo()) {
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.erro);
        builder.setMessage(R.string.erro_compartilhamento_revogado);
        builder.setPositiveButton(android.R.string.ok, new ActivityDialogClickListener(2, this));
        builder.setCancelable(false);
        builder.show();
        this.conexaoCompartilhamento.cancel();
        this.conexaoExtrato.cancel();
      }
    }
    else {
      if (this.progressDialog.isShowing()) {
        this.progressDialog.dismiss();
      }

      // The transactions request's result is cast to the entry list without a check.
      this.extratos = (ArrayList<NeposStatementEntry>)req.getResult();

      // With no entries, the content view is cleared and the empty image and text shown. Otherwise
      // a new fragment from the router receives the list under "extrato" and replaces the list
      // container.
      if (this.extratos.size() == 0) {
        showContentView(null);
        showEmptyList(R.id.extrato_wrapper_layout);
      }
      else {
        ExtratoNEPOSFragment fragment = (ExtratoNEPOSFragment) RalratroPlazaApplication.router.resolve(ExtratoNEPOSFragment.class);
        Bundle args = new Bundle();
        args.putParcelableArrayList("extrato",
          this.extratos);
        fragment.setArguments(args);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.extrato_lista_frag, fragment);
        // commitAllowingStateLoss lets the replacement go through even when the response arrives
        // after the activity's state was saved.
        transaction.commitAllowingStateLoss();
      }
    }
  }

  @Override
  public final int getEmptyImageResource() {
    return R.drawable.sem_notas;
  }

  @Override
  public final int getEmptyTextResource() {
    return R.string.nao_ha_pagamento_extrato;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.extrato_estacionamento);
    // The customer and an empty list are set up, and the empty state is prepared, before the first
    // load starts.
    this.dadosEstacionamento = new Customer(this);
    this.extratos = new ArrayList<NeposStatementEntry>();
    this.updateEmptyState();
    this.carregarExtrato();
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    this.getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Both requests are cancelled and their references cleared before the activity is torn down.
   */
  @Override
  public final void onDestroy() {
    if (this.conexaoExtrato != null) {
      this.conexaoExtrato.cancel();
      this.conexaoExtrato = null;
    }

    if (this.conexaoCompartilhamento != null) {
      this.conexaoCompartilhamento.cancel();
      this.conexaoCompartilhamento = null;
    }

    super.onDestroy();
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    // Refresh logs the same event name used for an expired session, but with only the category,
    // then reloads both requests.
    if (item.getItemId() == R.id.menu_bt_atualizar) {
      Bundle bundle = new Bundle();
      bundle.putString("categoria", truncateText(this.getString(R.string.ga_recibos_estacionamento)));
      analytics.logEvent("recarregar_lista", bundle);
      this.carregarExtrato();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Logs the selection, then opens the receipt screen with the chosen entry under "recibo". The
   * screen's class is taken from the instance the router resolves.
   */
  @Override
  public final void onNeposSelecionado(NeposStatementEntry nepos) {
    Bundle args = new Bundle();
    args.putString("categoria",
      truncateText(this.getString(R.string.ga_estacionamento)));
    analytics.logEvent("selecionar_item_na_lista", args);
    Intent intent = new Intent(this.getApplicationContext(), RalratroPlazaApplication.router.resolve(ReceiptActivity.class).getClass());
    intent.putExtra("recibo", nepos);
    this.startActivity(intent);
  }

  @Override
  public final void onResume() {
    // The screen view is registered on every resume, not only on the first display.
    super.onResume();
    AnalyticsTracker.registrarTela(
            this,
            this.getString(R.string.ga_lista_extrato));
  }
}
