/*
 * Orders PairedData objects through compareData when they share a type, for use in sorting;
 * arguments that are not PairedData fail the cast in compare.
 */
package hms.model.data;

import java.util.Comparator;

/**
 * Orders paired data objects of the same type; objects of different types compare as -2.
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
        return compareSameType((PairedData)object1, (PairedData)object2);
    }
}
