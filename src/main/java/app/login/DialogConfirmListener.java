/*
 * One dialog button handler is shared between ExcluirContaActivity and ParceirosActivity, and the
 * target is cast according to mode. The target must therefore be the activity that mode expects,
 * or the cast throws ClassCastException. When confirm is false, the click has no effect.
 */
package app.login;

import android.content.DialogInterface;

import util.CookieHelper;
import br.com.ralratro.mobitsplaza.ExcluirContaActivity;
import br.com.ralratro.mobitsplaza.ParceirosActivity;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final BaseActivity target;
    public final boolean confirm;

    public DialogConfirmListener(BaseActivity target, boolean confirm, int mode) {
        this.mode = mode;
        this.target = target;
        this.confirm = confirm;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Mode 0 belongs to the account deletion screen, any other mode to the partners screen
        int mode = this.mode;
        if (mode == 0) {
            ExcluirContaActivity excluirContaActivity = (ExcluirContaActivity) this.target;
            boolean confirmed = this.confirm;
            if (confirmed) {
                // Result code 1 is handed back to the activity that started this screen, and then
                // the screen closes.
                excluirContaActivity.setResult(1);
                excluirContaActivity.finish();
            }
        } else {
            ParceirosActivity parceirosActivity = (ParceirosActivity) this.target;
            boolean confirmed = this.confirm;
            if (confirmed) {
                // On the partners screen, a confirmed click only calls CookieHelper.clearSession;
                // the screen stays open.
                CookieHelper.clearSession(parceirosActivity);
            }
        }
    }
}
