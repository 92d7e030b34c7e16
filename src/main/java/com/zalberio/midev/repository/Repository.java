package com.zalberio.midev.repository;

/**
 * The content repository that holds the named tables.
 */
public final class Repository {

    private Repository() {
    }

    /**
     * @return a new session
     */
    public static Session login() {
        throw new UnsupportedOperationException("Written by the issue \"Named tables in the repository\".");
    }

    /**
     * @param session the session to close; null does nothing
     */
    public static void logout(final Session session) {
    }
}
