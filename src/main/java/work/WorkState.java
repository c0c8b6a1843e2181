package work;

/**
 * The state of the WorkRequest.
 *
 */
public enum WorkState {
    ENQUEUED,
    RUNNING,
    SUCCEEDED,
    FAILED,
    BLOCKED,
    CANCELLED;

    /**
     * @return {@code true} if the WorkState indicates the Worker has completed execution.
     */
    public final boolean isFinished() {
        // ENQUEUED, RUNNING and BLOCKED are not finished; only these three terminal states count.
        return (this == SUCCEEDED) || (this == FAILED) || (this == CANCELLED);
    }
}
