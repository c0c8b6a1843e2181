/*
 * Handles a coupon-reservation request. Both outcomes send "reservar_cupom" analytics, and a
 * failure also writes into the caller's one-element error array.
 */
package app.coupon;

import android.app.Activity;
import android.content.Context;

import api.request.AppConfig;
import api.request.ConnectionListener;
import util.CookieHelper;

public final class ReserveCouponCallback implements ConnectionListener {
    public final Activity activity;
    public final Context context;
    /**
     * Caller-owned slot, and only the error path writes index 0.
     */
    public final String[] error;
    public final String reservationId;
    public final WpsPaymentStrategy service;
    public final String couponId;

    public ReserveCouponCallback(WpsPaymentStrategy service, String reservationId, String couponId, Activity activity, Context context, String[] error) {
        this.service = service;
        this.reservationId = reservationId;
        this.couponId = couponId;
        this.activity = activity;
        this.context = context;
        this.error = error;
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig appConfig) {
        WpsPaymentStrategy.sendAnalytics(this.service, "reservar_cupom", false, this.reservationId, this.couponId);
        // Expired session on a live activity: clear cookies, show the return-to-login dialog on
        // the UI thread through CouponActionRunnable type 0, and store an empty string instead of
        // the server message.
        if (appConfig.error.getCode() == -401 && !this.activity.isFinishing()) {
            CookieHelper.clearCookies(this.service.activity);
            this.activity.runOnUiThread(new CouponActionRunnable(0, this, this.context, this.activity));
            this.error[0] = "";
            return;
        }

        // Any other failure, including -401 while the activity is finishing, stores the server's
        // message.
        this.error[0] = appConfig.error.getMessage();
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig appConfig) {
        WpsPaymentStrategy.sendAnalytics(this.service, "reservar_cupom", true, this.reservationId, this.couponId);
    }
}
