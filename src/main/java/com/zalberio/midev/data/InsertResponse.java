package com.zalberio.midev.data;

import com.zalberio.midev.feature.IKey;

import java.util.List;

/**
 * The result of an insert.
 */
public class InsertResponse {

    private final List<IKey> m_keys;

    /**
     * @param keys the keys of the inserted rows
     */
    public InsertResponse(final List<IKey> keys) {
        m_keys = keys;
    }

    /**
     * @return the keys of the inserted rows
     */
    public List<IKey> getKeys() {
        return m_keys;
    }
}
