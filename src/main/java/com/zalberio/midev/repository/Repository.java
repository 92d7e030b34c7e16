package com.zalberio.midev.repository;

import com.zalberio.midev.util.MapInfoRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.jcr.RepositoryException;
import javax.jcr.SimpleCredentials;

import org.apache.jackrabbit.commons.cnd.CndImporter;
import org.apache.jackrabbit.commons.cnd.ParseException;
import org.apache.jackrabbit.core.RepositoryImpl;
import org.apache.jackrabbit.core.config.RepositoryConfig;

/**
 * The content repository that holds the named tables: an embedded repository held in memory, started once per JVM
 * and kept open.
 */
public final class Repository {

    /** The system property that names the tenant's root folder. */
    public static final String TENANT_ROOT_PROPERTY = "midev.repository.tenantRoot";
    private static RepositoryImpl m_repository;

    private Repository() {
    }

    /**
     * @return a new session, logged in as the administrator
     */
    public static Session login() {
        try {
            return new Session(start().login(new SimpleCredentials("admin", "admin".toCharArray())),
                    System.getProperty(TENANT_ROOT_PROPERTY, "/"));
        } catch (RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * @param session the session to close; null does nothing
     */
    public static void logout(final Session session) {
        if (session != null) {
            session.logout();
        }
    }

    /**
     * Stops the repository, and its threads, at the end of a program; its content is lost.
     */
    public static synchronized void shutdown() {
        if (m_repository != null) {
            m_repository.shutdown();
            m_repository = null;
        }
    }

    /**
     * Starts the repository in a new temporary folder and registers the named-table node type, once.
     */
    private static synchronized javax.jcr.Repository start() throws RepositoryException {
        if (m_repository == null) {
            try (InputStream config = Repository.class.getResourceAsStream("repository.xml");
                    Reader cnd = new InputStreamReader(Repository.class.getResourceAsStream("NamedTable.cnd"),
                            StandardCharsets.UTF_8)) {
                RepositoryImpl repository = RepositoryImpl.create(RepositoryConfig.create(config,
                        Files.createTempDirectory("midev-repository").toString()));
                javax.jcr.Session session = repository.login(new SimpleCredentials("admin", "admin".toCharArray()));
                try {
                    // registers the type when missing; an existing one is kept
                    CndImporter.registerNodeTypes(cnd, session, false);
                } finally {
                    session.logout();
                }
                m_repository = repository;
            } catch (IOException | ParseException e) {
                throw new MapInfoRuntimeException(e.getMessage(), e);
            }
        }
        return m_repository;
    }
}
