package hms;

/**
 * The filter that leaves unset canvas values out when a canvas position is written as JSON
 * (a zero coordinate and a hidden label, as the position's own description leaves them out).
 * JSON writing drops a value this filter reports as equal.
 */
public class CanvasValueFilter {

    @Override
    public boolean equals(Object value) {
        if (value instanceof Number n) {
            return n.doubleValue() == 0.0;
        }
        return Boolean.FALSE.equals(value);
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
