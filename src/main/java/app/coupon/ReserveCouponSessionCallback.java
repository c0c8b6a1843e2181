/*
 * Reacts to a request made for WpsPaymentStrategy. A failure writes into the caller's one-element
 * error array, and an expired session also routes the user back to login.
 */
package app.coupon;

import android.app.Activity;
import android.content.Context;

import api.request.AppConfig;
import api.request.ConnectionListener;
import model.Customer;
import util.CookieHelper;

/**
 * Unlike ReserveCouponCallback, this sends no analytics. On success it stores the returned
 * customer.
 */
public final class ReserveCouponSessionCallback implements ConnectionListener {
    public final Activity activity;
    public final Context context;
    public final String[] error;
    public final WpsPaymentStrategy service;

    public ReserveCouponSessionCallback(WpsPaymentStrategy service, Activity activity, Context context, String[] error) {
        this.service = service;
        this.activity = activity;
        this.context = context;
        this.error = error;
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig appConfig) {
        // Same test as in ReserveCouponCallback: -401 on an activity that isn't finishing clears
        // cookies, posts CouponChannelRunnable type 0 for the login dialog and leaves an empty
        // string.
        if (appConfig.error.getCode() == -401 && !this.activity.isFinishing()) {
            CookieHelper.clearCookies(this.service.activity);
            this.activity.runOnUiThread(new CouponChannelRunnable(0, this, this.context, this.activity));
            this.error[0] = "";
            return;
        }

        // Other failures, including -401 while the activity is finishing, keep the server message.
        this.error[0] = appConfig.error.getMessage();
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig appConfig) {
        ((Customer) appConfig.getResult()).save(this.service.activity);
    }
}
