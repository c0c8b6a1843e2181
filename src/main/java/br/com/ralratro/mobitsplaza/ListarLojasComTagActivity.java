/*
 * Lists the stores linked to a tag taken from the intent, loaded by a tag request instead of the
 * area request. The result is kept in memory in lojas, not in the database, and passed to the list
 * fragment as arguments. The tag is read before super.onCreate because the parent's onCreate calls
 * the overridden carregarLojas, which uses the tag.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import api.request.CouponTagRequest;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Store;

import util.CookieHelper;

import java.util.ArrayList;

public class ListarLojasComTagActivity extends ListarLojasActivity {
    public String tag;
    public CouponTagRequest loaderTag;
    /**
     * In-memory result of the last successful load; null until then, and mostrarListaOuVazio uses
     * that null to pick the no-internet view.
     */
    public ArrayList<Store> lojas;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        if(getIntent() != null) {
            // Set before super.onCreate so the request started there already has the tag.
            tag = getIntent().getStringExtra("tag");
        }
        super.onCreate(savedInstanceState);

        // Verifica qual deve ser o título a ser exibido na actionbar
        updateMenuTitle(getString(getResources().getIdentifier(
                "actionbar_" + tag.replace("-", "_"),
                "string",getPackageName()
                )));

    }

    @Override
    public final void carregarLojas(){
        loaderTag = new CouponTagRequest(this, tag, CookieHelper.getCookie(this));

        loaderTag.start();

        progressDialog = ProgressDialog.show( this, null, getString(R.string.carregando) , true );
        progressDialog.setCancelable( true );
        progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel( DialogInterface pDialog ) {
                if ( loaderTag != null ) {
                    loaderTag.cancel();
                    loaderTag = null;
                }
            }
        } );

    }

    @Override
    public final String getAreaAtiva() {
        // Analytics and screen tracking report the tag instead of an area.
        return tag;
    }

    @Override
    public final void criarFragmentoLista(int ordenacao, String busca) {
        // Cria um fragmento para ser usado como lista.
        ListarLojasComTagFragment listaLojas = (ListarLojasComTagFragment) RalratroPlazaApplication.router.resolve(ListarLojasComTagFragment.class);

        Bundle bundle = new Bundle();
        bundle.putString("area", getArea());
        bundle.putBoolean("alimentacao", (Object) this instanceof ListarLojasAlimentacaoActivity);
        bundle.putInt("ordenacao", ordenacao);
        bundle.putString("busca", busca);
        // The stores are passed as a parcelable list because the tag fragment reads them from its
        // arguments instead of the cache.
        bundle.putParcelableArrayList("lojas", lojas);

        listaLojas.setArguments(bundle);

        // Remove qualquer fragmento anterior e coloca o novo.
        FragmentManager fragmentManager           = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.lojas_lista_frag, listaLojas);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public final void mostrarListaOuVazio(boolean isAlimentacao){
        // A loaded but empty list shows nothing new here; only a null list switches to the
        // no-internet view.
        if(lojas != null) {
            if(lojas.size() > 0) {
                exibirListaOrdenada(tipoOrdenacao, null);
            }
        } else {
            showNoInternet(R.id.lojas_wrapper_layout);
        }
    }

    @Override
    public final void salvarLojas(ArrayList<Store> mLojas) {
        if (!mLojas.isEmpty()) {
            // Only a non-empty result replaces the stored list; an empty one keeps the previous
            // list and shows the empty state.
            lojas = mLojas;
            exibirListaOrdenada(tipoOrdenacao, null);
        } else {
            updateEmptyState();
            showEmptyList(R.id.lojas_wrapper_layout);
        }
    }


}
