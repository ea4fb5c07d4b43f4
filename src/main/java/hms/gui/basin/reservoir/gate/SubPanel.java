package hms.gui.basin.reservoir.gate;

import hms.Messages;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.combo.GageComboBox;
import hms.gui.widget.NumberField;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.IntSpinner;
import hms.gui.widgets.LabeledField;
import hms.model.basin.hydraulics.AdjustableGateControl;
import hms.model.basin.hydraulics.ElementType;
import hms.model.basin.hydraulics.Gate;
import hms.model.basin.hydraulics.GateControl;
import hms.model.basin.hydraulics.GateOrificeWeir;
import hms.model.basin.hydraulics.PercentGateControl;
import hms.model.basin.hydraulics.StructureData;
import hms.model.data.GageType;
import hms.model.data.Units;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComboBox;

/**
 * The rows an outlet editor shows below its own for the part of the outlet it does not edit
 * itself: the gate of a gated orifice (the opening's height and how far the gate is raised). A
 * general outlet's tables are all in its own editor, so its part has no rows. A spillway gate's
 * part is what opens it: the gate control chosen, a percent control's maximum opening and percent
 * gage, or an adjustable control's priority, initial and maximum openings and the minimum time
 * between adjustments.
 */
public class SubPanel implements ComponentProvider, Editable {

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final GateOrificeWeir gate;

    private LabeledField heightLabel;
    private NumberField heightField;
    private LabeledField openingLabel;
    private NumberField openingField;
    /** The spillway gate; null for the other parts. */
    private final Gate spillwayGate;
    /** The gate control of a spillway gate (percent or adjustable); null for the other parts. */
    private GateControl control;
    private LabeledField controlLabel;
    private JComboBox<ElementType> controlCombo;
    private LabeledField priorityLabel;
    private IntSpinner prioritySpinner;
    private LabeledField initialLabel;
    private NumberField initialField;
    private LabeledField timeLabel;
    private NumberField timeField;
    private LabeledField maximumLabel;
    private NumberField maximumField;
    private LabeledField gageLabel;
    private GageComboBox gageCombo;

    /** The gate rows of a gated orifice. */
    public SubPanel(GateOrificeWeir gate) {
        this.gate = gate;
        this.spillwayGate = null;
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
        this.spillwayGate = null;
    }

    /** The gate control rows of a spillway gate: the control's kind, then the rows of that kind. */
    public SubPanel(Gate spillwayGate) {
        this.gate = null;
        this.spillwayGate = spillwayGate;
        this.control = spillwayGate.getGateControl();
        controlLabel = new LabeledField(Messages.get("RXS_GateControl_L"));
        controlLabel.setToolTipText(Messages.get("RXS_GateControl_TT"));
        controlCombo = new JComboBox<>(ElementType.values());
        priorityLabel = new LabeledField(Messages.get("RXS_GatePriority_L"));
        priorityLabel.setToolTipText(Messages.get("RXS_GatePriority_TT"));
        prioritySpinner = new IntSpinner();
        initialLabel = new LabeledField(Messages.get("RXS_GateInitialOpening_L"));
        initialLabel.setToolTipText(Messages.get("RXS_GateInitialOpening_TT"));
        initialField = new NumberField(Units.NUMBER.format());
        timeLabel = new LabeledField(Messages.get("RXS_GateMinTime_L"));
        timeLabel.setToolTipText(Messages.get("RXS_GateMinTime_TT"));
        timeLabel.setUnits("MIN");
        timeField = new NumberField(Units.NUMBER.format());
        maximumLabel = new LabeledField(Messages.get("RXS_GateMaxOpening_L"));
        maximumLabel.setToolTipText(Messages.get("RXS_GateMaxOpening_TT"));
        maximumField = new NumberField(Units.NUMBER.format());
        gageLabel = new LabeledField(Messages.get("RXS_GatePercentGage_L"));
        gageLabel.setToolTipText(Messages.get("RXS_GatePercentGage_TT"));
        gageCombo = new GageComboBox(GageType.PERCENT);
        reload();
        controlCombo.addActionListener(e -> onControlChanged());
    }

    /**
     * A control of the kind chosen takes the gate's place (as a gate method chosen takes the
     * gate's); the host lays out the rows of that kind.
     */
    private void onControlChanged() {
        ElementType type = (ElementType) controlCombo.getSelectedItem();
        if (type == null || control != null && control.getControlType() == type) {
            return;
        }
        control = GateControl.create(type.toString(), spillwayGate);
        spillwayGate.setGateControl(control);
        spillwayGate.markModified();
        reload();
        changeSupport.firePropertyChange("Refresh", null, control);
    }

    @Override
    public void reload() {
        if (control instanceof PercentGateControl percent) {
            maximumField.setValue(percent.getMaximumGateOpening().toString());
            gageCombo.setSelectedName(percent.getPercentGageName());
        } else if (control instanceof AdjustableGateControl adjustable) {
            prioritySpinner.setValue(adjustable.getGatePriority());
            initialField.setValue(adjustable.getInitialGateOpening().toString());
            maximumField.setValue(adjustable.getMaximumGateOpening().toString());
            timeField.setValue(adjustable.getMinimumTimeBetweenAdjustments().toString());
        }
        if (spillwayGate != null) {
            controlCombo.setSelectedItem(control == null ? null : control.getControlType());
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
        if (spillwayGate != null) {
            List<Component> rows = new ArrayList<>(List.of(controlLabel, controlCombo, ComponentFactory.createFiller()));
            if (control instanceof AdjustableGateControl) {
                rows.addAll(List.of(priorityLabel, prioritySpinner, ComponentFactory.createFiller(), initialLabel,
                    initialField, ComponentFactory.createFiller()));
            }
            if (control != null) {
                rows.addAll(List.of(maximumLabel, maximumField, ComponentFactory.createFiller()));
            }
            rows.addAll(control instanceof PercentGateControl ? List.of(gageLabel, gageCombo, ComponentFactory.createFiller())
                : control instanceof AdjustableGateControl ? List.of(timeLabel, timeField, ComponentFactory.createFiller())
                : List.of());
            return rows.toArray(Component[]::new);
        }
        if (gate == null) {
            return new Component[0];
        }
        return new Component[] { heightLabel, heightField, ComponentFactory.createFiller(), openingLabel,
            openingField, ComponentFactory.createFiller() };
    }

    @Override
    public boolean hasUnsavedChanges() {
        if (control instanceof PercentGateControl percent) {
            return maximumField.isModified() || !Objects.equals(gageName(), percent.getPercentGageName());
        }
        if (control instanceof AdjustableGateControl) {
            return prioritySpinner.isModified() || initialField.isModified() || maximumField.isModified()
                || timeField.isModified();
        }
        return gate != null && (heightField.isModified() || openingField.isModified());
    }

    @Override
    public void apply() {
        if (control instanceof PercentGateControl percent) {
            percent.parseMaximumGateOpening(maximumField.getText());
            percent.setPercentGageName(gageName());
        } else if (control instanceof AdjustableGateControl adjustable) {
            adjustable.setGatePriority(prioritySpinner.getIntValue());
            adjustable.parseInitialGateOpening(initialField.getText());
            adjustable.parseMaximumGateOpening(maximumField.getText());
            adjustable.parseMinimumTimeBetweenAdjustments(timeField.getText());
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
