package hms.model.basin;

import hms.model.TimeStep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A component of a subbasin (canopy, surface, loss, snow) whose figure is the sum of its elevation
 * bands' (BandContainer): each band adds its figure for the component (bandValue) times its share of
 * the area. The sum at the step's start (the bands' initial state) and the sum of every step after
 * it are the component's results over the run.
 */
public interface BandedComponent
{
	/** The band's figure for this component (a depth). */
	double bandValue( ElementBand band );

	/** The totals of the components, kept apart from their parameters. */
	Map<BandedComponent, Totals> TOTALS = Collections.synchronizedMap( new WeakHashMap<>() );

	/** The running sum of the bands, and the sum of each step of the run. */
	final class Totals
	{
		double sum;
		final List<Double> results = new ArrayList<>();
	}

	private Totals totals()
	{
		return TOTALS.computeIfAbsent( this, c -> new Totals() );
	}

	/** The results of the run so far: the initial sum, then each step's. */
	default List<Double> getBandResults()
	{
		return totals().results;
	}

	/** A new run: no sum yet. */
	default void initializeState()
	{
		totals().sum = 0.0;
	}

	default void resetResults()
	{
		totals().results.clear();
	}

	default void clearBandTotals()
	{
		totals().sum = 0.0;
	}

	default void addBand( ElementBand band )
	{
		totals().sum += band.getShare() * bandValue( band );
	}

	/** The step's sum is a result. */
	default void endTimeStep( TimeStep step )
	{
		totals().results.add( totals().sum );
	}

	/** The initial state of the run begins: no initial results yet. */
	default void beginInitialization( TimeStep step )
	{
		resetResults();
	}

	default void addInitialBand( ElementBand band )
	{
		addBand( band );
	}

	/** The bands' initial sum is the run's first result. */
	default void endInitialization( TimeStep step )
	{
		endTimeStep( step );
	}

	/** The run ended: the running sum is dropped (the results stay). */
	default void finishRun()
	{
		TOTALS.computeIfPresent( this, ( c, t ) -> { t.sum = 0.0; return t; } );
	}
}
