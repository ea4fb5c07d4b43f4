package hms.model.basin.hydraulics;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.basin.BasinElement2;
import hms.model.basin.RatingTableHolder;
import hms.model.data.DataSet;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * A pump station of a pump diverter: a number of identical pumps that lift water from the diverter
 * pool to the tailwater. The pumps switch on when the pool rises to the on elevation and off when
 * it falls to the off elevation, so between the two they keep the state of the last saved step.
 * The tailwater is read from the tailwater rating at the pumped flow when a rating is set;
 * otherwise the default tailwater is used. The flow of one pump at a head is the kind's own
 * (computePumpFlow). Stages, heads and flows are in the units of its unit system (setUnitSystem).
 */
public abstract class PumpComponent {
	protected static final double MISSING = -3.4028234663852886E38;

	protected final BasinElement2 element;
	private int pumpCount = 1;
	private double onElevation = MISSING;
	private double offElevation = MISSING;
	private RatingTableHolder tailwaterRating;
	private double defaultTailwater = MISSING;
	private boolean verify;
	private int unitSystem = 2;

	private double stage = MISSING;
	private LocalDateTime stageTime;
	private boolean running;
	private double flow;
	private boolean savedRunning;
	private double savedFlow;

	protected PumpComponent(BasinElement2 element) {
		this.element = element;
	}

	public abstract StructureType getType();

	/** The flow of one pump lifting water over the head (tailwater minus pool stage). */
	protected abstract double computePumpFlow(double head);

	public int getPumpCount() {
		return pumpCount;
	}

	public void setPumpCount(int count) {
		pumpCount = count;
	}

	public double getOnElevation() {
		return onElevation;
	}

	public void setOnElevation(double elevation) {
		onElevation = elevation;
	}

	public double getOffElevation() {
		return offElevation;
	}

	public void setOffElevation(double elevation) {
		offElevation = elevation;
	}

	public void setTailwaterRating(RatingTableHolder rating) {
		tailwaterRating = rating;
	}

	public void setDefaultTailwater(double tailwater) {
		defaultTailwater = tailwater;
	}

	/** Whether the pump state carried into the run is checked against the starting stage. */
	public void setVerify(boolean verify) {
		this.verify = verify;
	}

	public boolean isVerify() {
		return verify;
	}

	public void setUnitSystem(int unitSystem) {
		this.unitSystem = unitSystem;
	}

	public int getUnitSystem() {
		return unitSystem;
	}

	/** The pool stage of the step at the time: the pumps switch by the saved state. */
	public void setStage(double stage, LocalDateTime time) {
		setTrialStage(stage, time);
	}

	/** A stage the solver tries: whether the pumps run at it follows from the saved state. */
	public void setTrialStage(double stage, LocalDateTime time) {
		this.stage = stage;
		this.stageTime = time;
		if (savedRunning) {
			running = offElevation == MISSING || stage > offElevation;
		} else {
			running = onElevation == MISSING || stage >= onElevation;
		}
	}

	public double getStage() {
		return stage;
	}

	public LocalDateTime getStageTime() {
		return stageTime;
	}

	public boolean isRunning() {
		return running;
	}

	/** The flow of all pumps at the pool stage; 0 while they are off. */
	public double computeFlow(double stage) {
		if (!running || pumpCount <= 0) {
			flow = 0.0;
			return flow;
		}
		double tailwater = defaultTailwater;
		if (tailwaterRating != null) {
			tailwater = tailwaterRating.interpolateX(savedFlow, false);
		}
		double head = tailwater == MISSING ? 0.0 : Math.max(tailwater - stage, 0.0);
		double one = computePumpFlow(head);
		if (one == MISSING) {
			return MISSING;
		}
		flow = pumpCount * Math.max(one, 0.0);
		return flow;
	}

	/** The step is done: its pump state and flow carry into the next step. */
	public void saveState() {
		savedRunning = running;
		savedFlow = flow;
	}

	public void initialize() {
		running = false;
		savedRunning = false;
		flow = 0.0;
		savedFlow = 0.0;
	}

	/** Adds the pump's data (its tables) to the data set the element uses. */
	public void connectData(DataSet data) {
	}

	/** Returns the number of problems found. */
	public int validate() {
		int errors = 0;
		if (pumpCount < 1) {
			// ERROR 42880: element, pump count
			element.reportError(42880, new Object[] { element.getName(), pumpCount }, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			errors++;
		}
		if (onElevation != MISSING && offElevation != MISSING && offElevation > onElevation) {
			// ERROR 42881: element, off elevation, on elevation
			element.reportError(42881, new Object[] { element.getName(), offElevation, onElevation },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		return errors;
	}

	public void copyFrom(PumpComponent other) {
		pumpCount = other.pumpCount;
		onElevation = other.onElevation;
		offElevation = other.offElevation;
		unitSystem = other.unitSystem;
	}

	public void dispose() {
		tailwaterRating = null;
	}

	/** Reads the pump's entries (from its Pump entry through EndPump), marking those it takes. */
	public void loadProperties(List<PropertyEntry> list) {
		for (PropertyEntry n : list) {
			if (n.processed) {
				continue;
			}
			if (loadProperty(n)) {
				n.processed = true;
			}
		}
	}

	/** Takes one entry of the pump; false when it is not the pump's. */
	protected boolean loadProperty(PropertyEntry n) {
		if (n.key.equalsIgnoreCase("PumpCount")) {
			pumpCount = Integer.parseInt(n.value.trim());
		} else if (n.key.equalsIgnoreCase("OnElevation")) {
			onElevation = Double.parseDouble(n.value.trim());
		} else if (n.key.equalsIgnoreCase("OffElevation")) {
			offElevation = Double.parseDouble(n.value.trim());
		} else {
			return false;
		}
		return true;
	}

	/** Reads the pump's entries; returns the number of entries that could not be read. */
	public int loadElement(List<PropertyEntry> list) {
		int errors = 0;
		for (PropertyEntry n : list) {
			if (n.processed) {
				continue;
			}
			if (n.key.equalsIgnoreCase("EndPump")) {
				n.processed = true;
				break;
			}
			try {
				if (loadProperty(n)) {
					n.processed = true;
				}
			} catch (NumberFormatException e) {
				n.processed = true;
				errors++;
			}
		}
		return errors;
	}

	/** Writes the pump's block; returns 0. */
	public int writeElement(PrintWriter out) {
		out.println("  Pump: " + getType().getLabel());
		writeValues(out, "    ");
		out.println("  End Pump:");
		return 0;
	}

	/** Writes the pump's entries as the element's properties. */
	public void writeAttributes(PrintWriter out) {
		out.println("     Pump: " + getType().getLabel());
		writeValues(out, "     ");
		out.println("     End Pump:");
	}

	protected void writeValues(PrintWriter out, String indent) {
		out.println(indent + "Pump Count: " + pumpCount);
		if (onElevation != MISSING) {
			out.println(indent + "On Elevation: " + onElevation);
		}
		if (offElevation != MISSING) {
			out.println(indent + "Off Elevation: " + offElevation);
		}
	}
}
