/*
 * Shows and edits how precipitation depth is obtained for a hypothetical storm, keeping one row
 * each for the method, the frequency grid, the computation point and a uniform depth. Each update
 * method copies one value from the shared MetSettings into its widget. getRows then picks which
 * rows to show from the selected method. apply writes the method first and then either the grid
 * and point or the depth, clearing whichever set was not chosen. Choosing a method in the combo
 * only fires a "Refresh" event, so the owner can rebuild the rows; nothing reaches the model until
 * apply runs.
 */
package hms.gui.hypothetical;

import hms.Messages;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.Disposable;
import hms.gui.button.FrequencyChooserButton;
import hms.gui.combo.BasinChooser;
import hms.gui.combo.DeficitGridPanel;
import hms.gui.combo.PrecipMethodComboBox;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.BasinSelection;
import hms.model.data.Units;
import hms.model.data.ModelRegistry;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.met.hypothetical.MetSettings;
import hms.model.met.frequency.DepthSourceType;
import hms.model.met.hypothetical.DepthType;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Built only through create, which wires every widget to the given model before any row or update
 * method can be called.
 */
class HypotheticalPrecipPanel implements Editable, ComponentProvider, Applicable, Disposable {
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final MetSettings model;

    private LabeledField methodLabel;
    private PrecipMethodComboBox methodCombo;

    private LabeledField freqLabel;
    private DeficitGridPanel freqChooser;
    private FrequencyChooserButton freqChooserButton;

    private LabeledField pointLabel;
    private BasinChooser pointChooser;

    private LabeledField depthLabel;
    private NumberField depthField;

    private HypotheticalPrecipPanel(MetSettings model) {
        this.model = model;
        initComponents();
    }

    static HypotheticalPrecipPanel create(MetSettings model) {
        return new HypotheticalPrecipPanel(model);
    }

    @Override
    public void dispose() {
        // The guards keep dispose from failing if construction stopped before these choosers were
        // made.
        if (freqChooser != null)
            freqChooser.dispose();
        if (pointChooser != null)
            pointChooser.dispose();
    }

    // create components
    private void initComponents() {
        initMethodRow();
        initFreqRow();
        initPointRow();
        initDepthRow();
    }

    private void initMethodRow() {
        // The true flag is passed to every label in this panel.
        methodLabel = new LabeledField(Messages.msg("Hypothetical_Precip_Method_L"), true);
        methodLabel.setToolTipText(Messages.msg("Hypothetical_Precip_Method_TT"));
        methodCombo = PrecipMethodComboBox.create();
        // The combo is filled from the model before its listener is added, so this first selection
        // fires no "Refresh" event.
        updateMethodCombo();
        methodCombo.addActionListener(ae -> fireRefresh());
    }

    private void initFreqRow() {
        freqLabel = new LabeledField(Messages.msg("Hypothetical_PrecipFreq_L"), true);
        freqLabel.setToolTipText(Messages.msg("Hypothetical_PrecipFreq_TT"));
        freqChooser = new DeficitGridPanel(GridType.PRECIPITATION_FREQUENCY);
        freqChooserButton = new FrequencyChooserButton(freqChooser);
        freqChooserButton.setToolTipText(Messages.msg("Hypothetical_PrecipFreqChooser_TT"));
        updateFrequency();
    }

    private void initPointRow() {
        pointLabel = new LabeledField(Messages.msg("Hypothetical_ComputationPoint_L"), true);
        pointLabel.setToolTipText(Messages.msg("Hypothetical_ComputationPoint_TT"));
        pointChooser = BasinChooser.create(model.getBasinModel());
        updatePoint();
    }

    private void initDepthRow() {
        // The units are read once, here, so the label keeps the units the depth had when the panel
        // was built.
        var depthStr = Messages.msg("Hypothetical_Depth_L") + " (" + model.getDepth().getUnits() + "):";
        depthLabel = new LabeledField(depthStr, true);
        depthLabel.setToolTipText(Messages.msg("Hypothetical_Depth_TT"));
        depthField = new NumberField(Units.DEPTH.getFormat());
        updateDepth();
    }

    // update components
    void updateComponents() {
        updateMethodCombo();
        updateFrequency();
        updatePoint();
        updateDepth();
    }

    /**
     * When the owner is locked, the combo is disabled and forced to POINT_DEPTH, whatever method
     * the model holds. When it is unlocked, a null model method also falls back to POINT_DEPTH.
     * For example, an unlocked model with PRECIP_FREQ_GRID shows PRECIP_FREQ_GRID, while a locked
     * one shows POINT_DEPTH.
     */
    void updateMethodCombo() {
        var defaultMethod = DepthSourceType.POINT_DEPTH;
        var enabled = !model.getOwner().isLocked();
        var method = enabled ? Optional.ofNullable(model.getPrecipMethod()).orElse(defaultMethod) : defaultMethod;
        var selected = method.toString();
        methodCombo.select(selected);
        methodCombo.setEnabled(enabled);
    }

    void updateFrequency() {
        // With no grid set, the chooser shows SearchableComboBox.NONE rather than an empty
        // selection.
        var label = model.getFrequencyGrid() != null ? model.getFrequencyGrid().getName() : SearchableComboBox.NONE;
        freqChooser.select(label);
    }

    void updatePoint() {
        var computePt = model.getComputationPoint();
        pointChooser.select(computePt);
    }

    void updateDepth() {
        var depth = model.getDepth().toString();
        depthField.setValue(depth);
    }

    // create rows from components
    Component[] getRows(DepthType uniformDepth) {
        // The method row is always first. The frequency-grid method adds the grid and point rows,
        // giving 9 components. Any other method adds the depth row only when uniformDepth is
        // UNIFORM_DEPTH, giving 6 components, and otherwise shows just the method row, giving 3.
        var comps = new ArrayList<>(List.of(methodRow()));
        if (currentMethod() == DepthSourceType.PRECIP_FREQ_GRID) {
            comps.addAll(List.of(freqRow()));
            comps.addAll(List.of(pointRow()));
        } else if (uniformDepth == DepthType.UNIFORM_DEPTH) {
            comps.addAll(List.of(depthRow()));
        }

        return comps.toArray(Component[]::new);
    }

    private Component[] methodRow() {
        return new Component[] { methodLabel, methodCombo, ComponentFactory.filler() };
    }

    private Component[] depthRow() {
        return new Component[] { depthLabel, depthField, ComponentFactory.filler() };
    }

    private Component[] freqRow() {
        return new Component[] { freqLabel, freqChooser, freqChooserButton };
    }

    private Component[] pointRow() {
        return new Component[] { pointLabel, pointChooser, ComponentFactory.filler() };
    }

    // Editable
    @Override
    public boolean isModified() {
        // Only the widgets of the rows that the current method shows are checked, so edits in
        // hidden rows do not count as modifications.
        var isModified = methodCombo.isModified();
        if (currentMethod().equals(DepthSourceType.PRECIP_FREQ_GRID))
            return isModified || isFreqModified();
        return isModified || isDepthModified();
    }

    private boolean isFreqModified() {
        return freqChooser.isModified() || pointChooser.isModified();
    }

    private boolean isDepthModified() {
        return depthField.isModified();
    }

    // Applicable
    @Override
    public void apply() {
        // applyMethod must run first, because the branch below reads the method back from the
        // model rather than from the combo.
        applyMethod();
        if (model.getPrecipMethod() == DepthSourceType.PRECIP_FREQ_GRID)
            applyPrecipFreq();
        else
            applyUniformDepth();
    }

    private void applyMethod() {
        var type = currentMethod();
        model.setPrecipMethod(type);
    }

    private void applyPrecipFreq() {
        var freqName = freqChooser.getSelection();
        // The name is looked up in the registry, so a name not found there yields whatever
        // findGrid returns for a miss.
        var freq = ModelRegistry.getInstance().findGrid(freqName, GridType.PRECIPITATION_FREQUENCY);
        model.setFrequencyGrid(freq);
        var computationPt = pointChooser.getSelection();
        model.setComputationPoint(computationPt);
        // Under the frequency-grid method, any stored uniform depth is cleared to an empty string.
        model.setDepth("");
    }

    private void applyUniformDepth() {
        // Switching away from the grid method clears the stored grid and point, so stale frequency
        // data is not kept.
        model.setFrequencyGrid((GridRecord) null);
        model.setComputationPoint(BasinSelection.empty());
        // This branch uses the model's own depth type, not the uniformDepth argument that getRows
        // is given.
        if (model.getDepthType() == DepthType.UNIFORM_DEPTH) {
            var depth = depthField.getText();
            model.setDepth(depth);
        } else {
            model.setDepth("");
        }
    }

    // Convenience functions
    DepthSourceType currentMethod() {
        return methodCombo.selectedMethod();
    }

    // Events
    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
    }

    private void fireRefresh() {
        // The panel itself is passed as the new value, so the change event is fired each time.
        changeSupport.firePropertyChange("Refresh", null, this);
    }

}
