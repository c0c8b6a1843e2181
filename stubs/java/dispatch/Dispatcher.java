/*
 * Stand-in for the Facebook SDK's app-event dispatcher that the install ping goes through
 * (Facebook's servers are not reachable here): the shared instance only.
 */
package dispatch;

public final class Dispatcher {
    public static final Dispatcher INSTANCE = new Dispatcher();

    private Dispatcher() {
    }
}
