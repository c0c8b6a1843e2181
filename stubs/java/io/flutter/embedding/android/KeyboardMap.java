/*
 * Stand-in for the Flutter engine's KeyboardMap (the partner Flutter module cannot run on the
 * JVM): a physical/logical key pair.
 */
package io.flutter.embedding.android;

public final class KeyboardMap {

    public static final class KeyPair {
        public final long physicalKey;
        public final long logicalKey;

        public KeyPair(long physicalKey, long logicalKey) {
            this.physicalKey = physicalKey;
            this.logicalKey = logicalKey;
        }
    }
}
