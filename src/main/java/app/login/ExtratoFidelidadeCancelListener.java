/*
 * Dialog cancel listener that finishes the held ExtratoFidelidadeActivity whenever its dialog is
 * cancelled.
 */
package app.login;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ExtratoFidelidadeActivity;

public final class ExtratoFidelidadeCancelListener implements DialogInterface.OnCancelListener {
    public final ExtratoFidelidadeActivity activity;

    public ExtratoFidelidadeCancelListener(ExtratoFidelidadeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
