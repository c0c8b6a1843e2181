/*
 * Holds one shared scheduled executor with four core threads, built when the class loads, and a
 * static Context that Companion.initialize fills in from the first caller.
 */
package concurrent;

import android.content.Context;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Process-wide scheduled executor, created with the class. initialize records the application
 * context once.
 */
public final class ThreadPoolHolder {

    public static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(4);

    public static final Companion Companion = new Companion();

    public static Context context;

    public static final class Companion {

        /**
         * Only the first call stores a context; later calls leave it unchanged. The application
         * context is kept rather than the given one, so an Activity passed in is not held for the
         * life of the process.
         */
        public final void initialize(Context context, Object options) {
            if (ThreadPoolHolder.context == null) {
                ThreadPoolHolder.context = context.getApplicationContext();
            }
        }
    }
}
