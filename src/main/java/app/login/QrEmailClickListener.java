/*
 * Logs an app-open analytics event for the e-mail action of the QR code screen, then opens a
 * chooser for sending a message to the address the activity holds in emailAddress.
 */
package app.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

public final class QrEmailClickListener implements View.OnClickListener {

    public final QRCodeActivity activity;

    public QrEmailClickListener(QRCodeActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        QRCodeActivity categoryActivity = this.activity;
        bundle.putString("categoria", categoryActivity.truncateText(categoryActivity.getString(R.string.ga_qr_code)));
        QRCodeActivity labelActivity = this.activity;
        bundle.putString("aplicativo", labelActivity.truncateText(labelActivity.getString(R.string.ga_email)));
        this.activity.analytics.logEvent("abrir_aplicativo", bundle);
        QRCodeActivity qrActivity = this.activity;
        String emailAddress = qrActivity.emailAddress;
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("plain/text");
            // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in a
            // one-element array.
            intent.putExtra("android.intent.extra.EMAIL", new String[]{emailAddress});
            // The chooser lets the user pick a mail app and uses the address as its title.
            qrActivity.startActivity(Intent.createChooser(intent, emailAddress));
        } catch (Exception e) {
            // Any exception from building or starting the chooser is caught and shown as the
            // send-error snackbar on the QR layout.
            Snackbar.make(qrActivity.findViewById(R.id.qrcode_layout), R.string.erro_ao_enviar_email, Snackbar.LENGTH_LONG).show();
        }
    }
}
