package br.com.ralratro.mobitsplaza.exceptions;

/** A local database lookup of one record failed. */
public class ErroAoBuscarEntidadeException extends RuntimeException {
    public ErroAoBuscarEntidadeException(Throwable cause) {
        super(cause);
    }
}
