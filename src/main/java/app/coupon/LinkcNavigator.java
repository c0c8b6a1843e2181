/*
 * Opens the activity class of whatever the application router resolves for ExtratoLinkcActivity,
 * but only when the given payment id equals the pagamento_linkc resource integer; any other id
 * does nothing.
 */
package app.coupon;

import android.content.Intent;

import br.com.ralratro.mobitsplaza.ExtratoLinkcActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.login.BaseActivity;

public final class LinkcNavigator {
    public static void openLinkcStatement(BaseActivity activity, int paymentId) {
        if (paymentId == activity.getResources().getInteger(R.integer.pagamento_linkc))
            activity.startActivity(new Intent(activity.getApplicationContext(), RalratroPlazaApplication.router.resolve(ExtratoLinkcActivity.class).getClass()));
    }
}
