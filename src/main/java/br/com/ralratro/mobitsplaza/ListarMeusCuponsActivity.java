/*
 * Shows the signed-in user's vouchers. onCreate sends users who are not logged in to the account
 * screen with request code 4000, loading only after RESULT_OK and closing on cancel. Logged-in
 * users load at once. carregarCupons sends a VoucherListRequest with the session cookie and shows
 * a cancelable progress dialog. The request calls back into the two conexao methods, which dismiss
 * the dialog and then place a ListarMeusCuponsFragment, show the empty state, or report the error.
 * Picking a voucher opens the voucher screen with request code 1, and a result of 2 reloads the
 * list.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import analytics.AnalyticsTracker;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.VoucherListRequest;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import model.IssuedCoupon;

import app.login.BaseActivity;
import app.login.CuponsCancelListener;

import util.CookieHelper;
import section.VoucherStatusGroup;

import java.util.ArrayList;

public class ListarMeusCuponsActivity extends BaseActivity implements ConnectionListener, ListarMeusCuponsFragment.CupomSelecionadoListener
{
	/**
	 * Groups from the latest successful request, replaced on every success.
	 */
	public ArrayList<VoucherStatusGroup> cupons;
	/**
	 * Latest request; it is detached in onDestroy.
	 */
	public VoucherListRequest            conexaoBuscarCupons;
	public ProgressDialog dialogoCarregando;

	/**
	 * Calls showContentView and hideEmptyList before each request, so a reload starts from the
	 * content area. Every call creates a new request and a new dialog.
	 */
	public void carregarCupons()
	{
		showContentView(R.id.meus_cupons_wrapper_layout);
		hideEmptyList();

		if (conexaoBuscarCupons != null)
		{
			conexaoBuscarCupons.cancel();
		}

		if (dialogoCarregando != null)
		{
			dialogoCarregando.dismiss();
		}

		conexaoBuscarCupons = new VoucherListRequest(this, this, CookieHelper.obterCookie(this));
		conexaoBuscarCupons.start();

		dialogoCarregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		dialogoCarregando.setCancelable(true);
		// Cancelling the dialog hands control to a CuponsCancelListener built with this activity.
		dialogoCarregando.setOnCancelListener(new CuponsCancelListener(this));
	}

	@Override
	public int getEmptyImageResource()
	{
		return R.drawable.sem_cupom;
	}

	@Override
	public int getEmptyTextResource()
	{
		return R.string.nao_ha_cupons;
	}

	@Override
	public void conexaoRetornouComErro(AppConfig request)
	{
		if (dialogoCarregando.isShowing())
		{
			dialogoCarregando.dismiss();
		}

		// Codes -1000 and -1002 show the no-internet view. Code -401 builds an AlertDialog from
		// the aviso and erro_sessao_expirada strings, with an OK listener that finishes the
		// activity, and clears the session through CookieHelper.limparSessao. Any other code shows
		// erro_listar_cupons in a Snackbar over the list layout.
		switch (request.error.getCode())
		{
			case -1000:
			case -1002:
				showNoInternet(R.id.meus_cupons_wrapper_layout);
				break;

			case -401:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.aviso);
				builder.setMessage(R.string.erro_sessao_expirada);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						ListarMeusCuponsActivity.this.finish();
					}
				});
				builder.create();
				builder.show();
				CookieHelper.limparSessao(this);
				break;
			}

			default:
				Snackbar.make(findViewById(R.id.lista_meus_cupons_layout), R.string.erro_listar_cupons, Snackbar.LENGTH_LONG).show();
				break;
		}
	}

	@Override
	public void conexaoRetornouComSucesso(AppConfig request)
	{
		// Unchecked cast: the request's result is used as a list of VoucherStatusGroup.
		cupons = (ArrayList<VoucherStatusGroup>) request.getResult();
		int numeroItens = cupons.size();

		// An empty result shows the empty state instead of a fragment; this class supplies
		// R.drawable.sem_cupom and R.string.nao_ha_cupons for it.
		if (numeroItens == 0)
		{
			showContentView(null);
			showEmptyList(R.id.meus_cupons_wrapper_layout);
		}
		else
		{
			ArrayList<VoucherStatusGroup> secoesCupons = cupons;
			// Only "secoesCupons" is passed, so in the fragment cupomEmitido is null and
			// posicaoInicial defaults to 0.
			Fragment   frag            = (ListarMeusCuponsFragment) RalratroPlazaApplication.router.resolve(ListarMeusCuponsFragment.class);
			Bundle     args            = new Bundle();
			args.putParcelableArrayList("secoesCupons", secoesCupons);
			frag.setArguments(args);

			FragmentManager         fragManager     = getSupportFragmentManager();
			FragmentTransaction fragTransaction = fragManager.beginTransaction();
			fragTransaction.replace(R.id.meus_cupons_lista_frag, frag);
			fragTransaction.commitAllowingStateLoss();
		}

		if (dialogoCarregando.isShowing())
		{
			dialogoCarregando.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode)
		{
			case 4000:

				// Result from the account screen started in onCreate: success loads the vouchers,
				// and cancel closes this screen too.
				if (resultCode == android.app.Activity.RESULT_OK)
				{
					carregarCupons();
				}
				else if (resultCode == android.app.Activity.RESULT_CANCELED)
				{
					finish();
				}
				break;

			// Result from the voucher screen opened by selecionarCupom; only result code 2
			// triggers a reload.
			case 1:

				if (resultCode == 2)
				{
					carregarCupons();
				}
				break;
		}
	}

	/**
	 * Closes the screen, telling the caller the list was seen so it can refresh.
	 */
	public final void finalizarTela(android.app.Activity tela)
	{
		tela.setResult(android.app.Activity.RESULT_OK);
		tela.finish();
	}

	@Override
	public void onBackPressed()
	{
		// finalizarTela runs before the default back handling.
		finalizarTela(this);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_meus_cupons);
		updateEmptyState();

		if (CookieHelper.estaLogado(this) == false)
		{
			// The router returns an activity instance, and only its class is used to build the
			// intent. The extra index_tela is set to 109.
			Class<?> cadastroUsuarioActivity = RalratroPlazaApplication.router.resolve(CadastrarContaActivity.class).getClass();
			Intent   intent         = new Intent(getApplicationContext(), cadastroUsuarioActivity);
			intent.putExtra("index_tela", 109);
			startActivityForResult(intent, 4000);
		}
		else
		{
			carregarCupons();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy()
	{
		if (conexaoBuscarCupons != null)
		{
			conexaoBuscarCupons.cancel();
		}

		if (dialogoCarregando != null)
		{
			dialogoCarregando.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		// Only intents with veioDeFramework set to true reload the list; all intents are still
		// passed to super.
		if (intent.getBooleanExtra("veioDeFramework", false))
		{
			carregarCupons();
		}

		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finalizarTela(this);
			return true;
		}
		if (item.getItemId() == R.id.menu_bt_atualizar)
		{
			Bundle params = new Bundle();
			// Logs a "recarregar_lista" analytics event with the truncated screen category before
			// reloading.
			params.putString("categoria", truncateText(getString(R.string.ga_meus_cupons)));
			analytics.logEvent("recarregar_lista", params);

			carregarCupons();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		AnalyticsTracker.registrarTela(this, getString(R.string.ga_meus_cupons));
	}

	@Override
	public void selecionarCupom(IssuedCoupon cupom)
	{
		Bundle params = new Bundle();
		params.putString("categoria", truncateText(getString(R.string.ga_meus_cupons)));
		// The voucher's id and name are truncated before logging, and the whole IssuedCoupon is passed
		// as the "cupomEmitido" extra.
		params.putString("item_id", truncateText(String.valueOf(cupom.coupon.id)));
		params.putString("item_nome", truncateText(cupom.coupon.nome));
		analytics.logEvent("selecionar_item_na_lista", params);

		Class<?> cupomActivity = RalratroPlazaApplication.router.resolve(CupomActivity.class).getClass();
		Intent   intent = new Intent(getApplicationContext(), cupomActivity);
		intent.putExtra("cupomEmitido", cupom);
		startActivityForResult(intent, 1);
	}
}
