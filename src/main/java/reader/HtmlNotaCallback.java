/*
 * Receives the page HTML the confirm script returns (a JSON-encoded string) and sends it with the
 * nota url through NotaHtmlConnection, kept as the activity's pending task.
 */
package reader;

import android.webkit.ValueCallback;

import br.com.ralratro.mbleitornf.MBLExibirNotaActivity;

import network.NotaHtmlConnection;

import org.json.JSONArray;
import org.json.JSONException;

public final class HtmlNotaCallback implements ValueCallback<String> {

    public final MBLExibirNotaActivity activity;

    public HtmlNotaCallback(MBLExibirNotaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(String value) {
        String html = "";
        try {
            html = new JSONArray("[" + value + "]").optString(0, "");
        } catch (JSONException e) {
            html = value;
        }
        activity.pendingTask = new NotaHtmlConnection(activity, activity, activity.notaUrl, html);
        activity.pendingTask.execute();
    }
}
