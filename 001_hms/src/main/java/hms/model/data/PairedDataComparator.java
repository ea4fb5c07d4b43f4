/*
 * Orders PairedData objects through compareData when they share a type, for use in sorting;
 * arguments that are not PairedData fail the cast in compare.
 */
package hms.model.data;

import java.util.Comparator;

/**
 * Orders paired data objects of the same type; compareSameType returns -2 for objects of different types,
 * while compare orders them by the string form of their types.
 */
public class PairedDataComparator implements Comparator {

    public PairedDataComparator() {
    }

    /**
     * Returns -2 for differing types regardless of argument order.
     */
    public int compareSameType(PairedData pd1, PairedData pd2) {
        if (pd1.getType().equals(pd2.getType())) {
            return pd1.compareData(pd2);
        } else {
            return -2;
        }
    }

    @Override
    public int compare(Object object1, Object object2) {
        PairedData pd1 = (PairedData)object1;
        PairedData pd2 = (PairedData)object2;
        if (!pd1.getType().equals(pd2.getType())) {
            return pd1.getType().toString().compareTo(pd2.getType().toString());
        }
        return compareSameType(pd1, pd2);
    }
}
