package hms;

/** A series a gridded loss input reports to its listeners (pattern or time series). */
public interface SeriesType {
}
