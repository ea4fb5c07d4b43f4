package hms.gui.basin.reservoir.gate;

import hms.Messages;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.combo.GageComboBox;
import hms.gui.widget.NumberField;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.hydraulics.Gate;
import hms.model.basin.hydraulics.GateOrificeWeir;
import hms.model.basin.hydraulics.PercentGateControl;
import hms.model.basin.hydraulics.StructureData;
import hms.model.data.GageType;
import hms.model.data.Units;
import java.util.Objects;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The rows an outlet editor shows below its own for the part of the outlet it does not edit
 * itself: the gate of a gated orifice (the opening's height and how far the gate is raised). A
 * general outlet's tables are all in its own editor, so its part has no rows. A spillway gate's
 * part is what opens it: its percent gate control's maximum opening and percent gage.
 */
public class SubPanel implements ComponentProvider, Editable {

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final GateOrificeWeir gate;

    private LabeledField heightLabel;
    private NumberField heightField;
    private LabeledField openingLabel;
    private NumberField openingField;
    /** The percent gate control of a spillway gate; null for the other parts. */
    private final PercentGateControl control;
    private LabeledField maximumLabel;
    private NumberField maximumField;
    private LabeledField gageLabel;
    private GageComboBox gageCombo;

    /** The gate rows of a gated orifice. */
    public SubPanel(GateOrificeWeir gate) {
        this.gate = gate;
        this.control = null;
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
        this.control = null;
    }

    /** The gate control rows of a spillway gate (none for a gate without a percent control). */
    public SubPanel(Gate spillwayGate) {
        this.gate = null;
        this.control = spillwayGate.getGateControl() instanceof PercentGateControl percent ? percent : null;
        maximumLabel = new LabeledField(Messages.get("RXS_GateMaxOpening_L"));
        maximumLabel.setToolTipText(Messages.get("RXS_GateMaxOpening_TT"));
        maximumField = new NumberField(Units.NUMBER.format());
        gageLabel = new LabeledField(Messages.get("RXS_GatePercentGage_L"));
        gageLabel.setToolTipText(Messages.get("RXS_GatePercentGage_TT"));
        gageCombo = new GageComboBox(GageType.PERCENT);
        reload();
    }

    @Override
    public void reload() {
        if (control != null) {
            maximumField.setValue(control.getMaximumGateOpening().toString());
            gageCombo.setSelectedName(control.getPercentGageName());
        }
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
        if (control != null) {
            return new Component[] { maximumLabel, maximumField, ComponentFactory.createFiller(), gageLabel, gageCombo,
                ComponentFactory.createFiller() };
        }
        if (gate == null) {
            return new Component[0];
        }
        return new Component[] { heightLabel, heightField, ComponentFactory.createFiller(), openingLabel,
            openingField, ComponentFactory.createFiller() };
    }

    @Override
    public boolean hasUnsavedChanges() {
        if (control != null) {
            return maximumField.isModified() || !Objects.equals(gageName(), control.getPercentGageName());
        }
        return gate != null && (heightField.isModified() || openingField.isModified());
    }

    @Override
    public void apply() {
        if (control != null) {
            control.parseMaximumGateOpening(maximumField.getText());
            control.setPercentGageName(gageName());
        }
        if (gate == null) {
            return;
        }
        gate.setHeight(heightField.getText());
        gate.setGateOpening(openingField.getText());
    }

    /** The chosen percent gage; empty for none. */
    private String gageName() {
        return Objects.requireNonNullElse(gageCombo.getSelectedName(), "");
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
