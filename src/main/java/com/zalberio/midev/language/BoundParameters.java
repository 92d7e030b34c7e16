package com.zalberio.midev.language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Compares lists of bound parameters as sets of name and value pairs.
 */
public final class BoundParameters {

    private BoundParameters() {
    }

    /**
     * @param a a list, may be null
     * @param b another list, may be null
     * @return whether both hold the same name and value pairs in any order; null equals empty
     */
    public static boolean isEquivalent(final List<BoundParameter> a, final List<BoundParameter> b) {
        List<BoundParameter> rest = new ArrayList<>(b == null ? Collections.emptyList() : b);
        for (BoundParameter parameter : a == null ? Collections.<BoundParameter>emptyList() : a) {
            if (!rest.remove(parameter)) {
                return false;
            }
        }
        return rest.isEmpty();
    }

    /**
     * @param parameters a list, may be null
     * @return a hash code consistent with isEquivalent
     */
    public static int computeHashCode(final List<BoundParameter> parameters) {
        int hash = 0;
        for (BoundParameter parameter : parameters == null ? Collections.<BoundParameter>emptyList() : parameters) {
            hash += parameter.hashCode();
        }
        return hash;
    }
}
