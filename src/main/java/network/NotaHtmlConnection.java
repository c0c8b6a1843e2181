/*
 * Sends the HTML of a confirmed nota page to the nota-reader server: POST /notas with the nota url,
 * the page body and the mall's reader key. Any 200 reply means the nota was taken.
 */
package network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import reader.ReaderManager;

public final class NotaHtmlConnection extends BaseConnection {

    public final String notaUrl;
    public final String html;

    public NotaHtmlConnection(Context context, ConnectionListener listener, String notaUrl, String html) {
        super(context, listener);
        this.notaUrl = notaUrl;
        this.html = html;
    }

    @Override
    public String getPath() {
        return "/notas";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("url", notaUrl);
        params.put("html", html);
        params.put("chave", ReaderManager.getInstance(context).chave);
        return params;
    }

    @Override
    public void parseResponse(String body) {
    }
}
