/*
 * Stand-in for the partner Flutter module's method-call envelope (the module cannot run on the
 * JVM): the call and the reply it is answered through.
 */
package channel;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class ResultWrapper {
    public final MethodCall call;
    public final MethodChannel.Result result;

    public ResultWrapper(MethodCall call, MethodChannel.Result result) {
        this.call = call;
        this.result = result;
    }
}
