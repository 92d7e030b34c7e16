package com.zalberio.midev.repository;

import com.zalberio.midev.util.MapInfoRuntimeException;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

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
     * @return its XML definition: the string property jcr:data of its jcr:content child
     */
    public static String getContentData(final Node node) {
        try {
            return node.getNode("jcr:content").getProperty("jcr:data").getString();
        } catch (RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }
}
