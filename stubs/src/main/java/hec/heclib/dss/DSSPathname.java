/*
 * A small replacement of an outside library class (hec.heclib.dss.DSSPathname), written from the
 * project's own calls; only the members the project uses.
 *
 * A record name of the store in the form /A/B/C/D/E/F/: six parts, each of which may be empty or
 * a single blank (the project stores empty parts as " "). For time series A is the basin or
 * project, B the location, C the parameter, D the start date of a block, E the interval ("1HOUR")
 * and F a version label; for grids D and E hold the start and end times ("01JAN2000:0100").
 * Parts are kept as given; the store compares them trimmed and without regard to case.
 */
package hec.heclib.dss;

import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DSSPathname {

    /** A part assignment in setPathnameParts: a part letter, "=" and its value. */
    private static final Pattern ASSIGNMENT = Pattern.compile("(?i)(?:^|[\\s,;])([A-F])\\s*=");

    private final String[] parts = {"", "", "", "", "", ""};

    public DSSPathname() {
    }

    /** A pathname from its text; text that is not a pathname leaves all parts empty. */
    public DSSPathname(String pathname) {
        setPathname(pathname);
    }

    /**
     * Splits /A/B/C/D/E/F/ into its six parts, untrimmed; an empty vector when the text is not
     * a pathname of six parts.
     */
    public static Vector<String> parseDssPath(String pathname) {
        Vector<String> result = new Vector<>();
        if (pathname == null) {
            return result;
        }
        String p = pathname.trim();
        if (p.length() < 7 || p.charAt(0) != '/' || p.charAt(p.length() - 1) != '/') {
            return result;
        }
        String[] split = p.substring(1, p.length() - 1).split("/", -1);
        if (split.length != 6) {
            return result;
        }
        for (String s : split) {
            result.add(s);
        }
        return result;
    }

    /** Sets all six parts from /A/B/C/D/E/F/. Returns 0, or -1 (parts unchanged) when the text is not a pathname. */
    public int setPathname(String pathname) {
        Vector<String> split = parseDssPath(pathname);
        if (split.size() != 6) {
            return -1;
        }
        for (int i = 0; i < 6; i++) {
            parts[i] = split.get(i);
        }
        return 0;
    }

    /**
     * Sets the parts named in assignments such as "E=1HOUR" or "B=GAGE 1, F=OBS"; other parts keep
     * their values. Returns 0, or -1 when the text holds no assignment.
     */
    public int setPathnameParts(String assignments) {
        if (assignments == null) {
            return -1;
        }
        Matcher m = ASSIGNMENT.matcher(assignments);
        int count = 0;
        int letter = -1;
        int valueStart = 0;
        while (m.find()) {
            if (letter >= 0) {
                parts[letter] = trimSeparator(assignments.substring(valueStart, m.start()));
            }
            letter = Character.toUpperCase(m.group(1).charAt(0)) - 'A';
            valueStart = m.end();
            count++;
        }
        if (count == 0) {
            return -1;
        }
        parts[letter] = trimSeparator(assignments.substring(valueStart));
        return 0;
    }

    private static String trimSeparator(String value) {
        String v = value;
        while (!v.isEmpty() && (v.endsWith(",") || v.endsWith(";"))) {
            v = v.substring(0, v.length() - 1);
        }
        return v.strip();
    }

    public String pathname() {
        return "/" + String.join("/", parts) + "/";
    }

    public String getPathname() {
        return pathname();
    }

    @Override
    public String toString() {
        return pathname();
    }

    public String aPart() {
        return parts[0];
    }

    public String bPart() {
        return parts[1];
    }

    public String cPart() {
        return parts[2];
    }

    public String dPart() {
        return parts[3];
    }

    public String ePart() {
        return parts[4];
    }

    public String getEPart() {
        return parts[4];
    }

    public String fPart() {
        return parts[5];
    }

    public void setAPart(String part) {
        parts[0] = clean(part);
    }

    public void setBPart(String part) {
        parts[1] = clean(part);
    }

    public void setCPart(String part) {
        parts[2] = clean(part);
    }

    public void setDPart(String part) {
        parts[3] = clean(part);
    }

    public void setEPart(String part) {
        parts[4] = clean(part);
    }

    public void setFPart(String part) {
        parts[5] = clean(part);
    }

    /**
     * Sets the collection sequence of the F part ("C:000123|" before the version label) of a
     * record that belongs to a collection; null removes it, leaving the plain F part.
     */
    public void setCollectionSequence(String sequence) {
        String f = parts[5];
        Matcher m = COLLECTION.matcher(f);
        String rest = m.lookingAt() ? f.substring(m.end()) : f;
        parts[5] = sequence == null ? rest : "C:" + sequence + "|" + rest;
    }

    private static final Pattern COLLECTION = Pattern.compile("(?i)C:[0-9]+\\|");

    /** A null part is an empty part. */
    private static String clean(String part) {
        return part == null ? "" : part;
    }

    /** The pathname as the store keys it: each part trimmed and in upper case. */
    static String normalize(String pathname) {
        Vector<String> split = parseDssPath(pathname);
        if (split.size() != 6) {
            return null;
        }
        StringBuilder b = new StringBuilder("/");
        for (String s : split) {
            b.append(s.trim().toUpperCase(Locale.ROOT)).append('/');
        }
        return b.toString();
    }
}
