/*
 * Checked exception for authentication the FenbeVia API rejects; constructors log at warn rather
 * than error, and the no-argument form supplies a default message pointing at the FenbeVia
 * configuration.
 */
package com.fenbevia.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FenbeViaApiNaoAutorizadoExcecao extends Exception {

    private static final Logger log = LoggerFactory.getLogger(FenbeViaApiNaoAutorizadoExcecao.class);
    private static final long serialVersionUID = 1L;

    public FenbeViaApiNaoAutorizadoExcecao() {
        super("Autenticação não autorizada, verifique a configuração da FenbeVia!");
        log.warn("Autenticação não autorizada na FenbeVia");
    }

    public FenbeViaApiNaoAutorizadoExcecao(final String message) {
        super(message);
        log.warn("Autenticação não autorizada: {}", message);
    }

    public FenbeViaApiNaoAutorizadoExcecao(final String message, final Throwable cause) {
        super(message, cause);
        // As with the communication failure exception, the trailing cause makes SLF4J print its
        // stack trace.
        log.warn("Autenticação não autorizada: {} - causa: {}", message, cause.getMessage(), cause);
    }

}
