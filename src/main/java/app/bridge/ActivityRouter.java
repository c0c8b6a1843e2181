package app.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.FutureTask;

/**
 * Maps a screen or fragment class of the shared code to the mall's own subclass, when the mall
 * declares one with the same simple name in its package (the R package), and returns a new
 * instance of the class chosen. Callers start activities with the instance's getClass(). An
 * Activity can only be made on a thread with a looper, so from other threads (a worker's) the
 * instance is made on the main thread.
 */
public class ActivityRouter {

    private final Context context;
    private final String packageName;

    public ActivityRouter(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    public Object resolve(Class<?> cls) {
        if (Looper.myLooper() == null) {
            FutureTask<Object> task = new FutureTask<>(() -> resolve(cls));
            new Handler(Looper.getMainLooper()).post(task);
            try {
                return task.get();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot resolve " + cls.getName(), e);
            }
        }
        Class<?> target = cls;
        try {
            Class<?> own = Class.forName(context.getPackageName() + "." + cls.getSimpleName());
            if (cls.isAssignableFrom(own)) {
                target = own;
            }
        } catch (ClassNotFoundException ignored) {
            // the mall keeps the shared class
        }
        try {
            return target.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot instantiate " + target.getName() + " for " + packageName, e);
        }
    }
}
