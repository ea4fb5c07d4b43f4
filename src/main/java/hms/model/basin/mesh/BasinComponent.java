package hms.model.basin.mesh;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParamRange;
import hms.model.ModelListener;
import hms.model.ModelResult;
import hms.model.NumericMethodParameter;
import hms.model.basin.Subbasin2;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The transform component of a subbasin: the part that turns the subbasin's excess into runoff by
 * one transform method (getRoutingType), with its own parameters read from and written to the
 * basin file. It belongs to one subbasin and reports its errors through it. The nodes attached to
 * it (children, a ModelNode each) follow its settings; model listeners are kept apart. During a
 * run the subbasin calls initialize, then advanceTimeStep for each interval and finishRun at the
 * end; the value recorded for each step is kept in stepValues.
 */
public abstract class BasinComponent {

	/** The nodes attached to this component; synchronize on it to walk it. */
	protected final List children = new ArrayList();

	private final List<ModelListener> listeners = new ArrayList<>();
	private final Subbasin2 subbasin;
	private double[] stepValues = new double[0];

	public BasinComponent(Subbasin2 subbasin) {
		this.subbasin = subbasin;
	}

	/** A component for the subbasin with the template's settings; nodes and listeners are not copied. */
	public BasinComponent(BasinComponent template, Subbasin2 subbasin) {
		this.subbasin = subbasin;
	}

	public abstract TransformMethod getRoutingType();

	public Subbasin2 getSubbasin() {
		return subbasin;
	}

	/** The unit system of the subbasin's values (1 U.S. customary, 2 SI), as its editors label them. */
	public int getUnitSystem() {
		return subbasin.getUnitSystem();
	}

	/** The transform the subbasin has selected now, which may differ from this component's. */
	public TransformMethod getSelectedTransform() {
		return subbasin.getTransformMethod();
	}

	/** The run the subbasin is computed in. */
	public Project2 getSimulationRun() {
		return subbasin.getRun();
	}

	public void reportError(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
		subbasin.reportError(code, args, level, destination);
	}

	/** A setting changed: the subbasin's results are out of date. */
	protected void fireChanged() {
		subbasin.componentChanged();
	}

	void attachNode(ModelNode node) {
		synchronized (children) {
			if (!children.contains(node)) {
				children.add(node);
			}
		}
	}

	void detachNode(ModelNode node) {
		synchronized (children) {
			children.remove(node);
		}
	}

	public void addElement(ModelListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeElement(ModelListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** A component of another subbasin attached below this one; a component takes none by default. */
	public void attachChild(BasinComponent child) {
	}

	/** Errors of the component's settings, each reported through the subbasin; none by default. */
	public int countValidationErrors() {
		return 0;
	}

	/** Start of a run: the values recorded per step are cleared. */
	public void initialize() {
		stepValues = new double[0];
	}

	public void resetState() {
	}

	public abstract int advanceTimeStep(int timeStep, HecTime previousTime, int computeIntervalMinutes);

	public void finishRun(boolean success) {
	}

	/** The value computed for one step of the run, kept by step index. */
	protected void recordStepValue(int step, double value) {
		if (step >= stepValues.length) {
			double[] grown = new double[Math.max(step + 1, stepValues.length * 2)];
			System.arraycopy(stepValues, 0, grown, 0, stepValues.length);
			stepValues = grown;
		}
		stepValues[step] = value;
	}

	public double getStepValue(int step) {
		return step < stepValues.length ? stepValues[step] : 0.0;
	}

	public double getVolumeError() {
		return 0.0;
	}

	/** The time series records the component writes at the end of a run; the subclass adds its own. */
	public List getBoundaryRecords() {
		return new ArrayList();
	}

	/** Warnings gathered during the run; the subclass adds its own. */
	public List getBoundaryWarnings() {
		return new ArrayList();
	}

	/** Reads the component's records from the basin file. */
	public void read(List records) {
		applyConfiguration(records);
	}

	public abstract void applyConfiguration(List records);

	public abstract int processTable(String tableKey, List tableData);

	public abstract void printSummary(PrintWriter writer);

	public abstract ModelResult getNumericResult(NumericMethodParameter type);

	protected abstract void resetParameter(NumericMethodParameter parameter);

	public abstract int setNumericValue(NumericMethodParameter type, HecDouble value);

	public abstract ParamRange getParameterValue(NumericMethodParameter type);

	public abstract List getInputs();

	public abstract List getOutputs();

	public abstract List getStates();

	public abstract List getAlerts();
}
