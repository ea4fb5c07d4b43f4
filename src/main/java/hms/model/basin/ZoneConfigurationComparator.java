package hms.model.basin;

import hms.model.data.DataComparators;

import java.util.Comparator;

/**
 * Orders zone configurations by name with the program's collator (as zones themselves compare),
 * the order the main window lists them in after the "none" entry.
 */
public class ZoneConfigurationComparator implements Comparator<Object>
{
	@Override
	public int compare( Object a, Object b )
	{
		return DataComparators.getCollator().compare( ( (ZoneConfiguration)a ).getName(), ( (ZoneConfiguration)b ).getName() );
	}
}
