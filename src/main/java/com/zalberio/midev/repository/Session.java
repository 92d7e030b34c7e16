package com.zalberio.midev.repository;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.table.Table;
import com.zalberio.midev.table.ViewTable;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.io.StringReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.query.Query;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * A session of the content repository.
 */
public class Session {

    private static final String MXP = "http://www.zalberio.com/mxp";
    private final javax.jcr.Session m_session;
    private final String m_tenantRoot;

    /**
     * @param session the repository's own session
     * @param tenantRoot the root below which this tenant's tables lie
     */
    Session(final javax.jcr.Session session, final String tenantRoot) {
        m_session = session;
        m_tenantRoot = tenantRoot;
    }

    /**
     * @return the root below which this tenant's tables lie
     */
    public String getTenantRoot() {
        return m_tenantRoot;
    }

    /**
     * @param xpath a JCR XPath query
     * @return the paths of the nodes found
     */
    public List<String> searchResourceName(final String xpath) {
        try {
            @SuppressWarnings("deprecation")
            NodeIterator nodes = m_session.getWorkspace().getQueryManager().createQuery(xpath, Query.XPATH)
                    .execute().getNodes();
            List<String> paths = new ArrayList<>();
            while (nodes.hasNext()) {
                paths.add(nodes.nextNode().getPath());
            }
            return paths;
        } catch (RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * @param path a node's path
     * @return the node
     */
    public Node getNode(final String path) {
        try {
            return m_session.getNode(path);
        } catch (RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * A table definition gives a Table over its data file; a view definition gives a ViewTable over its query.
     *
     * @param path a named table's path
     * @param depot the depot that a view's own tables go into
     * @return the table, or null when there is none
     */
    public Object getResource(final String path, final TableDepot depot) {
        String absolutePath = JCRUtilities.getAbsolutePath(path);
        Element root;
        try {
            if (!m_session.nodeExists(absolutePath)) {
                return null;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
                    JCRUtilities.getContentData(m_session.getNode(absolutePath)))));
            root = document.getDocumentElement();
        } catch (RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        } catch (Exception e) {
            throw new MapInfoRuntimeException(absolutePath + ": " + e.getMessage(), e);
        }
        String query = text(root, "Query");
        if (query != null) {
            return new ViewTable(query, this, depot);
        }
        Element coordSys = (Element) root.getElementsByTagNameNS(MXP, "CoordSys").item(0);
        return new Table(Paths.get(text(root, "DataFile")), Arrays.asList(text(root, "PrimaryKey").split("\\s*,\\s*")),
                new CoordSys(coordSys.getTextContent().trim(), LinearUnit.valueOf(coordSys.getAttribute("unit"))));
    }

    /**
     * Closes the session.
     */
    void logout() {
        m_session.logout();
    }

    private static String text(final Element root, final String name) {
        org.w3c.dom.Node node = root.getElementsByTagNameNS(MXP, name).item(0);
        return node == null ? null : node.getTextContent().trim();
    }
}
