/*
 * Stand-in for the partner Flutter module's follow-up to a plug-in call on the coupon channel (the
 * module cannot run on the JVM): there is nothing left to do once the plug-in has answered.
 */
package app.bridge;

import channel.ResultWrapper;
import plugin.PluginHandler;

public final class BridgeCallback implements Runnable {
    public final PluginHandler handler;
    public final int kind;
    public final ResultWrapper call;

    public BridgeCallback(PluginHandler handler, int kind, ResultWrapper call) {
        this.handler = handler;
        this.kind = kind;
        this.call = call;
    }

    @Override
    public void run() {
    }
}
