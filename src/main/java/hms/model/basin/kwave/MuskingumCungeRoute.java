package hms.model.basin.kwave;

import hms.model.basin.ReachElement;
import hms.model.basin.crosssection.EightPointSection;
import hms.model.basin.crosssection.ReachContext;
import hms.model.data.TimeSeriesRecord;
import hms.util.PropertyEntry;

import java.util.List;

/**
 * Muskingum-Cunge routing through the reach's channel (the same prismatic channel a kinematic wave
 * route uses). Each period and subreach the Muskingum coefficients are made from the channel at a
 * reference flow, the mean of the flows at the subreach's ends known for the period: the travel
 * time K = dx / c with c the celerity, and the weighting X = (1 - Q / (B S c dx)) / 2 with B the top
 * width and S the slope, kept within 0 and 0.5. The outflow is then
 * O2 = C0 I2 + C1 I1 + C2 O1 as in Muskingum routing. With no flow the subreach passes its inflow.
 * <p>
 * The eight-point method (solver EIGHT_POINT) takes the depth, celerity (dQ/dA) and top width at
 * the reference flow from the reach's eight-point cross section instead (its stations, elevations
 * and Manning's n of the overbanks and the main channel, read with the route's records); the
 * section works in metres, so the flow and the subreach length are taken to SI for the
 * coefficients.
 */
public class MuskingumCungeRoute extends KinematicWaveRoute
{
	public MuskingumCungeRoute( ReachElement reach, TimeSeriesRecord inflow, TimeSeriesRecord outflow )
	{
		super( reach, inflow, outflow );
	}

	public MuskingumCungeRoute( MuskingumCungeRoute source, ReachElement reach, TimeSeriesRecord inflow,
		TimeSeriesRecord outflow )
	{
		super( source, reach, inflow, outflow );
		setMethod( source.getRoutingType() );
		if ( source.section != null )
		{
			section = new EightPointSection( new SectionContext(), source.section );
		}
	}

	/** The reach's eight-point cross section; null unless the route uses the eight-point method. */
	private EightPointSection section;

	/** The route as its cross section sees it. */
	private class SectionContext extends ReachContext
	{
		SectionContext()
		{
			super( reach );
		}

		@Override
		public hms.model.basin.RouteMethod getRoutingMethod()
		{
			return hms.model.basin.RouteMethod.MUSK_CUNGE_8PT;
		}
	}

	/** The eight-point cross section; null unless the route uses the eight-point method. */
	public EightPointSection getSection()
	{
		return section;
	}

	/** The eight-point method reads its cross section from the records first, then the channel. */
	@Override
	public void readProperties( List< PropertyEntry > records )
	{
		if ( getRoutingType() == RoutingType.EIGHT_POINT )
		{
			section = new EightPointSection( new SectionContext(), (hms.model.basin.crosssection.BasinElement)null );
			section.loadProperties( records );
		}
		super.readProperties( records );
	}

	@Override
	public hms.model.basin.RouteMethod getMethod()
	{
		return getRoutingType() == RoutingType.EIGHT_POINT ? hms.model.basin.RouteMethod.MUSK_CUNGE_8PT
			: hms.model.basin.RouteMethod.MUSKINGUM_CUNGE;
	}

	@Override
	protected double routeSubreach( double upstreamStart, double upstreamEnd, double downstreamStart,
		double seconds, double dx )
	{
		double reference = ( upstreamStart + upstreamEnd + downstreamStart ) / 3.0;
		double depth;
		double celerity;
		double width;
		double slope;
		if ( section != null )
		{
			if ( getUnitSystem() == 1 )
			{
				// CFS and FT to M3/S and M
				reference *= 0.028316846592;
				dx *= 0.3048;
			}
			depth = section.solveDepth( reference );
			celerity = section.computeSlope( depth );
			width = section.computeConveyance( depth );
			slope = section.getEnergySlope();
		}
		else
		{
			KWaveChannel channel = getChannel();
			depth = channel.depthForFlow( reference );
			celerity = channel.celerity( depth );
			width = channel.topWidth( depth );
			slope = channel.getEnergySlope().doubleValue();
		}
		if ( reference <= 0.0 || celerity <= 0.0 || width <= 0.0 || slope <= 0.0 )
		{
			return upstreamEnd;
		}
		double k = dx / celerity;
		double x = Math.min( 0.5, Math.max( 0.0, 0.5 * ( 1.0 - reference / ( width * slope * celerity * dx ) ) ) );
		double d = 2.0 * k * ( 1.0 - x ) + seconds;
		double c0 = ( seconds - 2.0 * k * x ) / d;
		double c1 = ( seconds + 2.0 * k * x ) / d;
		double c2 = ( 2.0 * k * ( 1.0 - x ) - seconds ) / d;
		return Math.max( 0.0, c0 * upstreamEnd + c1 * upstreamStart + c2 * downstreamStart );
	}
}
