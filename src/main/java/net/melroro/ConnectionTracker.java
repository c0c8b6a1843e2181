/*
 * Lazily created shared wrapper around Context.bindService and unbindService that records each
 * bound ServiceConnection in a concurrent map. bindService delegates to bindInternal, which first
 * declines a package flagged as stopped. It then records the connection and binds, and removes the
 * entry again if binding returns false or throws. unbindService unbinds the recorded connection
 * when there is one and drops its entry afterwards. ServiceConnectionMarker connections are never
 * recorded and are bound and unbound directly.
 */
package net.melroro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.wrappers.Wrappers;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import checks.Preconditions;
import common.ServiceConnectionMarker;

/**
 * Wrapper for the {@link Context} bindService and unbindService methods that keeps track of
 * the bound connections. Can be used in place of the {@link Context} methods.
 */
public final class ConnectionTracker {

    /**
     * Guards only the first creation of the instance.
     */
    public static final Object LOCK = new Object();
    /**
     * volatile so a thread that reads a non-null instance also sees it fully constructed, which
     * the double-checked locking in getInstance relies on.
     */
    public static volatile ConnectionTracker instance;
    /**
     * Each recorded connection maps to itself. The concurrent map lets bind and unbind calls from
     * different threads update it without the class lock.
     */
    public ConcurrentHashMap<ServiceConnection, ServiceConnection> connections =
            new ConcurrentHashMap<>();

    /** Gets or creates global instance of ConnectionTracker. */
    public static ConnectionTracker getInstance() {
        // The unsynchronised read skips locking once the instance is set. The second check inside
        // the lock stops two racing threads from each creating an instance.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }
        ConnectionTracker tracker = instance;
        Preconditions.checkNotNull(tracker);
        return tracker;
    }

    /**
     * The context's runtime class name serves as the caller label, which appears only in the
     * duplicate-binding warning. No executor is passed, so the three-argument bindService is used.
     */
    public boolean bindService(
            Context context,
            Intent intent,
            ServiceConnection serviceConnection,
            int flags) {
        return bindInternal(
                context, context.getClass().getName(), intent, serviceConnection, flags, null);
    }

    public void unbindService(
            Context context, ServiceConnection serviceConnection) {
        // Marker connections and ones this tracker never recorded go straight to the platform
        // without any map update.
        if (serviceConnection instanceof ServiceConnectionMarker
                || !connections.containsKey(serviceConnection)) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException e) {
                // Ignored: the service is no longer bound.
            }
            return;
        }
        // The finally removes the entry even if unbindService throws something not caught below,
        // so no connection stays recorded after an unbind attempt.
        try {
            ServiceConnection service = connections.get(serviceConnection);
            try {
                context.unbindService(service);

            } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException e) {
                // Ignored: the service is no longer bound.
            }
        } finally {
            connections.remove(serviceConnection);
        }
    }

    public boolean bindInternal(
            Context context,
            String caller,
            Intent intent,
            ServiceConnection serviceConnection,
            int flags,
            Executor executor) {
        // The stopped-package check runs only for intents with an explicit component. If the
        // package is not found, NameNotFoundException is ignored and binding is still attempted.
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            String packageName = componentName.getPackageName();
            "com.google.android.gms".equals(packageName);
            try {
                ApplicationInfo applicationInfo =
                        Wrappers.packageManager(context)
                                .getApplicationInfo(packageName, 0);
                // Refuse to bind to a service of a stopped package.
                if ((applicationInfo.flags & (1 << 21)) != 0) {
                    Log.w(
                            "ConnectionTracker",
                            "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }
        }
        boolean result = false;
        // Markers bypass the map entirely.
        if (!(serviceConnection instanceof ServiceConnectionMarker)) {
            // A repeat bind of the same object finds itself and logs nothing. The warning fires
            // only for a distinct connection that equals a recorded one.
            ServiceConnection existing =
                    connections.putIfAbsent(serviceConnection, serviceConnection);
            if (existing != null
                    && serviceConnection != existing) {
                Log.w(
                        "ConnectionTracker",
                        String.format(
                                "Duplicate binding with the same ServiceConnection: %s, %s, %s.",
                                serviceConnection, caller, intent.getAction()));
            }
            // The executor overload of bindService exists from API 29. On older releases, or with
            // no executor, the three-argument form with flags is used.
            boolean isFgSdk = Build.VERSION.SDK_INT >= 29;
            try {
                if (isFgSdk && executor != null) {
                    result =
                            context.bindService(
                                    intent, flags, executor, serviceConnection);
                } else {
                    result = context.bindService(intent, serviceConnection, flags);
                }
            } catch (Throwable e) {
                // remove(key, value) drops the entry only while it still maps to this connection.
                // The Throwable is then rethrown unchanged.
                connections.remove(serviceConnection, serviceConnection);
                throw e;
            }
            // A false result means nothing was bound, so the entry is removed before returning
            // false.
            if (!result) {
                connections.remove(serviceConnection, serviceConnection);
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= 29 && executor != null)
        {
            result =
                    context.bindService(intent, flags, executor, serviceConnection);
        } else {
            result = context.bindService(intent, serviceConnection, flags);
        }
        return result;
    }

}
