/*
 * Stand-in for the Facebook SDK's LoginClient (Facebook sign-in cannot run on the JVM): only its
 * Request, the pending login a device-login dialog restarts.
 */
package com.facebook.login;

public final class LoginClient {

    private LoginClient() {
    }

    public static final class Request {
    }
}
