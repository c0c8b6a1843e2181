/*
 * Lists the customer's parking payment receipts. loadExtrato starts a PermanenciaPagamentosRequest
 * with the client code and shows a cancellable loading dialog. The request answers through
 * onSuccess or onFailure, as this activity is its ConexaoGaragemListener. A non-empty result goes
 * to an ExtratoLinkcFragment in the list container, while an empty or failed load shows the empty
 * message. Selecting a receipt logs an analytics event and opens ReciboLinkcActivity. The refresh
 * menu item repeats the load, and onDestroy cancels an unfinished request.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import parking.ui.BaseActivity;
import parking.ui.ExtratoLinkcCancelListener;

import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;
import app.parking.request.PermanenciaPagamentosRequest;
import app.parking.ParkingPermanence;

import analytics.AnalyticsTracker;

import util.TrackingEvent;

import java.util.ArrayList;

public class ExtratoLinkcActivity extends BaseActivity implements ConexaoGaragemListener, ExtratoLinkcFragment.OnReciboSelectedListener {

    /**
     * Starts empty in onCreate and is replaced by the list each successful load returns.
     */
    public ArrayList<ParkingPermanence> recibos;
    /**
     * Created anew on every load. Both callbacks dismiss it only if it is still showing.
     */
    public ProgressDialog loadingDialog;
    /**
     * Kept so onDestroy can cancel an unfinished request.
     */
    public PermanenciaPagamentosRequest loadTask;

    public final void loadExtrato() {
        // Resets the screen to a loading state: the error layout points at the wrapper and any
        // earlier empty message is hidden, so a reload starts clean.
        setErrorLayout(R.id.extrato_wrapper_layout);
        hideEmptyList();
        // The Application is passed as context, while this activity is the listener that receives
        // the result.
        loadTask = new PermanenciaPagamentosRequest(getApplication(), this, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
        loadTask.start();

        // The dialog is built after the request starts. Both callbacks read loadingDialog, so it
        // must exist by the time they run.
        loadingDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        loadingDialog.setMessage(getString(R.string.mb_carregando));
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);
        // Cancelling the dialog hands control to ExtratoLinkcCancelListener for this activity.
        loadingDialog.setOnCancelListener(new ExtratoLinkcCancelListener(this));
        loadingDialog.show();
    }

    @Override
    public final void onSuccess(ConsultaResult consultaResult) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Only the ArrayList type is checked at run time; the element type is not checked here.
        recibos = (ArrayList<ParkingPermanence>) consultaResult.result;

        // Zero receipts clears the error layout and shows, in the wrapper, the empty text set in
        // onCreate.
        if (recibos.size() == 0) {
            setErrorLayout(null);
            showEmptyList(R.id.extrato_wrapper_layout);
        } else {
            Fragment extratoFragment = new ExtratoLinkcFragment();
            Bundle args = new Bundle();
            // The list reaches the fragment through its arguments under extrato_linkc.
            args.putParcelableArrayList("extrato_linkc", recibos);
            extratoFragment.setArguments(args);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction mTransaction = fragmentManager.beginTransaction();
            mTransaction.replace(R.id.extrato_lista_frag, extratoFragment);
            mTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public final void onFailure(ConsultaResult consultaResult) {
        // Falha!
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // A failure shows the same empty view as an empty result, but setErrorLayout is left
        // pointing at the wrapper.
        showEmptyList(R.id.extrato_wrapper_layout);
    }

    @Override
    public final void onReciboSelected(ParkingPermanence recibo) {
        // Chama o visualizador de recibo
        TrackingEvent tag = new TrackingEvent(this, "selecionar_item_na_lista", R.string.mb_fb_cat_recibos_estacionamento);
        tag.setItemSelection(true);
        AnalyticsTracker.trackEvent(this, ExtratoLinkcActivity.this.getString(R.string.mb_ga_lista_extrato), getString(R.string.mb_ga_selecionar_recibo), tag);

        Intent it = new Intent(this, ReciboLinkcActivity.class);
        // The chosen receipt travels to ReciboLinkcActivity as the recibo_linkc extra.
        it.putExtra("recibo_linkc", recibo);
        startActivity(it);

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_extrato_estacionamento);
        setupToolbar(R.string.mb_actionbar_comprovantes);

        recibos = new ArrayList<>();

        // Set before the first load, so both empty and failed results show this text.
        showEmptyText(R.string.mb_nao_ha_pagamento_extrato);

        // Loading starts at once, so every creation, recreation included, sends a new request.
        loadExtrato();
    }

    @Override
    public final void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (loadTask != null) {
            // Cancels an unfinished request and drops the reference when the screen closes.
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mb_menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bt_atualizar) {
            TrackingEvent tag = new TrackingEvent(this, "recarregar_lista", R.string.mb_fb_cat_recibos_estacionamento);
            AnalyticsTracker.trackEvent(this, ExtratoLinkcActivity.this.getString(R.string.mb_ga_lista_extrato), getString(R.string.mb_ga_recarregar), tag);
            // Refresh follows the same path as the first load and replaces recibos and the
            // fragment on success.
            loadExtrato();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Logged on every resume, so returning from a receipt counts as another view.
        AnalyticsTracker.trackScreen(this, R.string.mb_ga_lista_extrato, R.string.mb_fb_sw_recibos_pagamentos_estacionamento);
    }
}
