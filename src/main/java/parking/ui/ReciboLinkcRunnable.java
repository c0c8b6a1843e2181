/*
 * When run, fetches the shared MBFrameworkEstacionamento instance for the activity and calls
 * onReceiptShown on its Linkc listener.
 */
package parking.ui;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.ReciboLinkcActivity;

public final class ReciboLinkcRunnable implements Runnable {
    public final ReciboLinkcActivity activity;

    public ReciboLinkcRunnable(ReciboLinkcActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MBFrameworkEstacionamento.getInstance(activity).getLinkcListener().onReceiptShown();
    }
}
