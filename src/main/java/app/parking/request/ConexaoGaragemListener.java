/*
 * Receives the finished request itself on success or on failure, as AuthRequest does with its
 * login.
 */
package app.parking.request;

/**
 * Simple async callback surface for REST calls.
 * <p>
 * ConsultaResult reports through onSuccess/onFailure. The screens implement the same pair under
 * the names of their own flow (ticket lookup, query, payment status, connection); each default
 * passes the request on to the next name, so an implementer overrides one success name and one
 * failure name.
 */
public interface ConexaoGaragemListener
{
    default void onSuccess(ConsultaResult response) { onTicketConsulted(response); }
    default void onFailure(ConsultaResult response) { onTicketError(response); }

    default void onTicketConsulted(ConsultaResult response) { onConsultaResult(response); }
    default void onTicketError(ConsultaResult response) { onConsultaError(response); }

    default void onConsultaResult(ConsultaResult response) { onPagamentoStatus(response); }
    default void onConsultaError(ConsultaResult response) { onPagamentoErro(response); }

    default void onPagamentoStatus(ConsultaResult response) { onConexaoSucesso(response); }
    default void onPagamentoErro(ConsultaResult response) { onError(response); }

    default void onError(ConsultaResult response) { onConexaoErro(response); }

    default void onConexaoSucesso(ConsultaResult response) { }
    default void onConexaoErro(ConsultaResult response) { }
}
