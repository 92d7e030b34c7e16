package com.zalberio.midev.util;

/**
 * Checks method arguments and throws an IllegalArgumentException that names the argument.
 */
public final class ArgumentValidator {

    private ArgumentValidator() {
    }

    /**
     * Checks that a reference is not null.
     *
     * @param name the argument's name
     * @param value the argument
     */
    public static void assertNotNullReference(final String name, final Object value) {
        if (value == null) {
            throw new IllegalArgumentException(name + " may not be null.");
        }
    }

    /**
     * Checks that a string is neither null nor empty.
     *
     * @param name the argument's name
     * @param value the argument
     */
    public static void assertNotEmptyString(final String name, final String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " may not be null or empty.");
        }
    }

    /**
     * Checks that a value is not below a minimum.
     *
     * @param name the argument's name
     * @param value the argument
     * @param minimum the smallest allowed value
     */
    public static void assertNotOutOfRangeMinimum(final String name, final double value, final double minimum) {
        if (value < minimum) {
            throw new IllegalArgumentException(name + " may not be less than " + minimum + ".");
        }
    }
}
