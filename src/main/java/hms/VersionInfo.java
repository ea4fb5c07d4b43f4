package hms;

/**
 * The program's version and the comparison of version texts ("4.12", "4.12.0"). The version is
 * the one the program's jar names (its manifest's Implementation-Version); without one, it is the
 * newest project file version the program's readers know ({@link #NEWEST_KNOWN}), so that the
 * files those readers convert are not taken for files of a newer program.
 */
public final class VersionInfo {

    /** The newest file version the program's readers test for. */
    static final String NEWEST_KNOWN = "4.14.0";

    private VersionInfo() {
    }

    /** The program's full version. */
    public static String getVersion() {
        String v = VersionInfo.class.getPackage() == null ? null
            : VersionInfo.class.getPackage().getImplementationVersion();
        return v == null || v.isBlank() || v.contains("SNAPSHOT") ? NEWEST_KNOWN : v;
    }

    /** The program's version cut to its first {@code parts} numbers: getVersion(2) is "4.14". */
    public static String getVersion(int parts) {
        String[] numbers = getVersion().split("\\.");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(i < numbers.length ? numbers[i] : "0");
        }
        return sb.toString();
    }

    public static String versionFor(int parts) {
        return getVersion(parts);
    }

    public static String versionString(int parts) {
        return getVersion(parts);
    }

    public static String formatVersion(int parts) {
        return getVersion(parts);
    }

    public static String currentVersion(int parts) {
        return getVersion(parts);
    }

    public static String currentVersion() {
        return getVersion();
    }

    /** The version as it is written in the address of the online help: its major and minor number. */
    public static String toUrlPart(String version) {
        String[] numbers = version.split("\\.");
        return numbers.length < 2 ? version : numbers[0] + "." + numbers[1];
    }

    /**
     * Compares two version texts number by number, a missing number counting as 0 ("4.12" equals
     * "4.12.0"): negative when the first is older, 0 when equal, positive when newer. Only the
     * leading digits of each number count ("4.12-beta" is 4.12).
     */
    public static int compareVersions(String first, String second) {
        String[] a = first == null ? new String[0] : first.trim().split("\\.");
        String[] b = second == null ? new String[0] : second.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    /** The same comparison as {@link #compareVersions}. */
    public static int compare(String first, String second) {
        return compareVersions(first, second);
    }

    private static int number(String part) {
        int end = 0;
        String p = part.trim();
        while (end < p.length() && Character.isDigit(p.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(p.substring(0, Math.min(end, 9)));
    }
}
