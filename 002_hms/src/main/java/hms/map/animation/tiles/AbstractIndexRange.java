/*
 * Shared base for index ranges: count is inclusive, so first 4 and last 6 give 3, and ranges sort
 * by their first index.
 */
package hms.map.animation.tiles;

abstract class AbstractIndexRange implements IndexRange {
    final VariableIndex owner;

    AbstractIndexRange(VariableIndex owner) {
        this.owner = owner;
    }

    public int compareStart(IndexRange other) {
        return Integer.compare(first(), other.first());
    }

    @Override
    public int count() {
        return last() - first() + 1;
    }

    @Override
    public int compareTo(Object o) {
        return compareStart((IndexRange)o);
    }
}
