/*
 * Orders basin elements by cumulative area, largest first: the smaller area returns 1 and sorts
 * later, and equal areas return 0. The raw compare casts both arguments to BasinElement4.
 */
package hms.model.basin;

import java.util.Comparator;

public class AreaComparator implements Comparator {

    public int compareElements(BasinElement4 basin1, BasinElement4 basin2) {
        double a1 = basin1.getCumulativeAreaValue();
        double a2 = basin2.getCumulativeAreaValue();
        if (a1 < a2) {
            return 1;
        } else if (a1 > a2) {
            return -1;
        }
        return 0;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareElements((BasinElement4) o1, (BasinElement4) o2);
    }
}
