/*
 * Same cancel handling as CouponCancelListener, but for couponDialogRequest: the pending request
 * is detached and the field set to null. If nothing is pending, nothing happens.
 */
package app.login;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.VerCupomActivity;

public final class CouponDialogCancelListener implements DialogInterface.OnCancelListener {

    public final VerCupomActivity activity;

    public CouponDialogCancelListener(final VerCupomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if(activity.issueRequest != null) {
            activity.issueRequest.cancel();
            activity.issueRequest = null;
        }
    }

}
