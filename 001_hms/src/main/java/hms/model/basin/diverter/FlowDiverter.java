/*
 * Diverts flow from a basin element, taking the volume from a flow gage and the flow from the
 * element's table. The gage is found by name in ModelRegistry and held through a GageLink.
 * setGageName rebuilds that link on every name change, dispose releases it, and resolveGage falls
 * back to a registry lookup when there is no link. readSettings and assignFrom both go through
 * setGageName, and onRename and onRemove keep the name in step with data sets. During a run,
 * validate checks the gage, then computeFlow reads the step's accumulated gage volume and table
 * flow and passes both to setFlows; resetCounts and reportCounts bracket the run.
 */
package hms.model.basin.diverter;

import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.Formatter;
import hms.util.PropertyEntry;
import hms.model.ModelException;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.basin.mesh.GageLink;
import hms.model.data.DataComparators;
import hms.model.data.DataGage;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;

import java.io.PrintWriter;
import java.util.List;

public class FlowDiverter extends BasinElement {
	// Gage name from the input file.
	private String gageName;
	
    // Optional allows the run to continue when there is no data.
	private boolean allowMissing;
// Number of notifications.
	private int noteCount;
// Number of warnings.
	private int warningCount;
// Link to data gage.
	private GageLink gageLink;

	/** 
	 * Constructs a FlowDiverter attached to a Basin element and
	 * populates it with default values.
	 */
	public FlowDiverter(final BasinElement2 basin) {
		super(basin);
// Assume there is no gage name.
		gageName = "";
// Assume missing data is an error.
		allowMissing = false;
// Assume no gage link.
		gageLink = null;
		return;
	}

    /**
     * Constructs a basin element from another basin element.
     */
	public FlowDiverter(FlowDiverter element, final BasinElement2 basin) {
		super(element, basin);

		this.gageName = element.gageName;
		this.allowMissing = element.allowMissing;
		// The copy builds its own GageLink rather than sharing the source's. It resolves the gage
		// through the source's link, or through the registry if the source has none.
		this.gageLink = null;
		if (gageName != null  &&  gageName.length() > 0) {
			DataGage gage = element.resolveGage(true);
			if (gage != null) {
				gageLink = new GageLink(this, gage);
			}
		}
	}

	/**
	 * Clears dependents prior to destruction.
	 */
	@Override
	public void dispose() {
		// The link is released before the base class is disposed, and the field is cleared so a
		// later call does no more here.
		if (gageLink != null) {
			gageLink.release();
			gageLink = null;
		}
		super.dispose();
	}

	/**
	 * Resolves the current gage reference for the element.
	 * @param retrieve Specifies whether to retrieve the gage from the registry.
	 */
	private DataGage resolveGage(boolean retrieve) {
		DataGage gage = null;
		try {
			// With no link, the null gageLink throws NullPointerException, and only then, and only
			// if retrieve is true, is the gage looked up by name in the registry. A linked gage
			// comes back without any lookup. Null comes back when there is no link and retrieve is
			// false, or when the registry has no match.
			gage = gageLink.getGage();
		} 
		catch(NullPointerException e) {
			if(retrieve) {
				gage = ModelRegistry.findSeries(gageName, GageType.FLOW_GAGE);
			}
		}
		return gage;
	}

    /**
     * Assignment operator.
     */
	@Override
	public synchronized void assignFrom(final BasinElement element) {
		super.assignFrom(element);
		if (element instanceof FlowDiverter) {
			final FlowDiverter flowDiverter = (FlowDiverter) element;
			setAllowMissing(flowDiverter.allowMissing);
			// Copies the gage name through setGageName so the link is rebuilt and listeners hear
			// of the change; an equal name leaves everything as it is.
			setGageName(flowDiverter.getGageName());
		}
	}

    /**
     * Registers data with the specified model data.
     */
	@Override
	public void registerData(DataSet data) {
		super.registerData(data);
		// A null or empty name registers nothing. With a linked gage the reference carries the
		// gage itself; otherwise only the name and type are recorded, since retrieve is false and
		// no registry lookup is made.
		if (gageName != null  &&  gageName.length() > 0) {
			DataReference ref = null;
			try {
				DataGage gage = resolveGage(false);
				if (gage != null) {
					ref = new DataReference(data, gageName, GageType.FLOW_GAGE, gage);
				}
				else {
					ref = new DataReference(data, gageName, GageType.FLOW_GAGE);
				}
			}
			catch(NullPointerException e) {
				ref = new DataReference(data, gageName, GageType.FLOW_GAGE);
			}
			data.addReference(ref);
		}
		return;
	}

/// <summary>
/// Ensures elements contain reasonable values.
/// </summary>
/// <returns>The number of validation errors.</returns>
	@Override
	public int validate() {
		int count = super.validate();
		// Each failed check adds to the base count. A missing name or an unresolved gage adds 1,
		// and a gage with its own errors adds all of them, e.g. 3 gage errors make the total the
		// base count plus 3.
		if (getGageName() == null  ||  getGageName().length() == 0) {
			Object[] args = {getBasin().getName()};
			reportError(44827, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}
		else {
			DataGage gage = resolveGage(true);
			if (gage == null) {
				Object[] args = {getBasin().getName(), getGageName(), getBasin().getType().name()};
				reportError(44825, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				count++;
			}
			else {
				int gageCount = gage.validate();
				if (gageCount > 0) {
					Object[] args = {getBasin().getName()};
					reportError(44826, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					count += gageCount;
				}
			}
		}
		return count;
	}

/// <summary>
/// Updates references when data are renamed.
/// </summary>
/// <param name="oldName">The old data set name.</param>
/// <param name="newName">The new data set name.</param>
/// <param name="type">The type of data set renamed.</param>
/// <returns>The number of name changes.</returns>
/// <remarks>
/// The new data set name may be empty when the
/// old data set name may be deleted entirely.
/// </remarks>
	@Override
	public int onRename(String oldName, String newName, GageType type) {
		int count = super.onRename(oldName, newName, type);
		if (type.equals(GageType.FLOW_GAGE)) {
			// The gage name follows a renamed flow gage, and setGageName rebuilds the link;
			// renames of other gage types are ignored.
			if (DataComparators.stringComparator().equals(oldName, getGageName())) {
				setGageName(newName);
				++count;
			}
		}
		return count;
	}

/// <summary>
/// Updates references when data are deleted.
/// </summary>
/// <param name="name">The name of the deleted data set.</param>
/// <param name="type">The type of data set deleted.</param>
/// <returns>The number of changes made.</returns>
	@Override
	public int onRemove(String name, GageType type) {
		int count = super.onRemove(name, type);
		if (type.equals(GageType.FLOW_GAGE)) {
			if (DataComparators.stringComparator().equals(name, getGageName())) {
				// Clearing the name releases the link, so validate will then report a missing gage
				// name.
				setGageName("");
				++count;
			}
		}
		return count;
	}

	/**
	 * Specifies if missing data are optional.
	 * @param value If set true, then missing data are not errors.
	 */
	public void setAllowMissing(boolean value) {
		// The basin is marked dirty only when the flag actually changes.
		if (allowMissing != value) {
			allowMissing = value;
			getBasin().markDirty();
		}
	}

	/// <summary>
	/// Gets the name of a data gage to use for flow diversion.
	/// </summary>
	public String getGageName() {
		String name;
		// The name is read under the same lock that setGageName writes it under.
		lock.lock();
		try {
			name = gageName;
		}
		finally {
			lock.unlock();
		}
		return name;
	}

	public int setGageName(String value) {
		boolean changed = false;
		lock.lock();
		try {
			// Nothing happens unless the comparator sees a different name. The old link is
			// released before a new one is sought. A new link is made only if the registry has a
			// flow gage of that name; otherwise the name is kept without a link, and later lookups
			// go to the registry.
			if (DataComparators.stringComparator().compare(gageName, value) != 0) {
				gageName = value;
				if (gageLink != null) {
					gageLink.release();
					gageLink = null;
				}
				if (gageName != null  &&  gageName.length() > 0) {
					DataGage gage = ModelRegistry.findSeries(gageName, GageType.FLOW_GAGE);
					if (gage != null) {
						gageLink = new GageLink(this, gage);
					}
				}
				changed = true;
			}
		}
		finally {
			lock.unlock();
			// Listeners are notified after the lock is released, so their callbacks run without
			// holding it.
			if (changed) {
				notifyGageChanged();
			}
		}
		// Always returns 0, whether or not the name changed.
		return 0;
	}


	/**
	 * Writes data to a file with the Watershed Description Language (WDL).
	 * @param writer The PrintWriter initialized for writing.
	 */
	@Override
	public synchronized void writeSettings(PrintWriter writer) {
		super.writeSettings(writer);
		writer.println("     Flow Gage: " + gageName);
		if (allowMissing) {
			writer.println("     Allow Missing Data: Yes");
		}
		writer.println("     End Diverter:");
		return;
	}

	/**
	 * Reads data from a file with the Watershed Description Language (WDL).
	 * @param fields A list of entries, each with a single WDL property name and value.
	 */
	@Override
	public void readSettings(List<PropertyEntry> fields) {
		super.readSettings(fields);
		for (PropertyEntry pair : fields) {
			// Entries already handled are skipped. Matches are flagged as handled so that later
			// readers skip them.
			if (pair.handled) continue;

			if (pair.name.equalsIgnoreCase("FlowGage")) {
				pair.handled = true;
				setGageName(pair.value);
				continue;
			}

			if (pair.name.equalsIgnoreCase("AllowMissingData")) {
				pair.handled = true;
				setAllowMissing(pair.value.equalsIgnoreCase("Yes"));
				continue;
			}

			// The end marker stops the loop, leaving any later entries for other readers.
			if (pair.name.equalsIgnoreCase("EndDiverter")) {
				pair.handled = true;
				break;
			}
		}
		return;
	}

	/**
	 * Lookup flow diverted from the basin.
	 * @throws ModelException2 when the gage or table data cannot be used.
	 */
	@Override
	public void computeFlow(TimeStep timeStep) 
	{
		// If there is no link, the gage is looked up in the registry; without a gage the run stops
		// with an error.
		DataGage gage = resolveGage(true);
		if(gage == null) {
			Object[] args = {getBasin().getName(), gageName, getBasin().getType().name()};
			ErrorProcessor.notifyError(44825, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException(ErrorProcessor.getMessage(44825, args));
		}

		doubleContainer container = new doubleContainer();
		// A status below 1 is treated as a failure to get the step's gage value, and it stops the
		// run.
		int status = gage.getAccumulatedValue(timeStep.getStart(), timeStep.getEnd(), getBasin().getUnitSystem(), 0, container);
		double volume = container.value;
		if (status < 1) {
			Object[] args = {gageName, getBasin().getName()};
			ErrorProcessor.notifyError(44828, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException(ErrorProcessor.getMessage(44828, args));
		}
		// -Float.MAX_VALUE marks missing data. With allowMissing it becomes 0.0; otherwise the run
		// stops. Any other negative volume is clamped, e.g. -2.5 becomes 0.0.
		if(volume == -Float.MAX_VALUE) {
			if(allowMissing) {
				volume = 0.0;
			} else {
				Object[] args = {gageName, getBasin().getName()};
				ErrorProcessor.notifyError(44829, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException(ErrorProcessor.getMessage(44829, args));
			}
		} else if(volume < 0) {
			volume = 0.0;
		}

// Look up the flow from the table.
		double flow = getInflow().getValue(timeStep);
		// A missing table value is a warning with zero flow when the run type is optional.
		// Otherwise it is an error that stops the run.
		if (flow == -Float.MAX_VALUE) {
			if(getBasin().getBasin().allowsMissingInflow()) {
				Object[] args = {getBasin().getName(), Formatter.formatName(timeStep.getEnd())};
				ErrorProcessor.notifyError(44834, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				warningCount++;
				flow = 0.0;
			}
			else {
				Object[] args = {getBasin().getName(), Formatter.formatName(timeStep.getEnd())};
				ErrorProcessor.notifyError(44833, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException(ErrorProcessor.getMessage(44833, args));
			}
		}

// Set the diverted flow and volume.
		setFlows(flow, volume);
	}

	/** 
	 * Reports the diagnostic counts.
	 */
	@Override
	public void reportCounts() 
	{
		// Messages go out only for nonzero counts, which resetCounts sets back to zero.
		super.reportCounts();
// Report the number of notes.
		if (noteCount > 0) {
			Object[] args = {String.valueOf(noteCount), getBasin().getName()};
			ErrorProcessor.notifyError(44830, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
		}

// Report on the number of warnings.
		if (warningCount > 0) {
			Object[] args = {Integer.toString(warningCount), getBasin().getName()};
			ErrorProcessor.notifyError(44832, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
	}

	/**
	 * A fixed type that checkUnits compares against the element's configured type.
	 */
	@Override
	public DiversionType getDiverterType() {
		return DiversionType.SPECIFIED;
	}

	/** 
	 * Initializes conditions before running an analytical sequence.
	 */
	@Override
	public void resetCounts() {
		super.resetCounts();
		noteCount = 0;
		warningCount = 0;
	}

	/**
	 * Reports a warning when the diverter type does not match this diverter.
	 * @param timeStep The time step.
	 * @param includeWarnings Set true to include warning messages.
	 */
	@Override
	public void checkUnits(TimeStep timeStep, boolean includeWarnings) {
		// Does nothing unless warnings are requested. A type mismatch is reported as a warning and
		// is not counted.
		if(!includeWarnings) return;
		if(getType() != getDiverterType()) {
			Object[] args = {getType().getName(), getBasin().getName()};
			reportError(44833, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
	}

	/**
	 * Read diverter data from a file using the Watershed Description Language (WDL).
	 */
	@Override
	public int readRecord(String database, List<PropertyEntry> fields) {
		// The diverter type comes from the database name. When it matches this diverter's type,
		// entries up to the end marker are consumed and the element is made active; otherwise the
		// fields go to readSettingsDefault. Both paths return 0.
		setDiverterType(DiversionType.fromName(database));
		if (getType().equals(getDiverterType())) {
			for (PropertyEntry pair : fields) {
				if (pair.handled) continue;
				if (pair.name.compareToIgnoreCase("EndDiverter") != 0) continue;
				pair.handled = true;
				break;
			}
			setActive(true);
			return 0;
		}
		else {
			readSettingsDefault(fields);
		}
        return 0;
	}


	/**
	 * Write diverter data to a file using the Watershed Description Language (WDL).
	 */
	@Override
	public int writeFooter(PrintWriter writer) {
		super.writeFooter(writer);
		writer.println("  End Diverter:");
		return 0;
	}

	/**
	 * Detaching the child is handed to the base class's detachChild.
	 */
	@Override
	protected void removeChild(Parameter2<?> child) {
		super.detachChild(child);
	}

	private void notifyGageChanged() {
		// Marks the basin dirty, then passes the current name to every listener that is a
		// Component2.
		getBasin().markDirty();
		getListeners().stream()
				.filter(Component2.class::isInstance)
				.map(Component2.class::cast)
				.forEach(c -> c.setGageName(gageName));
	}

}
