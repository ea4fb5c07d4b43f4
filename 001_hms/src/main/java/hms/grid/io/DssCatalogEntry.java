/*
 * Parses one catalog pathname into start and end time values from its D and E parts and takes
 * their difference as the duration. Entries are ordered by start, then end.
 */
package hms.grid.io;

import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;

public class DssCatalogEntry
        implements Comparable {
    private DSSPathname pathname;
    private int startValue;
    private int endValue;
    private int duration;

    public DssCatalogEntry(String pathname) {
        this.pathname = new DSSPathname(pathname);
        startValue = parseTime(this.pathname.dPart());
        endValue = parseTime(this.pathname.ePart());
        // An unparsed or non-positive time gives duration 0, which DssCatalogIndex never matches.
        if (startValue <= 0 || endValue <= 0) {
            duration = 0;
        } else {
            duration = endValue - startValue;
        }
    }

    private int parseTime(String string) {
        final HecTime time = new HecTime();
        // The part splits at its first colon into date and time; with no colon, or one at index 0,
        // the HecTime is read unset.
        int i = string.indexOf(":");
        if (i > 0) {
            String s1 = string.substring(0, i);
            String s2 = string.substring(i + 1);
            time.set(s1, s2);
        }
        return time.value();
    }


    public int getStartValue() {
        return startValue;
    }

    public int getEndValue() {
        return endValue;
    }

    public int getDuration() {
        return duration;
    }

    public DSSPathname getPathname() {
        return pathname;
    }

    public int compareEntries(DssCatalogEntry entry) {
        if (startValue == entry.startValue) {
            // Ties on start are broken by end, so [0,60] sorts before [0,120].
            return endValue - entry.endValue;
        } else {
            return startValue - entry.startValue;
        }
    }


    @Override
    public int compareTo(Object o) {
        return compareEntries((DssCatalogEntry) o);
    }

}
