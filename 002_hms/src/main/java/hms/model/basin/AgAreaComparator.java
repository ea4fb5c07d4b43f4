/*
 * Orders connection links by the cumulative area of the cell at each link's node, largest first.
 * For example, areas 5 and 10 return 1, so the link with area 10 sorts ahead.
 */
package hms.model.basin;

import java.util.Comparator;

class AgAreaComparator implements Comparator {

    public int compareLinks(ConnectionLink link1, ConnectionLink link2) {
        BasinElement4 b1 = link1.getNode().getCell();
        BasinElement4 b2 = link2.getNode().getCell();
        double a1 = b1.getCumulativeAreaValue();
        double a2 = b2.getCumulativeAreaValue();
        if (a1 < a2) {
            return 1;
        } else if (a1 > a2) {
            return -1;
        }
        return 0;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareLinks((ConnectionLink) o1, (ConnectionLink) o2);
    }
}
