/*
 * Fetches a service list with a LoyaltyRequest and shows it in a ListarServicosDoShoppingFragment,
 * or in an empty, snackbar or no-internet view. carregarServicos shows a cancellable progress
 * dialog and then starts the request. The result comes back through conexaoRetornouComSucesso or
 * conexaoRetornouComErro, and each of them dismisses that dialog. The refresh menu item reruns the
 * load, and onDestroy cancels the current request and dismisses a dialog still showing.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.AnalyticsTracker;

import app.login.BaseActivity;
import app.login.ServicosCancelListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import model.Service;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.LoyaltyRequest;

import util.CookieHelper;

public class ListarServicosDoShoppingActivity
  extends BaseActivity
  implements ConnectionListener
{
  /**
   * The current request; replaced on every reload and set to null in onDestroy after it has been
   * cancelled.
   */
  public LoyaltyRequest presenter;
  public ProgressDialog progressDialog;
  /**
   * Starts empty in onCreate and is overwritten by each result, which may be null.
   */
  public ArrayList<Service> servicos;
  
  public final void carregarServicos()
  {
    showContentView(R.id.servicos_shopping_wrapper_layout);
    // The dialog is assigned before execute, so progressDialog is already set when the request
    // reports back.
    progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
    progressDialog.setCancelable(true);
    progressDialog.setOnCancelListener(new ServicosCancelListener(this));
    presenter = new LoyaltyRequest(this, CookieHelper.getCookie(this), 2);
    presenter.execute();
  }
  
  @Override
  public final int getEmptyImageResource()
  {
    return R.drawable.sem_servicos;
  }
  
  @Override
  public final int getEmptyTextResource()
  {
    return R.string.nao_ha_servicos_do_shopping;
  }
  
  @Override
  public final void conexaoRetornouComErro(AppConfig request)
  {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    // The server's own message is logged, then the UI is chosen by code: -1000 and -1002 show the
    // no-internet view, and any other code shows a long snackbar over the list layout.
    Log.e(getClass().getSimpleName(), request.error.getMessage());
    if ((request.error.getCode() != -1000) && (request.error.getCode() != -1002)) {
      Snackbar.make(findViewById(R.id.lista_servicos_shopping_layout), request.error.getMessage(), Snackbar.LENGTH_LONG).show();
    } else {
      showNoInternet(R.id.servicos_shopping_wrapper_layout);
    }
  }
  
  @Override
  public final void conexaoRetornouComSucesso(AppConfig request)
  {
    ArrayList lista = (ArrayList)request.getResult();
    servicos = lista;
    // A null result and an empty result both lead to the empty view, so a fragment is only built
    // when there is data.
    if ((lista != null) && (!lista.isEmpty()))
    {
      ArrayList<Service> listaServicos = servicos;
      ListarServicosDoShoppingFragment fragment = (ListarServicosDoShoppingFragment)RalratroPlazaApplication.router.resolve(ListarServicosDoShoppingFragment.class);
      Bundle bundle = new Bundle();
      bundle.putParcelableArrayList("servicosShopping", listaServicos);
      fragment.setArguments(bundle);
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(R.id.shopping_servicos_frag, fragment);
      // Allowing state loss keeps a late response from throwing after the activity's state has
      // been saved.
      transaction.commitAllowingStateLoss();
    }
    else
    {
      updateEmptyState();
      showEmptyList(R.id.servicos_shopping_wrapper_layout);
    }
    // The dialog is dismissed after either branch has updated the screen.
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }
  
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.servicos_shopping);
    servicos = new ArrayList();
    setupMenu();
    carregarServicos();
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
    if (presenter != null)
    {
      presenter.cancel();
      presenter = null;
    }
    // Only a dialog still on screen is dismissed; the null check covers an activity destroyed
    // before any load started.
    if ((progressDialog != null) && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    super.onDestroy();
  }
  
  @Override
  public final boolean onOptionsItemSelected(MenuItem item)
  {
    // A refresh reruns the whole load, dialog included, with no analytics event.
    if (item.getItemId() == R.id.menu_bt_atualizar)
    {
      carregarServicos();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public final void onResume()
  {
    super.onResume();
    AnalyticsTracker.trackScreen(this, getString(R.string.ga_servicos_do_shopping));
  }
}
