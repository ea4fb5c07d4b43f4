package hms.model.basin.snow;

import hms.model.data.GridRecord;

/** An initial-state grid the gridded energy budget has open (GridHolder). */
public class SnowGrid extends GridHolder
{
	public SnowGrid( BasinComponent owner, GridRecord record )
	{
		super( owner, record );
	}
}
