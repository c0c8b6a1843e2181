/*
 * Loads the event list from the server and shows it in a list fragment, with this activity as the
 * request's ConnectionListener. carregarEventos starts an EventOrMovieListRequest and opens a
 * cancelable progress dialog. The success or error callback dismisses the dialog, then shows an
 * empty state, a no-internet view, a Snackbar, or a new ListarEventosFragment holding the results.
 * When the fragment reports a tapped event, this activity logs it and opens the event detail
 * screen.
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
import api.request.ConnectionListener;
import api.request.EventOrMovieListRequest;

import app.login.BaseActivity;
import app.login.EventosCancelListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import model.Event;

import util.CookieHelper;

import java.util.ArrayList;

import analytics.AnalyticsTracker;

public class ListarEventosActivity extends BaseActivity implements ConnectionListener, ListarEventosFragment.OnEventoSelecionadoListener {
	/**
	 * Shared constant, read by ListarEventosFragment in its onCreate.
	 */
	public static final int tipoInicial = 0;
	public ProgressDialog progressDialog;
	
	public ArrayList<Event> eventos; 
	/**
	 * Pending request; replaced on every load and detached and cleared in onDestroy.
	 */
	public EventOrMovieListRequest conexaoBuscarEventos;

    public final void carregarEventos() {
    	// Shows the content area and hides the empty view before starting, so a reload after an
    	// empty or failed result begins from the list layout; the dialog's EventosCancelListener
    	// receives this activity.
    	showContentView(R.id.eventos_wrapper_layout);
    	hideEmptyList();
    	conexaoBuscarEventos = new EventOrMovieListRequest(this, CookieHelper.get(this), 0);
    	conexaoBuscarEventos.start();
    	progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
    	progressDialog.setCancelable(true);
    	progressDialog.setOnCancelListener(new EventosCancelListener(this));
	}

	@Override
	public final void onEventoSelecionado(Event evento) {
		// Here the selection event is logged by the activity, while on the shows screen the
		// fragment logs it.
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_evento)));
		bundle.putString("item_nome", truncateText(evento.nome));			
		analytics.logEvent("selecionar_item_na_lista", bundle);
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(EventoActivity.class).getClass());
		intent.putExtra("evento", evento);
		startActivity(intent);
	}

	@Override
	public final void conexaoRetornouComErro(AppConfig task) {
		if(progressDialog.isShowing())
			progressDialog.dismiss();
		Log.e(getClass().getSimpleName(), getResources().getString(R.string.erro_conexao_eventos) + task.error);
		// Codes -1000 and -1002 switch the wrapper to the no-internet view; any other error shows
		// its message in a long Snackbar.
		if(task.error.getCode() == -1000 || task.error.getCode() == -1002) {
			showNoInternet(R.id.eventos_wrapper_layout);
		}
		else {
			Snackbar.make(findViewById(R.id.lista_eventos_layout), task.error.getMessage(), Snackbar.LENGTH_LONG).show();
		}
		
	}

	@Override
	public final void conexaoRetornouComSucesso(AppConfig task) {
		if(progressDialog.isShowing())
			progressDialog.dismiss();

		eventos = (ArrayList<Event>) task.getResult();	

		// An empty result clears the content view and shows the empty state in the wrapper;
		// otherwise the router's fragment gets the list under "eventos" and is placed into
		// eventos_lista_frag through a BackStackRecord.
		if(eventos.size() == 0) {
			showContentView(null);
			showEmptyList(R.id.eventos_wrapper_layout);
		}
		else {
			ArrayList<Event> lista = eventos;
			ListarEventosFragment fragment = (ListarEventosFragment) RalratroPlazaApplication.router.resolve(ListarEventosFragment.class);			
			Bundle args = new Bundle();
			args.putParcelableArrayList("eventos", lista);
			fragment.setArguments(args);
			
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.eventos_lista_frag, fragment);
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
		return R.drawable.sem_eventos;
	}

	@Override
	public final int getEmptyTextResource() {
		return R.string.nao_ha_eventos;
	}

	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_eventos);
    	// eventos holds an empty list until the first successful result replaces it.
    	eventos = new ArrayList<Event>(); 
        updateEmptyState();
        carregarEventos();
	}
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public final void onDestroy() {
		// Detaches and clears any pending request before the activity is destroyed.
		if(conexaoBuscarEventos != null) {
			conexaoBuscarEventos.cancel();
			conexaoBuscarEventos = null;
		}
		super.onDestroy();
	}
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Refresh logs "recarregar_lista" with the event category and starts a new load with a new
		// dialog.
		case R.id.menu_bt_atualizar:
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncateText(getString(R.string.ga_evento)));
			analytics.logEvent("recarregar_lista", bundle);
			carregarEventos();
			break;		
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	@Override
	public final void onResume() {
		super.onResume();
		AnalyticsTracker.registrarTela(this, getString(R.string.ga_eventos));
	}
}
