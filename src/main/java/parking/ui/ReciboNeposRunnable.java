/*
 * When run, fetches the shared MBFrameworkEstacionamento instance for the activity and calls
 * onReceiptShown on its Nepos listener.
 */
package parking.ui;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.ReciboNeposActivity;

public final class ReciboNeposRunnable implements Runnable {
    public final ReciboNeposActivity activity;

    public ReciboNeposRunnable(ReciboNeposActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        (MBFrameworkEstacionamento.getInstance(activity)).getNeposListener().onReceiptShown();
    }
}
