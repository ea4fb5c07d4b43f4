package hms.model.basin.crosssection;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.NamedElement;
import hms.model.basin.RouteMethod;
import hms.util.DataTimeUtil;

/**
 * The parameters of a reach cross section: reach length, energy slope, the Manning's n of the
 * main channel and of the two overbanks, and the ratio the n values are scaled by. fromName maps a
 * basin file key (the internal name without blanks, any case) back to a constant. Each constant
 * keeps the route method of the reach that last took it (updateReferences), whose name heads the
 * parameter's display name.
 */
public enum SectionParameter implements NamedElement
{
	LENGTH("Length", 0),
	ENERGY_SLOPE("Energy Slope", 1),
	MANNINGS_N("Mannings n", 2),
	LEFT_MANNINGS_N("Left Overbank Mannings n", 3),
	RIGHT_MANNINGS_N("Right Overbank Mannings n", 4),
	N_VALUE_RATIO("N Value Ratio", 5),
	UNDEFINED("Undefined", -1);

	private final String internalName;
	private final String noBlanksName;
	private final int orderIndex;
	private RouteMethod route = RouteMethod.UNSPECIFIED_ROUTE;

	SectionParameter( String internalName, int orderIndex )
	{
		this.internalName = internalName;
		this.orderIndex = orderIndex;
		this.noBlanksName = DataTimeUtil.removeBlanks( internalName );
	}

	@Override
	public String getInternalName()
	{
		return internalName;
	}

	@Override
	public int getIndex()
	{
		return orderIndex;
	}

	@Override
	public String getDisplayName( boolean prefixWithMethod )
	{
		String prefix = prefixWithMethod ? route.getDisplayName() + " - " : "";
		return prefix + Messages.getString( "SectionParameter_" + name() );
	}

	@Override
	public MethodCategory getCategory()
	{
		return MethodCategory.CHANNEL_ROUTE;
	}

	/** The route method of the reach the parameter now belongs to. */
	public void updateReferences( RouteMethod route )
	{
		this.route = route;
	}

	public RouteMethod getRoute()
	{
		return route;
	}

	/** The parameter whose blank-free name matches, ignoring case; UNDEFINED when none does. */
	public static SectionParameter fromName( String name )
	{
		for ( SectionParameter p : values() )
		{
			if ( p.noBlanksName.equalsIgnoreCase( name ) )
			{
				return p;
			}
		}
		return UNDEFINED;
	}
}
