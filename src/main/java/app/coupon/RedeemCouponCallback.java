/*
 * Reports the outcome of a coupon-reservation redeem request. Both callbacks pass
 * "resgatar_reserva_cupom", a success flag and the reservation and coupon ids to
 * WpsPaymentStrategy.sendAnalytics, ignoring what the AppConfig holds.
 */
package app.coupon;

import api.request.AppConfig;
import api.request.ConnectionListener;

public final class RedeemCouponCallback implements ConnectionListener {
    public final String reservationId;
    public final WpsPaymentStrategy service;
    public final String couponId;

    public RedeemCouponCallback(WpsPaymentStrategy service, String reservationId, String couponId) {
        this.service = service;
        this.reservationId = reservationId;
        this.couponId = couponId;
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig appConfig) {
        // Failure path: the error code and message are neither inspected nor kept.
        WpsPaymentStrategy.sendAnalytics(this.service, "resgatar_reserva_cupom", false, this.reservationId, this.couponId);
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig appConfig) {
        WpsPaymentStrategy.sendAnalytics(this.service, "resgatar_reserva_cupom", true, this.reservationId, this.couponId);
    }
}
