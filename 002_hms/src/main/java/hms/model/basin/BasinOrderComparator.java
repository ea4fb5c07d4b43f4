/*
 * Orders basin elements by their position in the basin's element order. Positions 2 and 5 give -3,
 * so the first element sorts earlier.
 */
package hms.model.basin;

import java.util.Comparator;

public class BasinOrderComparator implements Comparator {

    private Basin model;

    public BasinOrderComparator(Basin newModel) {
        model = newModel;
    }

    public int compareElements(BasinElement4 basin1, BasinElement4 basin2) {
        return model.getElementOrder().positionOf(basin1) - model.getElementOrder().positionOf(basin2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareElements((BasinElement4) o1, (BasinElement4) o2);
    }
}
