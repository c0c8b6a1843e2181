/*
 * Event contract made of a title getter plus seven no-argument hooks, from confirm and retry to
 * cancel.
 */
package parking.ui;

public interface CallbackActions {
    public String getTitle();

    public void onConfirmed();

    public void onDismissed();

    public void onRetry();

    public void onFinished();

    public void onStarted();

    public void onStopped();

    public void onCancelled();
}
