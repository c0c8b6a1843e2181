package handler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

import api.request.AccountRequest;
import api.request.CouponCancelRequest;
import api.request.ParkingCouponRequest;
import api.request.RedeemCouponRequest;
import api.request.ReserveCouponRequest;
import app.coupon.CancelCouponReservationCallback;
import app.coupon.ListCouponsCallback;
import app.coupon.RedeemCouponCallback;
import app.coupon.ReserveCouponCallback;
import app.coupon.ReserveCouponSessionCallback;
import app.coupon.WpsPaymentStrategy;
import util.CookieHelper;

/**
 * Proxy handler for the parking framework's MBFrameworkEstacionamentoWPSListener (kind 1, the only
 * one): lists the customer's parking coupons, reserves the chosen coupon before a payment, redeems
 * it when the payment succeeds and cancels the reservation when it fails, and keeps a requested Pix
 * payment in preferences "transacao_salva<uuid><establishment>" until it is paid.
 * cuponsDisponiveis and podePagarTicket run on the framework's background thread and answer
 * synchronously.
 */
public final class WpsListenerHandler implements InvocationHandler {
    public final int kind;
    public final WpsPaymentStrategy strategy;

    public WpsListenerHandler(int kind, WpsPaymentStrategy strategy) {
        this.kind = kind;
        this.strategy = strategy;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        Activity activity = strategy.activity;
        String cookie = CookieHelper.getCookie(activity);
        switch (method.getName()) {
            case "cuponsDisponiveis": {
                Activity screen = (Activity) args[0];
                ArrayList coupons = new ArrayList();
                boolean[] error = new boolean[1];
                ParkingCouponRequest request = new ParkingCouponRequest(
                        new ListCouponsCallback(strategy, coupons, screen, screen, error), cookie);
                request.onPostExecute(request.doInBackground());
                return coupons;
            }
            case "podePagarTicket": {
                String couponId = (String) args[2];
                if (couponId == null) {
                    return null;
                }
                Activity screen = (Activity) args[0];
                String ticket = (String) args[1];
                String[] error = new String[1];
                // The session is checked first, so an expired one stops before the reservation.
                AccountRequest account = new AccountRequest(new ReserveCouponSessionCallback(strategy, screen, screen, error), cookie);
                account.onPostExecute(account.doInBackground());
                if (error[0] != null) {
                    return error[0];
                }
                ReserveCouponRequest reserve = new ReserveCouponRequest(
                        new ReserveCouponCallback(strategy, ticket, couponId, screen, screen, error), cookie, couponId, ticket);
                reserve.onPostExecute(reserve.doInBackground());
                return error[0];
            }
            case "sucessoAoRealizarPagamento": {
                String ticket = (String) args[1];
                String couponId = (String) args[11];
                // A paid Pix is no longer pending; a used coupon makes the coupon screens reload.
                strategy.clearPendingTransaction();
                if (couponId != null) {
                    strategy.pendente = true;
                    new RedeemCouponRequest(new RedeemCouponCallback(strategy, ticket, couponId), cookie, couponId, ticket).start();
                }
                return null;
            }
            case "erroAoRealizarPagamento": {
                String ticket = (String) args[0];
                String couponId = (String) args[2];
                if (couponId != null) {
                    new CouponCancelRequest(new CancelCouponReservationCallback(strategy, ticket, couponId), cookie, couponId, ticket).start();
                }
                return null;
            }
            case "sucessoAoSolicitarPagamentoPixDoTicket": {
                // Declared: ticket, placa, codigoPix, qrCode, dataPix, dataEntrada, idPromocao,
                // idCupom, tituloCupom, valor (still due, after any discount), minutosPermanencia.
                // No other transaction id or exit time is passed: where PagarTicketWPSActivity reports
                // a Pix payment with codigoPix and dataPix, PixPaymentFragment uses idTransacao and
                // saidaAte, so the Pix code and date go to the record's idTransacao and dataHoraSaida.
                SharedPreferences.Editor editor = activity.getSharedPreferences(
                        "transacao_salva" + strategy.uuid + strategy.idEstabelecimento, Context.MODE_PRIVATE).edit();
                editor.putString("numeroTicket", (String) args[0]);
                editor.putString("idTransacao", (String) args[2]);
                editor.putString("qrCodePix", (String) args[3]);
                editor.putLong("dataHoraSaida", args[4] == null ? 0L : ((Date) args[4]).getTime());
                editor.putLong("dataHoraEntrada", args[5] == null ? 0L : ((Date) args[5]).getTime());
                editor.putInt("idPromocao", (Integer) args[6]);
                editor.putString("idCupom", (String) args[7]);
                editor.putString("nomeCupomOuPromo", (String) args[8]);
                editor.putInt("valorPagamento", (Integer) args[9]);
                // No discount is passed either: valor is already what is due.
                editor.putInt("valorDesconto", 0);
                editor.putBoolean("transacao_pendente_status", true);
                editor.apply();
                return null;
            }
            case "textoBannerPromocoesDisponiveis":
                return "";
            case "deveRealizarPagamentoComIsencaoNaNovaTabela":
                return Boolean.FALSE;
            default:
                Log.i("WpsListenerHandler", method.getName());
                return null;
        }
    }
}
