// Stand-in for com.androidnetworking.error.ANError (Fast Android Networking, not served by any registry
// here): the failure handed to a request listener.
package com.androidnetworking.error;

public class ANError extends Exception {

    private static final long serialVersionUID = 1L;

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
