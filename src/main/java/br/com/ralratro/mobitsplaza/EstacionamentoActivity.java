package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.coupon.PaymentStrategy;
import app.login.BaseActivity;
import app.login.ParkingFragment;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Customer;

/**
 * In-app parking screen (drawer item menu_estacionamento). It hosts the ticket lookup of the
 * parking payment the mall offers, read from the application meta-data PAGAMENTO_DISPONIVEL:
 * pagamento_linkc hosts EstacionamentoLinkcFragment, any other value the NEPOS lookup. The
 * fragments start the scanner from this activity (request 1001), so its results are handed back
 * to the hosted fragment. Before the NEPOS lookup, a customer who has not consented to share data
 * with NEPOS goes through the consent screen (ParkingFragment).
 */
public class EstacionamentoActivity extends BaseActivity {

    private static final int CONSENTIMENTO_NEPOS = 3001;

    public EstacionamentoFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.estacionamento);

        Fragment atual = getSupportFragmentManager().findFragmentById(R.id.estacionamento_frag);
        if (atual instanceof EstacionamentoFragment) {
            fragment = (EstacionamentoFragment) atual;
            return;
        }

        int pagamentoDisponivel = getResources().getInteger(R.integer.sem_pagamento);
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            pagamentoDisponivel = ai.metaData.getInt("PAGAMENTO_DISPONIVEL", pagamentoDisponivel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // WPS is paid in the parking framework: the payment strategy opens it and closes this screen.
        if (pagamentoDisponivel == getResources().getInteger(R.integer.pagamento_wps)) {
            PaymentStrategy.getInstance(this).execute(this);
            return;
        }

        if (pagamentoDisponivel == getResources().getInteger(R.integer.pagamento_linkc)) {
            fragment = (EstacionamentoFragment) RalratroPlazaApplication.router.resolve(EstacionamentoLinkcFragment.class);
        } else if (!new Customer(this).isAuthorized()) {
            // NEPOS needs the customer's consent to share data first (signing in if needed).
            startActivityForResult(new Intent(this, RalratroPlazaApplication.router.resolve(ParkingFragment.class).getClass()), CONSENTIMENTO_NEPOS);
            return;
        } else {
            fragment = (EstacionamentoFragment) RalratroPlazaApplication.router.resolve(EstacionamentoNEPOSFragment.class);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.estacionamento_frag, fragment).commit();
    }

    /** The NEPOS statement is reached from here: nothing else in the app opens it. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (fragment instanceof EstacionamentoNEPOSFragment)
            menu.add(Menu.NONE, R.id.extrato_frag, Menu.NONE, R.string.extrato_estacionamento);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.extrato_frag) {
            startActivity(new Intent(this, RalratroPlazaApplication.router.resolve(ExtratoEstacionamentoActivity.class).getClass()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONSENTIMENTO_NEPOS) {
            if (resultCode != RESULT_OK) {
                finish();
                return;
            }
            fragment = (EstacionamentoFragment) RalratroPlazaApplication.router.resolve(EstacionamentoNEPOSFragment.class);
            getSupportFragmentManager().beginTransaction().replace(R.id.estacionamento_frag, fragment).commit();
            invalidateOptionsMenu();
            return;
        }
        // The scanner is started with the activity's startActivityForResult, so the fragment
        // only sees its result through this hand-off.
        if (fragment != null && requestCode == 1001)
            fragment.onActivityResult(requestCode, resultCode, data);
    }
}
