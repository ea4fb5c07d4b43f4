package hms.model.basin;

import hms.model.data.DataComparators;

import java.util.Comparator;

/** Orders reaches alphabetically by name, as the name comparator of the data compares names. */
public class ReachComparator implements Comparator<BasinElement4> {

    @Override
    public int compare(BasinElement4 a, BasinElement4 b) {
        return DataComparators.nameComparator().compare(a.getName(), b.getName());
    }
}
