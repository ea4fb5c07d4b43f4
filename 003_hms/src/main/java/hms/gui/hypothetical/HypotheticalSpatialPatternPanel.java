/*
 * Edits the spatial pattern of a hypothetical storm and, when the pattern is grid-based, the
 * pattern grid. The combo and the grid chooser are filled from the shared MetSettings when the
 * panel is created. getRows shows the grid row only for the grid pattern. apply writes the pattern
 * and grid only when the model's method is the frequency grid and its depth type is variable, and
 * resets both otherwise. For a new method choice to count, that method has to be applied to the
 * model before this apply runs. Changing the pattern fires a "Refresh" event so the owner can
 * rebuild the rows.
 */
package hms.gui.hypothetical;

import hms.Messages;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.Disposable;
import hms.gui.button.FrequencyChooserButton;
import hms.gui.combo.DeficitGridPanel;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.data.ModelRegistry;
import hms.model.data.GridRecord;
import hms.model.met.hypothetical.MetSettings;
import hms.model.met.frequency.DepthSourceType;
import hms.model.met.hypothetical.SpatialPattern;
import hms.model.met.hypothetical.DepthType;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Built only through create, which binds it to the given model and creates its widgets
 * immediately.
 */
public class HypotheticalSpatialPatternPanel implements Editable, ComponentProvider, Applicable, Disposable {
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final MetSettings model;

    private LabeledField patternLabel;
    private SpatialPatternComboBox patternCombo;

    private LabeledField gridLabel;
    private DeficitGridPanel gridChooser;
    private FrequencyChooserButton gridChooserButton;

    private HypotheticalSpatialPatternPanel(MetSettings model) {
        this.model = model;
        initComponents();
    }

    static HypotheticalSpatialPatternPanel create(MetSettings model) {
        return new HypotheticalSpatialPatternPanel(model);
    }

    @Override
    public void dispose() {
        if (gridChooser != null)
            gridChooser.dispose();
    }

    private void initComponents() {
        initPatternRow();
        initGridRow();
    }

    // update/create methods

    private void initPatternRow() {
        patternLabel = new LabeledField(Messages.msg("Hypothetical_SpatialPattern_L"), true);
        patternLabel.setToolTipText(Messages.msg("Hypothetical_SpatialPattern_TT"));
        // The pattern combo is filled from the model before its listener is added, so this first
        // selection fires no "Refresh" event.
        patternCombo = SpatialPatternComboBox.create();
        updatePatternCombo();
        patternCombo.addActionListener(ae -> fireRefresh());
    }

    private void initGridRow() {
        gridLabel = new LabeledField(Messages.msg("Hypothetical_SpatialPatternGrid_L"), true);
        gridLabel.setToolTipText(Messages.msg("Hypothetical_SpatialPatternGrid_TT"));
        // The chooser lists grids of MetSettings.PATTERN_GRID_TYPE, the same type applyGrid later
        // looks them up with.
        gridChooser = new DeficitGridPanel(MetSettings.PATTERN_GRID_TYPE);
        gridChooserButton = new FrequencyChooserButton(gridChooser);
        gridChooserButton.setToolTipText(Messages.msg("Hypothetical_SpatialPatternGridChooser_TT"));
        updateGridChooser();
    }

    // Create rows from components

    Component[] getRows() {
        var comps = new ArrayList<>(List.of(patternRow()));
        // The grid row is added only for PATTERN_GRID, so every other pattern shows one row of 3
        // components.
        if (patternCombo.selectedPattern() == SpatialPattern.PATTERN_GRID)
            comps.addAll(List.of(gridRow()));
        return comps.toArray(Component[]::new);
    }

    private Component[] patternRow() {
        return new Component[] { patternLabel, patternCombo, ComponentFactory.filler() };
    }

    private Component[] gridRow() {
        return new Component[] { gridLabel, gridChooser, gridChooserButton };
    }

    // Editable
    @Override
    public boolean isModified() {
        // The grid chooser counts as modified even while its row is hidden.
        return patternCombo.isModified() || gridChooser.isModified();
    }

    void updatePatternCombo() {
        var pattern = model.getSpatialPattern();
        // The combo does not list UNKNOWN, so an unset pattern is shown as PRECIP_FREQUENCY_GRID
        // instead.
        if (SpatialPattern.UNKNOWN == pattern)
            pattern = SpatialPattern.PRECIP_FREQUENCY_GRID;
        var selected = pattern.displayName();
        patternCombo.select(selected);
    }

    void updateGridChooser() {
        var grid = model.getPatternGrid();
        var label = grid != null ? grid.getName() : SearchableComboBox.NONE;
        gridChooser.select(label);
    }

    // Applicable
    @Override
    public void apply() {
        // Both steps test the same model condition, so the pattern and grid are always kept or
        // cleared together.
        applyPattern();
        applyGrid();
    }

    private void applyPattern() {
        // The condition reads the model, not the precipitation panel, so it sees only values that
        // have already been applied.
        if (model.getPrecipMethod() == DepthSourceType.PRECIP_FREQ_GRID && model.getDepthType() == DepthType.VARIABLE_DEPTH) {
            var pattern = patternCombo.selectedPattern();
            model.setSpatialPattern(pattern);
        } else {
            model.setSpatialPattern(SpatialPattern.UNKNOWN);
        }
    }

    private void applyGrid() {
        if (model.getPrecipMethod() == DepthSourceType.PRECIP_FREQ_GRID && model.getDepthType() == DepthType.VARIABLE_DEPTH) {
            var gridName = gridChooser.getSelection();
            // Looking up by name in the registry turns the chooser's text back into a grid record
            // of the pattern grid type.
            var grid = ModelRegistry.getInstance().findGrid(gridName, MetSettings.PATTERN_GRID_TYPE);
            model.setPatternGrid(grid);
        } else {
            // The cast picks which setPatternGrid overload receives the null.
            model.setPatternGrid((GridRecord) null);
        }
    }

    private void fireRefresh() {
        // With both values null, PropertyChangeSupport fires the event each time.
        changeSupport.firePropertyChange("Refresh", null, null);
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

}
