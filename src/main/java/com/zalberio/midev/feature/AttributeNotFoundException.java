package com.zalberio.midev.feature;

/**
 * Thrown when a named attribute does not exist.
 */
public class AttributeNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param name the attribute that was not found
     */
    public AttributeNotFoundException(final String name) {
        super("Attribute not found: " + name);
    }
}
