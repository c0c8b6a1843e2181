package modal;

/**
 * A dialog that a click can cancel.
 */
public interface CancelableDialog {
    void cancel();
}
