/*
 * Shows one event's details in a fragment, first fetching the full event when the event in the
 * launching Intent has no details. onCreate either adds the details fragment straight away or
 * opens a cancellable progress dialog and starts an EventOrPromoRequest. On success the fetched
 * event replaces the field and the fragment is added; on failure a snackbar is shown and the
 * activity finishes once it is dismissed. Opening from a notification also logs an analytics
 * event, and back and home both leave the screen.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.EventOrPromoRequest;
import app.login.BaseActivity;
import app.login.OnConexaoCancelListener;
import model.Event;
import util.CookieHelper;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class EventoActivity extends BaseActivity implements ConnectionListener {

    public Event evento;

    public EventOrPromoRequest conexaoBuscarEvento;
    public ProgressDialog carregando;

    public boolean veioDePush;

    public final void mostrarDetalhesEvento() {
        // The router chooses the concrete fragment; the event goes in as the parcelable argument
        // "evento".
        EventoFragment fragmentDetalhesEvento = (EventoFragment) RalratroPlazaApplication.router.resolve(EventoFragment.class);
        Bundle b = new Bundle();
        b.putParcelable("evento", evento);
        fragmentDetalhesEvento.setArguments(b);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added rather than replaced, because onCreate only leads here when the
        // container holds no restored fragment.
        ft.add(R.id.eventos_detalhes_frag, fragmentDetalhesEvento);
        // The fetch can succeed while the activity is stopped, after its state was saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig sender) {
        // carregando exists here because onCreate creates it right before starting the request.
        if (carregando.isShowing())
            carregando.dismiss();

        Snackbar snackbar = Snackbar.make(findViewById(R.id.evento_layout), R.string.erro_ao_buscar_evento, Snackbar.LENGTH_LONG);
        // Finishes only once the snackbar is gone, whatever the reason it was dismissed.
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onDismissed(Snackbar extra, int event) {
                finish();
            }
        });
        snackbar.show();
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig sender) {
        if (carregando.isShowing())
            carregando.dismiss();

        // The fetched event replaces the one from the Intent before the fragment is built from it.
        evento = (Event) sender.getResult();
        mostrarDetalhesEvento();
    }

    @Override
    public final void onBackPressed() {
        // Back always reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evento);

        Intent intent = getIntent();
        if (intent != null) {
            evento = (Event) intent.getParcelableExtra("evento");
            veioDePush = intent.getBooleanExtra("veioDePush", false);
            String textoNotificacao = intent.getStringExtra("textoNotificacao");
            if (evento != null) {

                // After recreation the details fragment already in the container is restored, so
                // it is neither added again nor fetched again.
                if (evento.details != null) {
                    if (savedInstanceState == null)
                        mostrarDetalhesEvento();
                } else if (savedInstanceState == null
                        || getSupportFragmentManager().findFragmentById(R.id.eventos_detalhes_frag) == null) {
                    carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
                    // The user may cancel the wait; the cancel is passed to
                    // OnConexaoCancelListener along with this activity.
                    carregando.setCancelable(true);
                    carregando.setOnCancelListener(new OnConexaoCancelListener(this));

                    conexaoBuscarEvento = new EventOrPromoRequest(this,
                            evento, CookieHelper.getCookie(this), 0);
                    conexaoBuscarEvento.execute();
                }
            }

            // The flag comes from the Intent, so the event is logged again if the activity is
            // recreated.
            if (veioDePush) {
                Bundle params = new Bundle();
                params.putString("categoria", truncateText(getString(R.string.ga_notificacao)));
                params.putString("mensagem", truncateText(textoNotificacao));
                analytics.logEvent("abrir_notificacao", params);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Cancels a pending fetch and closes a dialog still showing before the activity goes away.
        if (conexaoBuscarEvento != null) {
            conexaoBuscarEvento.cancel();
            conexaoBuscarEvento = null;
        }
        if (carregando != null && carregando.isShowing())
            carregando.dismiss();

        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes back to the events list: CLEAR_TOP with SINGLE_TOP brings an existing
                // list to the front, closing the activities above it, and this activity finishes
                // as well.
                Intent intent = new Intent(getApplicationContext(), ListarEventosActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
