package hms.model.basin.hydraulics;

/** Listens to a spillway's rating curve. */
public interface SpillwayListener {

    /** The spillway now refers to the stage-flow table of that name. */
    void ratingCurveChanged(String curveName);
}
