package com.zalberio.midev.logging;

/**
 * A logger over java.util.logging.
 */
public final class Logger {

    private final java.util.logging.Logger m_logger;

    Logger(final java.util.logging.Logger logger) {
        m_logger = logger;
    }

    /**
     * Logs a message at INFO level.
     *
     * @param message the message
     */
    public void info(final String message) {
        m_logger.info(message);
    }
}
