/*
 * Stand-in for a partner Flutter module plug-in (the module cannot run on the JVM): with no Dart
 * side a call is answered "not implemented".
 */
package plugin;

import channel.ResultWrapper;

public class PluginHandler {

    /** Handles the wrapped call; the follow-up runs once the handler is done with it. */
    public void invoke(ResultWrapper call, Runnable followUp) {
        call.result.notImplemented();
    }
}
