/*
 * Logs an SMS app-open event, then opens the messaging app with the whole scanned text as the
 * recipient through an ACTION_SENDTO sms: URI. The SIM state decides whether this is tried at all,
 * and a snackbar reports either an unusable SIM or a missing app. It differs from
 * QrSmsNumberClickListener only in using the full text instead of a colon-split part.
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

public final class QrSmsClickListener implements View.OnClickListener {

    public final QRCodeActivity activity;

    public final BarcodeResult barcodeResult;

    public QrSmsClickListener(QRCodeActivity activity, BarcodeResult barcodeResult) {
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
            // States 5 and 0 are TelephonyManager's ready and unknown states; any other state
            // shows the cannot-send message without trying.
            if (telephonyManager.getSimState() == 5 || telephonyManager.getSimState() == 0) {
                Intent intent = new Intent("android.intent.action.SENDTO");
                // The text is used as is, so "123" becomes the URI "sms:123".
                intent.setData(Uri.parse("sms:" + this.barcodeResult.text));
                this.activity.startActivity(intent);
            } else {
                Snackbar.make(this.activity.findViewById(R.id.qrcode_layout), R.string.erro_impossivel_enviar_mensagem, Snackbar.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException e) {
            // Reached only when no installed app handles the SENDTO intent.
            Snackbar.make(this.activity.findViewById(R.id.qrcode_layout), R.string.erro_ao_enviar_mensagem, Snackbar.LENGTH_LONG).show();
        }
    }
}
