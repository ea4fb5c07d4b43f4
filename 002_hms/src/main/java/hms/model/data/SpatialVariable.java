/*
 * Holds one spatial output variable: its type, label, write interval, DSS data type and a value
 * array stored in english units. Choosing a type sets the label, the metric/english converter and
 * the DSS data type together. The type can be chosen through the type constructor or through a
 * SpatialVariableType record read by parseRecords. Callers must call allocate before setting,
 * adding or reading values. setValues turns metric input into english, and getValues returns a
 * copy converted to metric when the unit system is 1.
 */
package hms.model.data;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecTime;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

public class SpatialVariable
{
	private SpatialVariableType type;
	private String label;
	private int writeInterval;
	private DssDataType dataType;
	private String dssType;
	/**
	 * Null until allocate is called. setValues keeps english units here, and getValues converts
	 * them on the way out.
	 */
	private double[] values;
	private HecTime time;
	private MeasuredValue units;
	// Unit system: 1 = metric, 2 = english
	private int unitSystem;
	/**
	 * Both constructors set this to true, and only its two accessors read or change it.
	 */
	private boolean dirty;
	private int offset;

	public SpatialVariable()
	{
		type = SpatialVariableType.UNDEFINED;
		label = "";
		writeInterval = 0;
		dataType = DssDataType.INVAL;
		dssType = "";
		values = null;
		time = new HecTime();
		units = new MeasuredValue("", "", 1);
		unitSystem = 2;
		dirty = true;
		offset = -1;
	}

	/**
	 * Copies the settings and builds a new converter from the source's, but not the values or
	 * time. The copy has a null array until allocate is called, and its time is fresh.
	 */
	public SpatialVariable(SpatialVariable source)
	{
		type = source.getType();
		label = source.getLabel();
		writeInterval = source.getWriteInterval();
		dataType = source.getDataType();
		dssType = source.getDssType();
		values = null;
		time = new HecTime();
		units = new MeasuredValue(source.getConverter());
		unitSystem = source.getUnitSystem();
		dirty = true;
		offset = -1;
	}

	public SpatialVariable(SpatialVariableType type)
	{
		// Starts from UNDEFINED, so setType only does work for another type; passing UNDEFINED
		// leaves the label empty.
		this();
		setType(type);
	}

	public SpatialVariableType getType()
	{
		return type;
	}

	private void setType(SpatialVariableType value)
	{
		// The early return keeps a label set by setLabel when the same type is applied again.
		if (type == value)
			return;
		type = value;
		// The label, units and data type are all derived from the new type; assignUnits and
		// assignDataType throw for a type with no case.
		setLabel(type.getDisplayName());
		assignUnits(type);
		assignDataType(type);
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String value)
	{
		label = value;
	}

	public void setDirty(boolean value){
		dirty = value;
	}
	
	public boolean isDirty(){
		return dirty;
	}
	public synchronized int getWriteInterval()
	{
		return writeInterval;
	}

	public synchronized void setWriteInterval(int value)
	{
		if (getWriteInterval() == value)
			return;
		writeInterval = value;
	}

	public DssDataType getDataType()
	{
		return dataType;
	}

	public String getDssType()
	{
		return dssType;
	}

	private MeasuredValue getConverter()
	{
		return units;
	}

	public void setDssType(String dssType)
	{
		this.dssType = dssType;
	}

	public void setUnitSystem(int unitSys)
	{
		unitSystem = unitSys;
	}

	private int getUnitSystem()
	{
		return unitSystem;
	}

	public String getUnits()
	{
		// Any unit system other than 1 or 2 gives an empty unit string.
		if (unitSystem == 1)
			return getConverter().getMetricUnits();
		else if (unitSystem == 2)
			return getConverter().getEnglishUnits();
		else
			return "";
	}

	public double[] getValues()
	{
		// Throws NullPointerException if allocate was never called. Copying first keeps the metric
		// conversion off the stored english values.
		double[] result = new double[values.length];
		System.arraycopy(values, 0, result, 0, values.length);
		if (getUnitSystem() == 1)
			getConverter().convert(result, 1);
		return result;
	}

	public HecTime getTime()
	{
		return time;
	}

	public void allocate(int count){
		// Replaces any earlier array and its values; the new array starts at zero.
		values = new double[count];
	}
	
	public void setTime(HecTime value)
	{
		// Updates the HecTime held since construction instead of replacing the reference, so
		// objects already returned by getTime see the change.
		time.set(value);
	}

	public void setValues(double[] values, String units)
	{
		// Metric input is converted in the caller's own array before the copy. Null or other units
		// are stored as given.
		if (units != null && units.equals(getConverter().getMetricUnits()))
			getConverter().convert(values, 2);
		// The allocated array must be at least as long as the input, or arraycopy throws.
		System.arraycopy(values, 0, this.values, 0, values.length);
	}

	public void setValue(int index, double value)
	{
		values[index] = value;
	}

	public void addValue(int index, double value){
		double current = values[index];
		values[index] = current + value;
	}
	
	public void resetCumulative(){
		// Only PER_CUM types (the three incremental ones) are zeroed; values that addValue summed
		// for them start again from zero.
		if (getDataType().equals(DssDataType.PER_CUM))
			clearValues();
	}
	
	public void clearValues(){
		Arrays.fill(values, 0);
	}
	
	public void writeSummary(PrintWriter writer)
	{
		writer.println();
		// Prints toString, which is the internal name that parseRecords reads back through
		// fromName.
		writer.println("     Spatial Variable Type: "
				+ getType().toString());
		writer.println("     Variable Write Interval: "
				+ getWriteInterval());
		writer.println("     End Spatial Variable:");
	}
	
	public void parseRecords(List records)
	{
		// Skips records already processed and leaves unknown keys unprocessed for other parsers.
		// It stops right after EndSpatialVariable, so later records stay untouched.
		for (Object obj: records)
		{
			PropertyEntry record = (PropertyEntry) obj;

			if (record.processed)
				continue;

			if (record.key.equalsIgnoreCase("SpatialVariableType"))
			{
				setType(SpatialVariableType.fromName(record.value));
				record.processed = true;
			}
			else if (record.key.equalsIgnoreCase("VariableWriteInterval"))
			{
				// A non-integer value throws NumberFormatException, and the record stays
				// unprocessed.
				setWriteInterval(Integer.parseInt(record.value));
				record.processed = true;
			}
			else if (record.key.equalsIgnoreCase("EndSpatialVariable"))
			{
				record.processed = true;
				break;
			}
		}
	}
	
	private void assignUnits(SpatialVariableType type)
	{
		// Every current SpatialVariableType has a case, so the default only fires for a constant
		// added without one.
		switch (type)
		{
			case UNDEFINED:
				units = new MeasuredValue("", "", 1);
				break;
	
			case ALBEDO:
				units = new MeasuredValue("", "", 1);
				break;
	
			case ATI:
			case PACK_TEMPERATURE:
			case SURFACE_TEMPERATURE:
				units = new MeasuredValue("DEG C", "DEG F", true);
				break;
				
			case AVERAGE_CELL_VELOCITY:
				{
					double factor = MeasuredValue.getFactor(100, 200);
					units = new MeasuredValue("M/S", "FT/S", factor);
				}
				break;
	
			case BED_CHANGE:
			case CLAY_BED_CHANGE:
			case SILT_BED_CHANGE:
			case SAND_BED_CHANGE:
			case GRAVEL_BED_CHANGE:
				{
					double factor = MeasuredValue.getFactor(100, 200);
					units = new MeasuredValue("M", "FT", factor);
				}
				break;
	
			case COLD_CONTENT:
			case COLD_CONTENT_ATI:
			case CUM_EXCESS:
			case CUM_LOSS:
			case CUM_PRECIP:
			case HEAT_DEFICIT:
			case INC_EXCESS:
			case INC_LOSS:
			case INC_PRECIP:
			case LIQUID_WATER_CONTENT:
			case SNOW_DEPTH:
			case SWE:
				{
					double factor = MeasuredValue.getFactor(101, 201);
					units = new MeasuredValue("MM", "IN", factor);
				}
				break;
	
			case FACE_VELOCITY:
				{
					double factor = MeasuredValue.getFactor(100, 200);
					units = new MeasuredValue("M/S", "FT/S", factor);
				}
				break;
	
			case FLOW_DEPTH:
			case HYDRAULIC_DEPTH:
			case WATER_SURFACE_ELEVATION:
				{
					double factor = MeasuredValue.getFactor(100, 200);
					units = new MeasuredValue("M", "FT", factor);
				}
				break;
	
			case MELT_RATE_ATI:
				units = new MeasuredValue("DEGC-D", "DEGF-D", 1.8);
				break;
	
			case PACK_ENERGY:
				{
					double factor = 1055.056 /
						HecDataConversion.conversionFactor(110, 210);
					units = new MeasuredValue("J/M2", "BTU/FT2", factor);
				}
				break;
	
			case SEDIMENT_CONCENTRATION:
			case CLAY_SEDIMENT_CONCENTRATION:
			case SILT_SEDIMENT_CONCENTRATION:
			case SAND_SEDIMENT_CONCENTRATION:
			case GRAVEL_SEDIMENT_CONCENTRATION:
				// These are in milligrams per liter in both english and metric units.
				units = new MeasuredValue("MG/L", "MG/L", 1);
				break;
			
		default:
			throw new IllegalArgumentException("Unknown spatial variable type: " + type);
		}
	
	}
	private void assignDataType(SpatialVariableType type){
		
		// Sorts each type into DSS instantaneous value, instantaneous cumulative or period
		// cumulative. Only the period cumulative types are cleared by resetCumulative.
		switch (type)
		{
			case UNDEFINED:
				dataType = DssDataType.INVAL;
				break;

			case ALBEDO:
			case COLD_CONTENT:
			case COLD_CONTENT_ATI:
			case HEAT_DEFICIT:
			case LIQUID_WATER_CONTENT:
			case SNOW_DEPTH:
			case SWE:
			case BED_CHANGE:
			case CLAY_BED_CHANGE:
			case SILT_BED_CHANGE:
			case SAND_BED_CHANGE:
			case GRAVEL_BED_CHANGE:
			case FLOW_DEPTH:
			case HYDRAULIC_DEPTH:
			case WATER_SURFACE_ELEVATION:
			case FACE_VELOCITY:
			case AVERAGE_CELL_VELOCITY:
			case PACK_ENERGY:
			case ATI:
			case PACK_TEMPERATURE:
			case SURFACE_TEMPERATURE:
			case MELT_RATE_ATI:
			case SEDIMENT_CONCENTRATION:
			case CLAY_SEDIMENT_CONCENTRATION:
			case SILT_SEDIMENT_CONCENTRATION:
			case SAND_SEDIMENT_CONCENTRATION:
			case GRAVEL_SEDIMENT_CONCENTRATION:
				dataType = DssDataType.INST_VAL;
				break;

			case CUM_EXCESS:
			case CUM_LOSS:
			case CUM_PRECIP:
				dataType = DssDataType.INST_CUM;
				break;

			case INC_EXCESS:
			case INC_LOSS:
			case INC_PRECIP:
				dataType = DssDataType.PER_CUM;
				break;
				
		default:
			throw new IllegalArgumentException("Unknown spatial variable type: " + type);
		}

	}
}
