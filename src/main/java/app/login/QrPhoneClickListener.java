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

    public QrPhoneClickListener(QRCodeActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        QRCodeActivity categoryActivity = this.activity;
        bundle.putString("categoria", categoryActivity.truncateText(categoryActivity.getString(R.string.ga_qr_code)));
        QRCodeActivity labelActivity = this.activity;
        bundle.putString("aplicativo", labelActivity.truncateText(labelActivity.getString(R.string.ga_telefone)));
        this.activity.analytics.logEvent("abrir_aplicativo", bundle);
        QRCodeActivity qrActivity = this.activity;
        // The number is read from the activity at click time, not at construction, so it is
        // whatever telNumber holds when the button is pressed.
        String telNumber = qrActivity.telNumber;
        qrActivity.messageHelper.dial(telNumber);
    }
}
