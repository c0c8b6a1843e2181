/*
 * Runs the revocation once the user confirms it: it shows a blocking progress dialog, logs an
 * analytics start event and starts a TermsRevokeRequest for the chosen item. The request and the
 * dialog are both stored on the ParceirosActivity, so the activity holds the references to the
 * work in progress.
 */
package app.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import api.request.TermsRevokeRequest;
import util.CookieHelper;
import br.com.ralratro.mobitsplaza.ParceirosActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

public final class PartnerRevokeConfirmListener implements DialogInterface.OnClickListener {

    public final ParceirosActivity activity;

    public final String itemType;

    public final String itemId;

    public PartnerRevokeConfirmListener(ParceirosActivity parceirosActivity, String itemType, String itemId) {
        this.activity = parceirosActivity;
        this.itemType = itemType;
        this.itemId = itemId;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ParceirosActivity parceirosActivity = this.activity;
        String itemType = this.itemType;
        String itemId = this.itemId;
        ProgressDialog progressDialogShow = ProgressDialog.show(parceirosActivity, null, parceirosActivity.getString(R.string.carregando), true);
        parceirosActivity.carregando = progressDialogShow;
        // Not cancelable, so the user cannot dismiss the dialog while the request runs.
        progressDialogShow.setCancelable(false);
        // The type is lowercased once, and that same value goes to both the analytics event and
        // the request.
        String lowerCase = itemType.toLowerCase();
        Bundle bundle = new Bundle();
        bundle.putString("categoria", parceirosActivity.truncateText(parceirosActivity.getString(R.string.ga_parceiro)));
        bundle.putString("item_tipo", parceirosActivity.truncateText(lowerCase));
        parceirosActivity.analytics.logEvent("excluir_item_iniciado", bundle);
        // The request also carries the cookie from CookieHelper, the item id and the current time
        // in milliseconds.
        TermsRevokeRequest termsRevokeRequest = new TermsRevokeRequest(parceirosActivity, CookieHelper.getCookie(parceirosActivity), itemId, System.currentTimeMillis(), lowerCase);
        parceirosActivity.requisicao = termsRevokeRequest;
        termsRevokeRequest.start();
    }
}
