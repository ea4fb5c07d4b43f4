/*
 * Gives the gridded snow method a stub subbasin of area 10 and two grid cells of areas 2 and 3.
 * Every cell starts from a constant SWE of 10, and then the larger cell's SWE is set to 20. The
 * test checks that summarize weights each cell by its area and divides by the subbasin's area. The
 * stub's overrides return null, zero or nothing, so only its area and its window count of 2 reach
 * the method.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.grid.HRAP;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ParamRange;
import hms.model.NumericMethodParameter;
import hms.model.TimeStep;
import hms.model.basin.greenampt.LossRateMethod;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.snow.GriddedSnowState;
import hms.model.basin.snow.GriddedTemperatureIndexSnow;
import hms.model.basin.snow.InitialConditionMethod;
import hms.model.element.ElementType;
import hms.model.met.MetModel;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The gridded temperature-index snow method sets each grid cell's starting snow state from its
 * selected initial conditions and averages the cells back over the subbasin's area.
 */
class SnowGriddedTemperatureIndexTest
{
	/** A subbasin with only what the snow method asks of it. */
	static class Subbasin extends BasinLink
	{
		Subbasin()
		{
			// The basin is null because the stub belongs to no basin.
			super( "Sub-1", 0, 0, null, 0, 0, 0, 0 );
		}

		@Override public MetModel getMetModel() { return null; }
		@Override public LossRateMethod getLossMethod() { return null; }
		@Override public TransformMethod getTransform() { return null; }
		/**
		 * This is one of the few stub values the snow method uses; the other overrides do nothing.
		 */
		@Override public int getTimeWindowCount() { return 2; }
		@Override public boolean isComputedByBasin() { return false; }
		@Override public int compute( TimeStep step ) { return 0; }
		@Override public int computeAt( HecTime time, boolean includeUpstream ) { return 0; }
		@Override public void computeTimeSeries() { }
		@Override public int readRecords( List records ) { return 0; }
		@Override public ParamRange getParameterInfo( NumericMethodParameter parameter ) { return null; }
		@Override public int fillParameter( NumericMethodParameter parameter, HecDouble value ) { return 0; }
		@Override public void setParameter( NumericMethodParameter parameter, boolean state ) { }
		@Override public ComputeState computeStep( int step, HecTime now, int triggerFlag ) { return null; }
		@Override ComputeState computePeriod( int period, HecTime base, int recompute ) { return null; }
		@Override public ComputeState newComputedState() { return null; }
		@Override public ElementType getElementType() { return null; }
	}

	@Test
	void initialStateIsAveragedOverSubbasinArea()
	{
		Subbasin subbasin = new Subbasin();
		subbasin.getArea().setValue( 10.0 );
		GriddedTemperatureIndexSnow snow = new GriddedTemperatureIndexSnow( subbasin );

		// The last argument is the cell's area, which is the weight used in the summary: 2 for the
		// small cell and 3 for the large one.
		BasinElement5 small = new BasinElement5( null, 0, 0, 2.0 );
		BasinElement5 large = new BasinElement5( null, 1, 0, 3.0 );
		// The 5.0 matches the cells' total area, which the expected values show is not the
		// divisor.
		snow.setBasinInfo( new BasinState( List.of( small, large ), 5.0, 1.0, new HRAP(), new HRAP() ) );

		snow.setSweParameter( "10" );
		snow.setSweState( InitialConditionMethod.CONSTANT_VALUE );
		LocalDateTime start = LocalDateTime.of( 2020, 1, 1, 0, 0 );
		// Initial states must be set from the constant 10 before one cell is overridden; called
		// the other way round, the override would be replaced.
		snow.updateStatesFrom( TimeStep.of( start, 60 ), false );
		((GriddedSnowState) large.getSnowState()).setSwe( 20.0 );

		// A window with start equal to end leaves one time, so the summary lands at index 0.
		snow.setTimeWindow( start, start, 60 );
		snow.summarize();

		// (2 * 10 + 3 * 20) / 10: divided by the subbasin's area, not the cells' 5
		assertEquals( 8.0, snow.getSweSeries().getValue( 0 ), 1e-9 );
		// default cold content ATI is 32 in every cell, the others 0
		assertEquals( 32.0 * 5.0 / 10.0, snow.getColdContentAtiSeries().getValue( 0 ), 1e-9 );
		// Cold content starts at 0 in every cell, so its area-weighted average is 0.
		assertEquals( 0.0, snow.getColdContentSeries().getValue( 0 ), 1e-9 );
	}
}
