package hms.model.basin;

import hms.model.data.DataReference;
import hms.model.data.DataSet;

import java.util.Iterator;

/**
 * Holds, while a basin model is open, the references to the data its basin depends on, taken
 * from the basin when it is opened. Closing the holder releases the references; BasinModel closes
 * it before it releases the basin.
 */
class BasinDataHolder
{
	private BasinModel model;
	private Basin basin;
	private DataSet data;

	BasinDataHolder( BasinModel model, Basin basin )
	{
		this.model = model;
		this.basin = basin;
		this.data = basin.getDependentData();
	}

	BasinModel getModel()
	{
		return model;
	}

	Basin getBasin()
	{
		return basin;
	}

	/** The data the basin depended on when it was opened. */
	DataSet getData()
	{
		return data;
	}

	/** Releases every held data reference and lets go of the basin. */
	void close()
	{
		if ( data != null )
		{
			Iterator<DataReference> it = data.iterator();
			while ( it.hasNext() )
				it.next().release();
		}
		data = null;
		basin = null;
		model = null;
	}
}
