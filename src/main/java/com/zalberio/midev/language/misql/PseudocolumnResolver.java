package com.zalberio.midev.language.misql;

/**
 * Knows the pseudo-columns: names that a row answers without a column of that name.
 */
public final class PseudocolumnResolver {

    /** The row's primary key. */
    public static final String MI_KEY = "MI_key";

    private PseudocolumnResolver() {
    }

    /**
     * @param name a column name
     * @return true for MI_key, in any case
     */
    public static boolean isPseudoColumn(final String name) {
        return MI_KEY.equalsIgnoreCase(name);
    }
}
