/*
 * Base screen that other activities extend for shared UI helpers. Each alert helper builds a
 * non-cancelable dialog titled with the attention string and stores it in the dialog field, which
 * onDestroy dismisses if it is still showing. Only the latest dialog is held, so an earlier one
 * still on screen is not tracked. The list helpers toggle an empty-list layout, an optional caller
 * view and a no-internet layout.
 */
package parking.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dialogs.AlertDialogBuilder;

import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

public class BaseActivity
extends AppCompatActivity {
    public AlertDialog dialog;

    public final void hideEmptyList() {
        // Assumes the layout contains lista_vazia_layout, since findViewById returns null
        // otherwise.
        this.findViewById(R.id.lista_vazia_layout).setVisibility(View.GONE);
    }

    public final void setErrorLayout(Integer viewId) {
        // Both null and 0 mean no view to show, and the no-internet layout is hidden in either
        // case.
        if (viewId != null && viewId != 0) {
            this.findViewById(viewId.intValue()).setVisibility(View.VISIBLE);
        }
        View noInternetView = this.findViewById(R.id.sem_internet_layout);
        if (noInternetView != null) {
            noInternetView.setVisibility(View.GONE);
        }
    }

    public final void showAlert(Context context, String message) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(R.string.mb_atencao);
        builder.setMessage(message);
        // With cancel disabled, back presses and outside taps do not close the alert. The OK
        // button, which dismisses even with a null listener, is the only way out.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.mb_ok, (DialogInterface.OnClickListener)null);
        this.dialog = builder.show();
    }

    /**
     * Builds the same alert as showAlert.
     */
    public final void showAlertMessage(Context context, String message) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(R.string.mb_atencao);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.mb_ok, (DialogInterface.OnClickListener)null);
        this.dialog = builder.show();
    }

    public final void showAlertWithListener(Context context, int messageRes, DialogInterface.OnClickListener listener) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(R.string.mb_atencao);
        builder.setMessage(messageRes);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.mb_ok, listener);
        this.dialog = builder.show();
    }

    public final void showEmptyList(Integer viewId) {
        // Passing null only hides the no-internet layout, so the empty list never shows together
        // with it.
        this.setErrorLayout((Integer)null);
        if (viewId != null && viewId != 0) {
            this.findViewById(viewId.intValue()).setVisibility(View.GONE);
        }
        this.findViewById(R.id.lista_vazia_layout).setVisibility(View.VISIBLE);
    }

    public final void showEmptyText(int textRes) {
        TextView textView = (TextView)this.findViewById(R.id.lista_vazia_texto);
        if (textView != null) {
            textView.setText(textRes);
        }
    }

    public final void showErrorDialog(PagarTicketNeposActivity pagarTicketNeposActivity, int titleRes) {
        AlertDialogBuilder builder = new AlertDialogBuilder(pagarTicketNeposActivity);
        builder.setTitle(titleRes);
        // Only the title varies, and the message is always the try-again error string.
        builder.setMessage(R.string.mb_erro_tente_novamente);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.mb_ok, (DialogInterface.OnClickListener)null);
        this.dialog = builder.show();
    }

    public final void setupToolbar(int titleRes) {
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(titleRes);
            // The toolbar must be set as the support action bar first, or getSupportActionBar
            // would return null here.
            this.setSupportActionBar(toolbar);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            return;
        }
        Log.e((String)"BaseActivity", (String)"N\u00e3o foi possivel configurar a toolbar, pois ela est\u00e1 null");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int style = R.style.MBAppTheme;
        this.setTheme(style);
        style = R.style.MBAppTheme_MBTransition;
        // Applies the transition style as the window animations of this activity's window.
        this.getWindow().getAttributes().windowAnimations = style;
    }

    @Override
    public void onDestroy() {
        Dialog dialog = this.dialog;
        // Dismissing before super.onDestroy keeps a still-showing dialog from leaking the
        // destroyed activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog = this.dialog;
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow just finishes this activity, and returning true marks the
        // navigation handled.
        this.finish();
        return true;
    }
}
