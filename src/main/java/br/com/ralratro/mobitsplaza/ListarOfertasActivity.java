/*
 * Lists the offers of one store. The store comes from the "loja" extra or, failing that, from the
 * store of the "oferta" extra, and its cardapio flag picks the title. A StoreOffersRequest loads
 * the offers under a cancelable progress dialog, and the ConnectionListener callbacks show a
 * ListarOfertasFragment, the empty-state view, a no-internet view or a snackbar. Tapping an offer
 * logs an analytics event and opens the offer photo gallery; Up either finishes or reopens the
 * store screen, depending on veioDaLoja. The conexao field holds the running request, which
 * onDestroy cancels.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.AnalyticsTracker;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.StoreOffersRequest;

import app.login.BaseActivity;
import app.login.CancelarOfertasListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import model.Offer;
import model.Store;

import java.util.ArrayList;

import util.CookieHelper;

public class ListarOfertasActivity extends BaseActivity implements ConnectionListener, ListarOfertasFragment.OnOfertaSelecionadaListener
{
   	// MEMBROS
    public StoreOffersRequest conexao;
    public Store loja;
	public ArrayList<Offer> ofertas;
	public ProgressDialog progressDialog;
	/**
	 * Read from the "veioDaLoja" extra, false when absent; when true Up just finishes, and when
	 * false Up first starts LojaActivity for loja.
	 */
	public boolean veioDaLoja;

    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState){
    	
        super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_ofertas);
		
		Intent intent = getIntent();
		// With no intent, nothing is loaded and ofertas stays null.
		if (intent != null) {
			loja = intent.getParcelableExtra("loja");
			// Se não veio uma loja pega dentro da oferta.
            if (loja == null) {
            	// The offer's own store is used, so opening from an offer lists the offers of that
            	// offer's store.
            	Offer oferta = ((Offer)intent.getParcelableExtra("oferta"));
				if(oferta != null) {
            		loja = oferta.store;
				}
            }
            veioDaLoja = intent.getBooleanExtra("veioDaLoja", false);

            if(loja.cardapio) {
            	updateMenuTitle(getString(R.string.actionbar_cardapio));
            }else {
            	updateMenuTitle(getString(R.string.actionbar_vitrine));
            }

        	ofertas = new ArrayList<Offer>();

        	carregarOfertas();
		}
    }

    public final void carregarOfertas() {
		showContentView(R.id.ofertas_wrapper_layout);
		hideEmptyList();

    	// Aqui é iniciada a conexão com o servidor
    	conexao = new StoreOffersRequest(this, loja, CookieHelper.getCookie(this));
    	// The request starts before the dialog is shown, and both callbacks dismiss
    	// progressDialog.
    	conexao.execute();

        // inicia uma "roda d'água" indeterminada com uma mensagem 'Carregando'. 	
    	progressDialog = ProgressDialog.show(this, null,
    			getString(R.string.carregando), true);
    	
    	progressDialog.setCancelable(true);
    	progressDialog.setOnCancelListener(new CancelarOfertasListener(ListarOfertasActivity.this));
    }

    @Override
    public final void onOfertaSelecionada(Offer oferta) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_oferta)));
		bundle.putString("item_nome", truncateText(oferta.name));
		analytics.logEvent("selecionar_item_na_lista", bundle);

    	Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(GaleriaFotosOfertaActivity.class).getClass());
    	//Utilizando parcelable, passo o objeto todo (inclusive o array de fotos) para a outra activity
    	intent.putExtra("oferta", oferta);
    	// Passes the full Offer parcelable, including its photos, plus the "veioDaListaOfertas"
    	// flag.
    	intent.putExtra("veioDaListaOfertas", true);
    	startActivity(intent);
 
	}     

	@Override
	public final void conexaoRetornouComSucesso(AppConfig conexao) {
		
		// There is no request-type check because StoreOffersRequest is the only request this
		// activity starts; an empty result shows the empty state, otherwise a new fragment
		// replaces the list and holds the offers under "ofertas", the key read by
		// ListarOfertasFragment.
		ofertas = (ArrayList<Offer>) conexao.getResult();
		if(ofertas.size() == 0) {
			showContentView(null);
			showEmptyList(R.id.ofertas_wrapper_layout);
		} else {
			Fragment frag;
			frag =  (Fragment) RalratroPlazaApplication.router.resolve(ListarOfertasFragment.class);
			Bundle infoFrag = new Bundle();
			infoFrag.putParcelableArrayList("ofertas", ofertas);
			
			frag.setArguments(infoFrag);
			
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
	
			ft.replace(R.id.ofertas_lista_frag, frag);
			// Allows state loss since the result can arrive after state is saved, where commit()
			// would throw.
			ft.commitAllowingStateLoss();
		}
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	@Override
	public final void conexaoRetornouComErro(AppConfig conexao) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Only a StoreOffersRequest failure is logged; the error handling below applies to any
		// request.
		if (conexao instanceof StoreOffersRequest) {
			Log.e(this.getClass().getSimpleName(), getResources().getString(R.string.erro_conexao_ofertas)
					+ conexao.error);
		}
		// Codes -1000 and -1002 switch the wrapper layout to the no-internet view; any other code
		// shows the error's message, empty if none, in a long snackbar.
		if(conexao.error.getCode() == -1000 ||
				conexao.error.getCode() == -1002){
			showNoInternet(R.id.ofertas_wrapper_layout);
		} else {
			Snackbar.make(findViewById(R.id.lista_ofertas_layout),
					conexao.error.getMessageOrEmpty(), Snackbar.LENGTH_LONG).show();
		}

	}  

    @Override
    public final void onDestroy() {
    	if (progressDialog != null && progressDialog.isShowing()) {
    		progressDialog.dismiss();
    	}
    	if (conexao != null) {
    		conexao.cancel();
    		conexao = null;
    	}
    	super.onDestroy();
    }

	@Override
	public final void onBackPressed() {
		// Back always returns RESULT_OK to the caller.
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
		if (item.getItemId() == android.R.id.home) {
    		// Respond to the action bar's Up/Home button
			if(veioDaLoja) {
				finish();
			} else {
		    	// Reopens the store screen for the same loja before finishing, with the target
		    	// class resolved through the router as elsewhere.
		    	Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(LojaActivity.class).getClass());
		    	intent.putExtra("loja", loja);
		    	startActivity(intent);
		    	finish();
			}

            return true;
        } else if (item.getItemId() == R.id.menu_bt_atualizar) {
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncateText(getString(R.string.ga_oferta)));
			analytics.logEvent("recarregar_lista", bundle);

			carregarOfertas();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

    @Override
    public final void onResume() {
    	super.onResume();
    	AnalyticsTracker.trackScreen(this, getString(R.string.ga_ofertas));
    }
}
