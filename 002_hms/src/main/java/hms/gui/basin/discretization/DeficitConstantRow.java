/*
 * Holds one subbasin's deficit-and-constant loss parameters as editable text for a table row,
 * starting from the model's current values. Setters fire property changes, which attached table
 * models turn into redraws. ParameterChangeForwarder feeds model-side changes back through the
 * same setters, and NameChangeListener keeps the row key in step with the element name. The
 * isXChanged methods compare the row text with the model's current text, and refresh writes the
 * text back to the model.
 */
package hms.gui.basin.discretization;

import hms.gui.diameter.Descriptors;
import hms.gui.diameter.DiscretizationItem;
import hms.gui.diameter.EditorRow;
import hms.gui.diameter.ParameterSink;
import hms.model.BasinChangeListener;
import hms.model.basin.lossrate.DeficitConstantLoss;
import hms.model.basin.lossrate.DeficitConstantObserver;
import hms.model.basin.lossrate.DeficitConstantParameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

public class DeficitConstantRow implements DiscretizationItem, ParameterSink {

    private static final Logger logger = Logger.getLogger(DeficitConstantRow.class.getName());

    /**
     * Loss object the row edits; it is also the reference for change detection.
     */
    private final DeficitConstantLoss basin;
    /**
     * Row key; package-visible so NameChangeListener can replace it before it fires the name
     * event.
     */
    String name;
    /**
     * Package-visible so NameChangeListener can fire the name event through the same listeners.
     */
    final PropertyChangeSupport changeSupport;

    /**
     * Text copies of the model values; they differ from the model while a user edit has not yet
     * been applied by refresh.
     */
    private String initialDeficit;
    private String maximumDeficit;
    private String constantRate;
    private String percentImpervious;

    private final DeficitConstantObserver parameterListener;
    private final BasinChangeListener nameListener;

    public DeficitConstantRow(DeficitConstantLoss basin) {
        this.basin = basin;
        this.name = basin.getElement().getName();
        this.changeSupport = new PropertyChangeSupport(this);

        // load the values
        initialDeficit = basin.getInitialDeficit().toString();
        maximumDeficit = basin.getMaximumDeficit().toString();
        constantRate = basin.getPercolationRate().toString();
        percentImpervious = basin.getPercentImpervious().toString();

        // add the listeners
        parameterListener = new ParameterChangeForwarder(this, basin);
        nameListener = new NameChangeListener(this, basin.getElement());
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public EditorRow getEditorRow() {
        // The lookup uses the current name, so after a rename it follows the new key.
        return Descriptors.lookup(name);
    }

    public String getInitialDeficit() {
        return initialDeficit;
    }

    public void setInitialDeficit(String value) {
        String o = initialDeficit;
        initialDeficit = value;
        // PropertyChangeSupport fires nothing when the old and new text are equal and non-null, so
        // setting the same value again does not redraw the table.
        changeSupport.firePropertyChange("initialDeficit", o, value);
    }

    public boolean isInitialDeficitChanged() {
        // The comparison is on text: if the model printed "1.0", a cell holding "1" would count as
        // changed.
        String s = basin.getInitialDeficit().toString();
        return !initialDeficit.equals(s);
    }

    public String getMaximumDeficit() {
        return maximumDeficit;
    }

    public void setMaximumDeficit(String value) {
        String o = maximumDeficit;
        maximumDeficit = value;
        changeSupport.firePropertyChange("maximumDeficit", o, value);
    }

    public boolean isMaximumDeficitChanged() {
        String s = basin.getMaximumDeficit().toString();
        return !maximumDeficit.equals(s);
    }

    public String getConstantRate() {
        return constantRate;
    }

    public void setConstantRate(String value) {
        String o = constantRate;
        constantRate = value;
        changeSupport.firePropertyChange("constantRate", o, value);
    }

    public boolean isConstantRateChanged() {
        String s = basin.getPercolationRate().toString();
        return !constantRate.equals(s);
    }

    public String getPercentImpervious() {
        return percentImpervious;
    }

    public void setPercentImpervious(String value) {
        String o = percentImpervious;
        percentImpervious = value;
        changeSupport.firePropertyChange("percentImpervious", o, value);
    }

    public boolean isPercentImperviousChanged() {
        String s = basin.getPercentImpervious().toString();
        return !percentImpervious.equals(s);
    }

    @Override
    public void refresh() {
        // values the model does not accept are cleared
        if (basin.applyInitialDeficit(initialDeficit) != 0) {
            setInitialDeficit("");
        }
        if (basin.applyMaximumDeficit(maximumDeficit) != 0) {
            setMaximumDeficit("");
        }
        if (basin.applyPercolationRate(constantRate) != 0) {
            setConstantRate("");
        }
        if (basin.applyPercentImpervious(percentImpervious) != 0) {
            setPercentImpervious("");
        }
    }

    @Override
    public void attach(final PropertyChangeListener observer) {
        changeSupport.addPropertyChangeListener(observer);
    }

    @Override
    public void detach(PropertyChangeListener observer) {
        changeSupport.removePropertyChangeListener(observer);
    }

    @Override
    public void setParameter(final String key, final String value) {
        // Matches the key against the four DeficitConstantParameter keys from getKey(false), the
        // same keys that DeficitConstantTableModel.computeRowKeys lists; any other key throws
        // IllegalArgumentException.
        if (key.equals(DeficitConstantParameter.INITIAL_DEFICIT.getKey(false))) {
            setInitialDeficit(value);
        } else if (key.equals(DeficitConstantParameter.MAXIMUM_DEFICIT.getKey(false))) {
            setMaximumDeficit(value);
        } else if (key.equals(DeficitConstantParameter.PERCOLATION_RATE.getKey(false))) {
            setConstantRate(value);
        } else if (key.equals(DeficitConstantParameter.PERCENT_IMPERVIOUS.getKey(false))) {
            setPercentImpervious(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + key);
        }
    }
}
