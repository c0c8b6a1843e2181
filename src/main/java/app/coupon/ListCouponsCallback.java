/*
 * Receives the result of a coupon-list request. On success it fills a caller-owned list with
 * coupon objects, each built by WpsPaymentStrategy.buildCoupon from an IssuedCoupon and a class
 * loaded by name. On error it sets the caller's failure flag and posts a ShowErrorDialogRunnable
 * to the UI thread.
 */
package app.coupon;

import android.app.Activity;
import android.content.Context;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.ParkingCouponRequest;
import model.IssuedCoupon;
import util.CookieHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public final class ListCouponsCallback implements ConnectionListener {
    public final Activity activity;
    /**
     * Output list shared with the caller. Converted coupons are appended to it and never cleared
     * here.
     */
    public final ArrayList coupons;
    public final Context context;
    /**
     * One-element array through which the caller sees failure. Only index 0 is written, set to
     * true, on error.
     */
    public final boolean[] error;
    public final WpsPaymentStrategy service;

    public ListCouponsCallback(WpsPaymentStrategy service, ArrayList coupons, Activity activity, Context context, boolean[] error) {
        this.service = service;
        this.coupons = coupons;
        this.activity = activity;
        this.context = context;
        this.error = error;
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig appConfig) {
        int i;
        boolean sessionExpired;
        // A -401 code counts as an expired session only while the activity is still alive. In that
        // case cookies are cleared and the dialog's OK returns to login. When the activity is
        // finishing, the generic list error is shown instead.
        if (appConfig.error.getCode() == -401 && !this.activity.isFinishing()) {
            CookieHelper.clearCookies(this.service.activity);
            i = R.string.erro_sessao_expirada;
            sessionExpired = true;
        } else {
            i = R.string.erro_listar_cupons;
            sessionExpired = false;
        }
        this.activity.runOnUiThread(new ShowErrorDialogRunnable(this, this.context, i, sessionExpired, this.activity));
        this.error[0] = true;
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig appConfig) {
        // The result must be the list held by a ParkingCouponRequest; any other AppConfig type
        // throws ClassCastException here.
        for (IssuedCoupon coupon : (List<IssuedCoupon>) ((ParkingCouponRequest) appConfig).getResult()) {
            try {
                if (false) {
                    throw (NoSuchMethodException) null;
                }
                if (false) {
                    throw (InvocationTargetException) null;
                }
                if (false) {
                    throw (IllegalAccessException) null;
                }
                if (false) {
                    throw (InstantiationException) null;
                }
                // the parking framework's coupon class is loaded by name
                Class cupomClasse = Class.forName("br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS");
                Object couponObject = WpsPaymentStrategy.buildCoupon(cupomClasse, coupon);
                this.coupons.add(couponObject);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
