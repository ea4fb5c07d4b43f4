package hms.model.basin;

import hms.util.PropertyEntry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A soil moisture unit of the project, as a basin file's "Soil Moisture Unit" block fills it: the
 * unit's values by keyword, in the order the block lists them. The basin file reader looks the
 * unit up by name (ModelRegistry.getSoilMoistureUnitManager) and hands it the block.
 */
public class ZoneConfigurationData
{
	private final String name;
	private final Map<String, String> values = new LinkedHashMap<>();

	public ZoneConfigurationData( String name )
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/** Takes the block's records not yet read by another reader, marking them read. */
	public void read( List records )
	{
		for ( Object o : records )
		{
			PropertyEntry record = (PropertyEntry)o;
			if ( record.processed || record.key == null || record.key.isEmpty() )
				continue;
			values.put( record.key, record.value );
			record.processed = true;
		}
	}

}
