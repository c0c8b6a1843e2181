/*
 * Robolectric tests cover work the app does away from its screens: FCM messages turned into
 * notifications, push-token registration, geofence broadcasts handled through WorkManager,
 * re-registration after boot or package replacement, beacon campaign reports and the splash's
 * permission questions. The results are read from the shadow NotificationManager, from the intents
 * saved in each notification's PendingIntent, from the stub server's log and state map, and from
 * the app's shared preferences. setUp clears the static BeaconService.IN_RANGE before each test,
 * so beacons placed by one test do not carry into the next. Much of this work finishes on other
 * threads, so checks follow Screens.waitUntil.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.work.testing.WorkManagerTestInitHelper;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.notificacao.RalratroPlazaFirebaseMessagingService;
import br.com.ralratro.mobitsplaza.receivers.GeofenceBroadcastReceiver;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import beacon.Beacon;
import beacon.BeaconService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import support.AppTestRunner;
import support.Screens;

/**
 * Push notifications, push-token registration, geofence arrival, re-arming, beacons, and
 * the start's permission questions that arm the geofence and the beacons.
 */
@RunWith(AppTestRunner.class)
public class BackgroundTest {

    /**
     * Its log lists request lines and its state map holds what the stub recorded, such as
     * "devices" and "background.proximity".
     */
    private StubServer server;
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // The shadow of this manager lists every notification posted during the test.
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // IN_RANGE is static and survives between tests, so it is emptied before each one.
        BeaconService.IN_RANGE.clear();
    }

    private SharedPreferences prefs() {
        // The preferences file is named by the shared_pref_prefix resource; mode 0 is
        // MODE_PRIVATE.
        return app.getSharedPreferences(app.getString(R.string.shared_pref_prefix), 0);
    }

    private long logCount(String prefix) {
        // Holds the log's monitor while streaming, so the count does not interleave with other
        // code that synchronizes on the same list.
        synchronized (server.log) {
            return server.log.stream().filter(l -> l.startsWith(prefix)).count();
        }
    }

    /**
     * String.valueOf makes a missing text read as "null" instead of throwing.
     */
    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The activities a notification's intent opens, bottom of the back stack first. */
    private static String stack(Notification n) {
        StringBuilder out = new StringBuilder();
        // Uses the intents saved when the PendingIntent was created, in their stored order.
        for (Intent i : shadowOf(n.contentIntent).getSavedIntents()) {
            String name = i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
            // Explicit intents give the simple class name and implicit ones their action, e.g.
            // "SplashActivity android.intent.action.VIEW".
            out.append(i.getComponent() != null ? name.substring(name.lastIndexOf('.') + 1) : name).append(' ');
        }
        return out.toString().trim();
    }

    /** Delivers a push through the messaging service and returns the notification it posts. */
    private Notification push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments alternate key and value; an odd count throws on keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        // Counted first, so the wait below ends only when this message has posted a new
        // notification.
        int before = shadowOf(notifications).getAllNotifications().size();
        RalratroPlazaFirebaseMessagingService service = Robolectric.setupService(RalratroPlazaFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("mall@fcm.googleapis.com").setData(data).build());
        Screens.waitUntil(() -> shadowOf(notifications).getAllNotifications().size() > before);
        // The notification is looked up by the id held in the service's static
        // notificationCounter.
        return shadowOf(notifications).getNotification(RalratroPlazaFirebaseMessagingService.notificationCounter);
    }

    // ---- push notifications ----

    @Test
    public void itemPushesOpenTheItemOverItsList() {
        // A store push opens home, then the store list, then the store itself.
        Notification loja = push("tipo", "loja", "loja_id", "7", "loja_nome", "Livraria", "loja_alimentacao", "false",
                "loja_area", "Piso 1", "message_text", "Livros com desconto");
        assertEquals("Livros com desconto", text(loja));
        assertEquals("DestaquesActivity ListarLojasActivity LojaActivity", stack(loja));
        // Index 2 is the store screen, which is told it came from a push and is given the store's
        // area.
        Intent store = shadowOf(loja.contentIntent).getSavedIntents()[2];
        assertTrue(store.getBooleanExtra("veioDePush", false));
        assertEquals("Piso 1", store.getStringExtra("area"));

        // loja_alimentacao "true" swaps the store list for the food court list.
        Notification food = push("tipo", "loja", "loja_id", "8", "loja_nome", "Cafe", "loja_alimentacao", "true",
                "loja_area", "Praça", "message_text", "Cafe novo");
        assertEquals("DestaquesActivity ListarLojasAlimentacaoActivity LojaActivity", stack(food));

        Notification promo = push("tipo", "promo", "promo_id", "3", "promo_nome", "Liquida", "message_text", "Liquidação geral");
        assertEquals("Liquidação geral", text(promo));
        assertEquals("DestaquesActivity ListarPromocoesActivity PromocaoActivity", stack(promo));

        // an easy promotion whose partner module is absent falls back to the promotion screen
        Notification easy = push("tipo", "promo", "promo_id", "4", "promo_nome", "Easy", "easy_promo", "true", "message_text", "Easy");
        assertEquals("DestaquesActivity ListarPromocoesActivity PromocaoActivity", stack(easy));

        Notification evento = push("tipo", "evento", "evento_id", "5", "evento_nome", "Show", "message_text", "Show hoje");
        assertEquals("DestaquesActivity ListarEventosActivity EventoActivity", stack(evento));

        // A "padrao" coupon opens over the coupon list, while the "fidelidade" one below opens
        // straight over home.
        Notification cupom = push("tipo", "cupom", "cupom_id", "9", "cupom_funcionamento", "padrao", "message_text", "Cupom novo");
        assertEquals("DestaquesActivity ListarCuponsActivity VerCupomActivity", stack(cupom));
        Notification fidelidade = push("tipo", "cupom", "cupom_id", "10", "cupom_funcionamento", "fidelidade", "message_text", "Cupom fiel");
        assertEquals("DestaquesActivity VerCupomActivity", stack(fidelidade));
    }

    @Test
    public void siteUpdatePartnerAndPlainPushes() {
        Notification webview = push("tipo", "site", "modo", "webview", "url", "http://localhost/x", "message_text", "Veja o site");
        assertEquals("DestaquesActivity ExibirSiteActivity", stack(webview));
        // Index 1 is ExibirSiteActivity, which gets the pushed URL.
        assertEquals("http://localhost/x", shadowOf(webview.contentIntent).getSavedIntents()[1].getStringExtra("url"));

        Notification browser = push("tipo", "site", "modo", "browser", "url", "http://localhost/y", "message_text", "Abra");
        // Browser mode builds a single intent, for the home screen, carrying the URL and the flag
        // to open it outside the app.
        Intent home = shadowOf(browser.contentIntent).getSavedIntent();
        assertEquals("http://localhost/y", home.getStringExtra("urlExternoNotificacao"));
        assertTrue(home.getBooleanExtra("abreUrlExterno", false));

        // installed 1.0 < required 2.0: only the update notice, which opens the store link over the splash
        Notification update = push("versao_obrigatoria", "{\"versao\":\"2.0\",\"texto\":\"Atualize\",\"url\":\"market://details?id=x\"}",
                "message_text", "ignorada");
        // The update notice shows its own text, not message_text.
        assertEquals("Atualize", text(update));
        assertEquals("SplashActivity android.intent.action.VIEW", stack(update));

        // A push with only a partner key still shows its message.
        Notification parceiro = push("parceiro", "com.ixvalio.antecipado", "message_text", "Parceiro");
        assertEquals("Parceiro", text(parceiro));
        Notification plain = push("message_text", "Bom dia");
        assertEquals("Bom dia", text(plain));
        // A push with no type opens only the home screen.
        assertEquals("DestaquesActivity", stack(plain));
    }

    // ---- push-token registration ----

    @Test
    public void newTokenIsRegisteredWithTheNewValue() {
        // Both keys hold the same old token before the new one arrives.
        prefs().edit().putString("gcmToken", "token-antigo").putString("gcmTokenAntigo", "token-antigo").commit();
        RalratroPlazaFirebaseMessagingService service = Robolectric.setupService(RalratroPlazaFirebaseMessagingService.class);
        service.onNewToken("token-novo");

        // Waits until the application reports the new token as stored.
        Screens.waitUntil(() -> "token-novo".equals(RalratroPlazaApplication.getGcmToken(app)));
        assertTrue(logCount("POST /aparelhos.json") > 0);
        // The stub keeps the registered devices under "devices"; the new token and the "android"
        // platform must both be there.
        String devices = String.valueOf(server.state.get("devices"));
        assertTrue(devices.contains("token-novo"));
        assertTrue(devices.contains("android"));
    }

    // ---- geofence arrival ----

    /** The PendingIntent the app registered the mall's geofence with, or null. */
    private PendingIntent geofenceRegistration() {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this checks for a
        // registration without creating one.
        return PendingIntent.getBroadcast(app, 0, new Intent(app, GeofenceBroadcastReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
    }

    /** A geofence event as Play services delivers it; the worker runs on WorkManager's threads. */
    private void geofenceEvent(int transition, Integer errorCode) {
        // PRESERVE_EXECUTORS keeps WorkManager's own threads, so the worker runs asynchronously
        // and the tests wait for its effects.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        Intent event = new Intent(app, GeofenceBroadcastReceiver.class);
        // Transition 1 is enter and 2 is exit, in the extras a Play services geofence event uses.
        event.putExtra("com.google.android.location.intent.extra.transition", transition);
        event.putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<byte[]>());
        if (errorCode != null) {
            event.putExtra("gms_error_code", errorCode);
        }
        // The receiver is called directly, with no broadcast sent.
        new GeofenceBroadcastReceiver().onReceive(app, event);
    }

    @Test
    public void geofenceEnterRunsWorkerAndPostsProximityNotification() {
        // The proximity report carries this token, checked in the stub's state below.
        prefs().edit().putString("gcmToken", "token-geofence").commit();
        geofenceEvent(1, null);

        Screens.waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Bem-vindo ao Ralratro Plaza", text(n));
        assertEquals("DestaquesActivity", stack(n));
        assertTrue(String.valueOf(server.state.get("background.proximity")).contains("token-geofence"));
    }

    @Test
    public void geofenceEnterWithBluetoothOffAsksToTurnItOn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        geofenceEvent(1, null);

        // The Bluetooth prompt is posted under id 9999.
        Screens.waitUntil(() -> shadowOf(notifications).getNotification(9999) != null);
        Notification bluetooth = shadowOf(notifications).getNotification(9999);
        assertEquals(app.getString(R.string.fulllab_mensagem_notificacao_bluetooth), text(bluetooth));
        // Its intent carries notificacaoBluetoothFullLab so the opened screen can act on it.
        assertTrue(shadowOf(bluetooth.contentIntent).getSavedIntent().getBooleanExtra("notificacaoBluetoothFullLab", false));
    }

    @Test
    public void unavailableGeofenceIsRegisteredAgainAndExitDoesNothing() {
        long proximity = logCount("POST /proximidade.json");
        geofenceEvent(2, 1000); // exit, GEOFENCE_NOT_AVAILABLE
        // The unavailable error makes the app register the geofence again.
        Screens.waitUntil(() -> geofenceRegistration() != null);

        // An exit sends no proximity report and posts nothing.
        assertEquals(proximity, logCount("POST /proximidade.json"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    // ---- re-arm after boot or update ----

    @Test
    public void bootAndUpdateRegisterTheMallGeofenceAgain() {
        // Nothing is registered when the test starts.
        assertNull(geofenceRegistration());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screens.waitUntil(() -> geofenceRegistration() != null);

        // Cancelled so the next check proves the package-replaced broadcast registers it again.
        geofenceRegistration().cancel();
        assertNull(geofenceRegistration());
        // ACTION_MY_PACKAGE_REPLACED is addressed to the app's own package.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        Screens.waitUntil(() -> geofenceRegistration() != null);
    }

    // ---- beacon campaigns ----

    @Test
    public void knownBeaconInRangeIsReportedOnceWithinContingencyTime() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        startWithBeaconFeature();
        // The FullLab device list is stored as a set of major#minor strings, here 100#1.
        Screens.waitUntil(() -> prefs().getStringSet("listaBeacons", null) != null);
        assertTrue(prefs().getStringSet("listaBeacons", null).contains("100#1"));

        // a known major/minor of another UUID is outside the mall's region: not ranged
        BeaconService.placeInRange(new Beacon(UUID.randomUUID(), 100, 1, -70, -59));
        // A condition already true, so the check below runs after one Screens.waitUntil call.
        Screens.waitUntil(() -> true);
        // The preference under the beacon's major#minor key stays 0, so nothing was recorded for
        // this beacon.
        assertEquals(0, prefs().getLong("100#1", 0));

        long reports = logCount("POST /fulllab/campaigns/get");
        UUID fulllab = UUID.fromString(app.getString(R.string.uuid_beacon_fulllab));
        // Beacon 100#1 is in the device list and 200#9 is not; only the first should be reported.
        BeaconService.placeInRange(new Beacon(fulllab, 100, 1, -70, -59), new Beacon(fulllab, 200, 9, -70, -59));
        Screens.waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification campaign = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Sobremesa em dobro hoje na praça de alimentação", text(campaign));
        assertEquals(reports + 1, logCount("POST /fulllab/campaigns/get")); // the unknown beacon is not reported
        // the region entry started the app's ranging
        assertTrue(((RalratroPlazaApplication) app).beaconService.rangedRegions.contains(app.getString(R.string.region_beacon_fulllab)));

        // A second scan with the same beacon still in range sends no report and posts no
        // notification.
        BeaconService.current.scan(); // still in range, within tempo_contingencia_beacon
        Screens.waitUntil(() -> true);
        assertEquals(reports + 1, logCount("POST /fulllab/campaigns/get"));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    /** A start with the manifest's POSSUI_BEACON on: FullLab's device list, then the beacon service. */
    private void startWithBeaconFeature() {
        // POSSUI_BEACON is set in the package metadata and onCreate is run again so the
        // application picks it up.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("POSSUI_BEACON", true);
        app.onCreate();
    }

    /** Grants what the splash asked last, expected under the request code, and hands it the answer. */
    private void grant(SplashActivity splash, int requestCode) {
        // Waits for the splash's latest permission request and asserts its request code, so the
        // questions must come in the expected order.
        Screens.waitUntil(() -> shadowOf(splash).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested permission
        // reads as granted.
        splash.onRequestPermissionsResult(requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }

    @Test
    public void startAsksNotificationsThenLocationArmsGeofenceAndOffersBindBeacons() {
        startWithBeaconFeature();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        grant(splash, 3); // notifications
        grant(splash, 1); // location and nearby devices
        // The geofence is registered once location has been granted.
        assertNotNull(geofenceRegistration());

        Screens.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Home is built from the intent the splash started, so it receives the splash's extras.
        DestaquesActivity home = Robolectric.buildActivity(DestaquesActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        DialogFragment offers = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("alertaFullLab");
        // The FullLab offers dialog's next button leads the app to start monitoring the beacon
        // region.
        offers.getDialog().findViewById(R.id.fulllab_botao_proximo).performClick();
        BeaconService service = ((RalratroPlazaApplication) app).beaconService;
        assertNotNull(service);
        assertTrue(service.monitoredRegions.contains(app.getString(R.string.region_beacon_fulllab)));
    }
}
