/*
 * Handles taps on a service contact button. It logs an analytics event whose bundle names the
 * services category and the app being opened. It then asks the adapter's ContactIntents to call
 * the number, send an e-mail, open WhatsApp or, for type 4, open the item's URL.
 */
package app.shopping.ui;

import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import model.Service;
import app.login.BaseActivity;

public final class ServiceContactClickListener implements View.OnClickListener {

    public final ServicesListAdapter adapter;
    public final Service.ServiceItem item;

    public ServiceContactClickListener(ServicesListAdapter adapter, Service.ServiceItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // The adapter's context must be a BaseActivity or this cast throws ClassCastException.
        // That activity supplies truncateText and the analytics logger.
        BaseActivity activity = (BaseActivity) adapter.context;
        Bundle bundle = new Bundle();
        bundle.putString(
                "categoria",
                activity.truncateText(adapter.context.getString(
                        R.string.ga_servicos_do_shopping)));

        // 1: telefone, 2: WhatsApp, 3: e-mail, 4: navegador
        switch (item.type) {
            // A type other than 1 to 4 matches no case, so no event is logged and nothing is
            // opened.
            case 1: {
                bundle.putString(
                        "aplicativo",
                        activity.truncateText(adapter.context.getString(
                                R.string.ga_telefone)));

                activity.analytics.logEvent("abrir_aplicativo", bundle);

                // contactIntents is read when the tap happens, so the call uses whichever instance
                // the adapter's getChildView assigned last.
                adapter.contactIntents.callPhone(item.value);
            }
            break;
            case 3: {
                bundle.putString(
                        "aplicativo",
                        activity.truncateText(adapter.context.getString(
                                R.string.ga_email)));

                activity.analytics.logEvent("abrir_aplicativo", bundle);

                // Only the recipient comes from the item. Subject and body are passed empty.
                adapter.contactIntents.sendEmail(item.value, "", "");
            }
            break;
            case 2: {
                bundle.putString(
                        "aplicativo",
                        activity.truncateText(adapter.context.getString(
                                R.string.ga_whatsapp)));

                activity.analytics.logEvent("abrir_aplicativo", bundle);

                adapter.contactIntents.openWhatsApp(item.value);
            }
            break;
            // Unlike the other cases, this one logs abrir_navegador under a mini_browser key and
            // opens item.url instead of item.value.
            case 4: {
                bundle.putString(
                        "mini_browser",
                        activity.truncateText(adapter.context.getString(
                                R.string.ga_sucesso_nao)));

                activity.analytics.logEvent("abrir_navegador", bundle);

                adapter.contactIntents.abrirUrl(item.url);
            }
            break;
        }
    }
}
