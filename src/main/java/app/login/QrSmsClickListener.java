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

    public QrSmsClickListener(QRCodeActivity qRCodeActivity, BarcodeResult barcodeResult) {
        this.activity = qRCodeActivity;
        this.barcodeResult = barcodeResult;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        QRCodeActivity qRCodeActivity = this.activity;
        bundle.putString("categoria", qRCodeActivity.truncateText(qRCodeActivity.getString(R.string.ga_qr_code)));
        QRCodeActivity qRCodeActivity2 = this.activity;
        bundle.putString("aplicativo", qRCodeActivity2.truncateText(qRCodeActivity2.getString(R.string.ga_sms)));
        this.activity.analytics.logEvent("abrir_aplicativo", bundle);
        try {
            QRCodeActivity qRCodeActivity3 = this.activity;
            TelephonyManager telephonyManager = (TelephonyManager) qRCodeActivity3.getSystemService("phone");
            // States 5 and 0 are TelephonyManager's ready and unknown states; any other state
            // shows the cannot-send message without trying.
            if (telephonyManager.getSimState() == 5 || telephonyManager.getSimState() == 0) {
                Intent intent = new Intent("android.intent.action.SENDTO");
                // The text is used as is, so "123" becomes the URI "sms:123".
                intent.setData(Uri.parse("sms:" + this.barcodeResult.text));
                this.activity.startActivity(intent);
            } else {
                Snackbar.make(this.activity.findViewById(R.id.qrcode_layout), R.string.erro_impossivel_enviar_mensagem, 0).show();
            }
        } catch (ActivityNotFoundException e) {
            // Reached only when no installed app handles the SENDTO intent.
            Snackbar.make(this.activity.findViewById(R.id.qrcode_layout), R.string.erro_ao_enviar_mensagem, 0).show();
        }
    }
}
