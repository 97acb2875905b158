/*
 * Capitalises a string's first character for display.
 */
package app.imaging;

public class TextFormatter {

    /**
     * Label display name with its first letter in upper case; null stays null.
     */
    public static String format(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first char changes: "beach trip" becomes "Beach trip"; an empty string stays
        // empty.
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
