/*
 * Holds the outcome of one remote call as either a typed body with its HTTP status or an error
 * side made of status, raw response text, a parsed error object and any exception. The success
 * factory leaves rawBody, error and exception null, while the error factory leaves body null.
 */
package com.fenbevia.standalone;

import com.fenbevia.dto.FenbeViaErrorResponse;

public class ApiResponse<T> {
    private final int status;
    private final T body;
    private final String rawBody;
    private final FenbeViaErrorResponse error;
    private final Exception exception;

    /**
     * All fields are final and set once, but this constructor accepts any mix of body and error
     * fields, unlike the two factories.
     */
    public ApiResponse(int status, T body, String rawBody, FenbeViaErrorResponse error, Exception ex) {
        this.status = status;
        this.body = body;
        this.rawBody = rawBody;
        this.error = error;
        this.exception = ex;
    }

    public static <T> ApiResponse<T> success(int status, T bodyObj) {
        return new ApiResponse<>(status, bodyObj, null, null, null);
    }

    public static <T> ApiResponse<T> error(int status, String rawBody, FenbeViaErrorResponse error, Exception ex) {
        return new ApiResponse<>(status, null, rawBody, error, ex);
    }

    // getters & toString
    public int getStatus() {
		return status;
	}

	public T getBody() {
		return body;
	}

	public String getRawBody() {
		return rawBody;
	}

	public FenbeViaErrorResponse getError() {
		return error;
	}

	public Exception getException() {
		return exception;
	}

	@Override
    public String toString() {
        return "ApiResponse{" +
                "status=" + status +
                ", body=" + body +
                ", rawBody='" + rawBody + '\'' +
                ", error=" + error +
                ", exception=" + exception +
                '}';
    }
}
