/*
 * Stand-in for the Flutter engine's MethodChannel (the partner Flutter module cannot run on the
 * JVM): only the reply interface the app's glue passes along.
 */
package io.flutter.plugin.common;

public final class MethodChannel {

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
