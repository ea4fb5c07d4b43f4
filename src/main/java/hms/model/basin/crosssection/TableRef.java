package hms.model.basin.crosssection;

import hec.heclib.util.HecTime;

import hms.model.data.TableData;
import hms.model.data.TimeObserver;

/**
 * A cross section's hold on one of its paired-data tables: it gives the table back (resolve,
 * getData) and, when the table's data change, tells the section, whose derived values are then
 * out of date. release (or dispose) lets go of the table.
 */
class TableRef extends TimeObserver
{
	private final BasinElement section;

	TableRef( BasinElement section, TableData table )
	{
		super( table );
		this.section = section;
	}

	/** The table; null once released. */
	TableData resolve()
	{
		return (TableData) getSubject();
	}

	Object getData()
	{
		return resolve();
	}

	@Override
	public void onTimeChanged( HecTime time )
	{
		section.onChanged();
	}

	void release()
	{
		detach();
	}

	void dispose()
	{
		detach();
	}
}
