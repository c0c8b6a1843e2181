/*
 * "Yes" of the log-out question on the account screen: sends the sign-out (with the push token, so
 * the server stops pushing to this device) under a blocking progress dialog. The account screen
 * clears the session when the request answers.
 */
package app.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import api.request.LogoutResponse;

import br.com.ralratro.mobitsplaza.MinhaContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import util.CookieHelper;

public final class ConfirmLogoutListener implements DialogInterface.OnClickListener {

    public final MinhaContaActivity activity;

    public ConfirmLogoutListener(MinhaContaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.carregando), true);
        activity.progressDialog.setCancelable(false);
        activity.logoutRequest = new LogoutResponse(activity, CookieHelper.getSessionToken(activity),
                RalratroPlazaApplication.getGcmToken(activity));
        activity.logoutRequest.execute();
    }
}
