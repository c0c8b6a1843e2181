/*
 * Captures a login outcome in slot 0 of a caller-owned array, which AuthRequest reads once its
 * synchronous login has finished.
 */
package app.parking.request;

/**
 * A specialized listener used ONLY to intercept the Login result inside AuthRequest.
 * It saves the token and expiry date into the provided array so the caller can use it.
 */
public final class TokenCallback implements ConexaoGaragemListener
{

    public final AuthRequest.Token[] tokenSlots;

    public TokenCallback(AuthRequest.Token[] out)
    {
        tokenSlots = out;
    }

    @Override
    public final void onSuccess(ConsultaResult response)
    {
        // The finished request's result must be an AuthRequest.Token, or this cast throws.
        tokenSlots[0] = (AuthRequest.Token) response.result;
    }

    // On failure an empty token is stored
    @Override
    public final void onFailure(ConsultaResult response)
    {
        // The epoch expiry makes the next AuthRequest log in again.
        tokenSlots[0] = new AuthRequest.Token(null, 0L);
    }

}
