// Stand-in for com.androidnetworking.error.ANError (Fast Android Networking, not served by any registry
// here): the failure handed to a request listener.
package com.androidnetworking.error;

public class ANError extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;
    private final String errorBody;

    public ANError(String message) {
        this(message, 0, null, null);
    }

    /**
     * @param errorCode the HTTP status code, or 0 when no response arrived
     * @param errorBody the response body of a non-2xx or unparsable response, or null
     */
    public ANError(String message, int errorCode, String errorBody, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
