/*
 * Builds log tags as a 12-character prefix plus the simple class name. Names over 38 characters
 * are cut to 37, so a tag is at most 49 long. log discards every message.
 */
package app.image;

public class LogTag {
    private static final int PREFIX_LENGTH = 12;

    public static String tagFor(Class<?> cls) {
        return buildTag(cls.getSimpleName());
    }

    public static String buildTag(String name) {
        if (name.length() > 50 - PREFIX_LENGTH) {
            return "PhotoEditor_" + name.substring(0, (50 - PREFIX_LENGTH) - 1);
        }
        return "PhotoEditor_" + name;
    }

    // No-op.
    public static void log(String tag, String message) {
    }
}
