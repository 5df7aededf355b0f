/*
 * Wraps literal substring replacement in one static helper.
 */
package unnamed;

/** Text helpers. */
public final class TextUtil {

    public static String replace(String text, String target, String replacement) {
        // Replaces every literal match, not a regex; null arguments throw NullPointerException.
        return text.replace(target, replacement);
    }
}
