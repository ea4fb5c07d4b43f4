/*
 * Edits a TainterGate's numeric parameters, one row per parameter, followed by the rows of a
 * SubPanel built on the same gate. Each row has a build method that creates and loads its widgets
 * and a refresh method that reloads them from the gate. A RadialGateListener calls the refresh
 * methods when the gate reports a change. isModified and apply walk every row and then delegate to
 * the SubPanel, and apply writes field text back through the gate's string setters. Refresh events
 * from the SubPanel are fired again from this editor, so the spillway editor that listens here can
 * rebuild its layout.
 */
package hms.gui.reservoir.outlet2;

import hms.Messages;
import hms.ParamRange;
import hms.gui.basin.reservoir.gate.SubPanel;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.IntSpinner;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.hydraulics.TainterGate;
import hms.model.basin.hydraulics.RadialGateChangeListener;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SpinnerNumberModel;

public class RadialGateEditor extends GateEditor {
    /**
     * The gate that every refresh method reads and every apply step writes.
     */
    private final TainterGate hydraulics;
    /**
     * Kept so reset can detach it from the gate.
     */
    private final RadialGateChangeListener listener;

    private LabeledField identicalLabel;
    private IntSpinner identicalSpinner;
    private LabeledField widthLabel;
    private NumberField widthField;
    private LabeledField gateCoefLabel;
    private NumberField gateCoefField;
    private LabeledField orificeCoefLabel;
    private NumberField orificeCoefField;
    private LabeledField trunnHeightLabel;
    private NumberField trunnHeightField;
    private LabeledField trunnExpLabel;
    private NumberField trunnExpField;
    private LabeledField openExpLabel;
    private NumberField openExpField;
    private LabeledField headExpLabel;
    private NumberField headExpField;
    private SubPanel subEditor;

    public RadialGateEditor(TainterGate hydraulics) {
        this.hydraulics = hydraulics;
        this.listener = this.createListener();

        // Each build step creates its widgets and loads them from the gate, so no separate refresh
        // is needed after construction.
        this.initComponents();
    }

    @Override
    public void reset() {
        // Detaches this editor's gate listener first, then resets the SubPanel.
        this.listener.detach();
        this.subEditor.reset();
    }

    private RadialGateChangeListener createListener() {
        return new RadialGateListener(this, this.hydraulics);
    }

    private void initComponents() {
        this.buildIdenticalRow();
        this.buildWidthRow();
        this.buildGateCoefRow();
        this.buildOrificeRow();
        this.buildTrunnHeightRow();
        this.buildTrunnExpRow();
        this.buildOpenExpRow();
        this.buildHeadExpRow();
        this.buildSubEditor();
    }

    @Override
    public void refresh() {
        // Reloads every row from the gate, then lets the SubPanel reload its own widgets.
        this.refreshIdentical();
        this.refreshWidth();
        this.refreshGateCoef();
        this.refreshOrificeCoef();
        this.refreshTrunnHeight();
        this.refreshTrunnExp();
        this.refreshOpenExp();
        this.refreshHeadExp();
        this.subEditor.refresh();
    }

    /**
     * The count spinner's model allows 1 to 10 in steps of 1; the row's label is built without the
     * units flag the other rows pass.
     */
    private void buildIdenticalRow() {
        // Widget: Label
        this.identicalLabel = new LabeledField(Messages.getString("RXS_RAD_Identical_L"));
        this.identicalLabel.setToolTipText(Messages.getString("RXS_RAD_Identical_TT"));

        // Default: Start at 1 / Max: 10
        this.identicalSpinner = new IntSpinner(new SpinnerNumberModel(1, 1, 10, 1));

        // Initialize
        this.refreshIdentical();
    }

    private void buildWidthRow() {
        // Widget: Label
        this.widthLabel = new LabeledField(Messages.getString("RXS_RAD_Width_L"), true);
        // Width is one of two rows whose label shows units; refreshWidth fills them in from the
        // gate.
        this.widthLabel.setToolTipText(Messages.getString("RXS_RAD_Width_TT"));

        // Default
        this.widthField = new NumberField(Units.DEFAULT.getFormat());

        // Initialize
        this.refreshWidth();
    }

    private void buildGateCoefRow() {
        // Widget: Label
        this.gateCoefLabel = new LabeledField(Messages.getString("RXS_RAD_GateCoef_L"), true);
        this.gateCoefLabel.setToolTipText(Messages.getString("RXS_RAD_GateCoef_TT"));

        // Default
        this.gateCoefField = new NumberField(Units.DEFAULT.getFormat());

        // Initialize
        this.refreshGateCoef();
    }

    private void buildOrificeRow() {
        // Widget: Label
        this.orificeCoefLabel = new LabeledField(Messages.getString("RXS_RAD_OrificeCoef_L"), true);
        this.orificeCoefLabel.setToolTipText(Messages.getString("RXS_RAD_OrificeCoef_TT"));

        // Default
        this.orificeCoefField = new NumberField(Units.DEFAULT.getFormat());

        // Initialize
        this.refreshOrificeCoef();
    }

    /**
     * Trunnion height is the other row with units, set on its label by refreshTrunnHeight.
     */
    private void buildTrunnHeightRow() {
        // Widget: Label
        this.trunnHeightLabel = new LabeledField(Messages.getString("RXS_RAD_TrunnHeight_L"), true);
        this.trunnHeightLabel.setToolTipText(Messages.getString("RXS_RAD_TrunnHeight_TT"));

        // Default
        this.trunnHeightField = new NumberField(Units.DEFAULT.getFormat());

        // Initialize
        this.refreshTrunnHeight();
    }

    private void buildTrunnExpRow() {
        // Widget: Label
        this.trunnExpLabel = new LabeledField(Messages.getString("RXS_RAD_TrunnExp_L"), true);
        this.trunnExpLabel.setToolTipText(Messages.getString("RXS_RAD_TrunnExp_TT"));

        // Default
        this.trunnExpField = new NumberField(Units.DEFAULT.getFormat());

        // Initialize
        this.refreshTrunnExp();
    }

    private void buildOpenExpRow() {
        // Widget: Label
        this.openExpLabel = new LabeledField(Messages.getString("RXS_RAD_OpenExp_L"), true);
        this.openExpLabel.setToolTipText(Messages.getString("RXS_RAD_OpenExp_TT"));

        // Default
        this.openExpField = new NumberField(Units.DEFAULT.getFormat());

        // Initialize
        this.refreshOpenExp();
    }

    private void buildHeadExpRow() {
        // Widget: Label
        this.headExpLabel = new LabeledField(Messages.getString("RXS_RAD_HeadExp_L"), true);
        this.headExpLabel.setToolTipText(Messages.getString("RXS_RAD_HeadExp_TT"));

        // Default
        this.headExpField = new NumberField(Units.DEFAULT.getFormat());

        // Initialize
        this.refreshHeadExp();
    }

    /**
     * Wraps the same gate in a SubPanel and fires any property change it sends again as this
     * editor's Refresh event, so a container listening here learns about layout changes inside the
     * SubPanel.
     */
    private void buildSubEditor() {
        this.subEditor = new SubPanel(this.hydraulics);

        // Listener
        this.subEditor.addPropertyChangeListener(e -> this.fireRefresh());
    }

    /**
     * Called at build time and by RadialGateListener whenever the gate reports a new count; the
     * same number goes to the spinner's initial value and to its current value.
     */
    final void refreshIdentical() {
        // Clamps to the spinner model's minimum of 1, so a stored count of 0 shows as 1.
        final int emax = Math.max(1, this.hydraulics.getIdenticalGates().intValue());

        // Initial value
        this.identicalSpinner.setInitialValue(emax);

        // Model
        this.identicalSpinner.setValue(emax);
    }

    /**
     * Width carries units, so this refresh sets the label's units as well as the field text; the
     * coefficient and exponent rows set only text.
     */
    final void refreshWidth() {
        final ParamRange copy = this.hydraulics.getWidth();

        // Copy
        final String key = copy.getUnits();
        final String value = copy.toString();

        // Widget
        this.widthLabel.setUnits(key);
        // Both the units and the text come from the same ParamRange copy read above.
        this.widthField.setInitialValue(value);
    }

    /**
     * Loads the gate coefficient's text as the field's starting value; no units are shown for this
     * row.
     */
    final void refreshGateCoef() {
        final String value = this.hydraulics.getGateCoefficient().toString();

        // Widget
        this.gateCoefField.setInitialValue(value);
    }

    /**
     * Loads the orifice coefficient's text as the field's starting value; no units are shown for
     * this row.
     */
    final void refreshOrificeCoef() {
        final String value = this.hydraulics.getOrificeCoefficient().toString();

        // Widget
        this.orificeCoefField.setInitialValue(value);
    }

    /**
     * Same steps as width: units go to the label and text to the field, both from one copy.
     */
    final void refreshTrunnHeight() {
        final ParamRange copy = this.hydraulics.getTrunnionHeight();

        // Copy
        final String key = copy.getUnits();
        final String value = copy.toString();

        // Widget
        this.trunnHeightLabel.setUnits(key);
        this.trunnHeightField.setInitialValue(value);
    }

    /**
     * Text only; the trunnion exponent row has no units.
     */
    final void refreshTrunnExp() {
        final String value = this.hydraulics.getTrunnionExponent().toString();

        // Widget
        this.trunnExpField.setInitialValue(value);
    }

    /**
     * Text only; the opening exponent row has no units.
     */
    final void refreshOpenExp() {
        final String value = this.hydraulics.getOpeningExponent().toString();

        // Widget
        this.openExpField.setInitialValue(value);
    }

    /**
     * Text only; the head exponent row has no units.
     */
    final void refreshHeadExp() {
        final String value = this.hydraulics.getHeadExponent().toString();

        // Widget
        this.headExpField.setInitialValue(value);
    }

    /**
     * Returns eight rows of three components in a fixed order, identical count first and head
     * exponent last, so the first 24 entries always come from this editor and whatever the
     * SubPanel supplies follows.
     */
    @Override
    public Component[] getComponents() {
        // Container
        final List<Component> components = new ArrayList<>();

        // General
        components.addAll(List.of(this.identicalComponents()));

        // Row order here sets display order; build order in initComponents does not.
        components.addAll(List.of(this.widthComponents()));
        components.addAll(List.of(this.gateCoefComponents()));
        components.addAll(List.of(this.orificeComponents()));
        components.addAll(List.of(this.trunnHeightComponents()));
        components.addAll(List.of(this.trunnExpComponents()));
        components.addAll(List.of(this.openExpComponents()));
        components.addAll(List.of(this.headExpComponents()));
        // The SubPanel's components are appended as they come, after all of this editor's rows.
        components.addAll(List.of(this.subEditor.getComponents()));

        // Return
        return components.toArray(Component[]::new);
    }

    /**
     * Each row is label, editor and filler, the same three-part shape as every other row.
     */
    private Component[] identicalComponents() {
        return new Component[]{this.identicalLabel, this.identicalSpinner, ComponentFactory.createFiller()};
    }

    private Component[] widthComponents() {
        return new Component[]{this.widthLabel, this.widthField, ComponentFactory.createFiller()};
    }

    private Component[] gateCoefComponents() {
        return new Component[]{this.gateCoefLabel, this.gateCoefField, ComponentFactory.createFiller()};
    }

    private Component[] orificeComponents() {
        return new Component[]{this.orificeCoefLabel, this.orificeCoefField, ComponentFactory.createFiller()};
    }

    private Component[] trunnHeightComponents() {
        return new Component[]{this.trunnHeightLabel, this.trunnHeightField, ComponentFactory.createFiller()};
    }

    private Component[] trunnExpComponents() {
        return new Component[]{this.trunnExpLabel, this.trunnExpField, ComponentFactory.createFiller()};
    }

    private Component[] openExpComponents() {
        return new Component[]{this.openExpLabel, this.openExpField, ComponentFactory.createFiller()};
    }

    private Component[] headExpComponents() {
        return new Component[]{this.headExpLabel, this.headExpField, ComponentFactory.createFiller()};
    }

    /**
     * The row widgets are combined with non-short-circuit |=, so every field's isModified runs;
     * the final || asks the SubPanel only when no row has changed.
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

        // Trunnion Height
        modified |= this.trunnHeightField.isModified();

        // Trunnion Exponent
        modified |= this.trunnExpField.isModified();

        // Open Exponent
        modified |= this.openExpField.isModified();

        // Head Exponent
        modified |= this.headExpField.isModified();

        // SubPanel
        modified = modified || this.subEditor.isModified();

        // Return
        return modified;
    }

    /**
     * Writes every row back to the gate in display order, changed or not, then lets the SubPanel
     * apply its own values.
     */
    @Override
    public void apply() {
        this.applyIdentical();
        this.applyWidth();
        this.applyGateCoef();
        this.applyOrificeCoef();
        this.applyTrunnHeight();
        this.applyTrunnExp();
        this.applyOpenExp();
        this.applyHeadExp();
        this.applySubEditor();
    }

    private void applyIdentical() {
        // The spinner's int is turned into text because the gate's setter takes a string; for
        // example 3 becomes "3".
        final String identical = String.valueOf(this.identicalSpinner.getIntValue());

        // Add
        this.hydraulics.setIdenticalGates(identical);
    }

    private void applyWidth() {
        // No parsing happens here; the raw field text goes straight to the gate's setter, as it
        // does for every field row below.
        final String width = this.widthField.getText();

        // Add
        this.hydraulics.setWidth(width);
    }

    private void applyGateCoef() {
        final String gateCoef = this.gateCoefField.getText();

        // Add
        this.hydraulics.setGateCoefficient(gateCoef);
    }

    private void applyOrificeCoef() {
        final String orificeCoef = this.orificeCoefField.getText();

        // Add
        this.hydraulics.setOrificeCoefficient(orificeCoef);
    }

    private void applyTrunnHeight() {
        final String trunnHeight = this.trunnHeightField.getText();

        // Add
        this.hydraulics.setTrunnionHeight(trunnHeight);
    }

    private void applyTrunnExp() {
        final String trunnExp = this.trunnExpField.getText();

        // Add
        this.hydraulics.setTrunnionExponent(trunnExp);
    }

    private void applyOpenExp() {
        final String openExp = this.openExpField.getText();

        // Add
        this.hydraulics.setOpeningExponent(openExp);
    }

    private void applyHeadExp() {
        final String headExp = this.headExpField.getText();

        // Add
        this.hydraulics.setHeadExponent(headExp);
    }

    private void applySubEditor() {
        // Applied last, after all eight row values have been sent to the gate.
        this.subEditor.apply();
    }
}
