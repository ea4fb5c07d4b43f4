package hms.gui.basin.reservoir.gate;

import hms.Messages;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.widget.NumberField;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.hydraulics.GateOrificeWeir;
import hms.model.basin.hydraulics.StructureData;
import hms.model.data.Units;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The rows an outlet editor shows below its own for the part of the outlet it does not edit
 * itself: the gate of a gated orifice (the opening's height and how far the gate is raised). A
 * general outlet's tables are all in its own editor, so its part has no rows.
 */
public class SubPanel implements ComponentProvider, Editable {

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final GateOrificeWeir gate;

    private LabeledField heightLabel;
    private NumberField heightField;
    private LabeledField openingLabel;
    private NumberField openingField;

    /** The gate rows of a gated orifice. */
    public SubPanel(GateOrificeWeir gate) {
        this.gate = gate;
        heightLabel = new LabeledField(Messages.get("RGOO_Height_L"));
        heightLabel.setToolTipText(Messages.get("RGOO_Height_TT"));
        heightField = new NumberField(Units.NUMBER.format());
        openingLabel = new LabeledField(Messages.get("RGOO_GateOpening_L"));
        openingLabel.setToolTipText(Messages.get("RGOO_GateOpening_TT"));
        openingField = new NumberField(Units.NUMBER.format());
        reload();
    }

    /** The part of a general outlet beside its tables: nothing to show. */
    public SubPanel(StructureData data) {
        this.gate = null;
    }

    @Override
    public void reload() {
        if (gate == null) {
            return;
        }
        heightLabel.setUnits(gate.getHeight().getUnits());
        heightField.setValue(gate.getHeight().toString());
        openingLabel.setUnits(gate.getGateOpening().getUnits());
        openingField.setValue(gate.getGateOpening().toString());
    }

    @Override
    public Component[] getComponents() {
        if (gate == null) {
            return new Component[0];
        }
        return new Component[] { heightLabel, heightField, ComponentFactory.createFiller(), openingLabel,
            openingField, ComponentFactory.createFiller() };
    }

    @Override
    public boolean hasUnsavedChanges() {
        return gate != null && (heightField.isModified() || openingField.isModified());
    }

    @Override
    public void apply() {
        if (gate == null) {
            return;
        }
        gate.setHeight(heightField.getText());
        gate.setGateOpening(openingField.getText());
    }

    @Override
    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
