/*
 * Runs the store list for food-court outlets, reusing the parent's loading, caching and display
 * flow. It changes the area mapping, the expansion title and the empty image. Its error callback
 * works like the parent's, except that it does not collapse the search field and logs with its own
 * message.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import api.request.AppConfig;
import api.request.BaseApiRequest;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

public class ListarLojasAlimentacaoActivity extends ListarLojasActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void atualizarTituloArea() {
        // Verifica se é de loja em expansão e atualiza a actionbar
        if(area != null && area.length() > 0 && getString(R.string.area_alimentacao_expansao).equals(area)){
            updateMenuTitle(getString(R.string.actionbar_alimentacao_expansao));
        }
    }

    @Override
    public final String getArea() {
        // Any area other than the food-court expansion, including null, becomes the default
        // food-court area; this value keys both the request and the cache rows.
        String area_ativa = area;
        if(!getString(R.string.area_alimentacao_expansao).equals(area_ativa)) {
            area_ativa = getString(R.string.area_alimentacao_padrao);
        }
        return area_ativa;
    }

    @Override
    public final int getEmptyImageResource() {
        return R.drawable.sem_alimentacao;
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig pRequest) {
        if ( progressDialog.isShowing() ) {
            progressDialog.dismiss();
        }

        String errorMsg = pRequest.error.getMessage();

        if ( pRequest instanceof BaseApiRequest ) {
            // As in the parent, these two codes fall back to cached rows; the flag passed is
            // always true for this class.
            if (pRequest.error.getCode() == -1000 || pRequest.error.getCode() == -1002) {
                mostrarListaOuVazio((this instanceof ListarLojasAlimentacaoActivity));
            } else {
                Log.e( this.getClass().getSimpleName(), getResources().getString(R.string.erro_conexao_lojas_alimentacao) + pRequest.error );

                Snackbar.make(findViewById(R.id.lista_lojas_layout), errorMsg, Snackbar.LENGTH_LONG ).show();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // Returns RESULT_OK to the caller, like the parent.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }
}
