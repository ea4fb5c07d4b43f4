/*
 * Series state type for junctions, adding nothing to SeriesState.
 */
package hms.data;

public class JunctionState
        extends SeriesState {

    public JunctionState() {
    }
}
