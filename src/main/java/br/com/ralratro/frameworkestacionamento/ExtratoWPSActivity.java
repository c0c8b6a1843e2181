/*
 * Lists the parking payments of the WPS variant. loadExtrato starts a PagamentosEfetuadosRequest
 * for the customer code and shows a cancellable loading dialog, and the request answers through
 * onSuccess or onFailure. Returned tickets go to an ExtratoWPSFragment as a parcelable list. No
 * tickets, or a failure, show the empty message instead. Picking a ticket logs an analytics event
 * and opens ReciboWPSActivity with it. The refresh menu item repeats the load, and onDestroy
 * cancels an unfinished request.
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
import parking.ui.ExtratoWPSCancelListener;

import app.parking.ParkingTicket;
import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;
import app.parking.request.PagamentosEfetuadosRequest;

import analytics.AnalyticsTracker;

import util.TrackingEvent;

import java.util.ArrayList;

public class ExtratoWPSActivity extends BaseActivity implements ConexaoGaragemListener, ExtratoWPSFragment.OnWPSReciboSelectedListener {

    /**
     * Kept so onDestroy can cancel a request that has not answered.
     */
    public PagamentosEfetuadosRequest loadTask;
    /**
     * Created anew on every load and dismissed by whichever callback arrives.
     */
    public ProgressDialog loadingDialog;
    /**
     * Starts empty and is replaced by each successful result.
     */
    public ArrayList<ParkingTicket> recibos;

    public final void loadExtrato() {
        // Puts the screen back in a loading state, so a refresh after an empty result hides the
        // old message.
        setErrorLayout(R.id.extrato_wrapper_layout);
        hideEmptyList();
        // This activity is passed as both context and listener, unlike the Linkc screen, which
        // passes the Application as context.
        loadTask = new PagamentosEfetuadosRequest(this, this, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
        loadTask.start();

        loadingDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        loadingDialog.setMessage(getString(R.string.mb_carregando));
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);
        // Cancelling the dialog is handled by ExtratoWPSCancelListener for this activity.
        loadingDialog.setOnCancelListener(new ExtratoWPSCancelListener(this));
        loadingDialog.show();
    }

    @Override
    public final void onSuccess(ConsultaResult consultaResult) {
        // The dialog may already be gone if the user cancelled it, so it is dismissed only when
        // still showing.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Only the ArrayList type is checked at run time; the element type is not checked here.
        recibos = (ArrayList<ParkingTicket>) consultaResult.result;

        // Zero tickets clears the error layout and shows the empty text from onCreate in the
        // wrapper.
        if (recibos.size() == 0) {
            setErrorLayout(null);
            showEmptyList(R.id.extrato_wrapper_layout);
        } else {
            Fragment extratoFragment = new ExtratoWPSFragment();
            Bundle args = new Bundle();
            // The list reaches the fragment through its arguments under the key extrato.
            args.putParcelableArrayList("extrato", recibos);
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
        // A failure shows the same empty view as an empty result, but the error layout stays
        // pointed at the wrapper.
        showEmptyList(R.id.extrato_wrapper_layout);
    }

    @Override
    public final void onReciboSelected(ParkingTicket recibo) {
        // Chama o visualizador de recibo
        TrackingEvent tag = new TrackingEvent(this, "selecionar_item_na_lista", R.string.mb_fb_cat_recibos_estacionamento);
        tag.setItemSelection(true);
        AnalyticsTracker.trackEvent(ExtratoWPSActivity.this, ExtratoWPSActivity.this.getString(R.string.mb_ga_lista_extrato), getString(R.string.mb_ga_selecionar_recibo), tag);

        Intent it = new Intent(this, ReciboWPSActivity.class);
        // The selected ticket is passed to ReciboWPSActivity as the recibo extra.
        it.putExtra("recibo", recibo);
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

        // Every creation, recreation included, sends a new request.
        loadExtrato();
    }

    @Override
    public final void onDestroy() {
        if (loadTask != null) {
            // Cancels an unfinished request and drops the reference when the screen closes.
            loadTask.cancel(true);
            loadTask = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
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
            AnalyticsTracker.trackEvent(this, ExtratoWPSActivity.this.getString(R.string.mb_ga_lista_extrato), getString(R.string.mb_ga_recarregar), tag);
            // Refresh runs the same path as the first load, replacing recibos and the fragment on
            // success.
            loadExtrato();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Logged on every resume, so coming back from a receipt counts as another view.
        AnalyticsTracker.trackScreen(this, R.string.mb_ga_lista_extrato, R.string.mb_fb_sw_recibos_pagamentos_estacionamento);
    }
}
