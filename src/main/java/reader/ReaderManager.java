/*
 * The nota reader's shared state: who hears the notas read (set by the screen that opens the
 * reader) and the mall's reader key sent to the nota server.
 */
package reader;

import android.content.Context;

public final class ReaderManager {

    private static ReaderManager instance;

    public NotaListener listener;
    public String chave;

    public static synchronized ReaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReaderManager();
        }
        return instance;
    }
}
