/*
 * Holds the settings of one probability distribution in a model and answers quantile and density
 * queries by building an Apache Commons Math distribution from subclass parameters. Every instance
 * owns a shift ParamRange whose changes go through setValue, which notifies the registered
 * ModelObserver list. When the context is an ObservableModel, a DistributionWatcher forwards model
 * changes to the subclass through onModelChange. The static create and copy methods choose the
 * concrete subclass from a DistributionType, and dispose must be called at shutdown to detach
 * observers and release the watcher.
 */
package hms.model.data.distribution;

import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.model.Parameter2;
import hms.model.event.ModelWatcher;
import hms.model.event.ObservableModel;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

/**
 * An abstract class for the probability distributions in a model.
 */
public abstract class ProbabilityDistribution {

    /**
     * Context of the parent object; reset reloads it, and validateShift uses its owner and name in
     * error messages.
     */
    private final ModelContext context;
    /**
     * Cached distribution object; clearDistribution sets it to null so subclasses rebuild it after
     * their parameters change.
     */
    protected AbstractRealDistribution distribution;
    /**
     * The shift value. It is created once per instance and never replaced, so listeners and
     * callers always see the same object.
     */
    private final ParamRange value;
    private boolean enabled;

    /**
     * Observers told about shift changes. Every access in this class synchronizes on the list
     * itself.
     */
    protected final List<ModelObserver> listeners;

    /**
     * Stays null when the context is not an ObservableModel, which is why dispose checks it.
     */
    private ModelWatcher watcher;

    /**
     * Construct for an independent distribution.
     *
     * @param context The model context for the distribution's parent.
     * @param enabled True if enabled.
     */
    ProbabilityDistribution(ModelContext context, boolean enabled) {
        // The shift range starts with fixed settings and a default, so a new distribution has a
        // shift that is not yet set until a value is applied.
        this.context = context;
        this.value = new ParamRange(0.0, 100000.0, 2, Dimension2.NON_DIMENSIONAL, "", "");
        this.value.setDefault(0.0, 3);

        this.enabled = enabled;
        this.listeners = new ArrayList<>();
        initWatcher();
    }

    /**
     * Copy constructor
     *
     * @param other The parent distribution to copy.
     * @param context The new model context to use.
     */
    ProbabilityDistribution(ProbabilityDistribution other, ModelContext context) {
        // Chaining gives the copy a fresh shift range, listener list and watcher on the new
        // context; only the shift value is carried over, and subclass constructors copy their own
        // parameters.
        this(context, other.isEnabled());
        this.setValue(other.getValue().getValue());
    }

    private void initWatcher() {
        // Only an ObservableModel can drive a watcher; for any other context no model changes
        // reach onModelChange.
        if(context instanceof ObservableModel) {
            watcher = new DistributionWatcher(this, (ObservableModel) context);
        }
    }

    /**
     * Get the type of this distribution.
     *
     * @return The distribution type.
     */
    public abstract DistributionType getType();

    /**
     * Called by DistributionWatcher whenever the observed model reports a parameter change.
     */
    abstract void onModelChange(Parameter2<?> parameter2);

    /**
     * Validate the shift and report an error if it is not valid.
     *
     * @return The number of errors found.
     */
    public int validateShift() {
        // Returns 0 or 1. A shift that was never set is not checked, so an empty shift passes.
        int count = 0;
        ParamRange range = getValue();
        if ((range.isSet()) && (range.validate() != 0)) {
            // The error message names the owning model's display name and the context name.
            ErrorProcessor.notifyError(16450,
                new Object[] {getContext().getOwner().getModel().getDisplayName(true), getContext().getName()},
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        return count;
    }

    /**
     * Set the number of digits.
     *
     * @param digits The number of digits.
     */
    public abstract void setDigits(int digits);

    /**
     * Applies every shift entry that has not been loaded yet and marks it as
     * loaded.
     *
     * @param entries The shifts to apply.
     */
    public void applyShifts(List<PropertyEntry> entries) {
        // A separate two-digit range serves only as a parser, so a bad entry never writes into the
        // live shift directly. Each accepted result then goes through setValue, which notifies
        // listeners.
        ParamRange range = new ParamRange();
        range.setDigits(2);
        for (PropertyEntry entry : entries) {
            // The name match ignores case. Marking the entry as loaded stops a later call from
            // applying it again. If two unloaded "Shift" entries are present, both are applied in
            // order and the last one wins.
            if (!entry.loaded && entry.name.equalsIgnoreCase("Shift")) {
                entry.loaded = true;
                range.parse(entry.value);
                setValue(range.getValue());
            }
        }
    }

    /**
     * Write a formatted description of the distribution.
     *
     * @param out The stream to write to.
     */
    public void describe(PrintWriter out) {
        // The shift line is written only when a shift is set, and it is always formatted with two
        // digits.
        out.println("     Probability Distribution: " + getType().toString());
        if (getValue().isSet()) {
            out.println("     Shift: " + getValue().format(2));
        }
    }

    /**
     * Provides a new distribution every time that the parameters in the
     * distribution get changed.
     *
     * @return A new distribution which can return various statistics.
     */
    protected abstract AbstractRealDistribution createDistribution();

    /**
     * If a distribution needs to retrieve settings again.
     */
    protected void reset() {
        // The context reloads before the cache is cleared, so the next createDistribution reads
        // the refreshed settings.
        getContext().reload();
        clearDistribution();
    }

    /**
     * Notifies the listeners that the value has changed.
     */
    private void notifyListeners(ParamRange range) {
        // Callers of setValue already hold this object's monitor, so observers run while both
        // locks are held.
        synchronized (listeners) {
            for (ModelObserver o : listeners) {
                o.valueChanged(range);
            }
        }
    }

    /**
     * Clear the apache distribution so it will be recreated on the next usage.
     */
    protected void clearDistribution() {
        distribution = null;
    }

    /**
     * @return The current model context.
     */
    protected ModelContext getContext() {
        return context;
    }

    /**
     * Query whether this distribution is currently enabled.
     *
     * @return True if enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Retrieve this distribution's value.
     */
    public synchronized ParamRange getValue() {
        return value;
    }

    /**
     * Set this distribution's value.
     *
     * @param newValue The new value.
     * @return An error code that says whether this validation succeeded.
     */
    public synchronized int setValue(HecDouble newValue) {

        // An equal value returns 0 at once, so listeners are not notified for a no-op.
        if (value.getValue().equals(newValue)) {
            return 0;
        }

        // The code from ParamRange.setValue is returned unchanged, and listeners are notified
        // whether or not it reports an error.
        int result = value.setValue(newValue);
        notifyListeners(value);
        return result;
    }

    /**
     * Parse out a new shift from the provided string.
     *
     * @param newValue The string containing the new value.
     * @return An error code that says whether this validation succeeded.
     */
    public synchronized int setValue(String newValue) {

        // The new text is compared case-insensitively with the current text form. For example, if
        // the range prints "1.50" and the input is "1.50", nothing is parsed and no event fires.
        if (value.toString().equalsIgnoreCase(newValue)) {
            return 0;
        }

        // Like the numeric overload, this notifies listeners even when the parse code signals an
        // error.
        int result = value.parse(newValue);
        notifyListeners(value);
        return result;
    }

    /**
     * Removing the observable.
     *
     * @param observer The listener to stop receiving update calls.
     */
    public void removeListener(ModelObserver observer) {
        synchronized (listeners) {
            listeners.remove(observer);
        }
    }

    /**
     * Closing down. Must remove all listeners from this and all children.
     */
    public void dispose() {
        List<ModelObserver> listenersCopy;
        synchronized (listeners) {
            // A copy is taken under the lock and detach is called outside it. That way an observer
            // that removes itself during detach does not change the list being iterated.
            listenersCopy = new ArrayList<>(listeners);
        }

        for (ModelObserver observer : listenersCopy) {
            observer.detach();
        }

        // Clean up the watcher.
        if(watcher != null) {
            watcher.dispose();
        }
    }

    /**
     * Builds a new distribution through createDistribution on each call. Any exception, including
     * an out-of-range probability, returns a fixed large negative sentinel instead of propagating.
     */
    public double getQuantile(double probability) {
        double result;
        try {
            result = createDistribution().inverseCumulativeProbability(probability);
        } catch (Exception e) {
            result = -3.4028234663852886E38;
        }
        return result;
    }

    /**
     * Follows the same pattern as getQuantile: a freshly created distribution is used, and any
     * failure becomes the same negative sentinel.
     */
    public double getDensity(double arg) {
        double result;
        try {
            result = createDistribution().density(arg);
        } catch (Exception e) {
            result = -3.4028234663852886E38;
        }
        return result;
    }

    /**
     * Factory that maps each DistributionType to its data subclass. UNDEFINED returns null, so
     * callers must handle a missing distribution, and any other unlisted type throws
     * IllegalArgumentException.
     */
    public static ProbabilityDistribution create(DistributionType type, ModelContext context, boolean enabled) {
        switch (type) {
            case BETA:
                return new BetaDistributionData(context, enabled);
            case EMPIRICAL:
                return new EmpiricalDistributionData(context, enabled);
            case EXPONENTIAL:
                return new ExponentialDistributionData(context, enabled);
            case GAMMA:
                return new GammaDistributionData(context, enabled);
            case GUMBEL:
                return new GumbelDistributionData(context, enabled);
            case GEV:
                return new GevDistributionData(context, enabled);
            case KAPPA:
                return new KappaDistributionData(context, enabled);
            case LOG_NORMAL:
                return new LogNormalDistributionData(context, enabled);
            case NORMAL:
                return new NormalDistributionData(context, enabled);
            case TRIANGULAR:
                return new TriangularDistributionData(context, enabled);
            case UNIFORM:
                return new UniformDistributionData(context, enabled);
            case WEIBULL:
                return new WeibullDistributionData(context, enabled);
            case CONSTANT:
                return new ConstantDistributionData(context, enabled);
            case UNDEFINED:
                return null;
            default:
                throw new IllegalArgumentException("distribution type = " + type);
        }
    }

    /**
     * Creates a copy on a new context by calling the subclass copy constructor. A null input
     * returns null. Each cast relies on getType matching the concrete class, and UNDEFINED reaches
     * the default case and throws.
     */
    public static ProbabilityDistribution copy(ProbabilityDistribution distribution2, ModelContext context) {

        if (distribution2 == null) {
            return null;
        }

        DistributionType type = distribution2.getType();
        switch (type) {
            case BETA:
                return new BetaDistributionData((BetaDistributionData) distribution2, context);
            case EMPIRICAL:
                return new EmpiricalDistributionData((EmpiricalDistributionData) distribution2, context);
            case EXPONENTIAL:
                return new ExponentialDistributionData((ExponentialDistributionData) distribution2, context);
            case GAMMA:
                return new GammaDistributionData((GammaDistributionData) distribution2, context);
            case GUMBEL:
                return new GumbelDistributionData((GumbelDistributionData) distribution2, context);
            case GEV:
                return new GevDistributionData((GevDistributionData) distribution2, context);
            case KAPPA:
                return new KappaDistributionData((KappaDistributionData) distribution2, context);
            case LOG_NORMAL:
                return new LogNormalDistributionData((LogNormalDistributionData) distribution2, context);
            case NORMAL:
                return new NormalDistributionData((NormalDistributionData) distribution2, context);
            case TRIANGULAR:
                return new TriangularDistributionData((TriangularDistributionData) distribution2, context);
            case UNIFORM:
                return new UniformDistributionData((UniformDistributionData) distribution2, context);
            case WEIBULL:
                return new WeibullDistributionData((WeibullDistributionData) distribution2, context);
            case CONSTANT:
                return new ConstantDistributionData((ConstantDistributionData) distribution2, context);
            default:
                throw new IllegalArgumentException("distribution type = " + type);
        }
    }
}
