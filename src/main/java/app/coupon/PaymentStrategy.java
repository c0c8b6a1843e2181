/*
 * Chooses and holds the app's single payment strategy and runs a shared account check before any
 * payment flow starts. getInstance reads the PAGAMENTO_DISPONIVEL manifest metadata and creates
 * either WpsPaymentStrategy or CouponActivity once. execute and executeWithCoupon both go through
 * runWithProgress. It shows a blocking progress dialog, starts an AccountRequest with the saved
 * cookies and, on success, calls proceed, the hook that subclasses override to start their own
 * flow.
 */
package app.coupon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import api.request.AccountRequest;
import api.request.AppConfig;
import api.request.ConnectionListener;

import app.login.BaseActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Coupon;

import util.CookieHelper;

import parking.ui.PixDialogActionListener;

public abstract class PaymentStrategy {

    public static PaymentStrategy instance;
    public BaseActivity activity;

    public static PaymentStrategy getInstance(BaseActivity activity) {
        // sem_pagamento is the default both before the read and when the key is absent. If the
        // metadata cannot be read, including a null metaData bundle that makes getInt throw, the
        // exception is printed and the default stands.
        int pagamentoDisponivel = activity.getResources().getInteger(R.integer.sem_pagamento);
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = ai.metaData;
            pagamentoDisponivel = data.getInt("PAGAMENTO_DISPONIVEL", activity.getResources().getInteger(R.integer.sem_pagamento));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Only the first call creates the instance. Later calls return it with the activity
        // replaced by the one passed on that call.
        if (instance == null) {
            // Only the pagamento_wps value selects WpsPaymentStrategy. Any other value, including
            // the sem_pagamento default, gives CouponActivity.
            if (pagamentoDisponivel == activity.getResources().getInteger(R.integer.pagamento_wps)) {
                instance = new WpsPaymentStrategy(activity);
            } else {
                instance = new CouponActivity(activity);
            }
        }
        instance.activity = activity;
        return instance;
    }


    public PaymentStrategy(BaseActivity activity) {
        this.activity = activity;
    }

    public void execute(BaseActivity activity) {
        runWithProgress(activity, false, null);
    }

    public void executeWithCoupon(BaseActivity activity, Coupon coupon) {
        runWithProgress(activity, false, coupon);
    }

    /**
     * Subclasses report here whether payment runs inside the external framework;
     * WpsPaymentStrategy answers true.
     */
    public abstract boolean isFrameworkPayment();

    public boolean hasPendingPayment() {
        return false;
    }

    /**
     * The progress dialog cannot be cancelled, so the user waits for the AccountRequest to answer.
     * showStatement and coupon are not used here and are only passed on to proceed after a
     * successful answer.
     */
    public final void runWithProgress(final BaseActivity activity, boolean showStatement, Coupon coupon) {
        final ProgressDialog progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.carregando), true);
        progressDialog.setCancelable(false);

        ConnectionListener connectionListener = new ConnectionListener() {
            @Override
            public void conexaoRetornouComSucesso(AppConfig appConfig) {
                // If the activity finished while the request was running, the callback returns at
                // once without dismissing the dialog or proceeding.
                if (activity.isFinishing()) {
                    return;
                }
                progressDialog.dismiss();
                proceed(activity, showStatement, coupon);
            }

            @Override
            public void conexaoRetornouComErro(AppConfig appConfig) {
                if (activity.isFinishing()) {
                    return;
                }

                progressDialog.dismiss();

                // Only error code -401 clears the cookies and shows the erro_sessao_expirada
                // notice, whose OK button goes to PixDialogActionListener with 4. Any other error
                // code just dismisses the progress dialog and ends the flow.
                if (appConfig.error.getCode() == -401) {
                    CookieHelper.clearCookies(activity);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.aviso);
                    builder.setMessage(R.string.erro_sessao_expirada);
                    builder.setPositiveButton(android.R.string.ok, new PixDialogActionListener(4, activity));
                    builder.create();
                    builder.show();
                }
            }
        };

        AccountRequest accountRequest = new AccountRequest(connectionListener, CookieHelper.getCookies(activity));
        accountRequest.start();
    }

    /**
     * Empty by default, so a subclass that does not override it does nothing after a successful
     * account check.
     */
    public void proceed(final BaseActivity activity, boolean showStatement, Coupon coupon) {
    }

    /**
     * Empty by default; only framework-based strategies override it.
     */
    public void openFramework(Activity activity, Coupon coupon, FragmentManager supportFragmentManager) {
    }
}
