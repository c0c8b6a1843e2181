/*
 * Removes the saved card after the user confirms. It deletes the card stored under the current
 * client code and NEPOS garage name, reloads the card preferences, switches the screen back to the
 * card registration form, and logs the deletion to analytics.
 */
package parking.ui;

import android.content.DialogInterface;
import android.view.View;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import analytics.AnalyticsTracker;

import util.CardStorage;

import util.TrackingEvent;

import events.DialogFactory;

public final class DeleteCardClickListener implements DialogInterface.OnClickListener {

    public final PagarTicketNeposActivity activity;

    public DeleteCardClickListener(PagarTicketNeposActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Deleta os dados de cartão
        CardStorage.deleteCard(activity,
                String.valueOf(MBFrameworkEstacionamento.getInstance(activity).getCodigoCliente()),
                MBFrameworkEstacionamento.getInstance(activity).getMBGaragemNepos().name);
        // Reloaded after the delete so that the activity reads its card preferences again without
        // the removed card.
        activity.loadCardPreferences();
        // Ocultar os dados de cartão e seleção tipo pagamento
        activity.layoutFormulario.setVisibility(View.VISIBLE);
        // The payment buttons and the saved card view are hidden, while the form and the register
        // card section are shown, so only card entry is left on screen.
        activity.layoutBotoes.setVisibility(View.GONE);
        activity.layoutCadastrarCartao.setVisibility(View.VISIBLE);
        activity.layoutCartaoSalvo.setVisibility(View.GONE);

        // GA EVENT
        TrackingEvent tracking = DialogFactory.createCardTrackingEvent(activity,
                R.string.mb_fb_item_tipo_cartao_de_credito);
        // The event label is the ticket's media id as text.
        AnalyticsTracker.trackEvent(activity, activity.getString(R.string.mb_ga_pagar_estacionamento),
                activity.getString(R.string.mb_ga_cartao_credito_estacionamento_apagado), null,
                new StringBuilder().append(activity.ticket.mediaId).toString(), tracking);
    }
}
