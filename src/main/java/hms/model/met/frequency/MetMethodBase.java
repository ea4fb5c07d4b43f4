package hms.model.met.frequency;

import hms.model.DoubleParameter;
import hms.model.SamplerParameter;
import hms.model.met.MetComponent;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.project.ProjectSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the precipitation methods that keep their own listener list and parameters (MetSim
 * precipitation): a precipitation method whose listeners are the components attached to it,
 * with the met model as its parent and its compute options, and helpers that set a parameter
 * and tell the listeners.
 */
public abstract class MetMethodBase extends BasePrecipMethod {

    protected MetMethodBase(MetModel parent) {
        super(parent);
    }

    protected MetMethodBase(MetMethodBase source, MetModel parent) {
        super(source, parent);
    }

    /** The met model the method belongs to. */
    public MetModel getParent() {
        return getMetModel();
    }

    /** The listeners (components attached to the method), a copy. */
    public List<Object> getListeners() {
        return new ArrayList<>(getComponents());
    }

    /** Drops listeners that have been released from the method. */
    public void pruneListeners() {
        for (MetComponent c : getComponents()) {
            if (c.getMethod() != this) {
                c.release();
            }
        }
    }

    /** Turns the change notices to the listeners off while the method is read, and on again. */
    public void setNotifying(boolean notifying) {
        setNotificationsEnabled(notifying);
    }

    /** The control specification of the run, when the run window is one. */
    public ProjectSettings getProjectSettings() {
        return getProject() instanceof ProjectSettings settings ? settings : null;
    }

    /** The unit system the computations are made with. */
    public int getMethodSettings() {
        return getUnitSystem();
    }

    /** The compute options the computations follow (the met model's, such as missing data). */
    public MetModel getOptions() {
        return getMetModel();
    }

    /** Readies the computations of the datasets taken for the run. */
    public void prepareComputations() {
        for (MetDataset ds : dataContext.getDatasets()) {
            if (ds.getComputation() != null) {
                ds.getComputation().prepare();
            }
        }
    }

    /** Sets a numeric parameter from text and tells the listeners when it changed. */
    public void applyParameter(DoubleParameter parameter, String value) {
        assignString(parameter, value);
    }

    /** Sets a name parameter and tells the listeners when it changed. */
    public void applyParameter(SamplerParameter parameter, String value) {
        if (parameter.setValue(value == null ? "" : value)) {
            notifyParameterChanged(parameter);
        }
    }
}
