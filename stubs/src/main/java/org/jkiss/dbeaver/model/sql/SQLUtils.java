/*
 * Stand-in for the host platform's SQL helpers: only the members this project calls.
 */
package org.jkiss.dbeaver.model.sql;

public final class SQLUtils {

    private SQLUtils() {
    }

    /** The anchored regular expression of a LIKE pattern: % is any text, _ any one character. */
    public static String makeRegexFromLike(String like) {
        StringBuilder regex = new StringBuilder("^");
        StringBuilder literal = new StringBuilder();
        for (char c : like.toCharArray()) {
            if (c == '%' || c == '_') {
                if (!literal.isEmpty()) {
                    regex.append(java.util.regex.Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '%' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (!literal.isEmpty()) {
            regex.append(java.util.regex.Pattern.quote(literal.toString()));
        }
        return regex.append('$').toString();
    }

    /** The query without the dialect's delimiter at its end (and the blanks around it). */
    public static String removeQueryDelimiter(SQLDialect dialect, String query) {
        String text = query.strip();
        String delimiter = dialect.getScriptDelimiter();
        return text.endsWith(delimiter) ? text.substring(0, text.length() - delimiter.length()).strip() : text;
    }
}
