package hms.model.data;

import hec.heclib.util.HecTime;

/**
 * Base of the listeners that keep a model object up to date with what it depends on. Made on a
 * gage (or any data source), it observes the gage's last-modified time and calls markDirty when
 * the gage's data changes, until released. The model callbacks below (a model or a basin added,
 * removed or changed) do nothing by default; a subclass overrides the ones it needs.
 */
public class ModelListenerBase
{
	private TimeObserver observer;

	public ModelListenerBase()
	{
	}

	public ModelListenerBase( DataSourceSubject source )
	{
		observer = new TimeObserver( source )
		{
			@Override
			public void onTimeChanged( HecTime time )
			{
				markDirty();
			}
		};
	}

	/** Stops observing the data source; a second call does nothing. */
	public void release()
	{
		if ( observer != null )
		{
			observer.detach();
			observer = null;
		}
	}

	public void dispose()
	{
		release();
	}

	// -- The data source changed ---------------------------------------- //

	public void markDirty()
	{
	}

	public void markDirty( String param )
	{
	}

	public void markDirty2( String param )
	{
	}

	public void markDirty( String param, String param2 )
	{
	}

	public void markDirty( int param )
	{
	}

	public void markDirty2( int param )
	{
	}

	// -- Models and basins changed --------------------------------------- //

	public void changeAdded( String changeId )
	{
	}

	public void typeChanged( String type )
	{
	}

	public void modelChanged( String modelName, String changeId )
	{
	}

	public void modelsChanged()
	{
	}

	public void basinAdded( int basinId )
	{
	}

	public void basinRemoved( int basinId )
	{
	}
}
