package checks;

import java.util.Objects;

/**
 * Null and equality checks used by the listeners, each throwing as Kotlin's own checks do.
 */
public final class Checks {
    private Checks() {
    }

    /** A parameter that must not be null. */
    public static void requireParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /** A value read from elsewhere that must not be null. */
    public static void requireValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void requireNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
