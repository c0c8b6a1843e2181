package app.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.qrcode.BarcodeResult;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

public final class QrLinkClickListener implements View.OnClickListener {

    public final QRCodeActivity activity;

    public final BarcodeResult barcodeResult;

    public QrLinkClickListener(QRCodeActivity activity, BarcodeResult barcodeResult) {
        this.activity = activity;
        this.barcodeResult = barcodeResult;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        QRCodeActivity categoryActivity = this.activity;
        bundle.putString("categoria", categoryActivity.truncateText(categoryActivity.getString(R.string.ga_qr_code)));
        QRCodeActivity labelActivity = this.activity;
        bundle.putString("mini_browser", labelActivity.truncateText(labelActivity.getString(R.string.ga_sucesso_sim)));
        this.activity.analytics.logEvent("abrir_navegador", bundle);
        String url = this.barcodeResult.text;
        // Text that already starts with the viewer URL is not wrapped again.
        if (!url.toLowerCase().startsWith("http://docs.google.com/gview?embedded=true&url=")) {
            // PDF links are opened through the Google Docs viewer
            String lowerCase = url.toLowerCase();
            int lastDot = lowerCase.lastIndexOf('.');
            // The extension is whatever follows the last dot, in lower case; with no dot, or a dot
            // only at index 0, it is empty. For example, "x.com/a.PDF" yields "pdf" and gets
            // wrapped.
            String extension = lastDot > 0 ? lowerCase.substring(lastDot + 1) : "";
            if (extension.equals("pdf")) {
                url = "http://docs.google.com/gview?embedded=true&url=" + url;
            }
        }
        if (url.toLowerCase().startsWith("www")) {
            url = "http://" + url;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://".concat(url);
        }
        this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }
}
