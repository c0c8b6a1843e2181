/*
 * Fragment that lists loyalty benefit categories fetched from the server. If the benefits flag
 * resource is on, it shows a progress layout and starts a BenefitsRequest with the session cookie
 * once the activity is created. Results come back through the ConnectionListener callbacks, which
 * do nothing if the activity is gone or finishing. Success fills the list through
 * BenefitListAdapter. A -401 error shows a session-expired dialog leading home and clears the
 * cookie, while other errors show a snackbar. The request is detached when the view is destroyed.
 */
package br.com.ralratro.mobitsplaza;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import analytics.AnalyticsTracker;

import api.request.AppConfig;
import api.request.BenefitsRequest;
import api.request.ConnectionListener;

import app.shopping.ui.BenefitListAdapter;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import helper.BenefitCategory;
import util.CookieHelper;

import java.util.ArrayList;

public class BeneficiosFidelidadeFragment extends RalratroPlazaFragment implements ConnectionListener{

    /**
     * Replaced by the request result on success and only read for the adapter.
     */
    private ArrayList<BenefitCategory> listaDeBeneficios;
    private BenefitsRequest conexao;
    private RelativeLayout progressBarLayout;
    private ListView listView;

    /**
     * Relies on onCreateView having already set the progress layout and list view.
     * onActivityCreated runs after it, so the order holds.
     */
    private void baixarBeneficios() {
        mostrarCarregando();
        conexao = new BenefitsRequest(BeneficiosFidelidadeFragment.this, CookieHelper.getCookie(getActivity()));
        conexao.start();
    }

    private void mostrarCarregando() {
        progressBarLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void esconderCarregando() {
        progressBarLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts empty so the field is non-null even when the feature flag is off and no request
        // runs.
        listaDeBeneficios = new ArrayList<BenefitCategory>();

        // With the flag off no request is made, and the progress and list views keep their
        // layout-defined visibility.
        if(RalratroPlazaApplication.context.getResources().getBoolean(R.bool.beneficios_fidelidade_habilitado)){
            baixarBeneficios();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lista_beneficios_frag, container, false);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setScrollingCacheEnabled(false);

        progressBarLayout = (RelativeLayout) view.findViewById(R.id.beneficios_fidelidade_progressbar);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaching before the view goes away stops callbacks from reaching a fragment with no
        // views.
        if (conexao != null) {
            conexao.cancel();
            conexao = null;
        }

        super.onDestroyView();

    }

    @Override
    public void onResume() {

        super.onResume();

        AnalyticsTracker.trackScreen(getActivity(), getActivity().getApplication().getString(R.string.ga_beneficios_fidelidade));
    }

    @Override
    public void conexaoRetornouComSucesso(AppConfig conexao) {

        // ignora o retorno se a activity não estiver mais disponível
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Shows the list, whose visibility is then narrowed by the emptiness check below.
        esconderCarregando();

        // Unchecked cast: the request result is expected to be an ArrayList of BenefitCategory.
        listaDeBeneficios = (ArrayList<BenefitCategory>) conexao.getResult();

        // An empty result hides the list, but an adapter is still set so later data can be shown.
        if(listaDeBeneficios.size() > 0){
            listView.setVisibility(View.VISIBLE);
        }
        else{
            listView.setVisibility(View.GONE);
        }

        BenefitListAdapter adapter = new BenefitListAdapter(getActivity(), listaDeBeneficios);
        listView.setAdapter(adapter);
    }

    @Override
    public void conexaoRetornouComErro(AppConfig conexao) {

        // ignora o retorno se a activity não estiver mais disponível
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        esconderCarregando();

        // On any error the list is hidden and only the progress layout is turned off.
        listView.setVisibility(View.GONE);

        if (conexao.error.getCode() == -401) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Session-expired branch, error code -401. The cookie is cleared right after the
            // dialog is shown, before the user taps OK.
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);

            // OK runs goToHome, which calls irParaInicio with this fragment's context.
            builder.setPositiveButton(android.R.string.ok, this::goToHome);

            builder.setCancelable(false);
            builder.show();

            // se o erro for de sessão expirada, limpo o cookie

            CookieHelper.clearCookie(requireContext());

        } else {
            // Other failures show a short snackbar, and the list stays hidden with no retry
            // started here.
            Snackbar.make(requireView(), R.string.nao_possivel_obter_beneficios_fidelidade, Snackbar.LENGTH_SHORT).show();
        }
    }

    /** OK of the session-expired dialog. */
    public static void onDialogClick(BeneficiosFidelidadeFragment fragment, DialogInterface dialogInterface, int i) {
        fragment.goToHome(dialogInterface, i);
    }

    /**
     * Matches the click listener signature so it can be used as a method reference. The dialog and
     * button index are ignored.
     */
    private void goToHome(DialogInterface dialogInterface, int i) {
        irParaInicio(getContext());
    }
}
