/*
 * Receives the finished request itself on success or on failure, as AuthRequest does with its
 * login.
 */
package app.parking.request;

/**
 * Simple async callback surface for REST calls.
 */
public interface ConexaoGaragemListener
{
    void onSuccess(ConsultaResult response);
    void onFailure(ConsultaResult response);
}
