/*
 * An inclusive block of indices, first to last, sorted by start.
 */
package hms.map.animation.tiles;

interface IndexRange extends Comparable {
    int first();

    int last();

    int count();
}
