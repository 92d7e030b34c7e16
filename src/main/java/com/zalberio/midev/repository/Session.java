package com.zalberio.midev.repository;

import com.zalberio.midev.tabledepot.TableDepot;

import java.util.List;

import javax.jcr.Node;

/**
 * A session of the content repository.
 */
public class Session {

    private static final String TODO = "Written by the issue \"Named tables in the repository\".";

    /**
     * @return the root below which this tenant's tables lie
     */
    public String getTenantRoot() {
        throw new UnsupportedOperationException(TODO);
    }

    /**
     * @param xpath a JCR XPath query
     * @return the paths of the nodes found
     */
    public List<String> searchResourceName(final String xpath) {
        throw new UnsupportedOperationException(TODO);
    }

    /**
     * @param path a node's path
     * @return the node
     */
    public Node getNode(final String path) {
        throw new UnsupportedOperationException(TODO);
    }

    /**
     * @param path a named table's path
     * @param depot the depot that a view's own tables go into
     * @return the table, or null when there is none
     */
    public Object getResource(final String path, final TableDepot depot) {
        throw new UnsupportedOperationException(TODO);
    }
}
