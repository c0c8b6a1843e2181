/*
 * Logs an app-open analytics event for the phone action of the QR code screen, then dials the
 * number the activity holds in telNumber through its messageHelper.
 */
package app.login;

import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

public final class QrPhoneClickListener implements View.OnClickListener {

    public final QRCodeActivity activity;

    public QrPhoneClickListener(QRCodeActivity qRCodeActivity) {
        this.activity = qRCodeActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        QRCodeActivity qRCodeActivity = this.activity;
        bundle.putString("categoria", qRCodeActivity.truncateText(qRCodeActivity.getString(R.string.ga_qr_code)));
        QRCodeActivity qRCodeActivity2 = this.activity;
        bundle.putString("aplicativo", qRCodeActivity2.truncateText(qRCodeActivity2.getString(R.string.ga_telefone)));
        this.activity.analytics.logEvent("abrir_aplicativo", bundle);
        QRCodeActivity qRCodeActivity3 = this.activity;
        // The number is read from the activity at click time, not at construction, so it is
        // whatever telNumber holds when the button is pressed.
        String telNumber = qRCodeActivity3.telNumber;
        qRCodeActivity3.messageHelper.dial(telNumber);
    }
}
