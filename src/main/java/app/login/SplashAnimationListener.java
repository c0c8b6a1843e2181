/*
 * When the splash animation ends, starts the startup requests and keeps them in the splash
 * activity's fields.
 */
package app.login;

import android.content.Context;
import android.view.animation.Animation;

import api.request.AccountRequest;
import api.request.GeneralConfigRequest;
import br.com.ralratro.mobitsplaza.SplashActivity;
import util.CookieHelper;

public final class SplashAnimationListener implements Animation.AnimationListener {
    public final SplashActivity activity;

    public SplashAnimationListener(SplashActivity activity){
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        Context context = activity.getBaseContext();

        // The account request starts only when a cookie is stored. The general config request
        // always starts, with whatever getCookie returns.
        if (CookieHelper.hasCookie(context)) {
            activity.accountRequest = new AccountRequest(activity, CookieHelper.getCookie(activity));
            activity.accountRequest.start();
        }

        activity.configRequest = new GeneralConfigRequest(activity, CookieHelper.getCookie(activity));
        activity.configRequest.start();
    }
}
