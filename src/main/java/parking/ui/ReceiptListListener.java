/*
 * Callback for a request made from ExtratoNeposActivity. Both outcomes first dismiss the
 * activity's loading dialog if it is showing, then log a "selecionar_item_na_lista" tracking event
 * with a success flag. On success the result opens ReciboNeposActivity as its "recibo_nepos"
 * extra. On failure an alert shows an error string.
 */
package parking.ui;

import android.content.Intent;

import br.com.ralratro.frameworkestacionamento.ExtratoNeposActivity;
import br.com.ralratro.frameworkestacionamento.ReciboNeposActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import analytics.AnalyticsTracker;
import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;
import app.parking.ParkingValidation;
import util.TrackingEvent;

public final class ReceiptListListener implements ConexaoGaragemListener {
    public final ExtratoNeposActivity activity;

    public ReceiptListListener(ExtratoNeposActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ConsultaResult results) {
        // The dialog is dismissed before any logging or navigation, so it is gone by the time the
        // next screen or the alert appears.
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        ExtratoNeposActivity extratoGaragemActivity = activity;
        TrackingEvent trackingEvent = new TrackingEvent(extratoGaragemActivity, "selecionar_item_na_lista",
                R.string.mb_fb_cat_recibos_estacionamento);
        trackingEvent.setSuccess(true);
        AnalyticsTracker.logEvent(activity, activity.getString(R.string.mb_ga_lista_extrato),
                activity.getString(R.string.mb_ga_selecionar_recibo), trackingEvent);
        // The cast expects the success result to hold a ParkingValidation. Any other type throws
        // ClassCastException here, after the event has already been logged.
        ParkingValidation recibo = (ParkingValidation) results.result;
        Intent intent;
        intent = new Intent(activity, ReciboNeposActivity.class);
        // putExtra accepts it only because ParkingValidation is Serializable or Parcelable, so the
        // receipt travels by value inside the intent.
        intent.putExtra("recibo_nepos", recibo);
        activity.startActivity(intent);
    }

    @Override
    public void onFailure(ConsultaResult results) {
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        ExtratoNeposActivity extratoGaragemActivity = activity;
        TrackingEvent trackingEvent = new TrackingEvent(extratoGaragemActivity, "selecionar_item_na_lista",
                R.string.mb_fb_cat_recibos_estacionamento);
        trackingEvent.setSuccess(false);
        AnalyticsTracker.logEvent(activity, activity.getString(R.string.mb_ga_lista_extrato),
                activity.getString(R.string.mb_ga_erro_ao_selecionar_recibo), trackingEvent);
        // The activity serves both as the alert's context and as the source of the message string.
        extratoGaragemActivity.showAlert(extratoGaragemActivity,
                extratoGaragemActivity.getString(R.string.mb_erro_carregar_ao_recibo));
    }
}
