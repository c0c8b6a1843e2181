/*
 * One dialog listener class shared by several dialogs, where kind selects both the action and the
 * type target must have. Kind 0 cancels a ParkingDialogFragment's dialog, 1 dismisses and opens
 * the system app-details settings for the WebView package from a FilmeActivity, 2 runs two
 * SplashActivity steps in order, and 3 opens a store page built from a string resource plus the
 * app's package name. Any other kind just dismisses. A target of the wrong type for its kind
 * throws ClassCastException.
 */
package parking.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;

import br.com.ralratro.frameworkestacionamento.ParkingDialogFragment;
import br.com.ralratro.mobitsplaza.FilmeActivity;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

public final class MultiActionDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final Object target;

    public MultiActionDialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        if (kind == 0) {
            DialogFragment fragment = (ParkingDialogFragment) this.target;
            fragment.getDialog().cancel();
            return;
        }
        if (kind == 1) {
            FilmeActivity activity = (FilmeActivity) this.target;
            dialog.dismiss();
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", "com.google.android.webview", null));
            activity.startActivity(intent);
            return;
        }
        if (kind == 2) {
            SplashActivity splashActivity = (SplashActivity) this.target;
            splashActivity.verificarAtualizacao();
            splashActivity.abrirHome();
            return;
        }
        if (kind == 3) {
            Activity context = (Activity) this.target;
            String uri = context.getString(R.string.url_fixa_avaliacao_google_play) + context.getPackageName();
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
            // Started only if some activity can handle the link; otherwise the click does nothing.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
            return;
        }
        dialog.dismiss();
    }
}
