/*
 * Orders basin elements by upstream count, fewest first. Counts 0 and 3 give a negative result, so
 * the element with nothing upstream sorts earlier.
 */
package hms.model.basin;

import java.util.Comparator;

public class TopologicalComparator implements Comparator {

    public TopologicalComparator() {
    }

    public int compareElements(BasinElement4 basin1, BasinElement4 basin2) {
        return Integer.compare(basin1.countUpstream(), basin2.countUpstream());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareElements((BasinElement4) o1, (BasinElement4) o2);
    }
}
