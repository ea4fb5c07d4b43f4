/*
 * A small replacement of an outside library class (hec.heclib.dss.HecDataManager), written from
 * the project's own calls; only the members the project uses, plus what the other classes of this
 * package share through it.
 *
 * A handle on one store file (see DssStore): it names the file, lists the records (a catalog,
 * optionally narrowed by a pathname mask whose parts may hold "*" wildcards) and closes the file.
 * Opening a manager on a name creates an empty store when no file is there yet; a handle made
 * without a name has no file until one is named (only a catalog takes the default file).
 */
package hec.heclib.dss;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;

public class HecDataManager {

    /**
     * The file that a catalog made without a name lists (HecDSSFileAccess.setDefaultDSSFileName),
     * kept per thread, so that it serves the catalog made after it on the same thread.
     */
    static final ThreadLocal<String> defaultFileName = ThreadLocal.withInitial(() -> "");

    private String fileName = "";

    public HecDataManager() {
    }

    /** Opens the named store, creating an empty one when the file does not exist. */
    public HecDataManager(String fileName) {
        setDSSFileName(fileName);
        try {
            store().create();
        } catch (IOException e) {
            // the file cannot be made; reads will find no records
        }
    }

    /** Closes every open store file. */
    public static void closeAllFiles() {
        DssStore.closeAll();
    }

    /** A store file name made regular: trimmed, with ".dss" added when it has no extension. */
    static String cleanName(String name) {
        if (name == null) {
            return "";
        }
        String n = name.trim();
        if (n.isEmpty()) {
            return n;
        }
        String last = new File(n).getName();
        if (last.lastIndexOf('.') <= 0) {
            n = n + ".dss";
        }
        return n;
    }

    public void setDSSFileName(String fileName) {
        this.fileName = cleanName(fileName);
    }

    /**
     * Names the store file; with open true an existing file is opened (its record index read)
     * now rather than on first use. A missing file is not created.
     */
    public void setDSSFileName(String fileName, boolean open) {
        setDSSFileName(fileName);
        if (open && !this.fileName.isEmpty()) {
            store().size();
        }
    }

    public String DSSFileName() {
        return fileName;
    }

    /** The store of this handle's file. */
    DssStore store() {
        return DssStore.of(fileName);
    }

    boolean hasFile() {
        return !fileName.isEmpty() && store().fileExists();
    }

    /** Releases the file; later calls open it again. */
    public void close() {
        if (!fileName.isEmpty()) {
            store().close();
        }
    }

    /** Done with this handle: the file is released. */
    public void done() {
        close();
    }

    public int numberRecords() {
        return hasFile() ? store().size() : 0;
    }

    /**
     * The pathnames of the records that fit the mask (all of them for a null or empty mask).
     * With sorted true they are ordered by the A, B, C and F parts, then by D and E, dates and
     * times in time order; otherwise in the order the records were first written.
     */
    public String[] getCatalog(boolean sorted, String mask) {
        if (!hasFile()) {
            return new String[0];
        }
        List<String> result = new ArrayList<>();
        PathMask m = new PathMask(mask);
        for (String p : store().pathnames()) {
            if (m.matches(p)) {
                result.add(p);
            }
        }
        if (sorted) {
            result.sort(CATALOG_ORDER);
        }
        return result.toArray(new String[0]);
    }

    /**
     * The stored pathnames a name stands for: the name itself when a record has it; otherwise,
     * when its D part is blank, every record with the same other parts (the blocks of a time
     * series). Empty when nothing fits.
     */
    List<String> recordsOf(String pathname) {
        List<String> result = new ArrayList<>();
        if (!hasFile() || pathname == null) {
            return result;
        }
        DssStore s = store();
        if (s.exists(pathname)) {
            result.add(DSSPathname.normalize(pathname));
            return result;
        }
        DSSPathname p = new DSSPathname(pathname);
        if (p.setPathname(pathname) < 0 || !p.dPart().isBlank()) {
            return result;
        }
        String want = DSSPathname.normalize(pathname);
        for (String stored : s.pathnames()) {
            DSSPathname q = new DSSPathname(stored);
            q.setDPart("");
            if (DSSPathname.normalize(q.pathname()).equals(want)) {
                result.add(stored);
            }
        }
        return result;
    }

    /** Copies each record from one store to another (which may be the same), under a new name. */
    static void copyRecord(DssStore from, String fromPath, DssStore to, String toPath) throws IOException {
        byte[] payload = from.read(fromPath);
        if (payload != null) {
            to.write(toPath, from.kind(fromPath), payload);
        }
    }

    static Vector<String> strings(Vector<?> v) {
        Vector<String> result = new Vector<>();
        if (v != null) {
            for (Object o : v) {
                result.add(String.valueOf(o));
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ masks and order

    /** A pathname mask: each part matched without regard to case, "*" standing for any text. */
    static final class PathMask {
        private final Pattern[] parts;
        private final Pattern whole;

        PathMask(String mask) {
            if (mask == null || mask.isBlank()) {
                parts = null;
                whole = null;
                return;
            }
            Vector<String> split = DSSPathname.parseDssPath(mask);
            if (split.size() == 6) {
                parts = new Pattern[6];
                for (int i = 0; i < 6; i++) {
                    parts[i] = glob(split.get(i).trim());
                }
                whole = null;
            } else {
                parts = null;
                whole = glob(mask.trim());
            }
        }

        private static Pattern glob(String text) {
            String[] pieces = text.split("\\*", -1);
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < pieces.length; i++) {
                if (i > 0) {
                    b.append(".*");
                }
                b.append(Pattern.quote(pieces[i]));
            }
            return Pattern.compile(b.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        }

        boolean matches(String pathname) {
            if (parts == null && whole == null) {
                return true;
            }
            if (whole != null) {
                return whole.matcher(pathname).matches();
            }
            Vector<String> split = DSSPathname.parseDssPath(pathname);
            if (split.size() != 6) {
                return false;
            }
            for (int i = 0; i < 6; i++) {
                if (!parts[i].matcher(split.get(i).trim()).matches()) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final DateTimeFormatter DAY = new DateTimeFormatterBuilder()
            .parseCaseInsensitive().appendPattern("ddMMMyyyy").toFormatter(Locale.ENGLISH);

    /** Minutes since 31 December 1899 of a D or E part that is a date or date:time, else null. */
    static Long timeOf(String part) {
        String p = part.trim();
        String date = p;
        String time = null;
        int colon = p.indexOf(':');
        if (colon > 0) {
            date = p.substring(0, colon);
            time = p.substring(colon + 1);
        }
        try {
            long day = LocalDate.parse(date, DAY).toEpochDay() - LocalDate.of(1899, 12, 31).toEpochDay();
            long minutes = 0;
            if (time != null) {
                if (!time.matches("\\d{4}")) {
                    return null;
                }
                minutes = Integer.parseInt(time.substring(0, 2)) * 60L + Integer.parseInt(time.substring(2));
            }
            return day * 1440 + minutes;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int comparePart(String a, String b) {
        Long ta = timeOf(a);
        Long tb = timeOf(b);
        if (ta != null && tb != null) {
            return Long.compare(ta, tb);
        }
        if (ta != null || tb != null) {
            return ta != null ? -1 : 1;
        }
        return a.compareToIgnoreCase(b);
    }

    static final Comparator<String> CATALOG_ORDER = (x, y) -> {
        Vector<String> a = DSSPathname.parseDssPath(x);
        Vector<String> b = DSSPathname.parseDssPath(y);
        if (a.size() != 6 || b.size() != 6) {
            return x.compareToIgnoreCase(y);
        }
        for (int i : new int[] {0, 1, 2, 5}) {
            int c = a.get(i).compareToIgnoreCase(b.get(i));
            if (c != 0) {
                return c;
            }
        }
        int c = comparePart(a.get(3), b.get(3));
        return c != 0 ? c : comparePart(a.get(4), b.get(4));
    };
}
