/*
 * Opens the messaging app for a number taken from scanned QR text, after logging an analytics
 * event. The number is cut out of the colon-separated text of the BarcodeResult and sent as an
 * sms: URI through ACTION_SENDTO. A snackbar is shown instead when the SIM state is not accepted
 * or when no app handles the intent.
 */
package app.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import app.qrcode.BarcodeResult;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

public final class QrSmsNumberClickListener implements View.OnClickListener {

    public final QRCodeActivity activity;

    public final BarcodeResult barcodeResult;

    public QrSmsNumberClickListener(QRCodeActivity activity, BarcodeResult barcodeResult) {
        this.activity = activity;
        this.barcodeResult = barcodeResult;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        QRCodeActivity categoryActivity = this.activity;
        bundle.putString("categoria", categoryActivity.truncateText(categoryActivity.getString(R.string.ga_qr_code)));
        QRCodeActivity labelActivity = this.activity;
        bundle.putString("aplicativo", labelActivity.truncateText(labelActivity.getString(R.string.ga_sms)));
        this.activity.analytics.logEvent("abrir_aplicativo", bundle);
        try {
            QRCodeActivity qrActivity = this.activity;
            TelephonyManager telephonyManager = (TelephonyManager) qrActivity.getSystemService("phone");
            // Only TelephonyManager SIM states 5 and 0 (ready and unknown) let the message
            // through; any other state shows the cannot-send snackbar without trying.
            if (telephonyManager.getSimState() == 5 || telephonyManager.getSimState() == 0) {
                // The number is the part after the first ':' of the scanned text
                String[] parts = this.barcodeResult.text.split(":");
                Intent intent = new Intent("android.intent.action.SENDTO");
                // Index 1 is the text between the first and second colon, so "SMSTO:123:hello"
                // yields "123" and the URI "sms:123".
                intent.setData(Uri.parse("sms:" + parts[1]));
                this.activity.startActivity(intent);
            } else {
                Snackbar.make(this.activity.findViewById(R.id.qrcode_layout), R.string.erro_impossivel_enviar_mensagem, Snackbar.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught; it is raised when no installed app accepts
            // the SENDTO intent.
            Snackbar.make(this.activity.findViewById(R.id.qrcode_layout), R.string.erro_ao_enviar_mensagem, Snackbar.LENGTH_LONG).show();
        }
    }
}
