/*
 * Shows the details of one store, taking the store from the intent extra "loja" and completing it
 * before display. A store whose detalhes is already set goes straight into LojaFragment. Otherwise
 * the store is looked up by id in LojaDao, and if that fails a StoreRequest fetches it while a
 * progress dialog is shown. The request reports back through the ConnectionListener callbacks,
 * which either show the fragment or end the activity. LojaFragment calls back through LojaListener
 * to open the map, offers, coupons or a promotion, and the origin flags decide whether to open a
 * new screen or simply finish.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.StoreRequest;

import app.login.BaseActivity;
import app.ConvidarListener;
import app.login.LojaCancelListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import model.Promo;
import model.Store;

import util.CookieHelper;

import dao.LojaDao;

public class LojaActivity extends BaseActivity implements ConnectionListener, LojaFragment.LojaListener {

    /**
     * Set only by mostrarFragmentoLoja, so it stays null until the store data is ready and the
     * fragment has been added.
     */
    public LojaFragment lojaFragment;

    /**
     * Starts as the intent's copy and is then replaced by the database record or the server
     * result, whichever completed it.
     */
    public Store loja;
    public ProgressDialog progressDialog;

    /**
     * Origin flags read once in onCreate; veioDaPlanta and veioDaPromo make onVerPlanta and
     * onVerPromocao finish this activity instead of opening another screen.
     */
    public boolean veioDaPlanta;
    public boolean veioDaPromo;
    public boolean veioDePush;

    /**
     * Only created on the network path in onCreate; onDestroy detaches it and clears the
     * reference.
     */
    public StoreRequest conexao;

    /**
     * The fragment receives loja through its arguments when it is created, so this must run only
     * after loja holds the completed store; it is called from onCreate or from the success
     * callback.
     */
    public final void mostrarFragmentoLoja() {
        lojaFragment = (LojaFragment) RalratroPlazaApplication.router.resolve(LojaFragment.class);

        Bundle argumentos = new Bundle();
        argumentos.putParcelable("loja", loja);
        lojaFragment.setArguments(argumentos);

        FragmentManager fm = getSupportFragmentManager();
        // The transaction is built as a BackStackRecord on the support fragment manager, and the
        // fragment is placed in the lojas_detalhes_frag container.
        FragmentTransaction ft = fm.beginTransaction();

        // 2 is the "replace" operation
        ft.replace(R.id.lojas_detalhes_frag, lojaFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public final void onVerPlanta(Store loja) {
        // Coming from the map, finishing returns to the map screen that is already below;
        // otherwise a map screen is opened for this store, with CLEAR_TOP reusing any existing
        // instance in the task.
        if (veioDaPlanta) {
            finish();
        } else {
            Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(PlantaActivity.class).getClass());
            i.putExtra("loja", loja);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    public final void onLojaCarregando() {
    }

    @Override
    public final void onLojaSemDados() {
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig request) {
        // progressDialog is only created on the network path, which is also the only path that
        // hands this activity to a StoreRequest as its listener, so it is set whenever this
        // callback runs.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        View v = findViewById(R.id.loja_layout);
        Snackbar snackbar = Snackbar.make(v, R.string.erro_buscar_dados_lojas, Snackbar.LENGTH_LONG);
        // The callback finishes the activity, so an error leaves no store screen open without
        // data.
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public final void onDismissed(Snackbar arg, int event) {
                finish();
            }
        });

        snackbar.show();
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig request) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The server result replaces the partial store from the intent before the fragment is
        // built with it.
        loja = (Store) request.getResult();
        mostrarFragmentoLoja();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the fragment first, then to the base class.
        lojaFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        // Set before super so the calling screen receives RESULT_OK when the user goes back.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loja);

        Intent i = getIntent();
        if (i != null) {
            loja = i.getParcelableExtra("loja");

            veioDaPlanta = i.getBooleanExtra("veioDaPlanta", false);
            veioDaPromo = i.getBooleanExtra("veioDaPromo", false);
            veioDePush = i.getBooleanExtra("veioDePush", false);
            String textoNotificacao = i.getStringExtra("textoNotificacao");

            if (loja != null) {
                // A non-null detalhes marks the intent's store as complete, so no lookup is
                // needed.
                if (loja.detalhes != null) {
                    mostrarFragmentoLoja();
                } else {
                    // carregar o fragmento com os dados que recebeu + demais que estão no banco
                    LojaDao daoLoja = new LojaDao(getApplicationContext());
                    // A lookup error is logged and treated like a missing record, which sends the
                    // flow to the network request.
                    Store foundLoja = null;
                    try {
                        foundLoja = daoLoja.buscarPorId(loja.id);
                    } catch (ErroAoBuscarEntidadeException e) {
                        e.printStackTrace();
                    }

                    if (foundLoja != null) {
                        // Opened from the map, the intent's distance and favorite state take
                        // priority over the stored ones; the merged record is written back,
                        // updating when the id exists and inserting otherwise.
                        if (veioDaPlanta) {
                            foundLoja.distancia = loja.distancia;
                            foundLoja.favorite = loja.favorite;

                            try {
                                if (daoLoja.buscarPorId(foundLoja.id) != null) {
                                    daoLoja.atualizar(foundLoja);
                                } else {
                                    daoLoja.inserir(foundLoja);
                                }
                            } catch (ErroAoBuscarEntidadeException e) {
                                e.printStackTrace();
                            }
                        }

                        loja = foundLoja;

                        mostrarFragmentoLoja();
                    } else {
                        // The dialog can be cancelled, with cancellation handled by
                        // LojaCancelListener; the request carries the session cookie from
                        // CookieHelper.
                        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
                        progressDialog.setCancelable(true);
                        progressDialog.setOnCancelListener(new LojaCancelListener(this));

                        conexao = new StoreRequest(this, loja, CookieHelper.getCookie(this));
                        conexao.start();
                    }
                }
            }

            // For a push notification, the category and notification text are passed through
            // truncarFirebase and sent to firebaseAnalytics under the event name
            // abrir_notificacao.
            if (veioDePush) {
                Bundle bundle = new Bundle();
                String nomeCategoria = truncateText(getString(R.string.ga_notificacao));
                bundle.putString("categoria", nomeCategoria);
                bundle.putString("mensagem", truncateText(textoNotificacao));
                analytics.logEvent("abrir_notificacao", bundle);
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bt_opcoes_convidar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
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
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent i = null;
            // Up navigation picks the food list or the general store list from loja.alimentacao
            // and passes the store's area; CLEAR_TOP with SINGLE_TOP reuses an existing list
            // instance below, and this activity then finishes.
            if (!loja.food) {
                i = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(ListarLojasActivity.class).getClass());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("area", loja.area);
                startActivity(i);
            } else {
                i = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(ListarLojasAlimentacaoActivity.class).getClass());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("area", loja.area);
                startActivity(i);
            }
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_bt_convidar) {
            // The invite dialog lists the entries of escolher_convite, and ConvidarListener
            // handles the chosen entry.
            String[] list = getResources().getStringArray(R.array.escolher_convite);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.convidar);

            ConvidarListener listener = new ConvidarListener(this);
            builder.setItems(list, listener);

            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem convidar = menu.findItem(R.id.menu_bt_convidar);
        // The invite item is visible only for food stores, so the convidar branch in
        // onOptionsItemSelected is reachable only for them.
        convidar.setVisible(loja.food);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onVerOfertas(Store loja) {
        Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(ListarOfertasActivity.class).getClass());
        i.putExtra("loja", loja);
        // veioDaLoja tells the next screen it was opened from a store, mirroring the flags this
        // activity reads.
        i.putExtra("veioDaLoja", true);
        startActivity(i);
    }

    @Override
    public final void onVerPromocao(Promo promo) {
        // Opened from a promotion, finishing goes back to it rather than stacking a second
        // promotion screen.
        if (veioDaPromo) {
            finish();
        } else {
            Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(PromocaoActivity.class).getClass());
            i.putExtra("promocao", promo);
            i.putExtra("veioDaLoja", true);
            startActivity(i);
        }
    }

    @Override
    public final void onVerCupons(Store loja) {
        Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(ListarCuponsTipoActivity.class).getClass());
        i.putExtra("loja", loja);
        i.putExtra("veioDaLoja", true);
        startActivity(i);
    }
}
