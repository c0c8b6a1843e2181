/*
 * Loads news items on a NewsLoaderThread and shows them in a ListarNoticiasFragment, an
 * empty-state view, a no-internet view or a snackbar. The thread reports back through the handler
 * field with a Message whose obj is the list, and the handler reads the thread's errorCode and
 * finished flag, so newsLoaderThread must stay set while a load runs. onDestroy marks the thread
 * finished and drops it, which makes later messages be ignored. A result arriving while paused is
 * copied into mensagemPendente and resent from onResume. Selecting an item logs an analytics event
 * and opens NoticiaActivity; the refresh item starts a new load.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.AnalyticsTracker;

import api.request.NewsLoaderThread;

import app.login.BaseActivity;
import app.login.CancelarNoticiasListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import com.google.android.material.snackbar.Snackbar;

import model.NewsItem;

import java.util.ArrayList;

public class ListarNoticiasActivity extends BaseActivity implements ListarNoticiasFragment.OnNoticiaSelecionadaListener {

   	// MEMBROS
    public NewsLoaderThread newsLoaderThread;
    public ArrayList<NewsItem> noticias;
    public ProgressDialog progressDialog;
    private Message mensagemPendente;

    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_noticias);
		
    	noticias = new ArrayList<NewsItem>();

    	updateEmptyState();
    	carregarNoticias();
    }
    

    public final void carregarNoticias() {
		showContentView(R.id.noticias_wrapper_layout);
		// Resets the view to the content layout and hides any empty-list view left from an earlier
		// load, so a refresh starts from the same state as the first load.
		hideEmptyList();

    	// aqui é iniciada a conexão com o servidor
    	newsLoaderThread = new NewsLoaderThread(handler);
    	// The thread starts before the dialog exists; this is fine because handleMessage runs on
    	// the main thread and cannot run until this method has returned and progressDialog is set.
    	newsLoaderThread.start();
    	
        // inicia uma "roda d'água" indeterminada com uma mensagem 'Carregando'. 	
    	progressDialog = ProgressDialog.show(this, null,
    			getString(R.string.carregando), true);
    	
    	progressDialog.setCancelable(true);
    	progressDialog.setOnCancelListener(new CancelarNoticiasListener(ListarNoticiasActivity.this));
    }

    @Override
    public final void onDestroy() {
    	if (newsLoaderThread != null) {
    		// Setting finished makes handleMessage drop whatever the thread posts afterwards.
    		newsLoaderThread.finished = true;
    		newsLoaderThread = null;
    	}
    	if (progressDialog != null && progressDialog.isShowing()) {
    		progressDialog.dismiss();
    	}
    	super.onDestroy();
    }

    public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ignora o resultado se a conexão foi cancelada
			if(newsLoaderThread == null || newsLoaderThread.finished) {
				return;
			}
			if(paused) {
				// A result that arrives while paused is kept and delivered again on resume.
				mensagemPendente = Message.obtain(msg);
				return;
			}
			
			noticias = (ArrayList<NewsItem>)msg.obj;
			if (progressDialog.isShowing()) {
	    		progressDialog.dismiss();
	    	}
			
			// Success needs both a non-null list and errorCode 0; an empty list then shows the
			// empty-state view instead of a fragment.
			if(noticias != null && newsLoaderThread.errorCode == 0) {
				if(noticias.size() == 0) {
					showContentView(null);
					showEmptyList(R.id.noticias_wrapper_layout);
				} else {
					Fragment frag;
					frag =  (Fragment) RalratroPlazaApplication.router.resolve(ListarNoticiasFragment.class);
					Bundle infoFrag = new Bundle();
					infoFrag.putParcelableArrayList("noticias", noticias);
					frag.setArguments(infoFrag);
	
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
	
					ft.replace(R.id.noticias_lista_frag, frag);
					// Plain commit() is used here; results that arrive while paused is set are
					// held back until onResume.
					ft.commit();
				}
			} else {
				if(newsLoaderThread.errorCode == -1002) {
					// Mostrar mensagem de mau conexão
					showNoInternet(R.id.noticias_wrapper_layout);
				} else {
					// Em qualquer outro caso mostra um snackbar
					ErroConexaoException erro = new ErroConexaoException(newsLoaderThread.errorCode);
					Log.e("ListarNoticiasActivity", getResources().getString(R.string.erro_conexao_noticias)
							+ newsLoaderThread.errorCode);
					Snackbar.make(findViewById(R.id.lista_noticias_layout),
							erro.getMessageOrEmpty(), Snackbar.LENGTH_LONG).show();
				}
			}
		}
	};
    
	
    @Override
	public final void onNoticiaSelecionada(NewsItem noticia) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_noticia)));
		bundle.putString("item_nome", truncateText(noticia.title));
		analytics.logEvent("selecionar_item_na_lista", bundle);
		
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(NoticiaActivity.class).getClass());
    	intent.putExtra("noticia", noticia);

		startActivity(intent);
	}
    
	@Override
	public final void onBackPressed() {
		// Back always reports RESULT_OK to the caller, whatever the outcome of the load.
		setResult(RESULT_OK);
	    super.onBackPressed();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {		
		if (item.getItemId() == R.id.menu_bt_atualizar) {
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncateText(getString(R.string.ga_noticia)));
			analytics.logEvent("recarregar_lista", bundle);
		
			carregarNoticias();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	// Textos padrão para estados vazio
	@Override
	public final int getEmptyTextResource() {
		return R.string.nao_ha_noticias;
	}

	@Override
	public final int getEmptyImageResource() {
		return R.drawable.sem_noticias;
	}

    @Override
    public final void onResume() {
    	super.onResume();
    	AnalyticsTracker.trackScreen(this, getString(R.string.ga_noticias));
    	// Cleared before sending so a later resume cannot resend the same Message after the looper
    	// has recycled it; if the activity is paused again when it is handled, the handler stores
    	// a new copy.
    	if (mensagemPendente != null) {
    		Message m = mensagemPendente;
    		mensagemPendente = null;
    		handler.sendMessage(m);
    	}
    }
}
