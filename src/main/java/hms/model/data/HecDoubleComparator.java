package hms.model.data;

import hec.heclib.util.HecDouble;

import java.util.Comparator;

/** Orders numbers by value; values equal to within their shown precision count as the same. */
public class HecDoubleComparator implements Comparator<HecDouble> {

    @Override
    public int compare(HecDouble a, HecDouble b) {
        int precision = Math.max(0, Math.max(a.precision(), b.precision()));
        if (a.equal(b.value(), Math.pow(10.0, -precision - 4))) {
            return 0;
        }
        return Double.compare(a.value(), b.value());
    }
}
