package util.executor;

/**
 * A queued task of SequentialExecutor, wrapped so execute() can take back exactly the entry it
 * added when the drain cannot be scheduled.
 */
final class ExecutionEntry implements Runnable {
    final Runnable task;

    ExecutionEntry(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }

    @Override
    public String toString() {
        return task.toString();
    }
}
