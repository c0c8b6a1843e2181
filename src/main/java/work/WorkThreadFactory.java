package work;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory that names its threads with a prefix and a running counter.
 */
public final class WorkThreadFactory implements ThreadFactory {

    public final boolean useWmPrefix;
    public final AtomicInteger counter;

    public WorkThreadFactory(boolean useWmPrefix) {
        this.useWmPrefix = useWmPrefix;
        counter =  new AtomicInteger(0);
    }

    @Override
    public final Thread newThread(Runnable r) {
        String prefix = useWmPrefix ? "WM.task-" : "androidx.work-";
        // The counter is atomic, so threads made at the same time still get distinct names;
        // numbering starts at 1, e.g. WM.task-1.
        return new Thread(r, prefix + counter.incrementAndGet());
    }
}
