package hms.model.basin;

import java.util.Comparator;

/**
 * Orders basin models by name, with the same name comparison BasinModel uses for equality.
 */
public class BasinNameComparator implements Comparator<BasinModel>
{
	@Override
	public int compare( BasinModel a, BasinModel b )
	{
		return a.compareByName( b );
	}
}
