package com.bratetra.train.err;

/**
 * An error the user should read: getMessage() gives the server's description for a server error.
 */
public class AppException extends Exception {

    private static final long serialVersionUID = 1L;

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppException(int code, String description) {
        super(description);
    }
}
