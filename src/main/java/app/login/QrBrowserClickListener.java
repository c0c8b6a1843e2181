/*
 * Logs a browser-open analytics event for the QR code screen, then hands the scanned text,
 * unchanged, to whatever app handles an ACTION_VIEW intent for it.
 */
package app.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.qrcode.BarcodeResult;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

public final class QrBrowserClickListener implements View.OnClickListener {

    public final QRCodeActivity activity;

    public final BarcodeResult barcodeResult;

    public QrBrowserClickListener(QRCodeActivity activity, BarcodeResult barcodeResult) {
        this.activity = activity;
        this.barcodeResult = barcodeResult;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        QRCodeActivity categoryActivity = this.activity;
        bundle.putString("categoria", categoryActivity.truncateText(categoryActivity.getString(R.string.ga_qr_code)));
        QRCodeActivity labelActivity = this.activity;
        // The mini_browser key is set from the ga_sucesso_sim string, the same pair that
        // QrLinkClickListener logs.
        bundle.putString("mini_browser", labelActivity.truncateText(labelActivity.getString(R.string.ga_sucesso_sim)));
        this.activity.analytics.logEvent("abrir_navegador", bundle);
        // Unlike QrLinkClickListener, this adds no scheme, so the text must already be a URI that
        // some app can view.
        this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.barcodeResult.text)));
    }
}
