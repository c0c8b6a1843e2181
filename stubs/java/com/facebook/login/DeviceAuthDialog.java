/*
 * Stand-in for the Facebook SDK's device-login dialog (Facebook sign-in cannot run on the JVM).
 * Its content is an empty view and starting a login only records the request; no code is ever
 * confirmed.
 */
package com.facebook.login;

import android.view.View;

import androidx.fragment.app.DialogFragment;

public class DeviceAuthDialog extends DialogFragment {

    /** The pending login, or null. */
    public LoginClient.Request request;

    public View initializeContentView(boolean isSmartLogin) {
        return new View(requireContext());
    }

    public void startLogin(LoginClient.Request request) {
        this.request = request;
    }
}
