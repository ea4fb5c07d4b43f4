package hms.gui.basin;

import hms.model.MethodCategory;
import hms.model.basin.ParameterBlock;
import hms.model.basin.SubbasinElement;
import hms.model.basin.baseflow.BaseflowParameters;
import hms.model.basin.loss.LossParameters;
import hms.model.basin.transform.UnitGraphTransform;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A subbasin's row of a method table ({@link MethodTableModel}): the parameters of its loss,
 * transform or baseflow method, by the names the method's block of a basin file gives them, as the
 * table edits them; Apply (refresh) writes the changed ones to the method's parameters.
 */
public class MethodRow implements SummaryRow {

    private final SubbasinElement subbasin;
    private final ParameterBlock block;
    private final Map<String, String> values = new LinkedHashMap<>();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    MethodRow(SubbasinElement subbasin, MethodCategory category) {
        this.subbasin = subbasin;
        this.block = blockOf(subbasin, category);
        load();
    }

    /** The parameters of the subbasin's method of the category; none for a method without them. */
    private static ParameterBlock blockOf(SubbasinElement subbasin, MethodCategory category) {
        Object component = switch (category) {
            case LOSS_RATE -> subbasin.setLossRateMethod(subbasin.getLossRateMethod());
            case TRANSFORM -> subbasin.setTransformMethod(subbasin.getTransformMethod());
            case BASEFLOW -> subbasin.setBaseflowMethod(subbasin.getBaseflowMethod());
            default -> null;
        };
        if (component instanceof LossParameters loss) {
            return loss.getParameters();
        }
        if (component instanceof UnitGraphTransform transform) {
            return transform.getParameters();
        }
        if (component instanceof BaseflowParameters baseflow) {
            return baseflow.getParameters();
        }
        return new ParameterBlock();
    }

    /** Whether a method of the category keeps its parameters in a block the row can edit. */
    static boolean hasBlock(MethodCategory category) {
        return category == MethodCategory.LOSS_RATE || category == MethodCategory.TRANSFORM
                || category == MethodCategory.BASEFLOW;
    }

    private void load() {
        for (String name : block.getNames()) {
            values.put(name, stored(name));
        }
    }

    private String stored(String name) {
        return Objects.toString(block.getText(name), "");
    }

    @Override
    public String getName() {
        return subbasin.getName();
    }

    @Override
    public String getKey() {
        return getName();
    }

    /** The parameter names, in the order of the method's block. */
    String[] getNames() {
        return block.getNames();
    }

    String getText(String name) {
        return values.get(name);
    }

    void setText(String name, String value) {
        String old = values.put(name, value);
        changes.firePropertyChange(name, old, value);
    }

    boolean isChanged(String name) {
        return !Objects.equals(values.get(name), stored(name));
    }

    /** Writes the changed parameters to the subbasin's method. */
    @Override
    public void refresh() {
        boolean changed = false;
        for (String name : block.getNames()) {
            if (isChanged(name)) {
                block.setText(name, values.get(name));
                changed = true;
            }
        }
        if (changed) {
            subbasin.markChanged();
        }
        load();
    }

    /** The calculator's result for one of the method's parameters. */
    @Override
    public void setParameter(String key, String value) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("Invalid parameter = " + key);
        }
        setText(key, value);
    }

    @Override
    public void attach(PropertyChangeListener observer) {
        changes.addPropertyChangeListener(observer);
    }

    @Override
    public void detach(PropertyChangeListener observer) {
        changes.removePropertyChangeListener(observer);
    }
}
