package com.zalberio.midev.util;

/**
 * Reads build information from the jar manifest.
 */
public final class VersionInfo {

    private VersionInfo() {
    }

    /**
     * @param type a class of the library
     * @return the manifest's Implementation-Version of the class's package, or null when it runs outside a jar
     */
    public static String getImplementationVersion(final Class<?> type) {
        return type.getPackage().getImplementationVersion();
    }
}
