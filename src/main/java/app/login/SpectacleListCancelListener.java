/*
 * Cancel handler that stops the activity's espetaculosTask and clears the field. Unlike the coupon
 * listeners it does no null check, so espetaculosTask must be set whenever this dialog is
 * cancelled.
 */
package app.login;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ListarEspetaculosActivity;

public final class SpectacleListCancelListener implements DialogInterface.OnCancelListener {

    public final ListarEspetaculosActivity activity;

    public SpectacleListCancelListener(ListarEspetaculosActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.espetaculosTask.cancel();
        activity.espetaculosTask = null;
    }

}
