/*
 * Dialog button handler that deletes the saved card stored under the activity's session id. It
 * then switches the payment screen back to the no-card layout with the save-card checkbox visible
 * again.
 */
package app.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.PagarTicketLinkcActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import util.CardNumberHelper;

public final class DeleteCardDialogListener implements DialogInterface.OnClickListener {

    public final PagarTicketLinkcActivity activity;

    public DeleteCardDialogListener(PagarTicketLinkcActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The numeric session id is turned into a string key for removeCard.
        CardNumberHelper.removeCard(activity, String.valueOf(activity.sessao.getId()));
        activity.layoutCartaoSalvo.setVisibility(View.GONE);
        activity.layoutSemCartao.setVisibility(View.VISIBLE);
        activity.guardarCartaoCheck.setVisibility(View.VISIBLE);

        Bundle bundle = new Bundle();
        // Both values are truncated to 100 characters before going into the bundle.
        bundle.putString("categoria", activity.truncateText(activity.getString(R.string.ga_estacionamento)));
        bundle.putString("item_tipo", activity.truncateText(activity.getString(R.string.ga_cartao)));

        activity.analytics.logEvent("apagar_item", bundle);

        // From here on the activity holds the ga_sucesso_nao string in mensagemSucessoCartao.
        activity.mensagemSucessoCartao = activity.getString(R.string.ga_sucesso_nao);
    }
}
