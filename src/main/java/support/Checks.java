/*
 * Static helpers: two throw NullPointerException with a message naming the null parameter or
 * expression, and one compares two values while treating two nulls as equal.
 */
package support;

/**
 * Null and equality checks shared by the image and geometry helpers.
 */
public final class Checks {
    private Checks() {
    }

    public static void checkParameterNotNull(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }

    public static void checkValueNotNull(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static boolean areEqual(Object first, Object second) {
        // Uses the first argument's equals, so areEqual(null, null) is true and areEqual(null, x)
        // is false for any non-null x.
        return first == null ? second == null : first.equals(second);
    }
}
