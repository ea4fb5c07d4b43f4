package hms.model.data.simulation;

import hec.heclib.util.HecTime;

import hms.model.basin.BasinElement2;

import java.time.LocalDateTime;

/**
 * The window of a simulation run over which an element's series are computed: made by the element
 * when it prepares for a run, from the run's start and end, before its parts take their periods
 * from it.
 */
public class SimulationSeries
{
	private final BasinElement2 element;
	private final HecTime start;
	private final HecTime end;

	public SimulationSeries( BasinElement2 element, HecTime start, HecTime end )
	{
		this.element = element;
		this.start = new HecTime( start );
		this.end = new HecTime( end );
	}

	public BasinElement2 getElement()
	{
		return element;
	}

	public LocalDateTime getStart()
	{
		return start.getLocalDateTime();
	}

	public LocalDateTime getEnd()
	{
		return end.getLocalDateTime();
	}
}
