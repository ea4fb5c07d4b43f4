package hms.model.basin;

import java.util.Comparator;
import java.util.List;

/**
 * Orders elements as the basin computes them, upstream to downstream (the basin's hydrologic
 * order); elements the order does not hold come last.
 */
public class BasinReachComparator implements Comparator<BasinElement4> {

    private final List<BasinElement4> order;

    public BasinReachComparator(Basin basin) {
        this.order = basin.getHydrologicOrder();
    }

    @Override
    public int compare(BasinElement4 a, BasinElement4 b) {
        return Integer.compare(position(a), position(b));
    }

    private int position(BasinElement4 element) {
        int index = order.indexOf(element);
        return index < 0 ? Integer.MAX_VALUE : index;
    }
}
