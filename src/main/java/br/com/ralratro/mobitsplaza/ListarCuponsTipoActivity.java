/*
 * Lists coupons narrowed to one campaign, category or store, taken from the launching Intent's
 * extras. Every load path (first load, search reload, next page) builds a fresh CouponListRequest
 * with the stored cookie, copies the active filters onto it and starts it, replacing what
 * cuponsTask held. The same three filter fields also choose the title, the screen name and the
 * analytics category, always checked in the order campaign, then category, then store. Picking a
 * category entry replaces categoria and reruns carregarCupons.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import api.request.CouponListRequest;

import model.Campaign;
import model.Category;
import model.Coupon;
import model.Store;

import util.CookieHelper;

import analytics.AnalyticsTracker;

public class ListarCuponsTipoActivity extends ListarCuponsActivity {
	/**
	 * Filters read from the Intent extras in onCreate; any of them may be null, and which ones are
	 * set decides the request parameters, the title and the analytics labels.
	 */
	public Campaign campanhaCupom;
	public Category categoria;
	public Store loja;

	public String nomeFiltro;
	/**
	 * Most recent request; each load method overwrites it, and the dialog's cancel listener
	 * detaches it and sets it to null.
	 */
	public CouponListRequest cuponsTask;
	/**
	 * Launching Intent, kept so aoSelecionarCategoria can re-read the campaign extra later.
	 */
	public Intent intent;

	/**
	 * Se for chamado a partir da lista de lojas, vem true
	 */
	public boolean veioDaLoja;

	/**
	 * Unlike the reload and paging paths, every non-null filter is applied here, so a campaign
	 * with a category sends both. With a category, the plain list is hidden and the category
	 * layout is shown, and no dialog is opened. Without a category, a cancelable dialog appears
	 * after the request starts; cancelling it detaches and clears the task.
	 */
	@Override
	public final void carregarCupons() {
		cuponsTask = new CouponListRequest(this, CookieHelper.get(this));
		if(campanhaCupom != null) {
			cuponsTask.campaign = campanhaCupom.id;
		}
		if(loja != null) {
			cuponsTask.store = String.valueOf(loja.id);
		}
		if(categoria != null) {
			findViewById(android.R.id.list).setVisibility(View.GONE);
			layoutCategoria.setVisibility(View.VISIBLE);
			// na opção "Todos", não filtra por categoria
			if(categoria.nome.equalsIgnoreCase(getString(R.string.cupons_categoria_todos))) {
				cuponsTask.category = "";
			}
			else {
				cuponsTask.category = String.valueOf(categoria.id);
			}
		}
		cuponsTask.start();
		if(categoria == null) {
			progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					if(cuponsTask != null) {
						cuponsTask.cancel();
						cuponsTask = null;
					}				
				}
			});
		}
		
	}
	
	@Override
	public final void recarregarCupons() {
		if(cuponsTask != null) {
			cuponsTask.cancel();
		}
		cuponsTask = new CouponListRequest(this, CookieHelper.get(this));
		cuponsTask.search = termoBusca;
		viewAviso.setVisibility(View.GONE);
		if(campanhaCupom != null) {			
			cuponsTask.campaign = campanhaCupom.id;
		}
		else if(loja != null) {
			cuponsTask.store = String.valueOf(loja.id);
		}
		else if(categoria != null) {			
			cuponsTask.category = String.valueOf(categoria.id);
		}
		cuponsTask.start();
	}
	/**
	 * Requests page p as a decimal string with the same search term and filter precedence as
	 * recarregarCupons; for example, p = 3 sends pagina "3". No dialog is shown for paging.
	 */
	@Override
	public final void carregarPagina(int p) {
		cuponsTask = new CouponListRequest(this, CookieHelper.get(this));
		cuponsTask.page = String.valueOf(p);
		cuponsTask.search = termoBusca;
		if(campanhaCupom != null) {			
			cuponsTask.campaign = campanhaCupom.id;
		}
		else if(loja != null) {
			cuponsTask.store = String.valueOf(loja.id);
		}
		else if(categoria != null) {			
			cuponsTask.category = String.valueOf(categoria.id);
		}
		cuponsTask.start();
	}
		
	
	@Override
	public final void atualizarCupons() {
		super.atualizarCupons();		
	}
	
	@Override
	public final void recarregarLista() {
		// The flag is reset right before carregarLista so the superclass sees the list as not
		// loaded.
		carregado = false;
		carregarLista();
		
	}

	@Override
	public final String getCategoriaAnalytics() {
		return getString(R.string.ga_campanha_de_cupom);
	}
		
	/**
	 * With no saved state (dadosSalvos null), the whole list is loaded; otherwise only the coupon
	 * request is rerun and the notice view hidden.
	 */
	@Override
	public final void atualizarSeNecessario() {
		if(dadosSalvos == null) {		
			carregarLista();
		}
		else {
			recarregarCupons();
			viewAviso.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Logs "filtrar_lista" with the name last stored by aplicarFiltro; before any filter is
	 * applied, nomeFiltro is still null.
	 */
	@Override
	public final void registrarFiltro() {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_campanha_de_cupom)));
		bundle.putString("item_nome", truncateText(nomeFiltro));
		analytics.logEvent("filtrar_lista", bundle);
	}
	
	/**
	 * Always null, so this screen offers the superclass no pager.
	 */
	@Override
	public final ViewPager getViewPager() {
		return null;
	}
	
	/**
	 * With none of the three filters set, no screen is registered.
	 */
	@Override
	public final void registrarTelaCupons() {		
		//cupom de loja, categoria ou campanha
		if(campanhaCupom != null) {
			AnalyticsTracker.registrarTela(this, getString(R.string.ga_cupons_de_campanha)); 
		}
		else if(categoria != null) {
			AnalyticsTracker.registrarTela(this, getString(R.string.ga_cupons_de_categoria)); 
		}
		else if(loja != null) {
			AnalyticsTracker.registrarTela(this, getString(R.string.ga_cupons_de_loja));
		}
	}
		
	/**
	 * Picks the category label with the same precedence as the other methods; with no filter set,
	 * the bundle carries only the item id and name.
	 */
	@Override
	public final void registrarSelecaoCupom(Coupon l) {
		Bundle bundle = new Bundle();

		if(campanhaCupom != null) {
			bundle.putString("categoria", truncateText(getString(R.string.ga_campanha_de_cupom)));	
		}
		else if(categoria != null) {
			bundle.putString("categoria", truncateText(getString(R.string.ga_categoria_de_cupom)));
		}
		else if(loja != null) {
			bundle.putString("categoria", truncateText(getString(R.string.ga_cupom_de_loja)));
		}

		bundle.putString("item_id", truncateText(String.valueOf(l.id)));
		bundle.putString("item_nome", truncateText(l.nome));
		analytics.logEvent("selecionar_item_na_lista", bundle);
	}
	
		
	/**
	 * Logs the filter event first, then stores the name so later registrarFiltro calls report it.
	 */
	@Override
	public final void aplicarFiltro(String nomeFiltro2) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_campanha_de_cupom)));
		bundle.putString("item_nome", truncateText(nomeFiltro2));
		analytics.logEvent("filtrar_lista", bundle);
		nomeFiltro = nomeFiltro2;
	}
	
	/**
	 * Takes the tapped entry from categorias by index and re-reads the campaign from the saved
	 * Intent, so both filters are set before carregarCupons sends them together.
	 */
	@Override
	public final void aoSelecionarCategoria(int i) {
		categoria = categorias.get(i);
		campanhaCupom = intent.getParcelableExtra("campanha_cupom");
		carregarCupons();
	}
														
	/**
	 * veioDeCampanha is always true here, whichever filter is active.
	 */
	@Override
	public final void abrirCupom(Coupon cupom) {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(VerCupomActivity.class).getClass());
		intent.putExtra("cupom", cupom);
		intent.putExtra("veioDeCampanha", true);
		startActivity(intent);
	}
			
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so the filters are already set when the
		// superclass setup runs.
		intent = getIntent();
		if( intent != null ) {
			campanhaCupom = intent.getParcelableExtra("campanha_cupom");
			categoria = intent.getParcelableExtra("categoria");
			loja = intent.getParcelableExtra("loja");
			veioDaLoja = intent.getBooleanExtra("veioDaLoja", false);
		}
	
		super.onCreate(savedInstanceState);
		
		if(campanhaCupom != null) {
			definirTitulo(campanhaCupom.nome);
		} 
		else if(categoria != null) {
			definirTitulo(categoria.nome);
		}
		else if(loja != null) {
			definirTitulo(loja.name);
		}

		// Coming from a store listing overrides any title chosen above with the store-coupons
		// string.
		if(veioDaLoja) {
			definirTitulo(getString(R.string.actionbar_cupons_loja));
		}
	}
}
