/*
 * Shows the details of one promotion, passed in the Intent as a Promo. If the promo already has
 * its details, the fragment is added at once; otherwise a cancelable progress dialog is shown and
 * a PromoDetailRequest is run. On success the fetched promo replaces the field and the fragment is
 * added. On error a snackbar closes the screen when it is dismissed, and a -401 code also shows a
 * session-expired dialog. Fragment callbacks open the store unless the user came from it, or start
 * the integrador, which is released in onDestroy together with any pending request.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.PromoDetailRequest;

import br.com.ralratro.mobitsplaza.antecipado.IntegradorCadastroAntecipado;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import model.Store;
import model.Promo;

import app.login.BaseActivity;
import app.login.ProgressCancelListener;

import util.CookieHelper;

public class PromocaoActivity extends BaseActivity implements
																																				ConnectionListener,
																																				PromocaoFragment.PromocaoListener {
	/**
	 * Replaced by the request result when the details have to be fetched.
	 */
	public Promo promocao;

	/**
	 * Set only when the details are fetched; onDestroy cancels it and clears the reference.
	 */
	public PromoDetailRequest conexaoBuscarPromocao;

	/**
	 * Created just before the request starts, so both connection callbacks can dismiss it.
	 */
	public ProgressDialog progressDialog;

	// veioDaLoja = se ja veio da loja.
	// se a promocao eh da loja onde voce ja esta.
	// nao vamos abrir a loja novamente
	public boolean veioDaLoja;

	public IntegradorCadastroAntecipado integrador;

  /**
   * Lets the anonymous dialog listener below hand this activity to returnToLogin.
   */
  public PromocaoActivity activity = this;

	// veioDePush = se abriu a promocao a partir de uma notificacao push.
	// nesse caso vamos enviar um GA de notificacao
	public boolean veioDePush;

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// carrega a view
		setContentView(R.layout.promocao);

		// verica se passou a promocao

		Intent intent = getIntent();

		if (intent != null) {
			promocao = intent.getParcelableExtra("promocao");
			veioDaLoja = intent.getBooleanExtra("veioDaLoja", false);
			veioDePush = intent.getBooleanExtra("veioDePush", false);

			// After recreation the fragment manager still holds the fragment, so this check avoids
			// adding a second copy and avoids fetching again.
			if (promocao != null && getSupportFragmentManager().findFragmentById(R.id.promocoes_detalhes_frag) == null) {
				// se ja tem os detalhes na promocao que ja veio, vai so criar o
				// fragmento
				// se nao vai ter que buscar esses dados
				if (promocao.detalhe != null) {
					showPromocaoFragment();
				}
				else {
					progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
					progressDialog.setCancelable(true);
					progressDialog.setOnCancelListener(new ProgressCancelListener(this));

					conexaoBuscarPromocao = new PromoDetailRequest(this, promocao, CookieHelper.getCookie(this));
					conexaoBuscarPromocao.execute();

				}

			}

			// Read for every Intent but used only for the push analytics event.
			String textoNotificacao = intent.getStringExtra("textoNotificacao");
			if (veioDePush) {

        Bundle params = new Bundle();
				params.putString("categoria", truncateText(getString(R.string.ga_notificacao)));
				params.putString("mensagem", truncateText(textoNotificacao));
        analytics.logEvent("abrir_notificacao", params);
			}
		}

	}

	public final void showPromocaoFragment() {
		PromocaoFragment promocaoFragment = (PromocaoFragment) RalratroPlazaApplication.router.resolve(PromocaoFragment.class);
		Bundle args = new Bundle();
		args.putParcelable("promocao", promocao);
		promocaoFragment.setArguments(args);
		androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.promocoes_detalhes_frag, promocaoFragment);
		// Allows state loss because this can run from the network success callback after the
		// activity state has been saved, when a plain commit would throw.
		ft.commitAllowingStateLoss();
	}

	@Override
	public final void onReturnFromBackground() {

	}

	@Override
	public final void onPromocaoDestroyed() {

	}

	@Override
	public final boolean isLojaBloqueada() {
		// True tells the fragment that the store is already open below this screen.
		return veioDaLoja;
	}

	@Override
	public final void abrirLoja(Store loja) {
		// Coming from the store, finishing returns to that screen instead of opening it a second
		// time.
		if (veioDaLoja) {
			finish();
		}
		else {
			Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(LojaActivity.class).getClass());
			intent.putExtra("loja", loja);
			// Tells the store screen that it was opened from a promotion.
			intent.putExtra("veioDaPromo", true);
			startActivity(intent);
		}

	}

	@Override
  public final void conexaoRetornouComErro(AppConfig request) {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }

    // For -401 the dialog is shown and the cookie removed at once; a failed PromoDetailRequest
    // still falls through to the snackbar below, so both can appear.
    if (request.error.getCode() == -401) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(this);
      dialog.setTitle(R.string.aviso);
      dialog.setMessage(R.string.erro_sessao_expirada);
      dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          returnToLogin(activity);
        }
      });
      dialog.create();
      dialog.show();
      CookieHelper.removeCookie(this);
    }

    if (request instanceof PromoDetailRequest) {
      Snackbar snackbar = Snackbar.make(
          findViewById(R.id.promocao_layout),
          R.string.erro_ao_buscar_promocao, Snackbar.LENGTH_LONG);
      snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
        @Override
        public void onDismissed(Snackbar transientBottomBar, int event) {
          // Runs for any dismissal event, timeout or swipe, so every failed detail fetch closes
          // this screen.
          PromocaoActivity.this.finish();
        }
      });
      snackbar.show();

    }
  }

  @Override
	public final void conexaoRetornouComSucesso(AppConfig request) {

		// cancela a dialog de loading
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (request instanceof PromoDetailRequest) {
			promocao = (Promo) request.getResult();
			showPromocaoFragment();
		}

	}

	@Override
	public final void abrirAplicativoAntecipado() {
		// Each call creates a new integrador; results for code 4000 call this again on RESULT_OK.
		integrador = IntegradorCadastroAntecipado.getIntegradorCadastroAntecipado(this, 1);
		integrador.iniciar();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(ListarPromocoesActivity.class).getClass());
				// CLEAR_TOP with SINGLE_TOP reuses an existing list instance and removes the
				// activities above it, and this screen is then finished.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// com resultado OK para o codigo 4000, o integrador e iniciado de novo;
		// os demais resultados sao repassados ao integrador
		if (requestCode == 4000) {
			if (resultCode == Activity.RESULT_OK) {
				abrirAplicativoAntecipado();
			}
		} else {
			if (integrador != null) {
				integrador.onActivityResult(requestCode, resultCode);
			}
		}
	}

	@Override
	public final void onBackPressed() {
		// The caller gets RESULT_OK on a back press.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public final void onDestroy() {
		if (conexaoBuscarPromocao != null) {
			conexaoBuscarPromocao.cancel();
			conexaoBuscarPromocao = null;
		}
		if (integrador != null) {
			integrador.onDestroy();
		}
		super.onDestroy();
	}
}
