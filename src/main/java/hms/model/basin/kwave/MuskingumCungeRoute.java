package hms.model.basin.kwave;

import hms.ParamRange;
import hms.model.basin.ReachElement;
import hms.model.basin.crosssection.BasinElement;
import hms.model.basin.crosssection.EightPointSection;
import hms.model.basin.crosssection.ReachContext;
import hms.model.data.PairedDataType;
import hms.model.data.TimeSeriesRecord;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * Muskingum-Cunge routing through the reach's channel (the same prismatic channel a kinematic wave
 * route uses), by the variable-parameter scheme (see routePeriod): the time and space steps are
 * chosen each period from the wave celerity (the reach's index celerity, or at its index flow), and each cell's coefficients from the channel at the
 * cell's reference flow.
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

	/** A route of the standard or the plain Muskingum-Cunge method, as the reach names it. */
	public MuskingumCungeRoute( ReachElement reach, TimeSeriesRecord inflow, TimeSeriesRecord outflow,
		hms.model.basin.RouteMethod method )
	{
		super( reach, inflow, outflow );
		this.method = method;
	}

	public MuskingumCungeRoute( MuskingumCungeRoute source, ReachElement reach, TimeSeriesRecord inflow,
		TimeSeriesRecord outflow )
	{
		super( source, reach, inflow, outflow );
		setMethod( source.getRoutingType() );
		method = source.method;
		if ( source.section != null )
		{
			section = new EightPointSection( new SectionContext(), source.section );
		}
	}

	/** The method the reach names the route by (plain or standard Muskingum-Cunge). */
	private hms.model.basin.RouteMethod method = hms.model.basin.RouteMethod.MUSKINGUM_CUNGE;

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

	/** The eight-point cross section (an empty one until it is given); null unless the route uses the eight-point method. */
	public EightPointSection getSection()
	{
		if ( section == null && getRoutingType() == RoutingType.EIGHT_POINT )
			section = new EightPointSection( new SectionContext(), (BasinElement)null );
		return section;
	}

	/** The eight-point method reads its cross section from the records first, then the channel. */
	@Override
	public void readProperties( List< PropertyEntry > records )
	{
		if ( getRoutingType() == RoutingType.EIGHT_POINT )
		{
			section = new EightPointSection( new SectionContext(), (BasinElement)null );
			section.loadProperties( records );
		}
		super.readProperties( records );
	}

	/** A renamed distance-elevation table stays the eight-point section's table. Returns how many uses followed. */
	@Override
	public int count( String prevDataSourceName, String dataSourceName, PairedDataType type )
	{
		return section == null ? 0 : section.renameTable( prevDataSourceName, dataSourceName, type );
	}

	/**
	 * The eight-point route writes its section's energy slope, overbank n values and table name
	 * after the channel's records (the length and main channel n are the channel's), so a saved
	 * reach reads back into the same section.
	 */
	@Override
	public int writeTo( PrintWriter writer )
	{
		int status = super.writeTo( writer );
		if ( section != null )
		{
			section.getEnergySlopeParameter().writeTo( writer );
			writer.println( "     Left Overbank Mannings n: " + section.getLeftOverbankN() );
			writer.println( "     Right Overbank Mannings n: " + section.getRightOverbankN() );
			if ( !section.getSectionName().isEmpty() )
				writer.println( "     Cross Section Name: " + section.getSectionName() );
		}
		return status;
	}

	/**
	 * The eight-point route's cross section checks itself (its table's rows read again first); a
	 * route given none has an empty one. The channel's length is needed too. The other forms check
	 * their channel as a kinematic wave route does.
	 */
	@Override
	public int validate()
	{
		if ( getRoutingType() != RoutingType.EIGHT_POINT )
		{
			return super.validate();
		}
		if ( section == null )
		{
			section = new EightPointSection( new SectionContext(), (BasinElement) null );
		}
		if ( !section.getSectionName().isEmpty() )
		{
			section.loadRows();
		}
		return section.validate() + reportUnset( getChannel().lengthParam );
	}

	@Override
	public hms.model.basin.RouteMethod getMethod()
	{
		return getRoutingType() == RoutingType.EIGHT_POINT ? hms.model.basin.RouteMethod.MUSK_CUNGE_8PT
			: method;
	}

	/** The flow at each node of the reach (its upper end first) at the end of the last period. */
	private double[] nodeFlow = new double[ 0 ];

	/** Every node of the reach starts carrying the initial outflow; an eight-point section reads its table's rows. */
	@Override
	protected void startRouting( double initialOutflow )
	{
		super.startRouting( initialOutflow );
		if ( section != null && !section.getSectionName().isEmpty() )
		{
			// the section's stations and elevations as its table holds them now
			section.loadRows();
		}
		if ( section != null && getChannel().getEnergySlope().isDefined() )
		{
			// the section's energy slope is the reach's slope where the reach has one
			section.getEnergySlopeParameter().setValue( getChannel().getEnergySlope() );
		}
		if ( section != null && getChannel().getManningsN().isDefined() )
		{
			// and its main channel's n the reach's n (the routing tab edits the reach's)
			section.setMainChannelNValue( getChannel().getManningsN().toHecDouble() );
		}
		nodeFlow = new double[] { Math.max( initialOutflow, 0.0 ), Math.max( initialOutflow, 0.0 ) };
	}

	/**
	 * The celerity, top width and slope of the channel at the flow, and the factor that takes a
	 * length of the reach to the units they are in; null where the channel carries no such flow.
	 */
	private double[] hydraulics( double flow )
	{
		double depth;
		double celerity;
		double width;
		double slope;
		double lengthFactor = 1.0;
		if ( section != null )
		{
			if ( getUnitSystem() == 1 )
			{
				// CFS and FT to M3/S and M
				flow *= 0.028316846592;
				lengthFactor = 0.3048;
			}
			depth = section.solveDepth( flow );
			celerity = section.computeSlope( depth );
			width = section.computeConveyance( depth );
			slope = section.getEnergySlope();
		}
		else
		{
			KWaveChannel channel = getChannel();
			depth = channel.depthForFlow( flow );
			celerity = channel.celerity( depth );
			width = channel.topWidth( depth );
			slope = channel.getEnergySlope().doubleValue();
		}
		if ( flow <= 0.0 || !( celerity > 0.0 ) || !( width > 0.0 ) || !( slope > 0.0 ) )
		{
			return null;
		}
		return new double[] { celerity, width, slope, flow, lengthFactor };
	}

	/**
	 * Routes the period by the variable-parameter Muskingum-Cunge scheme (Ponce and Yevjevich,
	 * 1978; three-point reference flow, Ponce and Chaganti, 1994). The steps are chosen each
	 * period from the reference celerity c (stepCelerity): the time step dt is the period or
	 * a twentieth of the travel time L / c if shorter, and the space step the distance c dt the
	 * wave travels in it (the reach split into whole subreaches; the flows along the reach are
	 * interpolated to the new nodes when their count changes). In each cell the celerity,
	 * top width B and slope S are taken at the mean Q of the three known flows; with the Courant
	 * number C = c dt / dx and the cell Reynolds number D = Q / (B S c dx), the outflow is
	 * O2 = C0 I2 + C1 I1 + C2 O1 with C0 = (-1 + C + D) / (1 + C + D), C1 = (1 + C - D) / (1 + C + D)
	 * and C2 = (1 - C + D) / (1 + C + D). With no flow the reach passes its inflow.
	 */
	@Override
	protected double routePeriod( double inflowStart, double inflowEnd, double outflowStart, int minutes )
	{
		ParamRange length = getChannel().getLength();
		double reference = ( Math.max( inflowStart, 0.0 ) + Math.max( inflowEnd, 0.0 ) + Math.max( outflowStart, 0.0 ) ) / 3.0;
		double[] reach = hydraulics( reference );
		if ( !length.isDefined() || length.doubleValue() <= 0.0 || reach == null )
		{
			nodeFlow = new double[] { Math.max( inflowEnd, 0.0 ), Math.max( inflowEnd, 0.0 ) };
			return inflowEnd;
		}
		double seconds = minutes * 60.0;
		double reachLength = length.doubleValue() * reach[ 4 ];
		double celerity = stepCelerity( reach );
		double travel = reachLength / celerity;
		int steps = (int) Math.max( 1, Math.ceil( seconds / ( travel / 20.0 ) - 1e-9 ) );
		double dt = seconds / steps;
		int subreaches = (int) Math.max( 1, Math.ceil( reachLength / ( celerity * dt ) - 1e-9 ) );
		double dx = reachLength / subreaches;
		if ( nodeFlow.length != subreaches + 1 )
		{
			nodeFlow = resample( nodeFlow, subreaches + 1 );
		}
		double[] flow = nodeFlow;
		for ( int step = 1; step <= steps; step++ )
		{
			double[] next = new double[ flow.length ];
			next[ 0 ] = Math.max( 0.0, inflowStart + ( inflowEnd - inflowStart ) * step / steps );
			for ( int i = 1; i < flow.length; i++ )
			{
				next[ i ] = routeCell( flow[ i - 1 ], next[ i - 1 ], flow[ i ], dt, dx );
			}
			flow = next;
		}
		nodeFlow = flow;
		return flow[ flow.length - 1 ];
	}

	/**
	 * The reference celerity the steps are chosen from (Ponce, 1986): the reach's index celerity, or
	 * the celerity at its index flow, by its index method; the celerity at the period's reference
	 * flow (the hydraulics given) where the reach gives neither.
	 */
	private double stepCelerity( double[] reach )
	{
		if ( getIndexMethod() == IndexMethod.INDEX_CELERITY && getIndexCelerity().hasValue()
			&& getIndexCelerity().doubleValue() > 0.0 )
		{
			return getIndexCelerity().doubleValue() * reach[ 4 ];
		}
		double[] index = getIndexMethod() == IndexMethod.INDEX_FLOW && getIndexFlow().hasValue()
			? hydraulics( getIndexFlow().doubleValue() ) : null;
		return index == null ? reach[ 0 ] : index[ 0 ];
	}

	/** The flows at that many nodes evenly along the reach, interpolated from the given ones. */
	private static double[] resample( double[] flows, int count )
	{
		double[] resampled = new double[ count ];
		for ( int i = 0; i < count; i++ )
		{
			double at = (double) i * ( flows.length - 1 ) / ( count - 1 );
			int below = Math.min( (int) at, flows.length - 2 );
			resampled[ i ] = flows[ below ] + ( flows[ below + 1 ] - flows[ below ] ) * ( at - below );
		}
		return resampled;
	}

	/**
	 * The flow at the lower end of a cell at the end of a step, from the flows at its upper end at
	 * the start and end of the step and at its lower end at the start.
	 */
	private double routeCell( double upstreamStart, double upstreamEnd, double downstreamStart, double seconds,
		double dx )
	{
		double[] cell = hydraulics( ( upstreamStart + upstreamEnd + downstreamStart ) / 3.0 );
		if ( cell == null )
		{
			return upstreamEnd;
		}
		double courant = cell[ 0 ] * seconds / dx;
		double reynolds = cell[ 3 ] / ( cell[ 1 ] * cell[ 2 ] * cell[ 0 ] * dx );
		double d = 1.0 + courant + reynolds;
		double c0 = ( -1.0 + courant + reynolds ) / d;
		double c1 = ( 1.0 + courant - reynolds ) / d;
		double c2 = ( 1.0 - courant + reynolds ) / d;
		return Math.max( 0.0, c0 * upstreamEnd + c1 * upstreamStart + c2 * downstreamStart );
	}
}
