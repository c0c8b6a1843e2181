/*
 * Handles a geofence event in the background: it reads the error flag, error code and transition
 * that GeofenceBroadcastReceiver stored, re-registers geofences when they are unavailable, and on
 * an enter transition starts beacons or posts a Bluetooth notice, logs analytics and sends an
 * ApiRequest with itself as listener. The success callback turns the returned PushData into a
 * notification whose tap target and back stack follow the payload type. Shared fields link these
 * steps: doWork sets context, the success callback fills channels before any notification is
 * posted, and the static requestCode is pre-incremented for every PendingIntent and reused as the
 * notification id.
 */
package br.com.ralratro.mobitsplaza.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import api.request.AppConfig;
import api.ApiRequest;
import api.request.ConnectionListener;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.LojaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.PromocaoActivity;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.firebase.analytics.FirebaseAnalytics;

import model.Coupon;
import model.Event;
import models.PushData;
import model.Promo;
import model.Store;

import util.ContactIntents;
import util.CookieHelper;
import util.GeofenceRegistrar;

import easypromo.EasyPromoIntents;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AnalyticsTracker;

import permissions.PermissionChecks;

public class GeofenceWorker extends Worker implements ConnectionListener {

    /**
     * Null until conexaoRetornouComSucesso assigns a one-channel list; both showNotification and
     * the plain-text branch pass it to createNotificationChannels, so neither may run earlier.
     */
    public ArrayList<NotificationChannel> channels;
    /**
     * Static, so the count continues across worker instances in the same process; each
     * pre-increment gives a new PendingIntent request code, which is also used as the notification
     * id, so notices do not overwrite each other.
     */
    public static int requestCode;
    /**
     * Taken from the application's static context at the start of doWork, before the ApiRequest
     * whose callbacks read it is created.
     */
    public Context context;

    public GeofenceWorker(Context applicationContext, WorkerParameters workerParams) {
        super(applicationContext, workerParams);
    }

    /**
     * Returns success on every path, including geofence errors, which are only logged, so
     * WorkManager does not retry this work.
     */
    @Override
    public final ListenableWorker.Result.Success doWork() {

        context = RalratroPlazaApplication.context;

        // The token is only used as the ApiRequest argument on the enter path.
        String id = RalratroPlazaApplication.getGcmToken(getApplicationContext());
        // Defaults used when a key is missing or holds another type: an error with code 0, which
        // matches none of the switch cases and is logged as UNKNOWN_GEOFENCE_ERROR.
        boolean hasError = true;
        int errorCodeGeofence=0;

        // The instanceof checks also cover a null from get when the key is absent.
        Object hasError_ = getInputData().getKeyValueMap().get("geofencing_event_has_error");
        if (hasError_ instanceof Boolean)
            hasError = (boolean) hasError_;

        Object errorCodeGeofence_ = getInputData().getKeyValueMap().get("geofencing_event_error_code");
        if(errorCodeGeofence_ instanceof Integer)
            errorCodeGeofence = (int) errorCodeGeofence_;

        // Example: the receiver sends code 1000 (GEOFENCE_NOT_AVAILABLE) with the flag true; the
        // name is logged, geofences are re-registered, and execution still continues to the
        // transition check, since no branch here returns.
        if (hasError) {
            Log.e("geofence", "Erro ai iniciar servi\u00e7o"+errorCodeGeofence);
            String errorMessage;
            switch (errorCodeGeofence) {
                case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                    errorMessage = "GEOFENCE_NOT_AVAILABLE";
                    break;
                case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                    errorMessage = "GEOFENCE_TOO_MANY_GEOFENCES";
                    break;
                case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                    errorMessage = "GEOFENCE_TOO_MANY_PENDING_INTENTS";
                    break;
                default:
                    errorMessage = "UNKNOWN_GEOFENCE_ERROR";
                    break;
            }
            Log.e("geofence", errorMessage);
            // Only the unavailable case re-registers; the two too-many cases are only logged.
            if(errorCodeGeofence==GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE){
                Log.e("geofence", "vai registrar o Geofence novamente");
                new GeofenceRegistrar().register(context);
            }
        }

        /*
        Adicionamos o valor de transição tratado no GeofenceBroadcastReceiver.
         */
        Object transition_ = getInputData().getKeyValueMap().get("geofencing_event_transition");
        // Default 0 is none of the transition constants, so missing data skips the enter branch.
        int transition = 0;
        if(transition_ instanceof  Integer)
            transition = (int) transition_;

        // Only entering does anything more; exit and dwell transitions end with success.
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            // Without both permissions neither beacons nor the Bluetooth notice are touched, but
            // the analytics event and API request below still run.
            if(PermissionChecks.hasBluetoothPermission(getApplicationContext()) && PermissionChecks.hasLocationPermission(context)) {
                    // Bluetooth on starts beacons through the application object; Bluetooth off
                    // posts a notice whose tap opens the highlights screen instead.
                    if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        RalratroPlazaApplication app = (RalratroPlazaApplication) getApplicationContext();
                        app.initBeacons();
                    } else {
                        // router.resolve returns an object whose runtime class is the activity
                        // launched; the boolean extra marks the launch as coming from this notice.
                        Intent intentNotification = new Intent(context, RalratroPlazaApplication.router.resolve(DestaquesActivity.class).getClass());
                        intentNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentNotification.putExtra("notificacaoBluetoothFullLab", true);
                        // The fixed value 9999 serves as both request code and notification id, so
                        // a repeat replaces the earlier notice, and FLAG_CANCEL_CURRENT cancels
                        // the old PendingIntent before making a new one.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 9999, intentNotification, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Creating a channel that already exists does not fail, so this runs on
                        // every notice.
                        NotificationChannel notificationChannel = new NotificationChannel(
                                context.getString(R.string.id_channel_geral),
                                context.getString(R.string.label_channel_geral),
                                NotificationManager.IMPORTANCE_DEFAULT
                        );
                        notificationManager.createNotificationChannel(notificationChannel);

                        // Built directly here rather than through createNotification, so
                        // DEFAULT_ALL is not set for this notice.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.id_channel_geral)).
                                setSmallIcon(R.drawable.ico_notification)
                                .setContentTitle(context.getString(R.string.app_name))
                                .setAutoCancel(true)
                                .setContentText(context.getString(R.string.fulllab_mensagem_notificacao_bluetooth))
                                .setContentIntent(pendingIntent);

                        notificationManager.notify(9999, builder.build());
                    }
            }

            //entrou na apuração do Geofence ativa a consulta ao service
            Log.i("geofence", "chegou no shopping");

            // The matching aproximacao_shopping_concluido event is logged only in
            // conexaoRetornouComErro.
            Bundle bundle = new Bundle();
            bundle.putString("categoria", AnalyticsTracker.sanitize(context.getString(R.string.ga_proximidade)));
            FirebaseAnalytics.getInstance(context).logEvent("aproximacao_shopping_iniciado", bundle);

            // This worker is the ConnectionListener, so the reply comes back in one of the two
            // callbacks below; the token and the saved cookie go with the request.
            ApiRequest request = new ApiRequest(this, id, CookieHelper.getCookie(context));
            request.execute();
        }

        return new ListenableWorker.Result.Success();
    }

    /**
     * Failure only logs the concluded event; no notification is posted.
     */
    @Override
    public final void conexaoRetornouComErro(AppConfig retorno) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", AnalyticsTracker.sanitize(context.getString(R.string.ga_proximidade)));
        FirebaseAnalytics.getInstance(context).logEvent("aproximacao_shopping_concluido", bundle);
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig retorno) {
        // A null result ends the call with no notification and leaves channels untouched.
        final PushData pushData = (PushData) retorno.getResult();

        if (pushData == null) {
            return;
        }

        // A fresh list each time, holding the one general channel that every branch below posts
        // to.
        channels = new ArrayList<>();
        NotificationChannel notificationChannel = new NotificationChannel(
                context.getString(R.string.id_channel_geral),
                context.getString(R.string.label_channel_geral),
                NotificationManager.IMPORTANCE_DEFAULT
        );
        channels.add(notificationChannel);


        // Branch order: a deep link accepted by ContactIntents.hasLink wins over type; a non-null
        // type picks one of four payload kinds by case-insensitive match, and an unmatched type
        // posts nothing; no type gives a text notice that opens highlights.
        if (ContactIntents.hasLink(pushData.deepLink)) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushData.deepLink));

            Context context_ = context;
            // Both intents launch as one task: the splash screen, marked as from a push and
            // carrying the message, sits under the deep-link VIEW intent, which is the one shown.
            List<Intent> intents = new ArrayList<>();
            Intent intentVaiNotificacao = new Intent(getApplicationContext(), SplashActivity.class);
            intentVaiNotificacao.putExtra("veioDePush",true);
            intentVaiNotificacao.putExtra("textoNotificacao", pushData.message);
            intents.add(intentVaiNotificacao);
            intents.add(intent);

            // Example: with requestCode 4, this PendingIntent uses 5, and showNotification then
            // reads 5 as the notification id.
            int currentRequestCode = ++requestCode;
            if (intents.isEmpty()) {
                throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
            }

            Intent[] array = intents.toArray(new Intent[0]);
            // getActivities starts the first intent in a new task; a copy gets NEW_TASK,
            // CLEAR_TASK and TASK_ON_HOME so the stack replaces any existing task and Back ends at
            // the home screen.
            array[0] = new Intent(array[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            PendingIntent pendingIntent1 = PendingIntent.getActivities(context_, currentRequestCode, array, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, null);
            // Deep-link notices show the message text and no image.
            showNotification(pendingIntent1, pushData.message, null, context.getString(R.string.id_channel_geral));

        } else if (pushData.type != null) {
            // Two ver_item events are logged, one named after the push title and one after the
            // store name.
            if (pushData.type.equalsIgnoreCase("loja")) {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", AnalyticsTracker.sanitize(context.getString(R.string.ga_proximidade)));
                bundle.putString("item_nome", AnalyticsTracker.sanitize(pushData.title));
                FirebaseAnalytics.getInstance(context).logEvent("ver_item", bundle);

                // The type string alone decides the cast, so a "loja" push must carry a Store
                // payload.
                Store store = (Store) pushData.payload;

                bundle = new Bundle();
                bundle.putString("categoria", AnalyticsTracker.sanitize(context.getString(R.string.ga_proximidade)));
                bundle.putString("item_nome", AnalyticsTracker.sanitize(store.name));
                FirebaseAnalytics.getInstance(context).logEvent("ver_item", bundle);

                Intent intentVaiLojas;
                // Back stack: the manifest parents of the store screen, highlights, the food or
                // general store list for the store's area, then the store screen on top.
                Class rootActivity = RalratroPlazaApplication.router.resolve(LojaActivity.class).getClass();
                Intent intentVaiLojaParaVoltar = new Intent(getApplicationContext(), rootActivity);
                intentVaiLojaParaVoltar.putExtra("loja", store);
                intentVaiLojaParaVoltar.putExtra("area", store.area);

                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                taskStackBuilder.addParentStack(rootActivity);
                Intent intentVaiDestaques = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(DestaquesActivity.class).getClass());
                taskStackBuilder.addNextIntent(intentVaiDestaques);

                // store.food selects the food list; either list gets the same area extra as the
                // store screen.
                if (store.food) {
                    intentVaiLojas = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(ListarLojasAlimentacaoActivity.class).getClass());
                } else {
                    intentVaiLojas = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(ListarLojasActivity.class).getClass());
                }
                intentVaiLojas.putExtra("area", store.area);
                taskStackBuilder.addNextIntent(intentVaiLojas);

                taskStackBuilder.addNextIntent(intentVaiLojaParaVoltar);

                // Pre-incremented so this stack gets its own request code; showNotification then
                // reuses the new value as the id.
                PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(++requestCode, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // Store notices carry no image.
                showNotification(pendingIntent, pushData.title, null, context.getString(R.string.id_channel_geral));
            } else if (pushData.type.equalsIgnoreCase("promo")) {
                // Stays empty unless a CPF is required and the saved client JSON has a non-null
                // cpf.
                String cpf = "";
                Bundle bundle = new Bundle();
                bundle.putString("categoria", AnalyticsTracker.sanitize(context.getString(R.string.ga_proximidade)));
                bundle.putString("item_nome", AnalyticsTracker.sanitize(((Promo) pushData.payload).name));
                FirebaseAnalytics.getInstance(context).logEvent("ver_item", bundle);

                Intent intent = null;
                Class rootActivity;

                // Only promotions that need a CPF give EasyPromoIntents the chance to supply the
                // final intent; otherwise the promotion screen is used.
                if (((Promo) pushData.payload).cpfRequired) {
                    try {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("cliente", Context.MODE_PRIVATE);
                        JSONObject cliente;

                        try {
                            // With nothing saved, the default empty string fails to parse, so the
                            // catch substitutes an empty object and no cpf is found.
                            cliente = new JSONObject(sharedPreferences.getString("cliente_objeto", ""));
                        } catch (JSONException exception) {
                            cliente = new JSONObject();
                        }

                        String cookie = CookieHelper.getCookie(context);

                        try {
                            // isNull is true for a missing key as well, so getString only runs
                            // when a value exists.
                            if (!cliente.isNull("cpf")) {
                                cpf = cliente.getString("cpf");
                            }
                        } catch (JSONException exception) {
                            // sem CPF valido segue com string vazia
                        }

                        Intent promoIntent = EasyPromoIntents.create(
                                context,
                                ((Promo) pushData.payload).promoId,
                                ((Promo) pushData.payload).cpfRequired,
                                cookie,
                                cpf
                        );

                        // When EasyPromoIntents supplies an intent, the activity it resolves to
                        // becomes the root whose manifest parents head the stack.
                        if (promoIntent != null) {
                            // The activity the manifest resolves for this intent is loaded by
                            // class name so addParentStack can use it; intent is assigned only
                            // after that succeeds.
                            String className = promoIntent.resolveActivityInfo(context.getPackageManager(), PackageManager.GET_ACTIVITIES).name;
                            rootActivity = Class.forName(className);
                        } else {
                            rootActivity = RalratroPlazaApplication.router.resolve(PromocaoActivity.class).getClass();
                        }
                        intent = promoIntent;
                    } catch (ClassNotFoundException exception) {
                        // If the class cannot be loaded, intent is still null here, so the default
                        // promotion intent is built below.
                        exception.printStackTrace();
                        rootActivity = RalratroPlazaApplication.router.resolve(PromocaoActivity.class).getClass();
                    }
                } else {
                    rootActivity = RalratroPlazaApplication.router.resolve(PromocaoActivity.class).getClass();
                }

                // Also reached when EasyPromoIntents returns null or no CPF is required.
                if (intent == null) {
                    intent = new Intent(getApplicationContext(), rootActivity);
                    intent.putExtra("promocao", ((Promo) pushData.payload));
                }

                // Back stack: parents of rootActivity, highlights, the promotion list, then the
                // promotion intent on top.
                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                taskStackBuilder.addParentStack(rootActivity);
                Intent intentVaiDestaques = new Intent(context, RalratroPlazaApplication.router.resolve(DestaquesActivity.class).getClass());
                taskStackBuilder.addNextIntent(intentVaiDestaques);
                Intent intentVaiPromocao = new Intent(context, RalratroPlazaApplication.router.resolve(ListarPromocoesActivity.class).getClass());
                taskStackBuilder.addNextIntent(intentVaiPromocao);
                taskStackBuilder.addNextIntent(intent);

                PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(++requestCode, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // ImageNotificationTask downloads the image off the main thread and posts the
                // notification itself; it is created right after the increment, so its captured
                // notificationId equals this PendingIntent's request code.
                ImageNotificationTask imageNotificationTask = new ImageNotificationTask();
                imageNotificationTask.contentIntent = pendingIntent;
                imageNotificationTask.title = pushData.title;
                // A null or bad URL only makes the download fail inside the task, which then posts
                // text only.
                imageNotificationTask.imageUrl = resolveImageUrl(((Promo) pushData.payload).imageUrl);
                imageNotificationTask.channelId = context.getString(R.string.id_channel_geral);
                imageNotificationTask.execute();
            } else if (pushData.type.equalsIgnoreCase("cupom")) {
                // As with stores, type "cupom" requires a Coupon payload.
                Coupon coupon = (Coupon) pushData.payload;

                // cupons comuns exigem cupons habilitados; os de fidelidade exigem fidelidade ativa
                if ((coupon.type != null && coupon.type.equals("fidelidade")) || !RalratroPlazaApplication.isCouponEnabled()) {
                    // Example: a "fidelidade" coupon posts only when loyalty and fidelity coupons
                    // are both on, even if regular coupons are disabled; any other type, null
                    // included, returns when regular coupons are off.
                    if (coupon.type == null || !coupon.type.equals("fidelidade") || !RalratroPlazaApplication.hasLoyalty()
                            || !RalratroPlazaApplication.isFidelityCouponEnabled()) {
                        return;
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putString("categoria", AnalyticsTracker.sanitize(context.getString(R.string.ga_proximidade)));
                bundle.putString("item_nome", AnalyticsTracker.sanitize(((Coupon) pushData.payload).name));
                FirebaseAnalytics.getInstance(context).logEvent("ver_item", bundle);

                // Back stack: parents of the coupon screen, highlights, the coupon list only for
                // type "padrao", then the coupon screen marked as opened from a push.
                Class rootActivity = RalratroPlazaApplication.router.resolve(VerCupomActivity.class).getClass();
                Intent intentVaiCupomParaVoltar = new Intent(getApplicationContext(), rootActivity);
                intentVaiCupomParaVoltar.putExtra("cupom", (Coupon) pushData.payload);
                intentVaiCupomParaVoltar.putExtra("veioDePush", true);

                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                taskStackBuilder.addParentStack(rootActivity);
                Intent intentVaiDestaques = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(DestaquesActivity.class).getClass());
                taskStackBuilder.addNextIntent(intentVaiDestaques);

                if (((Coupon) pushData.payload).type != null && ((Coupon) pushData.payload).type.equals("padrao")) {
                    Intent intentVaiCupons = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(ListarCuponsActivity.class).getClass());
                    taskStackBuilder.addNextIntent(intentVaiCupons);
                }

                taskStackBuilder.addNextIntent(intentVaiCupomParaVoltar);

                // Same pattern as promotions: a fresh request code, then the task captures it as
                // the notification id.
                PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(++requestCode, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                ImageNotificationTask imageNotificationTask = new ImageNotificationTask();
                imageNotificationTask.contentIntent = pendingIntent;
                imageNotificationTask.title = pushData.title;
                imageNotificationTask.imageUrl = resolveImageUrl(((Coupon) pushData.payload).imageUrl);
                imageNotificationTask.channelId = context.getString(R.string.id_channel_geral);
                imageNotificationTask.execute();
            } else if (pushData.type.equalsIgnoreCase("evento")) {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", AnalyticsTracker.sanitize(context.getString(R.string.ga_proximidade)));
                bundle.putString("item_nome", AnalyticsTracker.sanitize(((Event) pushData.payload).name));
                FirebaseAnalytics.getInstance(context).logEvent("ver_item", bundle);

                // Back stack: parents of the event screen, highlights, the event list, then the
                // event screen, which also gets the push title as textoNotificacao.
                Class rootActivity = RalratroPlazaApplication.router.resolve(EventoActivity.class).getClass();
                Intent intentVaiEventoParaVoltar = new Intent(getApplicationContext(), rootActivity);
                intentVaiEventoParaVoltar.putExtra("evento", (Event) pushData.payload);
                intentVaiEventoParaVoltar.putExtra("textoNotificacao", pushData.title);

                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                taskStackBuilder.addParentStack(rootActivity);
                Intent intentVaiDestaques = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(DestaquesActivity.class).getClass());
                taskStackBuilder.addNextIntent(intentVaiDestaques);
                Intent intentVaiEventos = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(ListarEventosActivity.class).getClass());
                taskStackBuilder.addNextIntent(intentVaiEventos);
                taskStackBuilder.addNextIntent(intentVaiEventoParaVoltar);

                PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(++requestCode, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                ImageNotificationTask imageNotificationTask = new ImageNotificationTask();
                imageNotificationTask.contentIntent = pendingIntent;
                imageNotificationTask.title = pushData.title;
                // Events, like promotions and coupons, get an image when the URL resolves and the
                // download decodes.
                imageNotificationTask.imageUrl = resolveImageUrl(((Event) pushData.payload).imageUrl);
                imageNotificationTask.channelId = context.getString(R.string.id_channel_geral);
                imageNotificationTask.execute();
            }
        } else {
            // With no type and no deep link, this posts a text-only notice that opens highlights.
            String channelId = context.getString(R.string.id_channel_geral);

            Bundle bundle = new Bundle();
            bundle.putString("categoria", AnalyticsTracker.sanitize(context.getString(R.string.ga_proximidade)));
            bundle.putString("item_nome", AnalyticsTracker.sanitize(pushData.title));
            FirebaseAnalytics.getInstance(context).logEvent("ver_item", bundle);

            Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(DestaquesActivity.class).getClass());
            intent.putExtra("veioDePush", true);
            intent.putExtra("textoNotificacao", pushData.title);
            // CLEAR_TOP with SINGLE_TOP reuses an existing highlights instance, clearing
            // activities above it, rather than stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_CANCEL_CURRENT replaces any PendingIntent with the same code; the incremented
            // requestCode is reused unchanged as the id in notify below.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), ++requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = createNotification(channelId);
            builder.setContentText(pushData.title);
            builder.setContentIntent(pendingIntent);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(pushData.title);
            builder.setStyle(bigTextStyle);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // This branch posts the notification itself instead of going through showNotification,
            // so it creates the channels here.
            manager.createNotificationChannels(channels);
            manager.notify(requestCode, builder.build());
        }
    }

    /**
     * Null or empty gives null; a value starting with "http" (https included) is returned
     * unchanged; anything else is appended to the base URL as is, e.g. "/img/a.png" becomes
     * getBaseUrl() followed by "/img/a.png", with no slash added or removed.
     */
    public static String resolveImageUrl(String partial) {
        if (partial != null && !partial.isEmpty()) {
            if (!partial.startsWith("http")) {
                partial = RalratroPlazaApplication.getBaseUrl().concat(partial);
            }

            return partial;
        }

        return null;
    }

    /**
     * With a bitmap, the big picture style replaces the big text style and the title becomes its
     * summary. Without one, the full title shows as expandable text. The id is requestCode at call
     * time, or the value an image task took when it was created, and channels must already have
     * been filled by conexaoRetornouComSucesso.
     */
    public final void showNotification(PendingIntent contentIntent, String title, Bitmap imageBitmap, final String channelId) {
        showNotification(contentIntent, title, imageBitmap, channelId, requestCode);
    }

    /**
     * The explicit id lets an image task post under the value it captured: tasks created with ids
     * 6 and 7 keep them even if the second finishes first.
     */
    private void showNotification(PendingIntent contentIntent, String title, Bitmap imageBitmap, final String channelId, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannels(channels);

        NotificationCompat.Builder builder = createNotification(channelId);
        builder.setContentText(title);
        builder.setContentIntent(contentIntent);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(title);
        builder.setStyle(bigTextStyle);

        // When the bitmap is null, because there was no URL or the download failed, the text style
        // set above stays.
        if (imageBitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(imageBitmap);
            bigPictureStyle.setSummaryText(title);

            builder.setStyle(bigPictureStyle);
        }

        // Posting with an existing id replaces that notification rather than adding another.
        manager.notify(notificationId, builder.build());
    }

    /**
     * Common base for notices posted by showNotification and the text-only branch: app name as
     * title, dismissed on tap, DEFAULT_ALL for sound, vibration and lights; callers add text, tap
     * intent and style.
     */
    public final NotificationCompat.Builder createNotification(String cannelId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, cannelId);
        builder.setSmallIcon(R.drawable.ico_notification);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);

        return builder;
    }

    /**
     * An inner class, so it reaches the worker's context, channels and showNotification; callers
     * set its fields before execute(), and doInBackground ignores its arguments.
     */
    public final class ImageNotificationTask extends AsyncTask<String, String, String> {
        public PendingIntent contentIntent;
        public String title;
        public String imageUrl;
        public Bitmap bitmap;
        public String channelId;
        /**
         * Read once at construction; later increments by other notifications do not change it.
         */
        public int notificationId = requestCode;

        @Override
        public final String doInBackground(String... args) {
            // The stream is closed automatically; any exception, including a null or bad URL, a
            // network error or getContent not returning an InputStream, leaves bitmap null, and
            // decodeStream itself gives null for data it cannot decode.
            try (InputStream stream = (InputStream) new URL(imageUrl).getContent()) {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                bitmap = null;
            }

            return null;
        }

        @Override
        public final void onPostExecute(String file_url) {
            // Runs on the main thread after the download and posts with or without a bitmap.
            showNotification(contentIntent, title, bitmap, channelId, notificationId);
            super.onPostExecute(file_url);
        }
    }
}
