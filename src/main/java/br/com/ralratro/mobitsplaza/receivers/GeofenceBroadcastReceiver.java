/*
 * Turns a geofencing broadcast into a one-time WorkManager job. It reads the error code and
 * transition, derives an error flag from them, and passes all three to GeofenceWorker as input
 * data under keys that the worker looks up by the same strings.
 */
package br.com.ralratro.mobitsplaza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import br.com.ralratro.mobitsplaza.services.GeofenceWorker;

import com.google.android.gms.location.GeofencingEvent;

import java.util.HashMap;
import java.util.Map;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // A null event stops here with only a log, and no work is enqueued.
        if (geofencingEvent == null) {
            Log.e("geofence", "geofencingEvent esta null");

            return;
        }

        int errorCode = geofencingEvent.getErrorCode();
        int transition = geofencingEvent.getGeofenceTransition();
        // -1 indica que o evento nao trouxe codigo de erro
        boolean hasError = errorCode != -1;

        Map<String, Object> data = new HashMap<>();
        data.put("geofencing_event_error_code", errorCode);
        data.put("geofencing_event_transition", transition);
        data.put("geofencing_event_has_error", hasError);

        Data inputData = new Data(data);
        Data.toByteArrayInternal(inputData);

        OneTimeWorkRequest importantWork = new OneTimeWorkRequest.Builder(GeofenceWorker.class)
                .setInputData(inputData)
                .build();

        // The broadcast returns right after enqueueing, and GeofenceWorker does the rest later.
        WorkManager.getInstance(context).enqueue(importantWork);
    }
}
