/*
 * Shows a confirmation dialog before a partner's access is revoked on the ParceirosActivity
 * screen. The partner name is used only in the warning text, while the item type and id are handed
 * on to PartnerRevokeConfirmListener, which does the actual revocation when OK is pressed.
 */
package app.login;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ParceirosActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

public final class PartnerRevokeClickListener implements View.OnClickListener {

    public final ParceirosActivity activity;

    public final String partnerName;

    public final String itemType;

    public final String itemId;

    public PartnerRevokeClickListener(ParceirosActivity parceirosActivity, String partnerName, String itemType, String itemId) {
        this.activity = parceirosActivity;
        this.partnerName = partnerName;
        this.itemType = itemType;
        this.itemId = itemId;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ParceirosActivity parceirosActivity = this.activity;
        String partnerName = this.partnerName;
        String itemType = this.itemType;
        String itemId = this.itemId;
        AlertDialog.Builder builder = new AlertDialog.Builder(parceirosActivity);
        // The partner name fills the placeholder of the warning string.
        builder.setMessage(parceirosActivity.getString(R.string.parceiro_alerta_revogacao, partnerName));
        builder.setPositiveButton(R.string.ok, new PartnerRevokeConfirmListener(parceirosActivity, itemType, itemId));
        // A null listener on Cancel just closes the dialog, so no request is sent.
        builder.setNegativeButton(R.string.cancelar, null);
        builder.create().show();
    }
}
