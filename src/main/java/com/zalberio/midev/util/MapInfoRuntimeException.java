package com.zalberio.midev.util;

/**
 * The framework's own unchecked exception; the service passes it on unwrapped.
 */
public class MapInfoRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message the message
     * @param cause the cause, may be null
     */
    public MapInfoRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
