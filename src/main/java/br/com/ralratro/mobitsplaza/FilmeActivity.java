/*
 * Shows a movie's details. The Movie arrives in the "filme" extra and is passed as an argument to
 * FilmeFragment in R.id.filmes_detalhes_frag. The Up button returns to the movie list, and the
 * share item delegates to the fragment. executarTrailer opens the YouTube player only when the
 * Android WebView package is installed and enabled, and shows a dialog otherwise.
 * abrirSiteIngresso logs an analytics event and opens the ticket site URL. Back reports RESULT_OK
 * to the caller.
 */
package br.com.ralratro.mobitsplaza;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.login.BaseActivity;
import app.login.CancelListener;

import model.Movie;

import parking.ui.MultiActionDialogClickListener;

public class FilmeActivity extends BaseActivity implements FilmeFragment.OnAbrirSiteListener {
	
	public static final int codigoRequisicao = 0;

	public Movie filme;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filme);
		
		Intent intent = getIntent();
		if(intent != null) {
			// Stored in the field because executarTrailer and abrirSiteIngresso read this.filme
			// later.
			this.filme = intent.getParcelableExtra("filme");
			FilmeFragment fragment = (FilmeFragment) RalratroPlazaApplication.router.resolve(FilmeFragment.class);
			
			Bundle bundle = new Bundle();
			bundle.putParcelable("filme", filme);
			fragment.setArguments(bundle);
			
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.filmes_detalhes_frag, fragment);
			fragmentTransaction.commit();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bt_compartilhar, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(ListarFilmesActivity.class).getClass());
			// With CLEAR_TOP and SINGLE_TOP, an existing ListarFilmesActivity in the task has the
			// activities above it finished and receives the intent through onNewIntent instead of
			// being recreated; finish then closes this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			return true;
		} else if(item.getItemId() == R.id.menu_bt_compartilhar) {
			// Finds the fragment by its container id, so sharing does nothing if the fragment was
			// never added.
			FilmeFragment fragment = (FilmeFragment)getSupportFragmentManager().findFragmentById(R.id.filmes_detalhes_frag);
			if (fragment != null) {
				fragment.compartilhar();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void executarTrailer(View view) {
		Movie filme = this.filme;
		try {
			// Leads to three outcomes: if WebView is installed and enabled the player opens with
			// the movie's videoId; if it is installed but disabled a dialog offers
			// MultiActionDialogClickListener with action 1 on Yes; if the package is not found an
			// error dialog is shown.
			ApplicationInfo info = getPackageManager().getApplicationInfo("com.google.android.webview", 0);
			if(info.enabled) {
				Intent intent = new Intent(this, YoutubeVideoPlayer.class);
				intent.putExtra("videoId", filme.videoId);
				startActivity(intent);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
				builder.setTitle(getString(R.string.atencao));
				builder.setMessage(getString(R.string.erro_sem_webview));
				builder.setCancelable(false);
				builder.setPositiveButton(android.R.string.yes, new MultiActionDialogClickListener(1, FilmeActivity.this));
				builder.setNegativeButton(android.R.string.no, new CancelListener());
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
			builder.setTitle(getString(R.string.aviso));
			builder.setMessage(getString(R.string.erro_youtube_player));
			builder.setCancelable(false);
			builder.setPositiveButton(android.R.string.yes, new CancelListener());
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	@Override
	public void abrirSiteIngresso() {
		String url = getString(R.string.url_ingresso_ponto_com);
		String category = getString(R.string.ga_filme);

		Bundle params = new Bundle();
		params.putString("categoria", truncateText(category));
		params.putString("url", truncateText(url));
		params.putString("mini_browser", truncateText(getString(R.string.ga_sucesso_nao)));
		// Reads this.filme.title, so it depends on the "filme" extra having been delivered.
		params.putString("item_nome", truncateText(this.filme.title));

		analytics.logEvent("abrir_navegador", params);

		messageHelper.abrirUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed so the activity that started this one for a result
		// receives RESULT_OK when it finishes.
		this.setResult(RESULT_OK);
		super.onBackPressed();
	}
}
