package br.com.ralratro.mobitsplaza.exceptions;

/** A local database listing failed. */
public class ErroAoListarEntidadesException extends RuntimeException {
    public ErroAoListarEntidadesException(Throwable cause) {
        super(cause);
    }
}
