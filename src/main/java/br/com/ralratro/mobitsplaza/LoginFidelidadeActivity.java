/*
 * Starts participation for the current user and then opens ProgramaDeFidelidadeActivity.
 * onClickEntrar either sends a user with an empty cookie to CadastrarContaActivity for result 101
 * or calls iniciarParticipacao directly. A RESULT_OK return checks the stored client's
 * codigo_modalidade to decide whether the request is still needed. iniciarParticipacao chooses a
 * StoreRequest or a LoyaltyRequest from this activity's manifest meta-data; success saves the
 * returned Customer and opens the next screen, while errors show an alert. presenter and
 * progressDialog are shared by these steps and by onDestroy.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import analytics.AnalyticsTracker;

import app.login.BaseActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Customer;

import org.json.JSONException;
import org.json.JSONObject;

import api.request.ApiRequest;
import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.StoreRequest;
import api.request.LoyaltyRequest;

import util.CookieHelper;

public class LoginFidelidadeActivity
  extends BaseActivity
  implements ConnectionListener
{
  /**
   * Holds whichever request type iniciarParticipacao started; onDestroy cancels it.
   */
  public ApiRequest presenter;
  public ProgressDialog progressDialog;
  
  public final void iniciarParticipacao()
  {
    progressDialog = ProgressDialog.show(this, null, getString(R.string.por_favor_aguarde), true);
    // Not cancellable, so only a connection callback or onDestroy removes it.
    progressDialog.setCancelable(false);
    int i;
    try
    {
      // Reads the TIPO_PARTICIPACAO_FIDELIDADE meta-data of this activity's manifest entry; a
      // missing key gives getInt's default of 0, and a missing meta-data bundle throws here and is
      // caught.
      i = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES).metaData.getInt("TIPO_PARTICIPACAO_FIDELIDADE");
    }
    catch (Exception e)
    {
      Log.e("LoginFidelidadeActivity", e.getMessage());
      // Falls back to 0 so the method still starts a request when the lookup fails.
      i = 0;
    }
    // Only a value equal to the fidelidade_participar_convidado integer resource takes the
    // StoreRequest path; any other value, including the fallback 0 unless that resource is 0, uses
    // LoyaltyRequest with argument 1.
    if (i == getResources().getInteger(R.integer.fidelidade_participar_convidado))
    {
      presenter = new StoreRequest(this, CookieHelper.getCookie(this));
      presenter.execute();
      return;
    }
    presenter = new LoyaltyRequest(this, CookieHelper.getCookie(this), 1);
    presenter.execute();
  }
  
  public final void abrirProgramaFidelidade()
  {
    Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(ProgramaDeFidelidadeActivity.class).getClass());
    intent.putExtra(MeusDadosFidelidadeFragment.ATUALIZAR_CLIENTE, true);
    startActivity(intent);
  }
  
  @Override
  public final void conexaoRetornouComErro(AppConfig request)
  {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    // Code -401 shows a non-cancellable notice whose OK closes this screen; the cookie is cleared
    // right after the dialog is shown, not when OK is pressed.
    if (request.error.getCode() == -401)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.aviso);
      builder.setMessage(R.string.erro_sessao_expirada);
      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
          LoginFidelidadeActivity.this.finish();
        }
      });
      builder.setCancelable(false);
      builder.show();
      CookieHelper.clearCookie(this);
      return;
    }
    // Any other error shows the server message with a plain OK, leaving the screen open so the
    // user can try again.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    String mensagem = request.error.getMessage();
    builder.setMessage(mensagem);
    builder.setPositiveButton(getString(R.string.ok), null);
    builder.show();
  }
  
  @Override
  public final void conexaoRetornouComSucesso(AppConfig request)
  {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    ((Customer)request.getResult()).saveToPreferences(this);
    abrirProgramaFidelidade();
    finish();
  }
  
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a RESULT_OK return for request 101 continues; any other return leaves the screen as it
    // is.
    if ((requestCode == 101) && (resultCode == RESULT_OK))
    {
      SharedPreferences preferences = getSharedPreferences("cliente", MODE_PRIVATE);
      JSONObject cliente;
      try
      {
        // A missing or malformed stored client becomes an empty object, so codigo_modalidade is
        // then treated as empty.
        cliente = new JSONObject(preferences.getString("cliente_objeto", ""));
      }
      catch (JSONException e)
      {
        cliente = new JSONObject();
      }
      String str;
      try
      {
        if (!cliente.isNull("codigo_modalidade")) {
          str = cliente.getString("codigo_modalidade");
        } else {
          str = "";
        }
      }
      catch (JSONException e)
      {
        str = "";
      }
      // An empty codigo_modalidade starts the participation request; a non-empty one skips it and
      // opens ProgramaDeFidelidadeActivity straight away, closing this screen.
      if (str.equalsIgnoreCase("")) {
        iniciarParticipacao();
      } else {
        abrirProgramaFidelidade();
        finish();
      }
    }
  }
  
  public void onClickConheca(View view)
  {
    Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(ConhecaFidelidadeActivity.class).getClass());
    startActivity(intent);
  }
  
  public void onClickEntrar(View view)
  {
    // An empty cookie sends the user to CadastrarContaActivity with index_tela 102 and waits on
    // request code 101, which onActivityResult handles; otherwise participation starts at once.
    if (CookieHelper.getCookie(this).equalsIgnoreCase(""))
    {
      Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(CadastrarContaActivity.class).getClass());
      intent.putExtra("index_tela", 102);
      startActivityForResult(intent, 101);
      return;
    }
    iniciarParticipacao();
  }
  
  public void onClickRegulamento(View view)
  {
    AnalyticsTracker.trackScreen(this, getApplication().getString(R.string.ga_regulamento_fidelidade));
    // The URL is RalratroPlazaApplication.getBaseUrl() plus a fixed API path with
    // plataforma=android, opened in the in-app browser under the action-bar title string.
    String url = RalratroPlazaApplication.getBaseUrl() + "/api/v1/fidelidade/regulamento?plataforma=android";
    String str = getString(R.string.actionbar_fidelidade_regulamento);
    messageHelper.openInAppBrowser(url, str);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login_fidelidade);
  }
  
  @Override
  public final void onDestroy()
  {
    // Cancels a pending request and drops the reference before the activity goes away, then
    // dismisses a dialog that is still showing.
    if (presenter != null)
    {
      presenter.cancel();
      presenter = null;
    }
    if ((progressDialog != null) && (progressDialog.isShowing())) {
      progressDialog.dismiss();
    }
    super.onDestroy();
  }
  
  @Override
  public final void onResume()
  {
    super.onResume();
    AnalyticsTracker.trackScreen(this, getString(R.string.ga_introducao_fidelidade));
  }
}
