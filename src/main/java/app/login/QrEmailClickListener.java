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

    public QrEmailClickListener(QRCodeActivity qRCodeActivity) {
        this.activity = qRCodeActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        QRCodeActivity qRCodeActivity = this.activity;
        bundle.putString("categoria", qRCodeActivity.truncateText(qRCodeActivity.getString(R.string.ga_qr_code)));
        QRCodeActivity qRCodeActivity2 = this.activity;
        bundle.putString("aplicativo", qRCodeActivity2.truncateText(qRCodeActivity2.getString(R.string.ga_email)));
        this.activity.analytics.logEvent("abrir_aplicativo", bundle);
        QRCodeActivity qRCodeActivity3 = this.activity;
        String emailAddress = qRCodeActivity3.emailAddress;
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("plain/text");
            // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in a
            // one-element array.
            intent.putExtra("android.intent.extra.EMAIL", new String[]{emailAddress});
            // The chooser lets the user pick a mail app and uses the address as its title.
            qRCodeActivity3.startActivity(Intent.createChooser(intent, emailAddress));
        } catch (Exception e) {
            // Any exception from building or starting the chooser is caught and shown as the
            // send-error snackbar on the QR layout.
            Snackbar.make(qRCodeActivity3.findViewById(R.id.qrcode_layout), R.string.erro_ao_enviar_email, 0).show();
        }
    }
}
