package network;

/** Receives the outcome of a nota-reader server call (BaseConnection). */
public interface ConnectionListener {

    void onConnectionSuccess(BaseConnection connection);

    void onConnectionFailure(BaseConnection connection);
}
