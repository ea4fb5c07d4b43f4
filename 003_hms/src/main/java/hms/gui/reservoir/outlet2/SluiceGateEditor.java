/*
 * Edits a SluiceGate with fewer rows than the radial editor: the identical gate count, width and
 * two coefficients, followed by a SubPanel for the same gate. Build methods create and load each
 * row, and refresh methods reload rows from the gate when SluiceGateListener reports a change.
 * apply writes field text back through the gate's string setters before applying the SubPanel.
 * SubPanel property changes are fired again as Refresh so the spillway editor rebuilds its layout.
 */
package hms.gui.reservoir.outlet2;

import hms.Messages;
import hms.ParamRange;
import hms.gui.basin.reservoir.gate.SubPanel;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.IntSpinner;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.hydraulics.SluiceGate;
import hms.model.basin.hydraulics.SluiceGateChangeListener;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SpinnerNumberModel;

public class SluiceGateEditor extends GateEditor {
    private final SluiceGate gate;
    /**
     * Kept so reset can detach it; reset also resets the SubPanel.
     */
    private final SluiceGateChangeListener listener;

    private LabeledField identicalLabel;
    private IntSpinner identicalSpinner;
    private LabeledField widthLabel;
    private NumberField widthField;
    private LabeledField gateCoefLabel;
    private NumberField gateCoefField;
    private LabeledField orificeCoefLabel;
    private NumberField orificeCoefField;
    private SubPanel subEditor;

    public SluiceGateEditor(SluiceGate gate) {
        this.gate = gate;
        this.listener = this.createListener();

        // Every build step creates and loads its row, so the editor shows the gate's values as
        // soon as construction ends.
        this.initComponents();
    }

    @Override
    public void reset() {
        this.listener.detach();
        this.subEditor.reset();
    }

    private SluiceGateChangeListener createListener() {
        return new SluiceGateListener(this, this.gate);
    }

    private void initComponents() {
        this.buildIdenticalRow();
        this.buildWidthRow();
        this.buildGateCoefRow();
        this.buildOrificeRow();
        this.buildSubEditor();
    }

    @Override
    public void refresh() {
        this.refreshIdentical();
        this.refreshWidth();
        this.refreshGateCoef();
        this.refreshOrificeCoef();
        this.subEditor.refresh();
    }

    /**
     * The count spinner's model allows 1 to 10 in steps of 1.
     */
    private void buildIdenticalRow() {
        // Widget: Label
        this.identicalLabel = new LabeledField(Messages.getString("RXS_SLC_Identical_L"));
        this.identicalLabel.setToolTipText(Messages.getString("RXS_SLC_Identical_TT"));

        // Default: Start at 1 / Max: 10
        this.identicalSpinner = new IntSpinner(new SpinnerNumberModel(1, 1, 10, 1));

        // Initialize
        this.refreshIdentical();
    }

    private void buildWidthRow() {
        // Widget: Label
        this.widthLabel = new LabeledField(Messages.getString("RXS_SLC_Width_L"), true);
        this.widthLabel.setToolTipText(Messages.getString("RXS_SLC_Width_TT"));

        // Default
        this.widthField = new NumberField(Units.DEFAULT.getFormat());

        // Initialize
        this.refreshWidth();
    }

    private void buildGateCoefRow() {
        // Widget: Label
        this.gateCoefLabel = new LabeledField(Messages.getString("RXS_SLC_GateCoef_L"), true);
        this.gateCoefLabel.setToolTipText(Messages.getString("RXS_SLC_GateCoef_TT"));

        // Default
        this.gateCoefField = new NumberField(Units.DEFAULT.getFormat());

        // Initialize
        this.refreshGateCoef();
    }

    private void buildOrificeRow() {
        // Widget: Label
        this.orificeCoefLabel = new LabeledField(Messages.getString("RXS_SLC_OrificeCoef_L"), true);
        this.orificeCoefLabel.setToolTipText(Messages.getString("RXS_SLC_OrificeCoef_TT"));

        // Default
        this.orificeCoefField = new NumberField(Units.DEFAULT.getFormat());

        // Initialize
        this.refreshOrificeCoef();
    }

    private void buildSubEditor() {
        // The SubPanel edits the same gate; its change events become this editor's Refresh events
        // through the listener added next.
        this.subEditor = new SubPanel(this.gate);

        // Listener
        this.subEditor.addPropertyChangeListener(e -> this.fireRefresh());
    }

    /**
     * Used at build time and whenever SluiceGateListener reports a new count; it sets both the
     * spinner's initial value and its current value.
     */
    final void refreshIdentical() {
        // A stored count below 1, such as 0, shows as 1, the spinner model's minimum.
        final int emax = Math.max(1, this.gate.getIdenticalGates().intValue());

        // Initial value
        this.identicalSpinner.setInitialValue(emax);

        // Model
        this.identicalSpinner.setValue(emax);
    }

    /**
     * Width is the only row here with units; they come from the same ParamRange copy as the text.
     */
    final void refreshWidth() {
        final ParamRange copy = this.gate.getWidth();

        // Copy
        final String key = copy.getUnits();
        final String value = copy.toString();

        // Widget
        this.widthLabel.setUnits(key);
        this.widthField.setInitialValue(value);
    }

    /**
     * Text only; the coefficient rows show no units.
     */
    final void refreshGateCoef() {
        final String value = this.gate.getGateCoefficient().toString();

        // Widget
        this.gateCoefField.setInitialValue(value);
    }

    final void refreshOrificeCoef() {
        final String value = this.gate.getOrificeCoefficient().toString();

        // Widget
        this.orificeCoefField.setInitialValue(value);
    }

    /**
     * Four rows of three components, 12 in all, in a fixed order, followed by the SubPanel's
     * components.
     */
    @Override
    public Component[] getComponents() {
        // Container
        final List<Component> components = new ArrayList<>();

        // General
        components.addAll(List.of(this.identicalComponents()));

        components.addAll(List.of(this.widthComponents()));
        components.addAll(List.of(this.gateCoefComponents()));
        components.addAll(List.of(this.orificeCoefComponents()));
        components.addAll(List.of(this.subEditor.getComponents()));

        // Return
        return components.toArray(Component[]::new);
    }

    private Component[] identicalComponents() {
        return new Component[]{this.identicalLabel, this.identicalSpinner, ComponentFactory.createFiller()};
    }

    private Component[] widthComponents() {
        return new Component[]{this.widthLabel, this.widthField, ComponentFactory.createFiller()};
    }

    private Component[] gateCoefComponents() {
        return new Component[]{this.gateCoefLabel, this.gateCoefField, ComponentFactory.createFiller()};
    }

    private Component[] orificeCoefComponents() {
        return new Component[]{this.orificeCoefLabel, this.orificeCoefField, ComponentFactory.createFiller()};
    }

    /**
     * |= evaluates every field; the final || asks the SubPanel only when no row has changed.
     */
    @Override
    public boolean isModified() {
        // Identical
        boolean modified;
        modified = this.identicalSpinner.isModified();

        // Width
        modified |= this.widthField.isModified();

        // Gate Coefficient
        modified |= this.gateCoefField.isModified();

        // Orifice Coefficient
        modified |= this.orificeCoefField.isModified();

        // SubPanel
        modified = modified || this.subEditor.isModified();

        // Return
        return modified;
    }

    /**
     * All four rows are written back whether changed or not, then the SubPanel applies.
     */
    @Override
    public void apply() {
        this.applyIdentical();
        this.applyWidth();
        this.applyGateCoef();
        this.applyOrificeCoef();
        this.applySubEditor();
    }

    private void applyIdentical() {
        // For example a spinner value of 2 is stored as the string "2".
        final String identical = String.valueOf(this.identicalSpinner.getIntValue());

        // Add
        this.gate.setIdenticalGates(identical);
    }

    private void applyWidth() {
        // Field text is passed on as typed; this class does no parsing, here or in the two
        // coefficient steps.
        final String width = this.widthField.getText();

        // Add
        this.gate.setWidth(width);
    }

    private void applyGateCoef() {
        final String gateCoef = this.gateCoefField.getText();

        // Add
        this.gate.setGateCoefficient(gateCoef);
    }

    private void applyOrificeCoef() {
        final String orificeCoef = this.orificeCoefField.getText();

        // Add
        this.gate.setOrificeCoefficient(orificeCoef);
    }

    private void applySubEditor() {
        // Runs after the four row values have been sent to the gate.
        this.subEditor.apply();
    }
}
