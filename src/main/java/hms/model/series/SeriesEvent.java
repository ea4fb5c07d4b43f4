package hms.model.series;

/** One analysis of a series (a Monte Carlo analysis), known by its name. */
public interface SeriesEvent {
	String getName();
}
