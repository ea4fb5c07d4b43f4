/*
 * Orders GridRecord objects by their own compareTo after casting both arguments, so anything else
 * passed in throws ClassCastException.
 */
package hms.model.data;

import java.util.Comparator;

public class DataSourceComparator implements Comparator {

    public DataSourceComparator() {
    }

    public int compareSources(GridRecord ds1, GridRecord ds2) {
        return ds1.compareTo(ds2);
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareSources((GridRecord)object1, (GridRecord)object2);
    }
}
