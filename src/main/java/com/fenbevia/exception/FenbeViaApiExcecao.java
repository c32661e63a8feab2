/*
 * Checked exception for errors reported by the FenbeVia API, optionally carrying the error
 * response body. Each constructor logs its creation at debug level, and Lombok adds a getter and
 * setter so the response can also be attached after construction.
 */
package com.fenbevia.exception;

import com.fenbevia.dto.FenbeViaErrorResponse;

import java.io.Serializable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
@Setter
@NoArgsConstructor
public class FenbeViaApiExcecao extends Exception implements Serializable {

    private static final Logger log = LoggerFactory.getLogger(FenbeViaApiExcecao.class);
    private static final long serialVersionUID = 1L;

    private FenbeViaErrorResponse errorResponse;

    public FenbeViaApiExcecao(final String texto) {
        super(texto);
        log.debug("FenbeViaApiExcecao criada: {}", texto);
    }

    public FenbeViaApiExcecao(final String texto, final FenbeViaErrorResponse errorResponse) {
        super(texto);
        this.errorResponse = errorResponse;
        log.debug("FenbeViaApiExcecao criada: {} -> errorResponse={}", texto, errorResponse);
    }

    public FenbeViaApiExcecao(final FenbeViaErrorResponse errorResponse) {
        // The message is the response's toString, or null when no response is given, so getMessage
        // returns null in that case.
        super(errorResponse != null ? errorResponse.toString() : null);
        this.errorResponse = errorResponse;
        log.debug("FenbeViaApiExcecao criada com errorResponse={}", errorResponse);
    }

}
