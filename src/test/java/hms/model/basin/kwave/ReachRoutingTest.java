/*
 * Routes an hourly test inflow through channels set up in code and checks the outflow. The series
 * helper wraps values in an instantaneous record whose hourly window the values fill exactly. The
 * route helper initializes a route, computes, and returns its outflow values. The tests check that
 * copying a Muskingum-Cunge route keeps its index celerity, that setUnits tags every channel
 * parameter with its own route method, and that three route kinds delay and lower a triangular
 * peak while keeping its volume.
 */
package hms.model.basin.kwave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.data.MeasuredValue;
import hms.model.data.TimeSeriesRecord;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

/** Reach routing of an hourly inflow made for the test. */
class ReachRoutingTest
{
	private static final LocalDateTime START = LocalDateTime.of( 2020, 1, 1, 0, 0 );

	/**
	 * The window runs from START to n − 1 hours later at 60 minutes, so n values cover it, e.g. 72
	 * values end 71 hours on; 35.3147 is the cubic-feet-per-cubic-metre factor between M3/S and
	 * CFS.
	 */
	private static TimeSeriesRecord series( double[] values )
	{
		TimeSeriesRecord record = new TimeSeriesRecord( DssDataType.INST_VAL, 2, new MeasuredValue( "M3/S", "CFS", 35.3147 ) );
		record.setTimeWindow( START, START.plusHours( values.length - 1 ), 60 );
		record.setValues( values );
		return record;
	}

	private static double[] route( RouteMethod route )
	{
		route.initialize();
		route.compute( TimeStep.of( START, 60 ), false );
		// The first compute passes false and the second uses the plain overload, both from the
		// same start; the outflow is read after the second.
		route.compute( TimeStep.of( START, 60 ) );
		return route.getOutflow().getValues();
	}

	/** A copy of a Muskingum-Cunge route keeps its index celerity, which sets its steps. */
	@Test
	void copiedRouteKeepsItsIndexCelerity()
	{
		MuskingumCungeRoute route = new MuskingumCungeRoute( null, series( new double[ 2 ] ), series( new double[ 2 ] ) );
		route.setIndexMethod( IndexMethod.INDEX_CELERITY );
		route.setIndexCelerity( "1.5" );
		// The copy constructor takes the source route first, followed by the same arguments as a
		// new route.
		MuskingumCungeRoute copy = new MuskingumCungeRoute( route, null, series( new double[ 2 ] ), series( new double[ 2 ] ) );
		assertEquals( IndexMethod.INDEX_CELERITY, copy.getIndexMethod() );
		assertEquals( 1.5, copy.getIndexCelerity().doubleValue(), 0.0 );
	}

	/** Two routes' channels each keep the route method their parameters were set for. */
	@Test
	void channelsKeepTheirOwnRouteMethod()
	{
		KWaveChannel kinematic = new KinematicWaveRoute( null, series( new double[ 2 ] ), series( new double[ 2 ] ) ).getChannel();
		KWaveChannel cunge = new MuskingumCungeRoute( null, series( new double[ 2 ] ), series( new double[ 2 ] ) ).getChannel();
		// Fully qualified because the unqualified RouteMethod here resolves to this package's own
		// type.
		kinematic.setUnits( hms.model.basin.RouteMethod.KINEMATIC_WAVE_ROUTE );
		cunge.setUnits( hms.model.basin.RouteMethod.MUSKINGUM_CUNGE );
		for ( Parameter2< ? > parameter : kinematic.getAllParameters() )
		{
			assertEquals( hms.model.basin.RouteMethod.KINEMATIC_WAVE_ROUTE, parameter.getComponent(), parameter.getName() );
		}
		for ( Parameter2< ? > parameter : cunge.getAllParameters() )
		{
			assertEquals( hms.model.basin.RouteMethod.MUSKINGUM_CUNGE, parameter.getComponent(), parameter.getName() );
		}
	}

	/**
	 * Kinematic wave, Muskingum-Cunge and normal depth routing through the first-commit channel
	 * hydraulics of a rectangular channel: the peak is delayed and lowered, the volume kept.
	 */
	@Test
	void channelRoutesDelayAndAttenuateButKeepVolume()
	{
		double[] inflow = new double[ 72 ];
		for ( int i = 0; i < inflow.length; i++ )
		{
			// Baseflow 50 rising linearly to 300 at hour 6, then falling back to 50 at hour 18 and
			// flat after, e.g. hour 12 gives 50 + 250 × 6 / 12 = 175.
			inflow[ i ] = 50.0 + ( i <= 6 ? 250.0 * i / 6.0 : Math.max( 0.0, 250.0 * ( 18 - i ) / 12.0 ) );
		}
		KinematicWaveRoute[] routes = {
			new KinematicWaveRoute( null, series( inflow ), series( new double[ 72 ] ) ),
			new MuskingumCungeRoute( null, series( inflow ), series( new double[ 72 ] ) ),
			new NormalDepthRoute( null, series( inflow ), series( new double[ 72 ] ) ) };
		for ( KinematicWaveRoute route : routes )
		{
			KWaveChannel channel = route.getChannel();
			channel.setShape( "Rectangle" );
			channel.setLength( new HecDouble( 20000.0 ) );
			channel.setEnergySlope( new HecDouble( 0.0005 ) );
			channel.setManningsN( new HecDouble( 0.04 ) );
			channel.setWidth( new HecDouble( 30.0 ) );
			channel.setNumberSteps( new HecDouble( 4.0 ) );

			double[] outflow = route( route );

			int peakAt = 0;
			double inVolume = 0.0;
			double outVolume = 0.0;
			for ( int i = 0; i < outflow.length; i++ )
			{
				if ( outflow[ i ] > outflow[ peakAt ] )
				{
					peakAt = i;
				}
				// Equal hourly steps make the sums stand in for volumes.
				inVolume += inflow[ i ];
				outVolume += outflow[ i ];
			}
			String name = route.getMethod().getName();
			// Starting at the baseflow shows routing begins from a steady state at the first
			// inflow.
			assertEquals( 50.0, outflow[ 0 ], 1e-9, name );
			assertTrue( peakAt > 6, name + " peak delayed, at " + peakAt );
			assertTrue( outflow[ peakAt ] < 300.0 && outflow[ peakAt ] > 150.0, name + " peak " + outflow[ peakAt ] );
			// The tolerance is 0.5 % of the inflow volume; the next check, outflow back within 0.5
			// of 50 at hour 71, shows little of the wave is left out of the window.
			assertEquals( inVolume, outVolume, inVolume * 0.005, name );
			assertEquals( 50.0, outflow[ 71 ], 0.5, name );
		}
	}
}
