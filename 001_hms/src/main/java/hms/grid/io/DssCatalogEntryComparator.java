/*
 * Orders DssCatalogEntry objects by start, then end, by delegating to compareEntries; any other
 * type fails the cast.
 */
package hms.grid.io;

import java.util.Comparator;

public class DssCatalogEntryComparator
        implements Comparator {


    public int compareEntries(DssCatalogEntry o1, DssCatalogEntry o2) {
        return o1.compareEntries(o2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareEntries((DssCatalogEntry) o1, (DssCatalogEntry) o2);
    }
}
