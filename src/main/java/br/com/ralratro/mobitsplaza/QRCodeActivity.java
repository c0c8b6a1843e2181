/*
 * Scans a code through BarcodeActivity and shows what it contains as one tappable result. capturar
 * starts the scan with request code 1001. onActivityResult logs the scan, picks a result button
 * from result.valueType and fills it from the text in result.text. hideResults resets every result view
 * before one is shown again, and onCreate starts with the default text and the fixed image
 * visible.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import analytics.AnalyticsTracker;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.login.BaseActivity;
import app.login.QrBrowserClickListener;
import app.login.QrEmailClickListener;
import app.login.QrLinkClickListener;
import app.login.QrPhoneClickListener;
import app.login.QrSmsClickListener;
import app.login.QrSmsNumberClickListener;

import app.qrcode.BarcodeResult;

public class QRCodeActivity extends BaseActivity {

    public LinearLayout resultLayout;
    public TextView defaultResultText;
    public ImageView qrImage;
    /**
     * Set from the scanned text before QrPhoneClickListener is attached. That listener receives
     * only the activity, not the result.
     */
    public String telNumber;
    /**
     * Set from the scanned text before QrEmailClickListener is attached, which likewise receives
     * only the activity.
     */
    public String emailAddress;
    public Button siteButton;
    public Button smsButton;
    public Button telButton;
    public Button emailButton;

    /**
     * Also hides the default text and the fixed image, so each caller must re-show exactly the
     * views it needs.
     */
    public final void hideResults() {
        this.resultLayout.setVisibility(View.GONE);
        this.siteButton.setVisibility(View.GONE);
        this.smsButton.setVisibility(View.GONE);
        this.telButton.setVisibility(View.GONE);
        this.emailButton.setVisibility(View.GONE);
        this.defaultResultText.setVisibility(View.GONE);
        this.qrImage.setVisibility(View.GONE);
    }

    public void capturar(View button) {
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_qr_code)));
        analytics.logEvent("capturar_qrcode", params);

        Intent intent = new Intent(this, BarcodeActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        // QR code format
        intent.putExtra("BarcodeFormat", 256);
        // The same request code, 1001, is checked in onActivityResult.
        startActivityForResult(intent, 1001);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 1001 with result code 0 and non-null data are handled. Any
        // other result is ignored after the superclass call.
        if (requestCode == 1001 && resultCode == 0 && data != null) {
            final BarcodeResult result = (BarcodeResult) data.getParcelableExtra("Barcode");
            if (result != null) {
                Bundle params = new Bundle();
                params.putString("categoria", truncateText(getString(R.string.ga_qr_code)));
                params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
                params.putString("url", truncateText(result.text));
                analytics.logEvent("capturar_qrcode_concluido", params);

                ImageView imgView = findViewById(R.id.qrcode_result_img);
                imgView.setImageResource(R.drawable.qrcode);

                String[] urlSplit = result.text.split("://");
                String appName = getPackageName();

                String smsText = null;
                // For "sms:" and "smsto:" prefixes, the text between the first and second colon is
                // kept. For example, "smsto:123" gives "123".
                if (result.text.startsWith("sms:") || result.text.startsWith("smsto:")) {
                    String[] smsSplit = result.text.split(":");
                    if (smsSplit.length > 1) {
                        smsText = smsSplit[1];
                    }
                }

                // Branch order matters. When result.valueType is 7, an sms prefix wins over a scheme equal
                // to the package name. A 7 that matches neither falls through to the default text.
                if (result.valueType == 7 && smsText != null) {
                    hideResults();
                    this.resultLayout.setVisibility(View.VISIBLE);
                    this.smsButton.setVisibility(View.VISIBLE);
                    this.smsButton.setText(smsText);
                    this.smsButton.setOnClickListener(new QrSmsNumberClickListener(this, result));
                } else if (result.valueType == 7 && appName.equals(urlSplit[0])) {
                    hideResults();
                    this.resultLayout.setVisibility(View.VISIBLE);
                    this.siteButton.setVisibility(View.VISIBLE);
                    this.siteButton.setText(result.text);
                    siteButton.setOnClickListener(new QrBrowserClickListener(this, result));
                } else if (result.valueType == 4) {
                    hideResults();
                    this.resultLayout.setVisibility(View.VISIBLE);
                    this.telButton.setVisibility(View.VISIBLE);
                    // Only the part after the first colon is shown. For example, "tel:123" gives
                    // "123", and text with no colon is used whole.
                    String[] phoneSplit = result.text.split(":");
                    this.telNumber = result.text;
                    if (phoneSplit.length > 1) {
                        this.telNumber = phoneSplit[1];
                    }
                    this.telButton.setText(this.telNumber);
                    telButton.setOnClickListener(new QrPhoneClickListener(this));
                } else if (result.valueType == 2) {
                    hideResults();
                    this.resultLayout.setVisibility(View.VISIBLE);
                    this.emailButton.setVisibility(View.VISIBLE);
                    // Same extraction as the phone case: "a:b" gives "b", and text with no colon
                    // is kept whole.
                    String[] emailSplit = result.text.split(":");
                    this.emailAddress = result.text;
                    if (emailSplit.length > 1) {
                        this.emailAddress = emailSplit[1];
                    }
                    this.emailButton.setText(this.emailAddress);
                    emailButton.setOnClickListener(new QrEmailClickListener(this));
                } else if (result.valueType == 6) {
                    hideResults();
                    this.resultLayout.setVisibility(View.VISIBLE);
                    this.smsButton.setVisibility(View.VISIBLE);
                    this.smsButton.setText(result.text);
                    smsButton.setOnClickListener(new QrSmsClickListener(this, result));
                } else if (result.valueType == 8) {
                    hideResults();
                    this.resultLayout.setVisibility(View.VISIBLE);
                    this.siteButton.setVisibility(View.VISIBLE);
                    this.siteButton.setText(result.text);
                    siteButton.setOnClickListener(new QrLinkClickListener(this, result));
                } else {
                    // Unrecognized results show the raw text only. hideResults has already hidden
                    // the fixed image, so it is not shown here.
                    hideResults();
                    this.defaultResultText.setVisibility(View.VISIBLE);
                    this.defaultResultText.setText(result.text);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode);
        this.resultLayout = (LinearLayout) findViewById(R.id.qrcode_result);
        this.defaultResultText = (TextView) findViewById(R.id.qrcode_default_result);
        this.siteButton = (Button) findViewById(R.id.qrcode_result_site);
        this.smsButton = (Button) findViewById(R.id.qrcode_result_sms);
        this.emailButton = (Button) findViewById(R.id.qrcode_result_email);
        this.telButton = (Button) findViewById(R.id.qrcode_result_tel);
        this.qrImage = (ImageView) findViewById(R.id.qrcode_img_qrcode_fixa);
        // Hides everything first, then shows only the default text and the fixed image as the
        // initial state.
        hideResults();
        this.defaultResultText.setVisibility(View.VISIBLE);
        this.qrImage.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_qr_code));
    }
}
