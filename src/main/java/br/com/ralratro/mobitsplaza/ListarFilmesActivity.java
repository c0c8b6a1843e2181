/*
 * Loads the movie schedule from the server and lists it. onCreate and the refresh menu item both
 * call carregarFilmes, which starts an EventOrMovieListRequest and shows a cancellable progress
 * dialog. conexaoRetornouComSucesso puts the movies into a new ListarFilmesFragment or shows the
 * empty state, and conexaoRetornouComErro shows a no-internet view or a Snackbar. A tapped movie
 * returns through onFilmeSelecionado and opens FilmeActivity.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import analytics.AnalyticsTracker;

import app.login.BaseActivity;
import app.login.FilmesCancelListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import model.Movie;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.EventOrMovieListRequest;

import util.CookieHelper;

import java.util.ArrayList;

public class ListarFilmesActivity extends BaseActivity implements ConnectionListener,
        ListarFilmesFragment.FilmeSelecionadoListener {

    /**
     * Starts empty in onCreate and is replaced by the list the server returns.
     */
    public ArrayList<Movie> filmes;

    public EventOrMovieListRequest conexaoBuscarFilmes;
    public ProgressDialog progressDialog;

    @Override
    public final int getEmptyTextResource() {
        return R.string.nao_ha_programacao;
    }

    @Override
    public final int getEmptyImageResource() {
        return R.drawable.sem_filmes;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_filmes);
        filmes = new ArrayList<Movie>();
        updateEmptyState();
        carregarFilmes();
    }

    public final void carregarFilmes() {
        // Show the content view, hide the empty list and call the server.
        showContentView(R.id.filmes_wrapper_layout);
        hideEmptyList();

        // Each call replaces conexaoBuscarFilmes, so onDestroy only detaches the most recent request.
        conexaoBuscarFilmes = new EventOrMovieListRequest(this,
                CookieHelper.getCookies(this), 1);
        conexaoBuscarFilmes.start();

        // Shown after the request starts; a cancel is handled by FilmesCancelListener.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new FilmesCancelListener(this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only tracks the screen: unlike the favourites screen, resuming does not reload, so new
        // data arrives only from onCreate or the refresh item.
        AnalyticsTracker.trackScreen(ListarFilmesActivity.this, getString(R.string.ga_filmes));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The refresh item logs a "recarregar_lista" event with the truncated category before
        // reloading.
        if (id == R.id.menu_bt_atualizar) {
            Bundle params = new Bundle();
            params.putString("categoria", truncateText(getString(R.string.ga_filme)));
            analytics.logEvent("recarregar_lista", params);

            carregarFilmes();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        if (conexaoBuscarFilmes != null) {
            conexaoBuscarFilmes.cancel();
            conexaoBuscarFilmes = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // The caller always gets RESULT_OK when the user leaves with back.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig result) {
        // When the list is fully received
        filmes = (ArrayList<Movie>) result.getResult();

        if (filmes.size() == 0) {
            // Show the empty view
            showContentView(null);
            showEmptyList(R.id.filmes_wrapper_layout);
        } else {
            ArrayList<Movie> movies = filmes;

            // Guarda a lista de filmes no fragmento
            ListarFilmesFragment filmeFragment = (ListarFilmesFragment) RalratroPlazaApplication.router.resolve(
                    ListarFilmesFragment.class);
            Bundle b = new Bundle();
            // The key "filmes" must match ListarFilmesFragment.onCreate; no "posicaoInicial" is
            // put, so the fragment reads -1 and starts with nothing selected.
            b.putParcelableArrayList("filmes", movies);
            filmeFragment.setArguments(b);

            FragmentManager fragmentManager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction tran = fragmentManager.beginTransaction();
            tran.replace(R.id.filmes_lista_frag, filmeFragment);
            tran.commitAllowingStateLoss();
        }

        // Runs after both branches, and only if the user has not already cancelled the dialog.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig result) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Log.e(getClass().getSimpleName(),
                getResources().getString(R.string.erro_conexao_filmes));

        // Codes -1000 and -1002 both show the no-internet view in the wrapper layout; any other
        // code shows the server message in a Snackbar.
        if (result.error.getCode() == -1000 || result.error.getCode() == -1002) {
            showNoInternet(R.id.filmes_wrapper_layout);
        } else {
            String mensagem = result.error.getMessage();
            Snackbar.make(findViewById(R.id.lista_filmes_layout), mensagem,
                    Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onFilmeSelecionado(Movie programacao) {
        // Logs a "selecionar_item_na_lista" event with the truncated movie name, then opens
        // FilmeActivity with the movie under "filme".
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_filme)));
        params.putString("item_nome", truncateText(programacao.name));
        analytics.logEvent("selecionar_item_na_lista", params);

        Intent filme = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(
                FilmeActivity.class).getClass());
        filme.putExtra("filme", programacao);
        startActivity(filme);
    }
}
