/*
 * Loads the show catalog from the server and hands it to a list fragment, with this activity as
 * the request's ConnectionListener. carregarEspetaculos starts a CatalogRequest and opens a
 * cancelable progress dialog. The success or error callback dismisses the dialog, then shows an
 * empty state, a no-internet view, a Snackbar, or a new ListarEspetaculosFragment holding the
 * results. onCreate and the refresh menu item both go through carregarEspetaculos, and onDestroy
 * detaches any pending request.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import api.request.AppConfig;
import api.request.CatalogRequest;
import api.request.ConnectionListener;

import app.login.BaseActivity;
import app.login.SpectacleListCancelListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import model.Show;

import util.CookieHelper;

import java.util.ArrayList;

import analytics.AnalyticsTracker;

public class ListarEspetaculosActivity extends BaseActivity implements ConnectionListener, ListarEspetaculosFragment.OnEspetaculoSelecionadoListener {
	public ProgressDialog progressDialog;
	public ArrayList<Show> espetaculos; 
	/**
	 * Pending catalog request; replaced on every load and detached and cleared in onDestroy.
	 */
	public CatalogRequest espetaculosTask;


	public final void carregarEspetaculos() {
		// Shows the content area and hides the empty view before starting, so a retry after an
		// empty or failed load begins from the list layout.
		showContentView(R.id.espetaculos_wrapper_layout);
		hideEmptyList();
		espetaculosTask = new CatalogRequest(this, CookieHelper.get(this), 2);
		espetaculosTask.start();
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		// The cancel listener receives this activity, which owns espetaculosTask.
		progressDialog.setOnCancelListener(new SpectacleListCancelListener(this));
	}

	@Override
	public final void onEspetaculoSelecionado(Show espetaculo) {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(EspetaculoActivity.class).getClass());
		intent.putExtra("espetaculo", espetaculo);
		startActivity(intent);
	}

	@Override
	public final void conexaoRetornouComErro(AppConfig task) {
		if(progressDialog.isShowing())
			progressDialog.dismiss();
		Log.e(getClass().getSimpleName(), getResources().getString(R.string.erro_conexao_espetaculos));
		// Codes -1000 and -1002 switch the wrapper to the no-internet view; any other error shows
		// its message in a short Snackbar over the list layout.
		if(task.error.getCode() == -1000 || task.error.getCode() == -1002) {
			showNoInternet(R.id.espetaculos_wrapper_layout);
		}
		else {
			Snackbar.make(findViewById(R.id.lista_espetaculos_layout), task.error.getMessage(), Snackbar.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void conexaoRetornouComSucesso(AppConfig task) {
		if(progressDialog.isShowing())
			progressDialog.dismiss();

		espetaculos = (ArrayList<Show>) task.getResult();	

		// An empty result clears the content view and shows the empty state inside the wrapper.
		if(espetaculos.size() == 0) {
			showContentView(null);
			showEmptyList(R.id.espetaculos_wrapper_layout);
		}
		else {
		
			ArrayList<Show> lista = espetaculos;
			// The router supplies the fragment instance; it receives the list under "espetaculos",
			// the key ListarEspetaculosFragment reads in onCreate, and is then placed into
			// espetaculos_lista_frag through a BackStackRecord on the support manager.
			RalratroPlazaListFragment fragment = (ListarEspetaculosFragment) RalratroPlazaApplication.router.resolve(ListarEspetaculosFragment.class);
			Bundle args = new Bundle();
			args.putParcelableArrayList("espetaculos", lista);
			fragment.setArguments(args);
			
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.espetaculos_lista_frag, fragment);
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public final void onBackPressed() {
		// The caller always gets RESULT_OK when the user leaves with back.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public final int getEmptyImageResource() {
		return R.drawable.sem_pecas;
	}

	@Override
	public final int getEmptyTextResource() {
		return R.string.nao_ha_programacao;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_espetaculos);
		espetaculos = new ArrayList<Show>();
		updateEmptyState();

		// The list starts empty and is replaced once a result arrives.
		carregarEspetaculos();

	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public final void onDestroy() {
		if (espetaculosTask != null) {
			espetaculosTask.cancel();
			espetaculosTask = null;
		}
		super.onDestroy();
	}
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Refresh logs "recarregar_lista" and reloads; each reload opens a new dialog and starts a
		// new request.
		case R.id.menu_bt_atualizar:
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncateText(getString(R.string.ga_espetaculo)));
			analytics.logEvent("recarregar_lista", bundle);
			carregarEspetaculos();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		AnalyticsTracker.registrarTela(this, getString(R.string.ga_espetaculos));
	}
}
