/*
 * Shows the Nepos parking queries. onCreate gets them directly from ExtratoNeposRepository for the
 * configured garage and customer, then shows an ExtratoNeposFragment or the empty message.
 * Choosing an item shows a cancellable loading dialog and starts a PedidoSimplesRequest for that
 * item's integrationId. The request's results go to a ReceiptListListener bound to this activity.
 * onDestroy cancels the latest request and closes its dialog.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import parking.ui.BaseActivity;
import parking.ui.ExtratoNeposCancelListener;
import parking.ui.ReceiptListListener;

import app.parking.ParkingValidation;
import app.parking.request.PedidoSimplesRequest;

import analytics.AnalyticsTracker;

import helpers.ExtratoNeposRepository;

import java.util.ArrayList;

public class ExtratoNeposActivity extends BaseActivity implements ExtratoNeposFragment.OnConsultaSelectedListener {
    /**
     * Holds the list passed to the fragment. The empty list first assigned in onCreate is replaced
     * by the repository result.
     */
    public ArrayList<ParkingValidation> consultas;
    public PedidoSimplesRequest consultaTask;
    public ProgressDialog loadingDialog;

    @Override
    public final void onConsultaSelected(ParkingValidation consulta) {
        // A new dialog and request are made for each selection, and only the latest pair is
        // tracked for onDestroy.
        loadingDialog = new ProgressDialog(ExtratoNeposActivity.this, R.style.MBAlertDialog);
        loadingDialog.setMessage(ExtratoNeposActivity.this.getString(R.string.mb_consultando));
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new ExtratoNeposCancelListener(ExtratoNeposActivity.this));
        loadingDialog.show();

        // The item's integrationId selects the query. The answer is handled by ReceiptListListener
        // rather than by this activity's own methods.
        consultaTask = new PedidoSimplesRequest(ExtratoNeposActivity.this, new ReceiptListListener(ExtratoNeposActivity.this), consulta.integrationId);
        consultaTask.start();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_extrato_estacionamento);
        setupToolbar(R.string.mb_actionbar_comprovantes);

        consultas = new ArrayList<>();
        showEmptyText(R.string.mb_nao_ha_pagamento_extrato);
        // Boxed once so the same container id serves both setErrorLayout and showEmptyList.
        Integer idContainer = R.id.extrato_wrapper_layout;
        setErrorLayout(idContainer);
        hideEmptyList();

        // The client code, garage name and garage identifier all come from the
        // MBFrameworkEstacionamento singleton and decide which queries the repository returns.
        String codigoCliente = MBFrameworkEstacionamento.getInstance(getApplicationContext()).getCodigoCliente();
        String nomeGaragem = MBFrameworkEstacionamento.getInstance(getApplicationContext()).getMBGaragemNepos().name;
        // Loaded in onCreate itself; this screen has no refresh menu and no loading dialog for the
        // list.
        consultas = ExtratoNeposRepository.loadConsultas(MBFrameworkEstacionamento.getInstance(getApplicationContext()).getMBGaragemNepos().quantity, ExtratoNeposActivity.this, codigoCliente, nomeGaragem);

        // An empty list clears the error layout and shows the empty text. Otherwise the list
        // reaches the fragment under extrato_nepos.
        if (consultas.size() == 0) {
            setErrorLayout(null);
            showEmptyList(idContainer);
        } else {
            Fragment extratoFragment = new ExtratoNeposFragment();
            Bundle args = new Bundle();
            args.putParcelableArrayList("extrato_nepos", consultas);
            extratoFragment.setArguments(args);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction mTransaction = fragmentManager.beginTransaction();
            mTransaction.replace(R.id.extrato_lista_frag, extratoFragment);
            mTransaction.commit();
        }
    }

    @Override
    public final void onDestroy() {
        if (consultaTask != null) {
            consultaTask.cancel(true);
            consultaTask = null;
        }
        // The dialog belongs to the last selection and may still be up if its request had not
        // answered.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, R.string.mb_ga_lista_extrato, R.string.mb_fb_sw_recibos_pagamentos_estacionamento);
    }
}
