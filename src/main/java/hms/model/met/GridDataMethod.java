package hms.model.met;

/**
 * A met method that reads its values from grids (gridded temperature ...), as opposed to one that
 * works them out from gages or parameters.
 */
public interface GridDataMethod {
}
