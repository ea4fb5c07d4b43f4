package hms.model.data.grid;

import hec.heclib.dss.HecPairedData;
import hec.io.PairedDataContainer;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

/**
 * Replaces each raster cell value with the value stored under its rounded integer index. The table
 * is kept in DSS as paired data.
 */
public class IndexValueMapper implements ValueMapper
	{
	private Map valueMap;
	private String dssFilename;
	private String dssPathname;
	
	IndexValueMapper(IndexValueMapperBuilder builder)
		{
		this.valueMap = builder.valueMap;
		this.dssFilename = builder.dssFilename;
		this.dssPathname = builder.dssPathname;
		}
	
	
	public static IndexValueMapperBuilder builder()
		{
		return new IndexValueMapperBuilder();
		}
	
	
	@Override
	public double[] map(double[] input)
		{
		double[] out = new double[input.length];
		for (int i = 0; i < input.length; i++)
			{
			// x value out of the input grid, may or may not be an integer since this is raster data
			double x = input[i];
			// x index into the input x value array
			int xi = (int)Math.round(x);
			// Get the value from the value map using the rounded x value
			Double value = (Double)valueMap.getOrDefault(xi, null);
			// Write the value into the output grid. If there was no corresponding entry in the valueMap,
			// substitute the NODATA value
			out[i] = Objects.requireNonNullElse(value, -3.4028234663852886E38).doubleValue();
			}
		return out;
		}
	
	
	@Override
	public void writeDetails(java.io.PrintWriter writer)
		{
		int size = valueMap.size();
		double[] xOrdinates = new double[size];
		double[][] yOrdinates = new double[1][size];
		int i = 0;
		// Ordinates follow the map's iteration order. Maps built by load keep the order read from
		// the file.
		for (Object xObj : valueMap.keySet())
			{
			int x = ((Integer)xObj).intValue();
			double y = ((Double)valueMap.get(x)).doubleValue();
			// The axes are swapped on purpose: indices go to the single y curve and mapped values
			// to x. load reads them back with the same swap, so the two methods must change
			// together.
			yOrdinates[0][i] = x;
			xOrdinates[i] = y;
			i++;
			}
		PairedDataContainer pairedData = new PairedDataContainer();
		pairedData.fullName = dssPathname;
		pairedData.xOrdinates = xOrdinates;
		pairedData.numberOrdinates = xOrdinates.length;
		pairedData.yOrdinates = yOrdinates;
		pairedData.numberCurves = yOrdinates.length;
		HecPairedData hecPairedData = new HecPairedData();
		hecPairedData.setDSSFileName(dssFilename);
		// A failed DSS write is only logged; the detail lines are still written. Every call
		// rewrites the DSS record.
		if (hecPairedData.write(pairedData) != 0)
			{
			ValueMapper.logger.log(Level.WARNING, "Unable to save for IndexValueMapper");
			}
		hecPairedData.done();
		writer.println("     Value Mapper: Index");
		writer.println("     DSS Filename: " + dssFilename);
		writer.println("     DSS Pathname: " + dssPathname);
		}
	
	
	public ValueMapper load()
		{
		PairedDataContainer pairedData = new PairedDataContainer();
		pairedData.fullName = dssPathname;
		HecPairedData hecPairedData = new HecPairedData();
		hecPairedData.setDSSFileName(dssFilename);
		// A failed read is only logged; the loop below then uses whatever the container holds.
		if (hecPairedData.read(pairedData) != 0)
			{
			ValueMapper.logger.log(Level.WARNING, "Unable to load for IndexValueMapper");
			}
		hecPairedData.done();
		double[] xOrdinates = pairedData.xOrdinates;
		double[][] yOrdinates = pairedData.yOrdinates;
		// Discards any map given to the builder. fromProperties passes null and relies on this.
		valueMap = new LinkedHashMap<>();
		for (int i = 0; xOrdinates != null && yOrdinates != null && i < xOrdinates.length; i++)
			{
			// xy block index value
			double x = yOrdinates[0][i];
			// xy block mapped value
			double y = xOrdinates[i];
			// xy block index value as index
			int xi = (int)Math.round(x);
			// xy block mapped value rounded to 5 decimal places
			double roundedY = y == -3.4028234663852886E38 ? y : (double)Math.round(y * 100000.0) / 100000.0;
			valueMap.put(Integer.valueOf(xi), Double.valueOf(roundedY));
			}
		return this;
		}
	
	
	public Map getValueMap()
		{
		// Returns the live map, not a copy.
		return this.valueMap;
		}
	}
