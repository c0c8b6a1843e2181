/*
 * Shows the user's favourite stores and opens the one they pick. onResume calls carregarFavoritos,
 * which reads FavoritoEntidade rows from FavoritosRepository. It turns them into Store objects,
 * groups them with ShopSection.fromStores and hands them to a new ListarFavoritosFragment, or
 * shows the empty state when there are none. A tap in that fragment returns through
 * onLojaSelecionada, which starts a StoreRequest. Its callbacks then open the store, offer to
 * delete an unavailable favourite, or fall back to the local "lojas" table. lojaSelecionada,
 * lojaAtual, progressDialog and favoritosRepository are shared by these steps, so the callbacks
 * rely on onLojaSelecionada and carregarFavoritos having run first.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.AnalyticsTracker;

import app.login.BaseActivity;
import app.login.FavoritosCancelListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;

import com.google.android.material.snackbar.Snackbar;

import database.DatabaseHelper;
import database.FavoritoEntidade;
import database.FavoritosRepository;
import dao.LojaDao;

import model.Store;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.StoreRequest;

import schema.LojasSchema;

import util.CookieHelper;
import util.ShopSection;

import java.util.ArrayList;
import java.util.List;

public class ListarFavoritosActivity extends BaseActivity implements ListarFavoritosFragment.FavoritoSelecionadoListener,
        ConnectionListener {

    /**
     * Written only by the local-database fallback in conexaoRetornouComErro, and reset to null
     * before each lookup so a store found on an earlier attempt is never reopened.
     */
    public Store lojaEncontrada;
    /**
     * Recreated on every carregarFavoritos call; the delete button of the unavailable-store dialog
     * uses its db field directly.
     */
    public FavoritosRepository favoritosRepository;
    public ArrayList<Store> lojasFavoritas;

    /**
     * The running store request, kept so onDestroy can detach it and drop the reference.
     */
    public StoreRequest consultaTask;
    public ProgressDialog progressDialog;

    /**
     * Read by the delete dialog to find the favourite to remove.
     */
    public Store lojaAtual;
    /**
     * Read by the local-database fallback; onLojaSelecionada sets it to the same store as
     * lojaAtual.
     */
    public Store lojaSelecionada;

    @Override
    public final int getEmptyTextResource() {
        return R.string.nao_ha_favoritos;
    }

    @Override
    public final int getEmptyImageResource() {
        return R.drawable.sem_lojas_favoritas;
    }

    @Override
    public final int getEmptySubtitleResource() {
        return R.string.utilize_a_estrela_favoritos;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_favoritos);
        // The list is not built here: onResume loads it, so it is rebuilt every time the screen
        // comes back to the foreground, for example after a favourite was removed elsewhere.
        updateEmptyState();
    }

    /**
     * A failed read leaves favoritos null, shows a Snackbar and then also falls into the
     * empty-list branch. For example, two rows with favorite 1 and 0 become two Store objects with
     * favorite true and false.
     */
    public final void carregarFavoritos() {
        favoritosRepository = new FavoritosRepository(getApplicationContext());
        List<FavoritoEntidade> favoritos = null;

        try {
            favoritos = favoritosRepository.getAll();
        } catch (ErroAoListarEntidadesException e) {
            e.printStackTrace();
            Log.e(ListarFavoritosActivity.class.getSimpleName(), getResources().getString(
                    R.string.erro_listar_favoritos));
            Snackbar.make(
                    findViewById(R.id.lista_favoritos_layout),
                    R.string.erro_listar_favoritos_tente_novamente, Snackbar.LENGTH_LONG).show();
        }

        // A failed read (null) and an empty table are both shown as the empty state.
        if (favoritos != null && favoritos.size() != 0) {
            lojasFavoritas = new ArrayList<Store>();

            for (FavoritoEntidade fav : favoritos) {
                Store loja = new Store();
                loja.id = fav.id;
                loja.name = fav.name;
                loja.address = fav.address;
                // Only the exact value 1 maps to true; any other stored int maps to false.
                loja.favorite = fav.favorite == 1;
                lojasFavoritas.add(loja);
            }

            ArrayList<ShopSection> secoes = new ArrayList<ShopSection>();
            // The empty list built above is discarded and replaced by the result of fromStores.
            secoes = ShopSection.agruparPorInicial(lojasFavoritas);

            ListarFavoritosFragment favoritosFragment = (ListarFavoritosFragment) RalratroPlazaApplication.router.resolve(
                    ListarFavoritosFragment.class);
            Bundle b = new Bundle();
            // The key "secoes" must match what ListarFavoritosFragment.onCreate reads; no "loja"
            // argument is put, so the fragment's lojaInicial is null.
            b.putParcelableArrayList("secoes", secoes);
            favoritosFragment.setArguments(b);


            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction tran = fragmentManager.beginTransaction();
            tran.replace(R.id.favoritos_lista_frag, favoritosFragment);
            tran.commitAllowingStateLoss();
        } else {
            showEmptyList(R.id.favoritos_wrapper_layout);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        carregarFavoritos();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_favoritos));
    }

    @Override
    public final void onDestroy() {
        if (consultaTask != null) {
            consultaTask.cancel();
            consultaTask = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Saves the tapped store for the callbacks, starts the server request and then shows a
     * cancellable progress dialog whose cancel is handled by FavoritosCancelListener.
     */
    @Override
    public final void onLojaSelecionada(Store loja) {
        // Loja atual
        this.lojaSelecionada = loja;

        // Marcar loja atual
        this.lojaAtual = loja;

        // Consulta dados da loja
        consultaTask = new StoreRequest(this, loja, CookieHelper.getCookies(this));
        consultaTask.start();

        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new FavoritosCancelListener(this));
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig result) {
        // The Store returned by the server is opened, not the one built from the favourite row.
        Store loja = (Store) result.getResult();
        abrirLoja(loja);
        // Checked because the user may already have cancelled the dialog.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig result) {
        // Read up front so the generic Snackbar at the end can show the server's own text.
        String mensagem = result.error.getMessage();
        Log.e(getClass().getSimpleName(), getResources().getString(R.string.erro_conexao_loja)
                + result.error);

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // If the store is unavailable
        if (result.error.getCode() == -404) {
            // The -404 code leads to a dialog that offers to delete the favourite instead of
            // showing a plain error.
            String storeUnavailableError = getResources().getString(R.string.erro_loja_indisponivel_excluir);
            AlertDialog.Builder excluirLoja = new AlertDialog.Builder(this);
            excluirLoja.setTitle(getResources().getString(R.string.ops));
            excluirLoja.setMessage(storeUnavailableError);

            excluirLoja.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Remove a loja indisponível dos favoritos
                    long lojaId = lojaAtual.id;
                    // For example, lojaAtual.id 42 deletes the rows whose loja_id is "42".
                    // carregarFavoritos then rebuilds the list, or shows the empty state if that
                    // was the last favourite.
                    String[] args = {String.valueOf(lojaId)};
                    favoritosRepository.db.delete("favoritos", "loja_id=?", args);
                    carregarFavoritos();
                }
            });

            excluirLoja.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            excluirLoja.create().show();
        } else {
            // Verifica se a loja consta no banco do aplicativo
            boolean lojaCadastrada = false;
            // This local copy shadows the field.
            Store lojaSelecionada = this.lojaSelecionada;
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            lojaEncontrada = null;
            try {
                // The id is turned into a long and then a string for the "_id=?" argument, so id 7
                // queries _id "7". Only the first row of the distinct query is read.
                long lojaId = Integer.valueOf(lojaSelecionada.id).longValue();
                Cursor cursor = db.query(true, "lojas", LojasSchema.COLUNAS, "_id=?",
                        new String[]{Long.valueOf(lojaId).toString()}, null, null, null, null);
                Store loja;
                // The cursor is closed on both branches; with no matching row loja stays null.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    loja = LojaDao.fromCursor(cursor);
                    cursor.close();
                } else {
                    cursor.close();
                    loja = null;
                }
                lojaEncontrada = loja;
            } catch (ErroAoBuscarEntidadeException e) {
                e.printStackTrace();
            }

            // A store found locally is opened from its cached data despite the failed request, and
            // no message is shown.
            if (lojaEncontrada != null) {
                lojaCadastrada = true;
                abrirLoja(lojaEncontrada);
            }

            // Caso contrário, avisa o usuário
            if (!lojaCadastrada) {
                // Code -1000 gets the fixed R.string.sem_internet_lista text; every other code
                // shows the message of result.error.
                if (result.error.getCode() == -1000) {
                    Snackbar.make(findViewById(R.id.lista_favoritos_layout),
                            R.string.sem_internet_lista, Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(findViewById(R.id.lista_favoritos_layout), mensagem,
                            Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The Intent targets the runtime class of the object that
     * RalratroPlazaApplication.router.resolve returns for LojaActivity, and carries the store under
     * the "loja" extra.
     */
    public final void abrirLoja(Store loja) {
        Intent mostrarFavorito = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(
                LojaActivity.class).getClass());
        mostrarFavorito.putExtra("loja", loja);
        startActivity(mostrarFavorito);
    }

}
