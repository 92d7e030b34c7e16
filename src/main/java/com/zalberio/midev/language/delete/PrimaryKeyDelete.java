package com.zalberio.midev.language.delete;

import com.zalberio.midev.feature.IKey;

import java.util.List;

/**
 * A bulk delete of rows by their keys.
 */
public class PrimaryKeyDelete {

    private final List<IKey> m_keys;
    private final int m_commitInterval;

    /**
     * @param keys the keys of the rows to delete
     * @param commitInterval the rows after which the table writes its changes
     */
    public PrimaryKeyDelete(final List<IKey> keys, final int commitInterval) {
        m_keys = keys;
        m_commitInterval = commitInterval;
    }

    /**
     * @return the keys of the rows to delete
     */
    public List<IKey> getKeys() {
        return m_keys;
    }

    /**
     * @return the rows after which the table writes its changes
     */
    public int getCommitInterval() {
        return m_commitInterval;
    }
}
