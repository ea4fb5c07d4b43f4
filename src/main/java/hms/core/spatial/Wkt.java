/*
 * Parses WKT text into a tree of nodes by recursive descent, for SpatialReferenceUtils to read
 * units and codes from. parse starts element at offset zero, and element calls itself for each
 * nested element, all of them moving one shared cursor through the text. Each node keeps its
 * keyword, its quoted and bare values in order, and its nested elements. A node is read only
 * through child and is.
 */
package hms.core.spatial;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed well-known-text element: KEYWORD[value, value, CHILD[...], ...]. Values are the quoted
 * strings and bare numbers or words; nested elements are children. Reads WKT1 and WKT2.
 */
final class Wkt {

    final String keyword;
    final List<String> values = new ArrayList<>();
    final List<Wkt> children = new ArrayList<>();

    private Wkt(String keyword) {
        this.keyword = keyword;
    }

    /** The parsed text, or null when text is not WKT. */
    static Wkt parse(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            // A one-slot array serves as a cursor that every recursive call advances in place.
            int[] at = {0};
            Wkt root = element(text, at);
            skipSpace(text, at);
            // Text left over after the root element, such as a second element, makes the whole
            // input not WKT.
            return at[0] == text.length() ? root : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The first child with one of the keywords, or null. */
    Wkt child(String... keywords) {
        for (Wkt child : children) {
            for (String keyword : keywords) {
                if (child.keyword.equalsIgnoreCase(keyword)) {
                    return child;
                }
            }
        }
        return null;
    }

    boolean is(String... keywords) {
        for (String keyword : keywords) {
            if (this.keyword.equalsIgnoreCase(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static Wkt element(String text, int[] at) {
        skipSpace(text, at);
        int start = at[0];
        while (at[0] < text.length() && (Character.isLetterOrDigit(text.charAt(at[0])) || text.charAt(at[0]) == '_')) {
            at[0]++;
        }
        Wkt node = new Wkt(text.substring(start, at[0]));
        skipSpace(text, at);
        char open = text.charAt(at[0]);
        if (node.keyword.isEmpty() || (open != '[' && open != '(')) {
            throw new IllegalArgumentException("not WKT");
        }
        // The closer must match the opener's kind, so "[...)" is never closed and fails at the end
        // of the text.
        char close = open == '[' ? ']' : ')';
        at[0]++;
        while (true) {
            skipSpace(text, at);
            char c = text.charAt(at[0]);
            if (c == close) {
                at[0]++;
                return node;
            }
            if (c == ',') {
                at[0]++;
                continue;
            }
            if (c == '"') {
                StringBuilder value = new StringBuilder();
                at[0]++;
                while (true) {
                    char d = text.charAt(at[0]++);
                    if (d == '"') {
                        // A doubled quote inside a quoted value stands for one literal quote.
                        if (at[0] < text.length() && text.charAt(at[0]) == '"') {
                            value.append('"');
                            at[0]++;
                            continue;
                        }
                        break;
                    }
                    value.append(d);
                }
                node.values.add(value.toString());
                continue;
            }
            int valueStart = at[0];
            // A bare token runs up to the next comma, bracket, parenthesis or quote, and any
            // spaces inside it are kept.
            while (at[0] < text.length() && ",[]()\"".indexOf(text.charAt(at[0])) < 0) {
                at[0]++;
            }
            if (at[0] == valueStart) {
                throw new IllegalArgumentException("not WKT");
            }
            String word = text.substring(valueStart, at[0]).trim();
            skipSpace(text, at);
            // A word followed by a bracket is a nested keyword, so the cursor rewinds and element
            // reads it again. UNIT["metre",1] becomes a child with values "metre" and "1", while
            // EAST in AXIS["x",EAST] stays a value.
            if (at[0] < text.length() && (text.charAt(at[0]) == '[' || text.charAt(at[0]) == '(')) {
                at[0] = valueStart;
                node.children.add(element(text, at));
            } else {
                node.values.add(word);
            }
        }
    }

    private static void skipSpace(String text, int[] at) {
        while (at[0] < text.length() && Character.isWhitespace(text.charAt(at[0]))) {
            at[0]++;
        }
    }
}
