/*
 * Orders zones by delegating to Zone.compareZone: owner first, then collated name.
 */
package hms.model.basin;

import java.util.Comparator;

public class ZoneComparator implements Comparator
{
    public int compareZones(Zone z1, Zone z2) {
       return z1.compareZone(z2);
    }

    @Override
    public int compare(Object o1, Object o2) {
       return compareZones((Zone) o1, (Zone) o2);
    }
}
