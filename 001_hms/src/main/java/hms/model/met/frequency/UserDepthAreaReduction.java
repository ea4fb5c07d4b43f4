/*
 * Applies user-chosen depth-area reduction tables, one per standard storm duration, to a frequency
 * depth series. Each duration has a table name (empty when unused) and a table object looked up by
 * that name in the ModelRegistry. Names are set by the copy constructor, loadFromRecords,
 * setTableName and loadParameter, and setTableName clears that duration's cached table whenever
 * the name changes. applyReduction and validate resolve tables through findTable, and
 * getDurationLabel supplies the localized labels used in messages, reports and record keys.
 */
package hms.model.met.frequency;

import hec.heclib.dss.HecDataConversion;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.Messages;
import hms.util.PropertyEntry;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.List;

/**
 * Class implementing the user-specified DAR.
 * 
 */
public class UserDepthAreaReduction extends DepthAreaReduction {

	/**
	 * Table names keyed by duration; the empty string means no table is assigned, which validate
	 * treats as reduction not in use for that duration.
	 */
	private String
		table5Min = "",
		table10Min = "",
		table15Min = "",
		table30Min = "",
		table1Hr = "",
		table2Hr = "",
		table3Hr = "",
		table6Hr = "",
		table12Hr = "",
		table1Day = "",
		table2Day = "",
		table3Day = "",
		table4Day = "",
		table7Day = "",
		table10Day = "";

	/**
	 * Last tables resolved by findTable; findTable refreshes them on every lookup, and
	 * setTableName clears one when its name changes.
	 */
	private TableData
		cached5Min,
		cached10Min,
		cached15Min,
		cached30Min,
		cached1Hr,
		cached2Hr,
		cached3Hr,
		cached6Hr,
		cached12Hr,
		cached1Day,
		cached2Day,
		cached3Day,
		cached4Day,
		cached7Day,
		cached10Day;

	public UserDepthAreaReduction(BasePrecipMethod method) {
		super(method);
	}

	/**
	 * Copies only the table names; the cached tables stay null, so the first findTable call
	 * resolves them again against the registry.
	 */
	public UserDepthAreaReduction(UserDepthAreaReduction source, BasePrecipMethod target) {
		super(target);
		this.table5Min = source.getTableName(5.0);
		this.table10Min = source.getTableName(10.0);
		this.table15Min = source.getTableName(15.0);
		this.table30Min = source.getTableName(30.0);
		this.table1Hr = source.getTableName(60.0);
		this.table2Hr = source.getTableName(120.0);
		this.table3Hr = source.getTableName(180.0);
		this.table6Hr = source.getTableName(360.0);
		this.table12Hr = source.getTableName(720.0);
		this.table1Day = source.getTableName(1440.0);
		this.table2Day = source.getTableName(2880.0);
		this.table3Day = source.getTableName(4320.0);
		this.table4Day = source.getTableName(5760.0);
		this.table7Day = source.getTableName(10080.0);
		this.table10Day = source.getTableName(14400.0);
	}

	@Override
	public void reset() {
		super.reset();
	}

	
	@Override
	public RainfallType getReductionType() {
		return RainfallType.USER_SPECIFIED;
	}


	/**
	 * durations and depths are parallel arrays, and each depth is scaled by a factor from its
	 * duration's table, keyed on the parent's threshold value in its unit system. With table bounds 10 to
	 * 100, a threshold of 150 takes the upper factor, 40 is interpolated, and 5 keeps factor 1.0,
	 * so the depth is unchanged. Returns null and reports error 20050 if the reduced series is no
	 * longer non-decreasing.
	 */
	@Override
	public double[] applyReduction(double[] durations, double[] depths) {
		// Ok, lets apply those factors
		double[] reducedDepths = new double[depths.length];
		double thresholdDepth = getDepthParam().getHecValue().value();
		int system = getOwner().getUnitSystem();
		// Only checked when assertions are enabled; a shorter durations array would otherwise fail
		// with an index exception inside the loop.
		assert (durations.length == depths.length);
		TableData table;
		double factor, upperBound, lowerBound;
		for (int i = 0; i < depths.length; i++) {
			// Is Reduction Table of interest?
			table = findTable(durations[i]);
			if (table != null) {
				// Is Reduction Factor interpolation needed or Extrapolation Possible?
				upperBound = table.getUpperBound(system);
				lowerBound = table.getLowerBound(system);
				factor = 1.0;
				if (thresholdDepth > upperBound)
					factor = table.getUpperFactor(system);
				else if (thresholdDepth >= lowerBound)
					factor = table.interpolate(thresholdDepth, system);
				// Populate new Depths in Reduced Series
				reducedDepths[i] = factor * depths[i];
			} else
				// No Reduction for reduced Depths.
				reducedDepths[i] = depths[i];
		}
		// Check to see if still DMF (All Depths Still in order)
		for (int i = 0; i < reducedDepths.length - 1; i++)
			if (reducedDepths[i] > reducedDepths[i + 1]) {
				// Message arguments: 0 and 3 are the two duration labels, 1 and 4 the two depths,
				// and 2 the unit text.
				Object[] args = new Object[5];
				args[0] = getDurationLabel(durations[i]);
				args[3] = getDurationLabel(durations[i + 1]);
				// Depths are held in millimetres; outside unit system 2 they are divided by 25.4,
				// so 50.8 mm is reported as 2.0 in.
				if (getModel().getUnitSystem() == 2) {
					args[1] = Double.valueOf(reducedDepths[i]);
					args[2] = "mm";
					args[4] = Double.valueOf(reducedDepths[i + 1]);
				} else {
					args[1] = Double.valueOf(reducedDepths[i] / 25.4);
					args[2] = "in";
					args[4] = Double.valueOf(reducedDepths[i + 1] / 25.4);
				}
				ErrorProcessor.notifyError(20050, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				// Stops at the first out-of-order pair, so only one error is reported per call.
				return null;
			}
		// All is OK
		return reducedDepths;
	}

	/**
	 * The duration is truncated to whole minutes. Each duration looks up only its own table and
	 * returns null when that table is not found. Duration 1
	 * uses the 5-minute table. Any other minute value returns null.
	 */
	private TableData findTable(double duration) {
		int minuteDuration = (int) duration;
		TableData table = null;
		switch (minuteDuration) {
		case 1:
		case 5:
			// Is Reduction Table of interest?
			cached5Min = ModelRegistry.findPointAlt(getTableName(5.0), PairedDataType.AREA_REDUCTION_FACTOR);
			return cached5Min;
		case 10:
			// Is Reduction Table of interest?
			cached10Min = ModelRegistry.findPointAlt(getTableName(10.0), PairedDataType.AREA_REDUCTION_FACTOR);
			return cached10Min;
		case 15:
			// Is Reduction Table of interest?
			cached15Min = ModelRegistry.findPointAlt(getTableName(15.0), PairedDataType.AREA_REDUCTION_FACTOR);
			return cached15Min;

		case 30:
			// Is Reduction Table of interest?
			cached30Min = ModelRegistry.findPointAlt(getTableName(30.0), PairedDataType.AREA_REDUCTION_FACTOR);
			return cached30Min;

		case 60:
			// Is Reduction Table of interest?
			cached1Hr = ModelRegistry.findPointAlt(getTableName(60.0), PairedDataType.AREA_REDUCTION_FACTOR);
			return cached1Hr;
		case 120:
			// Is Reduction Table of interest?
			cached2Hr = ModelRegistry.findPointAlt(getTableName(120.0), PairedDataType.AREA_REDUCTION_FACTOR);
			return cached2Hr;
		case 180:
			// Is Reduction Table of interest?
			cached3Hr = ModelRegistry.findPointAlt(getTableName(180.0), PairedDataType.AREA_REDUCTION_FACTOR);
			return cached3Hr;

		case 360:
			// Is Reduction Table of interest?
			cached6Hr = ModelRegistry.findPointAlt(getTableName(360.0), PairedDataType.AREA_REDUCTION_FACTOR);
			return cached6Hr;
		case 720:
			// Is Reduction Table of interest?
			cached12Hr = ModelRegistry.findPointAlt(getTableName(720.0), PairedDataType.AREA_REDUCTION_FACTOR);
			return cached12Hr;
		case 1440:
			// Is Reduction Table of interest?
			cached1Day = ModelRegistry.findPointAlt(getTableName(1440.0), PairedDataType.AREA_REDUCTION_FACTOR);
			return cached1Day;
		case 2880:
			// Is Reduction Table of interest?
			cached2Day = ModelRegistry.findPointAlt(getTableName(2880.0), PairedDataType.AREA_REDUCTION_FACTOR);
			return cached2Day;
		case 4320:
			// Is Reduction Table of interest?
			cached3Day = ModelRegistry.findPointAlt(getTableName(4320.0), PairedDataType.AREA_REDUCTION_FACTOR);
			return cached3Day;
		case 5760:
			// Is Reduction Table of interest?
			cached4Day = ModelRegistry.findPointAlt(getTableName(5760.0), PairedDataType.AREA_REDUCTION_FACTOR);
			return cached4Day;
		case 10080:
			// Is Reduction Table of interest?
			cached7Day = ModelRegistry.findPointAlt(getTableName(10080.0), PairedDataType.AREA_REDUCTION_FACTOR);
			return cached7Day;
		case 14400:
			// Is Reduction Table of interest?
			cached10Day = ModelRegistry.findPointAlt(getTableName(14400.0), PairedDataType.AREA_REDUCTION_FACTOR);
			if (cached10Day != null)
				return cached10Day;
			break;
		default:
			// Do Nothing
		}
		return table;
	}
	
	/**
	 * The duration is truncated to whole minutes; any value that is not one of the fifteen
	 * standard durations returns the empty string.
	 */
	public synchronized String getTableName(double duration) {
		int minuteDuration = (int) duration;
		switch (minuteDuration) {
		case 5:
			return table5Min;
		case 10:
			return table10Min;
		case 15:
			return table15Min;
		case 30:
			return table30Min;
		case 60:
			return table1Hr;
		case 120:
			return table2Hr;
		case 180:
			return table3Hr;
		case 360:
			return table6Hr;
		case 720:
			return table12Hr;
		case 1440:
			return table1Day;
		case 2880:
			return table2Day;
		case 4320:
			return table3Day;
		case 5760:
			return table4Day;
		case 10080:
			return table7Day;
		case 14400:
			return table10Day;
		default:
			return "";
		}
	}

	/**
	 * Unknown durations are ignored. A name equal to the current one under the model's name
	 * comparator returns early and keeps the cached table; any other name replaces the old one and
	 * clears the cached table.
	 */
	public synchronized void setTableName(String name, double duration) {
		int minuteDuration = (int) duration;
		switch (minuteDuration) {
		case 5:
			if (DataComparators.nameComparator().equals(name, table5Min))
				return;
			table5Min = name;
			cached5Min = null;
			break;
		case 10:
			if (DataComparators.nameComparator().equals(name, table10Min))
				return;
			table10Min = name;
			cached10Min = null;
			break;
		case 15:
			if (DataComparators.nameComparator().equals(name, table15Min))
				return;
			table15Min = name;
			cached15Min = null;
			break;
		case 30:
			if (DataComparators.nameComparator().equals(name, table30Min))
				return;
			table30Min = name;
			cached30Min = null;
			break;
		case 60:
			if (DataComparators.nameComparator().equals(name, table1Hr))
				return;
			table1Hr = name;
			cached1Hr = null;
			break;
		case 120:
			if (DataComparators.nameComparator().equals(name, table2Hr))
				return;
			table2Hr = name;
			cached2Hr = null;
			break;
		case 180:
			if (DataComparators.nameComparator().equals(name, table3Hr))
				return;
			table3Hr = name;
			cached3Hr = null;
			break;
		case 360:
			if (DataComparators.nameComparator().equals(name, table6Hr))
				return;
			table6Hr = name;
			cached6Hr = null;
			break;
		case 720:
			if (DataComparators.nameComparator().equals(name, table12Hr))
				return;
			table12Hr = name;
			cached12Hr = null;
			break;
		case 1440:
			if (DataComparators.nameComparator().equals(name, table1Day))
				return;
			table1Day = name;
			cached1Day = null;
			break;
		case 2880:
			if (DataComparators.nameComparator().equals(name, table2Day))
				return;
			table2Day = name;
			cached2Day = null;
			break;
		case 4320:
			if (DataComparators.nameComparator().equals(name, table3Day))
				return;
			table3Day = name;
			cached3Day = null;
			break;
		case 5760:
			if (DataComparators.nameComparator().equals(name, table4Day))
				return;
			table4Day = name;
			cached4Day = null;
			break;
		case 10080:
			if (DataComparators.nameComparator().equals(name, table7Day))
				return;
			table7Day = name;
			cached7Day = null;
			break;
		case 14400:
			if (DataComparators.nameComparator().equals(name, table10Day))
				return;
			table10Day = name;
			cached10Day = null;
			break;
		default:
			// Do Nothing
		}
	}

	@Override
	public void writeReport(PrintWriter log) {
		log.println("     Depth-Area Reduction Method: " + getReductionType());
		// Lists every standard duration, including those with no table, which print an empty name.
		for (int duration : FrequencyHypotheticalMethod.DURATIONS_MINUTES) {
			double durationValue = duration;
			log.println("     Reduction Table Name (" + getDurationLabel(durationValue) + "): " + getTableName(durationValue));
		}
	}

	/**
	 * Maps a whole-minute duration to its localized message label, or to the empty string for a
	 * non-standard value.
	 */
	private String getDurationLabel(double duration) {
		int minute = (int) duration;
		String label = "";
		switch (minute) {
		case 5:
			label = Messages.getString("Frequency_Depth_5min");
			break;
		case 10:
			label = Messages.getString("Frequency_Depth_10min");
			break;
		case 15:
			label = Messages.getString("Frequency_Depth_15min");
			break;
		case 30:
			label = Messages.getString("Frequency_Depth_30min");
			break;
		case 60:
			label = Messages.getString("Frequency_Depth_1hr");
			break;
		case 120:
			label = Messages.getString("Frequency_Depth_2hr");
			break;
		case 180:
			label = Messages.getString("Frequency_Depth_3hr");
			break;
		case 360:
			label = Messages.getString("Frequency_Depth_6hr");
			break;
		case 720:
			label = Messages.getString("Frequency_Depth_12hr");
			break;
		case 1440:
			label = Messages.getString("Frequency_Depth_1day");
			break;
		case 2880:
			label = Messages.getString("Frequency_Depth_2day");
			break;
		case 4320:
			label = Messages.getString("Frequency_Depth_3day");
			break;
		case 5760:
			label = Messages.getString("Frequency_Depth_4day");
			break;
		case 10080:
			label = Messages.getString("Frequency_Depth_7day");
			break;
		case 14400:
			label = Messages.getString("Frequency_Depth_10day");
			break;
		default:
			label = "";
		}
		return label;
	}

	@Override
	public void loadFromRecords(List<PropertyEntry> records) {
		// A record matches a duration when its key contains that duration's label, lowercased and
		// stripped of whitespace, inside parentheses; a label "A B" gives "(ab)". The parentheses
		// keep "(5x)" from matching inside "(15x)". The key is lowercased too. Records
		// already handled are skipped, and the loop stops at a record whose key is "End", ignoring
		// case.
		for (PropertyEntry property : records)
			if (property.handled)
				continue;
			else if (property.key.toLowerCase().contains("(" + getDurationLabel(5.0).replaceAll("\\s", "").toLowerCase() + ")")) {
				setTableName(property.value, 5.0);
				property.handled = true;
			} else if (property.key.toLowerCase().contains("(" + getDurationLabel(10.0).replaceAll("\\s", "").toLowerCase() + ")")) {
				setTableName(property.value, 10.0);
				property.handled = true;
			} else if (property.key.toLowerCase().contains("(" + getDurationLabel(15.0).replaceAll("\\s", "").toLowerCase() + ")")) {
				setTableName(property.value, 15.0);
				property.handled = true;
			} else if (property.key.toLowerCase().contains("(" + getDurationLabel(30.0).replaceAll("\\s", "").toLowerCase() + ")")) {
				setTableName(property.value, 30.0);
				property.handled = true;
			} else if (property.key.toLowerCase().contains("(" + getDurationLabel(60.0).replaceAll("\\s", "").toLowerCase() + ")")) {
				setTableName(property.value, 60.0);
				property.handled = true;
			} else if (property.key.toLowerCase().contains("(" + getDurationLabel(120.0).replaceAll("\\s", "").toLowerCase() + ")")) {
				setTableName(property.value, 120.0);
				property.handled = true;
			} else if (property.key.toLowerCase().contains("(" + getDurationLabel(180.0).replaceAll("\\s", "").toLowerCase() + ")")) {
				setTableName(property.value, 180.0);
				property.handled = true;
			} else if (property.key.toLowerCase().contains("(" + getDurationLabel(360.0).replaceAll("\\s", "").toLowerCase() + ")")) {
				setTableName(property.value, 360.0);
				property.handled = true;
			} else if (property.key.toLowerCase().contains("(" + getDurationLabel(720.0).replaceAll("\\s", "").toLowerCase() + ")")) {
				setTableName(property.value, 720.0);
				property.handled = true;
			} else if (property.key.toLowerCase().contains("(" + getDurationLabel(1440.0).replaceAll("\\s", "").toLowerCase() + ")")) {
				setTableName(property.value, 1440.0);
				property.handled = true;
			} else if (property.key.toLowerCase().contains("(" + getDurationLabel(2880.0).replaceAll("\\s", "").toLowerCase() + ")")) {
				setTableName(property.value, 2880.0);
				property.handled = true;
			} else if (property.key.toLowerCase().contains("(" + getDurationLabel(4320.0).replaceAll("\\s", "").toLowerCase() + ")")) {
				setTableName(property.value, 4320.0);
				property.handled = true;
			} else if (property.key.toLowerCase().contains("(" + getDurationLabel(5760.0).replaceAll("\\s", "").toLowerCase() + ")")) {
				setTableName(property.value, 5760.0);
				property.handled = true;
			} else if (property.key.toLowerCase().contains("(" + getDurationLabel(10080.0).replaceAll("\\s", "").toLowerCase() + ")")) {
				setTableName(property.value, 10080.0);
				property.handled = true;
			} else if (property.key.toLowerCase().contains("(" + getDurationLabel(14400.0).replaceAll("\\s", "").toLowerCase() + ")")) {
				setTableName(property.value, 14400.0);
				property.handled = true;
			} else if (property.key.equalsIgnoreCase("End")) {
				break;
			}
	}

	@Override
	public int validate(MessageLog errorLog) {
		int errors = 0;
		double duration;
		TableData table;
		String tableName;
		for (int durationMinutes : FrequencyHypotheticalMethod.DURATIONS_MINUTES) {
			duration = durationMinutes;
			tableName = getTableName(duration);
			table = findTable(duration);
			// A named table that cannot be resolved is an error. No table at all means reduction
			// is not used for that duration.
			if (!tableName.isEmpty() && table == null) {
				errorLog.addMessage(23505, new Object[] {getDurationLabel(duration)}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			} else if (table == null)
				// Skip validations as Depth Reduction is not in use for this Duration
				continue;
			else {
				errors += table.countErrors();
				// Check if Target Series covers the Standard Series Range
				if (!table.hasValidValues(2, 0)) {
					errorLog.addMessage(23502, new Object[] {tableName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors++;
				}
				double lowerBound = table.getLowerBound(2);
				// Check if Threshold Depth is below the Standard Series
				if ((getDepthParam().isSet()) && (getDepthParam().getHecValue().value() < lowerBound))
					errorLog.addMessage(23504, new Object[] {tableName, (getDepthParam()).toString() + " " + getDepthParam().getUnits()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				double upperBound = table.getUpperBound(2);
				// Check if Threshold Depth is above the Standard Series
				if ((getDepthParam().isSet()) && (getDepthParam().getHecValue().value() > upperBound)) {
					// The upper bound is shown with at most four fraction digits. Outside unit
					// system 2 it is scaled by the square of a linear conversion factor, since it
					// is reported as an area.
					StringBuilder areaLabel = new StringBuilder();
					NumberFormat textFormat = NumberFormat.getNumberInstance(DataComparators.getLocale());
					textFormat.setMaximumFractionDigits(4);
					if (getDepthParam().getUnitSystem() == 2) {
						areaLabel.append(textFormat.format(upperBound));
						areaLabel.append(" KM2");
					} else {
						double conversionFactor = HecDataConversion.conversionFactor(103, 203);
						areaLabel.append(textFormat.format(upperBound * conversionFactor * conversionFactor));
						areaLabel.append(" MI2");
					}
					errorLog.addMessage(23503, new Object[] {tableName, (getDepthParam()).toString() + " " + getDepthParam().getUnits(), areaLabel.toString()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors++;
				}
			}
		}
		return errors;
	}

	@Override
	public int loadParameter(String key, String value, PairedDataType type) {
		int loaded = super.loadParameter(key, value, type);
		// Load the Paired Data
		if (type.equals(PairedDataType.AREA_REDUCTION_FACTOR))
			for (double duration : FrequencyHypotheticalMethod.DURATIONS_MINUTES) {
				String tableName = getTableName(duration);
				if (!tableName.isEmpty() && DataComparators.nameComparator().equals(key, tableName)) {
					setTableName(value, duration);
					loaded++;
				}
			}
		return loaded;
	}

}
