/*
 * Resolves strings by integer entry number through one static method.
 */
package lib.strings.pool;

/**
 * The pool of the app's own hidden strings, looked up by entry number. The values are not in
 * this build: each entry reads as a placeholder naming it, e.g. "StringPool#19".
 */
public final class StringPool {

    private StringPool() {
    }

    public static String get(int entry) {
        // Equal entries always give equal text, and different entries give different text.
        return "StringPool#" + entry;
    }
}
