package hms.model.basin;

import hms.model.data.DataComparators;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of zones of one basin: each zone groups some of the basin's elements. Zone
 * configurations order by name; zones order by their configuration first.
 */
public class ZoneConfiguration
{
	private String name;
	private String description;
	private final Basin model;
	private final List<Zone> zones = new ArrayList<>();

	public ZoneConfiguration( String name, String description, Basin model )
	{
		this.name = name;
		this.description = description == null ? "" : description;
		this.model = model;
	}

	/** A copy of the source under a new name and description, with copies of its zones. */
	public ZoneConfiguration( ZoneConfiguration source, String name, String description, Basin model )
	{
		this( name, description, model );
		for ( Zone zone : source.getZones() )
			zones.add( new Zone( zone, this ) );
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	/** The basin the configuration belongs to. */
	public Basin getModel()
	{
		return model;
	}

	public List<Zone> getZones()
	{
		synchronized ( zones )
		{
			return new ArrayList<>( zones );
		}
	}

	/** The zone of that name, or null. */
	public Zone getZone( String zoneName )
	{
		for ( Zone zone : getZones() )
		{
			if ( zone.getName().equals( zoneName ) )
				return zone;
		}
		return null;
	}

	public void addZone( Zone zone )
	{
		synchronized ( zones )
		{
			if ( !zones.contains( zone ) )
				zones.add( zone );
		}
	}

	public void removeZone( Zone zone )
	{
		synchronized ( zones )
		{
			zones.remove( zone );
		}
	}

	/** Orders configurations by name with the shared collator. */
	public int compareOwner( ZoneConfiguration other )
	{
		return DataComparators.getCollator().compare( name, other.getName() );
	}
}
