/*
 * Holds app-wide static state and starts beacon handling when the process starts. onCreate sets
 * the static context first, writes a device id to preferences, builds the activity router and
 * feature map, and, when the beacon feature is enabled, requests the device list, builds the
 * beacon region and calls initBeacons. The static helpers read resources, manifest metadata and
 * shared preferences through context, so they only work after onCreate has set it. initBeacons
 * binds BeaconService and installs monitoring and ranging callbacks that send Messages with the
 * shared region, then sets BeaconRangingCallback to handle ranged results.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import api.request.DeviceListRequest;

import app.bridge.ActivityRouter;

import beacon.BeaconRegion;
import beacon.BeaconService;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import events.DialogFactory;

import concurrent.ThreadPoolHolder;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import proximity.ApiCallback;
import permissions.PermissionChecks;

import util.DocumentValidator;

public class RalratroPlazaApplication extends Application {

    /**
     * Filled on the first call to getBaseUrl.
     */
    public static String baseUrl;
    /**
     * Filled on the first call to getServerApiKey.
     */
    public static String serverApiKey;
    public static String packageName;
    public static Context context;
    public static ActivityRouter router;
    /**
     * Feature flags by name, filled in onCreate; isFavoritesEnabled reads the "favoritos" entry.
     */
    public static HashMap<String, Boolean> features;
    /**
     * Read by the monitoring and ranging callbacks when they run, so it must be set before the
     * service connects.
     */
    public static BeaconRegion beaconRegion;
    public BeaconService beaconService;

    /**
     * Reads the resource once and caches it; requires context to be set.
     */
    public static String getServerApiKey() {
        if (serverApiKey == null) {
            serverApiKey = context.getResources().getString(R.string.server_api_key);
        }
        return serverApiKey;
    }

    public static Context getContext() {
        return context;
    }

    public static String getBaseUrl() {
        if (baseUrl == null) {
            baseUrl = context.getResources().getString(R.string.base_url);
        }
        return baseUrl;
    }

    /**
     * Returns null when no token has been stored or an empty token was cleared.
     */
    public static String getGcmToken(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), 0);
        return prefs.getString("gcmToken", null);
    }

    public static boolean isCouponEnabled() {
        return context.getResources().getBoolean(R.bool.cupom_habilitado);
    }

    public static boolean isFidelityCouponEnabled() {
        return context.getResources().getBoolean(R.bool.cupons_fidelidade_habilitado);
    }

    /**
     * Returns false when the POSSUI_FIDELIDADE key is absent or the package lookup fails.
     */
    public static boolean hasLoyalty() {
        boolean loyalty = false;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            loyalty = aBundle.getBoolean("POSSUI_FIDELIDADE", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return loyalty;
    }

    public static boolean isLoginCpfOnly() {
        return context.getResources().getBoolean(R.bool.login_somente_cpf);
    }

    /**
     * An absent "favoritos" key counts as disabled.
     */
    public static boolean isFavoritesEnabled() {
        return RalratroPlazaApplication.features.containsKey("favoritos")
                ? RalratroPlazaApplication.features.get("favoritos")
                : false;
    }

    /**
     * An empty token is turned into null, and putting null removes the key, so getGcmToken then
     * returns null. commit writes synchronously, unlike apply.
     */
    public static void setGcmToken(String token) {
        if (token == null || (token != null && token.equals(""))) {
            token = null;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(
                context.getString(R.string.shared_pref_prefix), 0
        ).edit();
        editor.putString("gcmToken", token);
        editor.commit();
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // False when no network is active, as well as when the active one is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Synchronized and guarded by beaconService == null, so the service is set up at most once; a
     * call refused by the permission check can be repeated later.
     */
    public final synchronized void initBeacons() {
        if (beaconService == null && PermissionChecks.canStartBeaconService(this)) {
            beaconService = new BeaconService(this);
            beaconService.bind(
                new BeaconService.BeaconMonitoringListener() {
                    @Override
                    public void onServiceConnected() {
                        BeaconService service = beaconService;
                        BeaconRegion region = beaconRegion;

                        // Without the service messenger nothing is sent and the request is only
                        // logged.
                        final boolean connected = service.messenger != null;

                        if (!connected) {
                            DocumentValidator.logInfo("Not starting monitoring, not connected to service");
                        } else {
                            DialogFactory.checkNotNull(region, "region cannot be null");
                            // A region already recorded is only logged; it is still added and the
                            // request is still sent.
                            if (service.monitoredRegions.contains(region.identifier)) {
                                DocumentValidator.logInfo("Region already monitored but that's OK: " + region);
                            }

                            service.monitoredRegions.add(region.identifier);
                            final Message message = Message.obtain(null, 4);

                            final Bundle bundle = message.getData();
                            bundle.putParcelable("region", region);
                            // replyTo lets the service send its replies back to the client
                            // messenger.
                            message.replyTo = service.clientMessenger;

                            try {
                                service.messenger.send(message);
                            } catch (RemoteException e) {
                                DocumentValidator.logError("Error while starting monitoring", e);
                            }
                        }
                    }
                }
            );

            beaconService.rangingController =
                new BeaconService.RangingController() {
                    @Override
                    public void startRanging() {
                        BeaconService service = beaconService;
                        BeaconRegion region = beaconRegion;

                        final boolean connected = service.messenger != null;
                        if (!connected) {
                            DocumentValidator.logInfo("Not starting ranging, not connected to service");
                        } else {
                            DialogFactory.checkNotNull(region, "region cannot be null");
                            if (service.rangedRegions.contains(region.identifier)) {
                                DocumentValidator.logInfo("Region already ranged but that's OK: " + region);
                            }

                            service.rangedRegions.add(region.identifier);
                            final Message message = Message.obtain(null, 1);

                            final Bundle bundle = message.getData();
                            bundle.putParcelable("region", region);
                            message.replyTo = service.clientMessenger;

                            try {
                                service.messenger.send(message);
                            } catch (RemoteException e) {
                                DocumentValidator.logError("Error while starting ranging", e);
                            }
                        }
                    }

                    @Override
                    public void stopRanging() {
                        BeaconService service = beaconService;
                        BeaconRegion region = beaconRegion;

                        final boolean connected = service.messenger != null;
                        if (!connected) {
                            DocumentValidator.logInfo("Not stopping ranging, not connected to service");
                        } else {
                            DialogFactory.checkNotNull(region, "region cannot be null");
                            // Stopping sends only the region id, with no replyTo.
                            String regionId = region.identifier;

                            service.rangedRegions.remove(regionId);
                            final Message message = Message.obtain(null, 2);

                            final Bundle bundle = message.getData();
                            bundle.putString("regionId", regionId);

                            try {
                                service.messenger.send(message);
                            } catch (RemoteException e) {
                                DocumentValidator.logError("Error while stopping ranging", e);
                            }
                        }
                    }
                };

            beaconService.rangeListener = new BeaconRangingCallback();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ScheduledThreadPoolExecutor executor = ThreadPoolHolder.executor;
        ThreadPoolHolder.Companion.initialize(this, null);
        // Must be set before any static helper or the code below uses context.
        RalratroPlazaApplication.context = getApplicationContext();

        final SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.shared_pref_prefix), 0);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Device id derived from build properties, combined with the serial when it is readable
        final String m_szDevIDShort = "android-" + (Build.BOARD.length() % 10) +
                (Build.BRAND.length() % 10) +
                (Build.DEVICE.length() % 10) +
                (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10);

        String serial;
        try {
            // SERIAL is read by reflection; if that fails, a fixed low half replaces the serial
            // hash and the id depends only on the build fields.
            serial = Build.class.getField("SERIAL").get(null).toString();
            UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
            editor.putString("idUnicoDevice", "android-" + deviceUuid.toString());
        } catch (Exception exception) {
            editor.putString("idUnicoDevice", "android-" + new UUID(m_szDevIDShort.hashCode(), -905839116).toString());
        }
        // The id is recomputed and rewritten on every launch, and stays the same while the inputs
        // do.
        editor.apply();

        try {
            // Loads AsyncTask's class on the main thread so its static setup happens before any
            // background use.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Package.toString gives "package br.com.ralratro.mobitsplaza"; removing the word and
        // trimming leaves the bare package name for the router.
        packageName = RalratroPlazaApplication.class.getPackage().toString().replace("package", "").trim();
        router = new ActivityRouter(getContext(), packageName);

        HashMap<String, Boolean> map = new HashMap<>();
        map.put("favoritos", Boolean.TRUE);
        features = map;

        // The region takes its identifier and UUID from string resources and passes null for major
        // and minor.
        if (PermissionChecks.isBeaconFeatureEnabled(this)) {
            new DeviceListRequest(this, new ApiCallback(this)).execute();

            beaconRegion = new BeaconRegion(RalratroPlazaApplication.context.getString(R.string.region_beacon_fulllab),
                    UUID.fromString(RalratroPlazaApplication.context.getString(R.string.uuid_beacon_fulllab)),
                    null, null);

            // Called after beaconRegion is set, because the service callbacks read it.
            initBeacons();
        }

        // HttpResponseCache is installed by reflection so that a missing class is ignored
        try {
            File httpCacheDir = new File(getCacheDir(), "http");
            // 15 MiB, that is 15 * 1024 * 1024 = 15,728,640 bytes of disk cache in the "http"
            // folder under the cache directory.
            long httpCacheSize = 15 * 1024 * 1024;
            Class.forName("android.net.http.HttpResponseCache")
                    .getMethod("install", File.class, long.class)
                    .invoke(null, httpCacheDir, httpCacheSize);
        } catch (Exception ignored) {
        }
    }
}
