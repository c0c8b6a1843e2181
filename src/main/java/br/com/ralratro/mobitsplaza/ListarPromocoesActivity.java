/*
 * Loads promotions from the server, shows them in a list fragment, and routes a tapped promotion
 * either to an intent built by IntentFactory or to PromocaoActivity. carregarPromocoes starts an
 * EventOrPromoRequest and a progress dialog. The request reports back through
 * conexaoRetornouComSucesso or conexaoRetornouComErro, which dismiss that dialog and then swap in
 * a ListarPromocoesFragment or show the empty view, a snackbar or the no-internet view. The
 * fragment calls onPromocaoSelecionada on a tap, and a screen started for result with code 1
 * returns through onActivityResult, which reloads the list. The request and dialog fields are
 * shared by loading, the callbacks and onDestroy.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import analytics.AnalyticsTracker;

import app.login.BaseActivity;
import app.login.PromocoesCancelListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import model.Promo;

import navigation.IntentFactory;

import org.json.JSONException;
import org.json.JSONObject;

import api.request.ApiRequest;
import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.EventOrPromoRequest;

import util.CookieHelper;

public class ListarPromocoesActivity
  extends BaseActivity
  implements ConnectionListener, ListarPromocoesFragment.PromocaoSelecionadaListener
{
  /**
   * Holds only the latest request: each reload overwrites it, and onDestroy cancels whichever one
   * is current at that moment.
   */
  public ApiRequest conexaoBuscarPromocoes;
  public ProgressDialog progressDialog;
  /**
   * Set to an empty list in onCreate and replaced by the server result on each successful load.
   */
  public ArrayList<Promo> promocoes;
  
  /**
   * Runs each load, whether from onCreate, the refresh button or a return from the registration
   * flow. The new request replaces conexaoBuscarPromocoes, and the cancellable dialog stays up until one of the
   * connection callbacks dismisses it.
   */
  public final void carregarPromocoes()
  {
    showContentView(R.id.promocoes_wrapper_layout);
    hideEmptyList();
    conexaoBuscarPromocoes = new EventOrPromoRequest(this, this, CookieHelper.getCookie(this), 1);
    conexaoBuscarPromocoes.execute();
    progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
    progressDialog.setCancelable(true);
    progressDialog.setOnCancelListener(new PromocoesCancelListener(this));
  }
  
  @Override
  public final int getEmptyImageResource()
  {
    return R.drawable.sem_promocoes;
  }
  
  @Override
  public final int getEmptyTextResource()
  {
    return R.string.nao_ha_promocoes;
  }
  
  @Override
  public final void conexaoRetornouComErro(AppConfig request)
  {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    // The log line uses a fixed string resource, not the error's own message, so the server text
    // only reaches the snackbar.
    Log.e(getClass().getSimpleName(), getResources().getString(R.string.erro_conexao_promocoes));
    // Codes -1000 and -1002 replace the wrapper layout with the no-internet view; any other code
    // shows the server's message in a long snackbar and leaves the current content in place.
    if ((request.error.getCode() != -1000) && (request.error.getCode() != -1002)) {
      Snackbar.make(findViewById(R.id.lista_promocoes_layout), request.error.getMessage(), Snackbar.LENGTH_LONG).show();
    } else {
      showNoInternet(R.id.promocoes_wrapper_layout);
    }
  }
  
  @Override
  public final void conexaoRetornouComSucesso(AppConfig request)
  {
    // The untyped result is taken as the promotion list; it is later put into a bundle as
    // parcelables, so every element must be a Promo.
    promocoes = ((ArrayList)request.getResult());
    // An empty result clears the content view and shows the empty-list view instead of building a
    // fragment.
    if (promocoes.size() == 0)
    {
      showContentView(null);
      showEmptyList(R.id.promocoes_wrapper_layout);
    }
    else
    {
      ArrayList<Promo> lista = promocoes;
      // A new fragment from the router replaces any earlier one in the same container on every
      // successful load, so a refresh rebuilds the list from the new data.
      ListarPromocoesFragment fragment = (ListarPromocoesFragment) RalratroPlazaApplication.router.resolve(ListarPromocoesFragment.class);
      Bundle bundle = new Bundle();
      bundle.putParcelableArrayList("promocoes", lista);
      fragment.setArguments(bundle);
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(R.id.promocoes_lista_frag, fragment);
      // commitAllowingStateLoss lets the swap go through even if the response arrives after the
      // activity's state was saved, where a plain commit would throw IllegalStateException.
      transaction.commitAllowingStateLoss();
    }
    // The dialog is dismissed on both branches, only after the content has been swapped.
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }
  
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 1 is the one onPromocaoSelecionada uses, so the list is reloaded after every
    // return from that screen, whatever its result.
    if (requestCode == 1)
    {
      carregarPromocoes();
      // Result code 13 also clears the stored cookie and starts DestaquesActivity with a fixed set
      // of intent flags.
      if (resultCode == 13)
      {
        CookieHelper.clearCookie(this);
        Intent intent = new Intent(this, RalratroPlazaApplication.router.resolve(DestaquesActivity.class).getClass());
        intent.setFlags(603979776);
        startActivity(intent);
      }
    }
  }
  
  @Override
  public final void onBackPressed()
  {
    // RESULT_OK is set before super so the caller receives it when back closes this screen.
    setResult(RESULT_OK);
    super.onBackPressed();
  }
  
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lista_promocoes);
    // The empty list is in place before the first request is started.
    promocoes = new ArrayList();
    updateEmptyState();
    carregarPromocoes();
  }
  
  @Override
  public final boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public final void onDestroy()
  {
    // The activity can close mid-load with the dialog still up and a request still pending; the
    // dialog is dismissed and the current request is asked to cancel before super runs.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    if (conexaoBuscarPromocoes != null) {
      conexaoBuscarPromocoes.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  public final boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == R.id.menu_bt_atualizar)
    {
      Bundle bundle = new Bundle();
      // Names pass through truncateText before being logged, the same as in onPromocaoSelecionada.
      bundle.putString("categoria", truncateText(getString(R.string.ga_promocao)));
      analytics.logEvent("recarregar_lista", bundle);
      carregarPromocoes();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public final void onResume()
  {
    super.onResume();
    // Tracked on every resume, so returning from another screen counts as a new view.
    AnalyticsTracker.trackScreen(this, getString(R.string.ga_promocoes));
  }

  @Override
  public final void onPromocaoSelecionada(Promo promocao) {
    // cpf stays empty unless the stored client JSON holds a non-null cpf.
    String cpf = "";
    Bundle bundle = new Bundle();
    bundle.putString("categoria", truncateText(getString(R.string.ga_promocao)));
    bundle.putString("item_nome", truncateText(String.valueOf(promocao.nome)));
    analytics.logEvent("selecionar_item_na_lista", bundle);
    // Promotions that require registration try IntentFactory first; all other promotions, and
    // those for which IntentFactory returns null, fall through to PromocaoActivity.
    if (promocao.exigeCadastro)
    {
      SharedPreferences preferences = getSharedPreferences("cliente", MODE_PRIVATE);
      JSONObject cliente;
      try
      {
        // A missing preference yields an empty string, which JSONObject rejects with
        // JSONException, so the catch turns that case and malformed JSON into an empty client
        // object.
        cliente = new JSONObject(preferences.getString("cliente_objeto", ""));
      }
      catch (JSONException e)
      {
        cliente = new JSONObject();
      }
      JSONObject dados = promocao.dados;
      String cookie = CookieHelper.getCookie(this);
      try
      {
        if (!cliente.isNull("cpf")) {
          cpf = cliente.getString("cpf");
        }
      }
      catch (JSONException e)
      {
        // without a stored CPF the intent is built with an empty one
      }
      Intent intent = IntentFactory.buildIntent(this, dados, cookie, cpf);
      if (intent != null)
      {
        // Started for result with code 1 so onActivityResult reloads the list afterwards; the
        // return skips the detail screen.
        startActivityForResult(intent, 1);
        return;
      }
    }
    Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(PromocaoActivity.class).getClass());
    // The Promo object itself travels as the intent extra.
    intent.putExtra("promocao", promocao);
    startActivity(intent);
  }
}
