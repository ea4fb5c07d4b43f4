package hms.model.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored records of one series, in time order, that an erosion method computes its loads
 * from (003's ErosionModelBase.computeLoads: one load segment per record).
 */
public class SeriesGroup
{
	private final List<SeriesRecord> records = new ArrayList<>();

	public List<SeriesRecord> getRecords()
	{
		return records;
	}

	public void addRecord( SeriesRecord record )
	{
		records.add( record );
	}
}
