/*
 * WebView client of the loyalty rules page: links the page follows stay inside the WebView.
 */
package br.com.ralratro.mobitsplaza;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class RegulamentoWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }
}
