/*
 * Shows one grain type's deposition shape as a labeled field inside a DynamicCapacityPanel,
 * reading and writing the value through that panel's reservoir. Its components are returned only
 * when the reservoir updates its capacity and, for grain types flagged isAgu20, only when the
 * element's version is AGU_20.
 */
package hms.gui.reservoir.editor;

import hms.Messages;
import hms.gui.combo.DepositionShapeField;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.reservoir.DepositionShape;
import hms.model.basin.sediment.ModelVersion;

import java.awt.Component;

class DepositionShapeRow {

    final DynamicCapacityPanel owner;
    final GrainDepositionShape shape;

    private final LabeledField label;
    private final DepositionShapeField field;

    DepositionShapeRow(DynamicCapacityPanel panel, GrainDepositionShape shape) {
        owner = panel;
        this.shape = shape;
        // Built after shape is assigned, because createLabel reads the message keys from it.
        this.label = createLabel();
        this.field = new DepositionShapeField();
    }

    private LabeledField createLabel() {
        String l = Messages.getString(shape.labelKey);
        String tt = Messages.getString(shape.tooltipKey);
        LabeledField label = new LabeledField(l, false);
        label.setToolTipText(tt);
        return label;
    }

    final void loadValue() {
        DepositionShape value = owner.reservoir.getDepositionShape(shape.grainType);
        field.setValue(value.getValue());
    }

    final Component[] getComponents() {
        if (isAgu20Visible()) {
            return new Component[] {label, field, ComponentFactory.spacer()};
        } else {
            return new Component[0];
        }
    }

    final void saveValue() {
        DepositionShape value = field.getValue();
        // Writes the field's shape for this row's grain type only; other grain types are
        // untouched.
        owner.reservoir.setDepositionShape(shape.grainType, value);
    }

    private boolean isAgu20Visible() {
        if (!owner.reservoir.isUpdateReservoirCapacity()) {
            return false;
        }
        boolean aguV20 = owner.reservoir.getElement().getVersion() == ModelVersion.AGU_20;
        // Unflagged grain types show whenever capacity updating is on. For example, COBBLE is
        // flagged true, so it stays hidden unless the version is AGU_20.
        return !shape.isAgu20 || aguV20;
    }

    final boolean isModified() {
        return field.isModified();
    }
}
