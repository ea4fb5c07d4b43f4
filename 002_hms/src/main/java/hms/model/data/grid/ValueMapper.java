package hms.model.data.grid;

import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public interface ValueMapper
	{
	/**
	 * Interface fields are implicitly public static final, so every mapper shares this logger.
	 */
	Logger logger = Logger.getLogger(ValueMapper.class.getName());
	
	
	/**
	 * Map the input grid into an output grid
	 *
	 * @param input grid values to map
	 * @return the mapped grid values
	 */
	double[] map(double[] input);
	
	
	/**
	 * Write out the details of this value mapper
	 *
	 * @param writer PrintWriter in which to write the details
	 */
	void writeDetails(PrintWriter writer);
	
	
	static ValueMapper fromProperties(List parameterRecords)
		{
		String valueMapperType = "";
		String dssFilename = "";
		String dssPathname = "";
		Iterator iter = parameterRecords.iterator();
		while (iter.hasNext())
			{
			PropertyEntry nextRecord = (PropertyEntry)iter.next();
			String key = nextRecord.getKey();
			String value = nextRecord.getValue();
			// Keys match case-insensitively, the last occurrence wins, and the whole list is
			// scanned.
			if (key.equalsIgnoreCase("valuemapper"))
				{
				valueMapperType = value;
				}
			if (key.equalsIgnoreCase("dssfilename"))
				{
				dssFilename = value;
				}
			if (key.equalsIgnoreCase("dsspathname"))
				{
				dssPathname = value;
				}
			}
		
		// Create IndexValueMapper
		if (valueMapperType.equals("Index"))
			{
			// No map is passed because load reads it from DSS immediately, at parse time.
			return IndexValueMapper.builder()
					.setValueMap(null)
					.setDssPathname(dssPathname)
					.setDssFilename(dssFilename)
					.build()
					.load();
			}
		else
			{
			return IdentityValueMapper.instance();
			}
		}
	}
