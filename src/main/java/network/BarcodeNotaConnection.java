/*
 * Asks the nota-reader server what kind of nota a scanned QR code points at: POST /consultas with
 * the nota url and the mall's reader key; the reply {"tipo": str} is kept in tipo ("nfce2" pages
 * are shown to the user before they are sent).
 */
package network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import reader.ReaderManager;

public final class BarcodeNotaConnection extends BaseConnection {

    public final String notaUrl;
    public String tipo = "";

    public BarcodeNotaConnection(Context context, ConnectionListener listener, String notaUrl) {
        super(context, listener);
        this.notaUrl = notaUrl;
    }

    @Override
    public String getPath() {
        return "/consultas";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("url", notaUrl);
        params.put("chave", ReaderManager.getInstance(context).chave);
        return params;
    }

    @Override
    public void parseResponse(String body) throws JSONException {
        tipo = new JSONObject(body).getString("tipo");
    }
}
