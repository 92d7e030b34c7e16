package com.zalberio.midev.logging;

/**
 * Creates loggers.
 */
public final class LoggerFactory {

    private LoggerFactory() {
    }

    /**
     * @param type the class that logs
     * @return its logger
     */
    public static Logger getLogger(final Class<?> type) {
        return new Logger(java.util.logging.Logger.getLogger(type.getName()));
    }
}
