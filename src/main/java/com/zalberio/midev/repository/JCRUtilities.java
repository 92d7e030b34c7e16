package com.zalberio.midev.repository;

import javax.jcr.Node;

/**
 * Helpers for repository paths and nodes.
 */
public final class JCRUtilities {

    private JCRUtilities() {
    }

    /**
     * @param path a path
     * @return the path with a leading slash
     */
    public static String getAbsolutePath(final String path) {
        return path.startsWith("/") ? path : "/" + path;
    }

    /**
     * @param node a named table's node
     * @return its XML definition
     */
    public static String getContentData(final Node node) {
        throw new UnsupportedOperationException("Written by the issue \"Named tables in the repository\".");
    }
}
