/*
 * Reports the outcome of a coupon-reservation cancel request to analytics. Both callbacks pass
 * "cancelar_reserva_cupom", a success flag and the reservation and coupon ids to
 * WpsPaymentStrategy.sendAnalytics, and have no other side effect.
 */
package app.coupon;

import api.request.AppConfig;
import api.request.ConnectionListener;

public final class CancelCouponReservationCallback implements ConnectionListener {
    public final String reservationId;
    public final WpsPaymentStrategy service;
    public final String couponId;

    public CancelCouponReservationCallback(WpsPaymentStrategy service, String reservationId, String couponId) {
        this.service = service;
        this.reservationId = reservationId;
        this.couponId = couponId;
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig appConfig) {
        // Failure path: the AppConfig is ignored, so the event carries only false and the two ids.
        WpsPaymentStrategy.sendAnalytics(this.service, "cancelar_reserva_cupom", false, this.reservationId, this.couponId);
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig appConfig) {
        WpsPaymentStrategy.sendAnalytics(this.service, "cancelar_reserva_cupom", true, this.reservationId, this.couponId);
    }
}
