package parking.ui;

import android.os.CountDownTimer;

import br.com.ralratro.frameworkestacionamento.ExibirSiteNeposActivity;

/**
 * Session of the Nepos card page: restarted on every page load; once it runs out, leaving the
 * page asks for confirmation first.
 */
public final class SessionTimer extends CountDownTimer {
    public final ExibirSiteNeposActivity activity;

    public SessionTimer(ExibirSiteNeposActivity activity) {
        super(5000, 1000);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        activity.exitConfirmPending = true;
    }
}
