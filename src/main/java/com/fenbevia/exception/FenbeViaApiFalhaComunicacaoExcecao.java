/*
 * Checked exception for failures talking to the FenbeVia API; every constructor logs at error
 * level, so each instance is logged once when created, even if it is later caught.
 */
package com.fenbevia.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FenbeViaApiFalhaComunicacaoExcecao extends Exception {

    private static final Logger log = LoggerFactory.getLogger(FenbeViaApiFalhaComunicacaoExcecao.class);
    private static final long serialVersionUID = 1L;

    public FenbeViaApiFalhaComunicacaoExcecao() {
        super("Falha de comunicação com a API da FenbeVia!");
        log.error("Falha de comunicação com a API da FenbeVia!");
    }

    public FenbeViaApiFalhaComunicacaoExcecao(final String message) {
        super(message);
        log.error("Falha de comunicação: {}", message);
    }

    public FenbeViaApiFalhaComunicacaoExcecao(final String message, final Throwable cause) {
        super(message, cause);
        // The cause is the last argument after the two placeholders are filled, so SLF4J also
        // prints its stack trace.
        log.error("Falha de comunicação: {} - causa: {}", message, cause.getMessage(), cause);
    }

}
