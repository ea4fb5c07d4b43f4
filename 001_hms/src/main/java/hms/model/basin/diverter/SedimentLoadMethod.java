/*
 * Takes each time step's sediment load from a sediment-load gage, spreads it over the sediment
 * components, and caps each component's load at the amount the sediment table says can flow. The
 * gage is held through a StructureRelay that setGageName rebuilds, and resolveLoad falls back to a
 * registry lookup when no relay exists. An ElementListener supplies load limitation data and is
 * read, written, validated and registered alongside the gage; its changes come back through
 * MethodLink to resetState. computeSediment fills the stage and flow tables each step and gathers
 * counts that updateDependents turns into notes and warnings, and clearListeners releases the
 * relay, the link and the listener.
 */
package hms.model.basin.diverter;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.util.PropertyEntry;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.basin.sediment2.ElementListener;
import hms.model.basin.sediment2.ProjectTemperatureMethod;
import hms.model.basin.sediment2.SedimentAmount;
import hms.model.basin.sediment2.SedimentCalculator;
import hms.model.basin.sediment2.SedimentComponent;
import hms.model.basin.sediment2.SedimentListener;
import hms.model.data.DataComparators;
import hms.model.data.DataGage;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TimeSeriesRecord;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sediment method that takes the sediment load from a sediment load data gage.
 */
public class SedimentLoadMethod extends SedimentMethod {

	// Name of sediment load data gage.
	private String sedimentGageName;
    // Listener for the sediment load data gage.
	private StructureRelay loadLink;
	// Listens for load limitation data.
	private ElementListener listener;
	/**
	 * Forwards changes in the listener to resetState; clearListeners releases it before the
	 * listener.
	 */
	private MethodLink methodLink;
	// Number of time steps with no volume.
	private int emptyStepCount;
	// Total load for the empty steps.
	private double emptyStepLoad;
// Count of time steps with load limited to flow.
	private int[] stepCounts;
	// Load removed by limiting to flow, per component.
	private double[] stepLoads;
	
	/**
	 * Creates a sediment load method for the basin element.
	 */
	public SedimentLoadMethod(BasinElement2 basin) {
		super(basin);

// Assume no gage name until set explicitly.
		sedimentGageName = "";

// No load link until the gage name is set.
		loadLink = null;

// Create the load limitation listener.
		listener = new ElementListener(basin, basin.elementType());

// A link to the listener.
		methodLink = new MethodLink(this, listener);
	}

	/**
	 * Copy constructor.
	 */
	public SedimentLoadMethod(SedimentLoadMethod method, BasinElement2 basin) 
	{
		super(method, basin);
		sedimentGageName = method.sedimentGageName;
		// The copy builds its own relay rather than sharing the source's, resolving the gage
		// through the source's relay or the registry. The listener is copied from the source's
		// listener for the new basin, and a fresh MethodLink is made to it.
		loadLink = null;
		if(sedimentGageName != null  &&  sedimentGageName.length() > 0) {
			DataGage gage = method.resolveLoad(true);
			if(gage != null) {
				loadLink = new StructureRelay(this, this, gage);
			}
		}
		listener = new ElementListener(basin, method.listener);
		methodLink = new MethodLink(this, listener);
	}

	/**
	 * Disconnects stream listeners.
	 */
	@Override
	public void clearListeners() {
// Clear the load link.
		if (loadLink != null) {
			loadLink.release();
			loadLink = null;
		}

// Clear the listener link.
		if (methodLink != null) {
			// The link is released before the listener it wraps, and each field is set to null so
			// a repeated call skips it.
			methodLink.release();
			methodLink = null;
		}

// Clear dependents on the listener.
		if (listener != null) {
			listener.release();
			listener = null;
		}
		// The base class is cleared last, after this method's own links.
		super.clearListeners();
		return;
	}

	/**
	 * Resolves the current gage reference for the element.
	 * @param retrieve Specifies whether to retrieve the gage from the registry.
	 */
	private DataGage resolveLoad(boolean retrieve) {
		DataGage gage = null;
		try {
			// With no relay, the null access throws NullPointerException. Only then, and only if
			// retrieve is true, is the gage found by name in the registry; otherwise null is
			// returned.
			gage = loadLink.getGage();
		} 
		catch(NullPointerException e) {
			if(retrieve) {
				gage = ModelRegistry.findSeries(sedimentGageName, GageType.SEDIMENT_LOAD);
			}
		}
		return gage;
	}

	/**
	 * Gets the sediment load method type.
	 */
	@Override
	public hms.model.basin.diversion.SedimentMethod getSedimentType() {
		return hms.model.basin.diversion.SedimentMethod.SPECIFIED_LOAD;
	}

	/**
	 * Has no effect for this method.
	 */
	@Override
	public synchronized void onStepChanged(int value) {
	}

	/**
	 * Ensures elements contain reasonable values.
	 * @return The number of validation errors.
	 */
	@Override
	public int validate(MessageLog messages) {
		int count = 0;
		// Errors add up. A missing name or an unfound gage adds 1, a gage with errors adds its own
		// count, and listener errors are added as well, e.g. 2 gage errors plus 1 listener error
		// give 3.
		if(getGageName() == null  ||  getGageName().length() == 0) {
			Object[] args = {getBasin().getName()};
			getBasin().reportError(44460, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++count;
		} else {
			DataGage load = resolveLoad(true);
			if(load == null) {
				Object[] args = {getGageName(), getBasin().getName()};
				getBasin().reportError(44461, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++count;
			} else {
				int loadCount = load.validate();
				if(loadCount > 0) {
					Object[] args = {getBasin().getName()};
					getBasin().reportError(44466, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					count += loadCount;
				}
			}
		}
		// The listener is validated even when the gage checks fail, so both sets of errors are
		// reported in one pass.
		int listenerCount = getListener().validate(messages);
		if(listenerCount > 0) {
			Object[] args = {getBasin().getName()};
			getBasin().reportError(44462, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count += listenerCount;
		}
		return(count);
	}

	/**
	 * Computes sediment outflow for the time step.
	 * @param timeStep The time step to compute.
	 */
	@Override
	public void computeSediment(TimeStep timeStep) 
	{
// Look up the data from the gage.
		DataGage buffer = resolveLoad(true);

// Get the sub-components.
		SedimentComponent sedimentTable = getSedimentTable();
		// With no stage table the step is skipped before the gage is read, leaving both tables and
		// all counters untouched.
		SedimentComponent stageTable = getStageTable();
		if (stageTable == null) return;
		SedimentComponent flowTable = getFlowTable();

		TimeSeriesRecord record = getBasin().getTimeSeriesRecord();

// Read the load from the gage for the whole time step.
		doubleContainer container = new doubleContainer();
		// The step's accumulated gage value lands in container.value. SedimentCalculator then
		// splits it over the components using the listener's data.
		buffer.getAccumulatedValue(timeStep.getStart(), timeStep.getEnd(), 2, 2, container);

// Initialize the result amount.
		SedimentAmount load = new SedimentAmount(getSedimentData());

// Distribute the gage load over the sediment components.
		SedimentCalculator.apply(container.value, getListener(), getSedimentData(), load);

// Initialize for sub-component flow limiting stages.
		int limitCount = getSedimentData().getCount();
		if (stepCounts == null || stepCounts.length != limitCount) {
			stepCounts = new int[limitCount];
			stepLoads = new double[limitCount];
		}
		Arrays.fill(stepCounts, 0);
		// The per-component counters are cleared on every call, so they hold only the limiting
		// done in this step.
		Arrays.fill(stepLoads, 0.0);

// Sediment flow limiting stages.
		SedimentAmount stage = new SedimentAmount(getSedimentData());

// Average of the record values at the start and end of the time step.
		double volume = 0.5 * (record.getStartValue(timeStep) + record.getEndValue(timeStep));

// Get the sediment flow potentials from sub-components.
		SedimentAmount amount = sedimentTable.computeComponent(timeStep);

		// Volume is the mean of the record's start and end values, e.g. 4 and 0 give 2. With no
		// volume the whole load is dropped and its total counts toward the empty-step warning,
		// while the stage takes the full available amount.
		if (volume == 0.0) {
// No volume.  Count the empty step and its load.
			double value = load.getTotal();
			if (value > 0.0) {
				++emptyStepCount;
				emptyStepLoad += value;
			}

// Set the stage components equal to the sub-components.
// Clear loads to zero.
			stage.assignFrom(amount);
			load.reset();
		} 
		else {
// There was volume, apply limiting sed stage.
			int componentCount = getSedimentData().getCount();
			for (int j=0; j<componentCount; ++j) {
				double availableFlow = amount.getAmount(j);
				double nominalLoad = load.getAmount(j);
				double limitedLoad = 0.0;

				// Each component is capped at its available amount. Available 5 and nominal 8 give
				// load 5 and stage 0, add one to the count and add 3 to stepLoads. Available 8 and
				// nominal 5 keep the load at 5 and give stage 3.
				if (nominalLoad > availableFlow) {
// Nominal load is too high, set it to the available flow.
					++stepCounts[j];
					stepLoads[j] += nominalLoad - availableFlow;
					load.setAmount(j, availableFlow);
				} 
				else {
// Subtract the load from the flow, the difference is the limiting stage.
					limitedLoad = availableFlow - nominalLoad;
				}
				stage.setAmount(j, limitedLoad);
			}
		}
			
// Update the sediment flow.
		stageTable.registerAmount(timeStep, stage);
		// The stage goes to the stage table, and the possibly capped load goes to the flow table.
		flowTable.registerAmount(timeStep, load);

		// The basin's sediment listener, when there is one, also receives the stage amount.
		SedimentListener listener = this.basin.getSedimentListener();
		if(listener != null) {
			listener.registerAmount(timeStep, stage);
		}
		
		return;
	}

	/// <summary>
	/// Reports counts of limited loads and empty time steps.
	/// </summary>
	@Override
	public void updateDependents() 
	{
		super.updateDependents();

// Display notes on sub-components flow limiting sed.
		Object[] args = new Object[6];
		// One argument array serves all three messages: 0 is the component name, 1 the step count,
		// 2 the basin name, 3 the converted load, 4 the unit label and 5 the flow table name.
		// Entries set for one message stay set for the next.
		args[2] = getBasin().getName();
		args[5] = getFlowTable().getName();

		double factor = 1.0;
		int unitSystem = getBasin().getUnitSystem();
		// Unit system 2 labels loads in tonnes with a factor of 1.0. Unit system 1 labels them in
		// tons and converts them with a factor from HecDataConversion. Any other value leaves the
		// label unset and the factor at 1.0.
		if (unitSystem == 2) {
			args[4] = "tonnes";
		}
		else if (unitSystem == 1) {
			args[4] = "tons";
			factor = HecDataConversion.conversionFactor(171, 271);
		}

		ProjectTemperatureMethod sedData = getSedimentData();
		int componentCount = sedData.getCount();
		double totalLoad = 0.0;
		for (int j=0; j<componentCount; ++j) {
			if(stepCounts[j] > 0) {
// Display notes of limited stage.
				args[0] = sedData.getComponent(j).getName();
				args[1] = stepCounts[j];
				args[3] = stepLoads[j] * factor;
				ErrorProcessor.notifyError(44463, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
				// The total is summed before conversion and converted once, e.g. loads of 2.0 and
				// 1.5 give a total note of 3.5 times the factor.
				totalLoad += stepLoads[j];
			}
		}
		if(totalLoad > 0) {
// Display the total limited load.
			args[3] = totalLoad * factor;
			ErrorProcessor.notifyError(44464, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
		}
		// Empty steps are reported as a warning, with their count and the load that was dropped.
		if(emptyStepCount > 0) {
// Display the total empty time steps and their total load.
			args[1] = emptyStepCount;
			args[3] = emptyStepLoad * factor;
			ErrorProcessor.notifyError(44465, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
	}

/// <summary>
/// Gets the load limitation listener.
/// </summary>
	public ElementListener getListener() {
		return listener;
	}

    /** 
     * Assigns properties from a source sediment-method to this sediment-method.
     */
	@Override
	public synchronized void assignFrom(SedimentMethod method) {
		if (method instanceof SedimentLoadMethod) {
			final SedimentLoadMethod sediment = (SedimentLoadMethod) method;
			// Only the gage name is taken, and it goes through setGageName so the relay is rebuilt
			// and listeners are told.
			setGageName(sediment.getGageName());
		}
	}

	/**
	 * Reads data from a file with the Watershed Description Language (WDL).
	 * @param fields A list of entries, each with a single WDL property name and value.
	 */
	@Override
	public void readSettings(List<PropertyEntry> fields) {
		for (PropertyEntry pair : fields) {
			if (pair.handled) continue;

			// Matching entries are flagged as handled. The end marker stops the loop, and the
			// whole list then goes to the listener for its own entries.
			if (pair.name.equalsIgnoreCase("SedimentGageName")) {
				pair.handled = true;
				setGageName(pair.value);
				continue;
			}

			if (pair.name.equalsIgnoreCase("EndSedimentMethod")) {
				pair.handled = true;
				break;
			}
		}

// Load limitation data.

		getListener().readSettings(fields);
	}

	/**
	 * Writes data to a file with the Watershed Description Language (WDL).
	 * @param writer The PrintWriter initialized for writing.
	 */
	@Override
	public synchronized void writeSettings(PrintWriter writer) {
		super.writeSettings(writer);

		// The listener's settings are written between the gage name and the method's end line.
		writer.println("     Sediment Gage Name: " + sedimentGageName);

// Write data from the listener.
		getListener().writeSettings(writer);

// Footer for this object.
		writer.println("     End Sediment Method:");

		return;
	}

	/**
	 * Gets the name of the sediment load gage.
	 */
	public String getGageName() {
		return sedimentGageName;
	}

	/**
	 * Sets the name of the sediment load gage.
	 */
	public void setGageName(String value) {
		// An equal name returns at once, with no relay change and no notification. Otherwise the
		// old relay is released, and a new one is made only if the registry has a sediment-load
		// gage of that name. Listeners are told in either case.
		if (DataComparators.stringComparator().equals(value, sedimentGageName)) return;
		sedimentGageName = value;
		if(loadLink != null) {
			loadLink.release();
			loadLink = null;
		}
		if (sedimentGageName != null  &&  sedimentGageName.length() > 0) {
			DataGage gage = ModelRegistry.findSeries(sedimentGageName, GageType.SEDIMENT_LOAD);
			if(gage != null) {
				loadLink = new StructureRelay(this, this, gage);
			}
		}
		notifyGageChanged();
	}

	/**
	 * Registers data with the specified model data.
	 */
	@Override
	public void registerData(DataSet data) {
		// Follows the same rule as for flow gages: with a relay the reference carries the gage,
		// otherwise it holds only the name and type. The listener then registers its own data
		// whether or not a name is set.
		if (sedimentGageName != null  &&  sedimentGageName.length() > 0) {
			DataReference ref = null;
			try {
				DataGage gage = resolveLoad(false);
				if(gage != null) {
					ref = new DataReference(data, sedimentGageName, GageType.SEDIMENT_LOAD, gage);
				} else {
					ref = new DataReference(data, sedimentGageName, GageType.SEDIMENT_LOAD);
				}
			}
			catch(NullPointerException e) {
				ref = new DataReference(data, sedimentGageName, GageType.SEDIMENT_LOAD);
			}
			data.addReference(ref);
		}
		getListener().registerData(data);
	}

	/**
	 * Updates references when data are renamed.
	 * @param oldName The old data set name.
	 * @param newName The new data set name.
	 * @param type The type of data set renamed.
	 * @return The number of name changes.
	 * The new data set name may be empty when the old data set name may be deleted entirely.
	 */
	@Override
	public int onRename(String oldName, String newName, GageType type) {
		int count = super.onRename(oldName, newName, type);
		if (type.equals(GageType.SEDIMENT_LOAD)) {
			// Only a sediment-load rename that matches the current name changes it.
			if (DataComparators.stringComparator().equals(oldName, getGageName())) {
				setGageName(newName);
				++count;
			}
		}
		return(count);
	}

	/**
	 * Updates references when data are deleted.
	 * @param name The name of the deleted data set.
	 * @param type The type of data set deleted.
	 * @return The number of changes made.
	 */
	@Override
	public int onRemove(String name, GageType type) {
		int count = super.onRemove(name, type);
		if (type.equals(GageType.SEDIMENT_LOAD)) {
			if (DataComparators.stringComparator().equals(name, getGageName())) {
				// Clearing the name releases the relay, so validate will report a missing gage
				// name.
				setGageName("");
				++count;
			}
		}
		return(count);
	}

	/**
	 * Updates references when records are renamed.
	 * @param oldName The old paired data name.
	 * @param newName The new paired data name.
	 * @param type The paired data type.
	 * @return The number of name changes.
	 */
	@Override
	public int onRenameRecord(String oldName, String newName, PairedDataType type) {
		// The count is the sum of the base class's changes and the listener's changes.
		return(super.onRenameRecord(oldName, newName, type) + getListener().onRenameRecord(oldName, newName, type));
	}

	/**
	 * Updates references when records are deleted.
	 * @param name The name of the deleted paired data.
	 * @param type The paired data type.
	 * @return The number of changes made.
	 */
	@Override
	public int onRemoveRecord(String name, PairedDataType type) {
		return(super.onRemoveRecord(name, type) + getListener().onRemoveRecord(name, type));
	}

	private void notifyGageChanged() {
		// Listeners are notified first. The list is then copied under its own lock, so the name is
		// pushed to each records listener without holding that lock.
		notifyListeners();
		List<Object> snapshot;
		synchronized(listeners) {
			snapshot = new ArrayList<>(listeners);
		}
		snapshot.stream()
				.filter(records.class::isInstance)
				.map(records.class::cast)
				.forEach(m -> m.setGageName(sedimentGageName));
	}

	/**
	 * Called by MethodLink when the load limitation listener changes; it only notifies this
	 * method's listeners.
	 */
	final void resetState() {
// Notify listeners of the change.
		notifyListeners();
	}

}
