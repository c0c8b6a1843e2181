/*
 * Shows the user's list of notas. On creation it reads the reader key from the intent and starts a
 * ConexaoNotas request under a cancelable progress dialog. The ConnectionListener callbacks then
 * either place a ListarNotasFragment built from the returned list, show the empty layout, or
 * report the error. The menu opens the send-a-nota screen with request code 100, and a RESULT_OK
 * returned for that code reloads the list, as do finished ConexaoRegistroNota or ReceiptUrlRequest
 * calls reaching this listener. The conexao field holds the running request; the cancel listener
 * and onDestroy cancel it and set it to null.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import analytics.AnalyticsTracker;

import api.request.AppConfig;
import api.request.ConexaoNotas;
import api.request.ConexaoRegistroNota;
import api.request.ConnectionListener;
import api.request.ReceiptUrlRequest;

import app.login.BaseActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import model.Nota;

import java.util.ArrayList;

import util.CookieHelper;

public class ListarNotasActivity extends BaseActivity implements ConnectionListener {
	
	/**
	 * Equal to RESULT_CANCELED, so a caller can tell an expired session from a plain back press
	 * only by the boolean extra "sessaoExpirada" set in conexaoRetornouComErro.
	 */
	public final static int RESULT_SESSION_EXPIRED = RESULT_CANCELED;

   	// MEMBROS
    public ConexaoNotas conexao;
    public ArrayList<Nota> notas;
    public ProgressDialog progressDialog;

	// CONTROLE
	public String chaveLeitor;

	/** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_notas);
       
        // Kept only to be forwarded to the new-nota screen in onOptionsItemSelected; it is null
        // when the extra is absent.
        chaveLeitor = getIntent().getStringExtra("chave_leitor_mobile");
        
    	carregarNotas();
    }
    
    public final void carregarNotas() {
    	
        // inicia uma "roda d'água" indeterminada com uma mensagem 'Carregando'. 	
    	progressDialog = ProgressDialog.show(ListarNotasActivity.this, null,
    			getString(R.string.carregando), true);
    	
    	// Cancelling the dialog cancels the request and drops it; the null check covers a cancel
    	// after conexao has already been cleared.
    	progressDialog.setCancelable(true);
    	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    		
    		@Override
    		public void onCancel(DialogInterface dialog) {
    			if (conexao != null) {
    				conexao.cancel();
    				conexao = null;
    			}
    		}
    	});
    	
    	// aqui é iniciada a conexão com o servidor
    	conexao = new ConexaoNotas(this, CookieHelper.getCookie(this));
    	conexao.execute();
    }

    @Override
    public final void onDestroy() {
    	// Cancels and drops any pending request and closes the dialog before the window goes away.
    	if (conexao != null) {
    		conexao.cancel();
    		conexao = null;
    	}
    	if (progressDialog != null && progressDialog.isShowing()) {
    		progressDialog.dismiss();
    	}
    	super.onDestroy();
    }

    @Override
	public final void conexaoRetornouComSucesso(AppConfig conexao) {
	    // Only a ConexaoNotas result carries the list; any other request type reaching this
	    // listener skips to the reload check below.
	    if (conexao instanceof ConexaoNotas) {
	    	notas = (ArrayList<Nota>) (conexao.getResult());
	    	if (progressDialog.isShowing()) {
	    		progressDialog.dismiss();
	    	}
	    	
	    	// An empty list shows the empty layout and leaves any earlier fragment in place; a
	    	// non-empty list hides it and replaces the fragment with a new one holding the list
	    	// under "notas", which ListarNotasFragment reads in onCreate.
	    	if (!notas.isEmpty()) {
	    		findViewById(R.id.lista_vazia_layout).setVisibility(View.GONE);
	    		Fragment frag;
				frag =  (Fragment) RalratroPlazaApplication.router.resolve(ListarNotasFragment.class);
		    	Bundle infoFrag = new Bundle();
		    	infoFrag.putParcelableArrayList("notas", notas);
				frag.setArguments(infoFrag);
		    	
		    	FragmentManager fm = getSupportFragmentManager();
		    	androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();

		    	ft.replace(R.id.lista_ultimas_notas_frag, frag);
		    	// Allows state loss because the result can arrive after the activity's state was
		    	// saved, where plain commit() would throw.
		    	ft.commitAllowingStateLoss();
	    	} else {
	    		findViewById(R.id.lista_vazia_layout).setVisibility(View.VISIBLE);
	    	}
	    }
	    // A finished registration or receipt URL request triggers a full reload of the list.
	    if (conexao instanceof ConexaoRegistroNota || conexao instanceof ReceiptUrlRequest) {
	    	carregarNotas();
	    }
	}
    
    @Override
    public final void onResume() {
    	super.onResume();
    	AnalyticsTracker.trackScreen(this, getString(R.string.ga_minhas_notas_fidelidade));
    }
 
	@Override
	public final void conexaoRetornouComErro(AppConfig conexao) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		//Se a sessão expirou, avisa o usuário e fecha a tela.
		if (conexao.error.getCode() == -401) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ListarNotasActivity.this);
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_sessao_expirada);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setCancelable(false);
			builder.show();
			
			// The cookie is cleared and the result set right away, before the user taps OK; only
			// the tap itself finishes the activity.
			CookieHelper.clearCookie(this);
			
			Intent resultado = new Intent();
			resultado.putExtra("sessaoExpirada", true);
			setResult(RESULT_SESSION_EXPIRED, resultado);
		} else if (conexao.error.getCode() == -400) {
			Snackbar.make(findViewById(R.id.lista_notas_layout),
					conexao.error.getMessageOrEmpty(), Snackbar.LENGTH_SHORT).show();
		} else {
			Snackbar.make(findViewById(R.id.lista_notas_layout),
							R.string.erro_conexao_fidelidade, Snackbar.LENGTH_SHORT).show();
		}
	}  

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request code used when opening the new-nota screen in
        // onOptionsItemSelected; a cancelled return does not reload.
        if (requestCode == 100
				&& resultCode == RESULT_OK) {
        	  carregarNotas();
        }
    }


	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bt_nova_nota_fidelidade, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_bt_nova_nota) {
			Intent intent;
			// The router returns an instance, and only its runtime class is used as the intent
			// target, so whatever class the router maps TipoEnvioNotasActivity to is what opens.
			intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(TipoEnvioNotasActivity.class).getClass());
			intent.putExtra("chave_leitor_mobile", chaveLeitor);
			startActivityForResult(intent, 100);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
    
}
