/*
 * Indexes every time window of one DSS record so that an interval can be matched to the record
 * that covers it. The constructor catalogs the file with the D and E parts wildcarded, groups the
 * entries by duration and sorts each group by start, then end. findEntry searches the groups
 * shortest first, resuming at a per-duration cursor, so queries made in time order skip entries
 * already passed. The cursors can be reset, saved and restored around another pass.
 */
package hms.grid.io;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.util.HecTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DssCatalogIndex {
    private final String pathToFile;
    private final DSSPathname pathname;
    /**
     * Entries with an unparsed start or end all share key 0.
     */
    private final Map<Integer, List<DssCatalogEntry>> entriesByDuration;
    private final Map<Integer, Integer> cursors;
    private final Map<Integer, Integer> savedCursors;
    private final List<Integer> durations;
    private int earliestValue;
    private int latestValue;


    public DssCatalogIndex(String pathToFile, String pathname) {
        this.pathToFile = pathToFile;
        this.pathname = new DSSPathname(pathname);
        entriesByDuration = new HashMap<>();
        cursors = new HashMap<>();
        savedCursors = new HashMap<>();
        durations = new ArrayList<>();
        loadCatalog();
    }

    private void loadCatalog() {
        if (pathToFile.isBlank()) {
            // A blank path leaves the index empty and both time bounds at 0.
            return;
        }
        final HecDSSUtilities hecDSSFile = new HecDSSUtilities();
        hecDSSFile.setDSSFileName(pathToFile, true);
        final DSSPathname pathname = new DSSPathname();
        pathname.setAPart(getAPart());
        pathname.setBPart(getBPart());
        pathname.setCPart(getCPart());
        // A, B, C and F stay as given, so only the time window varies across the catalog.
        pathname.setDPart("*");
        pathname.setEPart("*");
        pathname.setFPart(getFPart());
        final String[] catalog = hecDSSFile.getCatalog(true, pathname.toString());

        // With an empty catalog these sentinels remain, so getEarliestTime gets Integer.MAX_VALUE
        // and getLatestTime gets Integer.MIN_VALUE.
        earliestValue = Integer.MAX_VALUE;
        latestValue = Integer.MIN_VALUE;
        for (String pn : catalog) {
            final DssCatalogEntry entry = new DssCatalogEntry(pn);
            final int kpart = entry.getDuration();
            List<DssCatalogEntry> entries = entriesByDuration.get(kpart);
            if (entries == null) {
                entries = new ArrayList<>();
                entriesByDuration.put(kpart, entries);
            }
            entries.add(entry);
            earliestValue = Math.min(earliestValue, entry.getStartValue());
            latestValue = Math.max(latestValue, entry.getEndValue());
        }

        durations.clear();
        durations.addAll(entriesByDuration.keySet());
        Collections.sort(durations);
        for (int i : durations) {
            Collections.sort(entriesByDuration.get(i), new DssCatalogEntryComparator());
            cursors.put(i, 0);
        }
        hecDSSFile.close();
    }

    private String getAPart() {
        return pathname.aPart();
    }

    private String getBPart() {
        return pathname.bPart();
    }

    private String getCPart() {
        return pathname.cPart();
    }

    private String getFPart() {
        return pathname.fPart();
    }

    public void resetCursors() {
        for (int i : durations) {
            cursors.put(i, 0);
        }
    }

    public void restoreCursors() {
        for (int i : durations) {
            // saveCursors must run first; unboxing a missing saved cursor throws
            // NullPointerException.
            int k = savedCursors.get(i);
            cursors.put(i, k);
        }
    }

    public void saveCursors() {
        for (int i : durations) {
            int k = cursors.get(i);
            savedCursors.put(i, k);
        }
    }

    /**
     * Returns the first entry, in the shortest positive duration, that matches or overlaps the
     * query, else null. Take entries [0,60], [60,120], [120,180] and a query from 90 to 150. The
     * first entry ends at or before 90 and is passed; the second overlaps and covers 90, so it is
     * returned.
     */
    public DssCatalogEntry findEntry(HecTime timeStart, HecTime timeEnd, HecTime time) {
        int start = timeStart.value();
        int end = timeEnd.value();
        DssCatalogEntry found = null;
        boolean finished = false;
        for (int i : durations) {
            // Duration 0 holds entries with unparsed times; they are never matched.
            if (i <= 0) {
                continue;
            }
            List<DssCatalogEntry> entries = entriesByDuration.get(i);
            int k = cursors.get(i);

            while (!finished) {
                found = entries.get(k);
                int thisStartValue = found.getStartValue();
                int thisEndValue = found.getEndValue();

                if (start >= thisEndValue) {
                    k++;
                } else {
                    if (thisStartValue == start && thisEndValue == end) {
                        // The cursor moves only when the query start equals time.
                        if (timeStart.equalTo(time)) {
                            cursors.put(i, k);
                        }
                        finished = true;
                        break;
                    }

                    // Entries are sorted by start, so none later in this duration can overlap; the
                    // next duration is tried.
                    if (thisStartValue >= end) {
                        break;
                    }

                    if (thisStartValue < end && thisEndValue > start) {
                        if (thisStartValue <= start && start
                         < thisEndValue) {
                            if (timeStart.equalTo(time)) {
                                cursors.put(i, k);
                            }

                            if (thisEndValue <= end && k
                             < (entries.size() - 1)) {
                                k++;
                            }
                        }
                        finished = true;
                        break;
                    }
                }

                // This duration is exhausted without a match.
                if (k > (entries.size() - 1)) {
                    break;
                }
            }
            if (finished) {
                break;
            }
        } // for each part.

        // found may hold the last entry inspected without a match, so it is returned only when
        // finished.
        return finished ? found : null;
    }

    public HecTime getEarliestTime() {
        final HecTime time = new HecTime();
        time.set(earliestValue);
        return time;
    }

    public HecTime getLatestTime() {
        final HecTime time = new HecTime();
        time.set(latestValue);
        return time;
    }
}
