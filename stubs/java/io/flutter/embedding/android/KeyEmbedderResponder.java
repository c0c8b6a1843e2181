/*
 * Stand-in for the Flutter engine's KeyEmbedderResponder (the partner Flutter module cannot run on
 * the JVM): with no engine there is no one to send a synthesized key event to, so it is dropped.
 */
package io.flutter.embedding.android;

import android.view.KeyEvent;

public final class KeyEmbedderResponder {

    /** Sends the engine the key event synthesized for keyPair; no engine runs here. */
    public static void a(KeyEmbedderResponder responder, KeyboardMap.KeyPair keyPair, KeyEvent event) {
    }
}
