/*
 * Wraps a platform InputContentInfo behind a marker interface. Callers cast impl to InfoImpl to
 * reach the info or to request permission on it.
 */
package app.ixvenix;

import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoCompat {
    public final InfoImplMarker impl;

    public InputContentInfoCompat(InfoImpl inputContentInfoImpl) {
        this.impl = inputContentInfoImpl;
    }

    public interface InfoImplMarker {
    }

    public static final class InfoImpl implements InfoImplMarker {

        public final InputContentInfo info;

        /**
         * Takes an Object and casts it, so any other type fails here with ClassCastException.
         */
        public InfoImpl(Object inputContentInfo) {
            info = (InputContentInfo) inputContentInfo;
        }

        public final Object getInfo() {
            return info;
        }

        public final void requestPermission() {
            info.requestPermission();
        }
    }
}
