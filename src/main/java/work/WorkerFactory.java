package work;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Logger;
import androidx.work.WorkerParameters;

import java.lang.reflect.Constructor;

/**
 * Instantiates {@link ListenableWorker}s from their class names at runtime.
 *
 */
public abstract class WorkerFactory {
    public static final String TAG = Logger.tagWithPrefix("WorkerFactory");

    /**
     * Instantiates the given worker class through reflection.
     *
     * @param appContext The {@link Context} passed to the worker
     * @param workerClassName The fully-qualified class name of the worker to instantiate
     * @param workerParameters Parameters to setup the internal state of this worker
     * @return A new instance of {@link ListenableWorker} or {@code null}
     */
    public final ListenableWorker createWorkerWithDefaultFallback(
            Context appContext,
            String workerClassName,
            WorkerParameters workerParameters) {

        ListenableWorker listenableWorker = null;

        Class<? extends ListenableWorker> clazz = null;

        try {
            // asSubclass throws when the class exists but does not extend ListenableWorker, so
            // both a missing class and a wrong type end in the catch with clazz still null.
            clazz = Class.forName(workerClassName).asSubclass(ListenableWorker.class);
        } catch (Throwable e) {
            // The class is missing or not a worker: log it and go on without one.
            Logger.get().error(TAG,
                    "Invalid class: " + workerClassName, e);
        }

        if (clazz != null) {
            try {
                // Only a constructor taking exactly (Context, WorkerParameters) is looked up; a
                // worker without one makes this method return null.
                Constructor<? extends ListenableWorker> constructor =
                        clazz.getDeclaredConstructor(
                                Context.class,
                                WorkerParameters.class);
                listenableWorker = constructor.newInstance(
                        appContext,
                        workerParameters);

            } catch (Throwable exception) {
                // If there is an exception, we log here and return null.
                Logger.get().error(TAG,
                        "Could not instantiate " + workerClassName,
                        exception);
            }
        }

        // A worker with mUsed set has already been run; returning it is rejected with an exception
        // rather than a null.
        if (listenableWorker != null && listenableWorker.isUsed()) {
            String message = String.format(
                    "WorkerFactory (%s) returned an instance of a ListenableWorker (%s) which has "
                            + "already been invoked. createWorker() must always return a new "
                            + "instance of a ListenableWorker.",
                    getClass().getName(),
                    workerClassName);

            throw new IllegalStateException(message);
        }

        // Null when the class could not be loaded or constructed, so callers must handle that
        // case.
        return listenableWorker;
    }
}
