/*
 * Click handler that opens the app store entry held in the SplashActivity's config, handing
 * ContactIntents both the configured URL and a web URL.
 */
package app.login;

import android.view.View;

import br.com.ralratro.mobitsplaza.SplashActivity;

import util.ContactIntents;

import model.ConfigStore;

public final class OpenStoreClickListener implements View.OnClickListener {

    public final SplashActivity splashActivity;
    public final ContactIntents navigator;

    public OpenStoreClickListener(final SplashActivity splashActivity, final ContactIntents navigator) {
        this.splashActivity = splashActivity;
        this.navigator = navigator;
    }
    
    @Override
    public final void onClick(final View v) {
        final ConfigStore config = splashActivity.config;
        final String storeUrl = config.getStoreUrl();
        // market:// links get a web fallback on the Play Store site
        final String webUrl = config.getStoreUrl().contains("market://")
                ? config.getStoreUrl().replace("market://", "https://play.google.com/store/apps/")
                : storeUrl;
        navigator.openStore(config.getStoreUrl(), webUrl);
    } 

}
