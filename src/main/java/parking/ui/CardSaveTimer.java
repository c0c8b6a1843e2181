package parking.ui;

import ui.NeposListener;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import connection.CardTokenTask;
import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;
import util.CardStorage;
import util.TrackingEvent;
import analytics.AnalyticsTracker;
import events.DialogFactory;

/**
 * Polls for the card token for up to 20 s. Each tick starts a new CardTokenTask and overwrites
 * activity.cardTokenTask. Reaching onFinish means no poll succeeded or failed hard in time.
 */
public final class CardSaveTimer extends CountDownTimer {
    public final PagarTicketNeposActivity activity;
    /**
     * Set once a run has an outcome (saved, failed or timed out), so later results of tasks still
     * in flight are ignored. The next start of this timer clears it on its first tick.
     */
    private boolean finished;
    public CardSaveTimer(PagarTicketNeposActivity activity)
    {
        // A 20000 ms lifetime with a 2000 ms interval gives about 10 polls.
        super(20000, 2000);
        this.activity = activity;
    }

    @Override
    public void onFinish()
    {

        finished = true;
        // This runs only if the timer was not cancelled. Both outcomes below cancel
        // activity.cardSaveTimer.
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.showErrorDialog(activity, R.string.mb_titulo_erro_validar_cartao);

    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        // Every outcome cancels or ends the run, so ticks come only while the run has none. This
        // clears a flag left by an earlier run of this reused timer, so the new run's results count.
        finished = false;
        activity.cardTokenTask = new CardTokenTask(activity, new ConexaoGaragemListener() {
            @Override
            public void onSuccess(ConsultaResult consultaResult) {
                // Only status 200 counts as saved. Any other success status leaves the timer
                // running, so the next tick polls again.
                if (!CardSaveTimer.this.finished && consultaResult.getStatusCode() == 200) {
                    CardSaveTimer.this.finished = true;
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    if(activity.cardSaveTimer!= null)
                    {
                        activity.cardSaveTimer.cancel();
                    }
                    activity.tokenizationId = ((CardTokenTask) consultaResult).tokenizationId;
                    activity.cardToken = ((CardTokenTask) consultaResult).token;
                    activity.identificadorCartao = ((CardTokenTask) consultaResult).cartaoMascarado;
                    activity.bandeiraCartao = ((CardTokenTask) consultaResult).bandeira;

                    final String codigoCliente = String.valueOf(MBFrameworkEstacionamento.getInstance(activity).getCodigoCliente());
                    String nomeGaragem = MBFrameworkEstacionamento.getInstance(activity).getMBGaragemNepos().name;
                    String tokenizationId = activity.tokenizationId;
                    String cardToken = activity.cardToken;
                    String identificadorCartao = activity.identificadorCartao;
                    String bandeiraCartao = activity.bandeiraCartao;
                    // saved card data is kept per client and garage
                    SharedPreferences.Editor editor = activity.getSharedPreferences("CARTAO_NEPOS" + codigoCliente + nomeGaragem, Context.MODE_PRIVATE).edit();
                    editor.putString("CARTAOTOKENIZATIONID", tokenizationId);
                    editor.putString("CARTAOTOKEN", cardToken);
                    editor.putString("CARTAOMASCARADO", identificadorCartao);
                    editor.putString("BANDEIRACARTAO", bandeiraCartao);
                    // commit() writes synchronously, so the card is stored before the listener
                    // callback and updateTicketView run.
                    editor.commit();

                    if(MBFrameworkEstacionamento.getInstance(activity).getNeposListener() != null)
                    {
                        NeposListener callback = MBFrameworkEstacionamento.getInstance(activity).getNeposListener();
                        CardStorage.mascararCartao(activity.identificadorCartao);
                        callback.onCartaoGravado();
                    }


                    TrackingEvent track = DialogFactory.cartaoGravadoEvent(activity, true);
                    AnalyticsTracker.trackEvent(activity, activity.getString(R.string.mb_ga_pagar_estacionamento), activity.getString(R.string.mb_ga_cartao_gravado), null, null, track);
                    activity.updateTicketView();
                }
            }


            @Override
            public void onFailure(ConsultaResult consultaResult) {

                // 404 and 204 mean "not ready yet", so polling continues. Any other error stops
                // the timer and shows the save error.
                if (!CardSaveTimer.this.finished && consultaResult.getStatusCode() != 404 && consultaResult.getStatusCode() != 204)
                {
                    CardSaveTimer.this.finished = true;
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    //cancela o timer
                    if(activity.cardSaveTimer!= null)
                    {
                        activity.cardSaveTimer.cancel();
                    }

                    TrackingEvent track = DialogFactory.cartaoGravadoEvent(activity, false);
                    AnalyticsTracker.trackEvent(activity, activity.getString(R.string.mb_ga_pagar_estacionamento), activity.getString(R.string.mb_ga_erro_ao_gravar_cartao), null, null, track);
                    activity.showErrorDialog(activity, R.string.mb_titulo_erro_cadastrar_cartao);
                }
            }
        }, activity.tokenizationId);
        activity.cardTokenTask.start();
    }
}
