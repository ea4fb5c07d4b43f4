/*
 * Builds the guide curve editor: a type combo box plus an elevation pattern row and a storage
 * pattern row, of which getComponents returns only the row matching the selected type. Values flow
 * from the model into the widgets through the load methods, called at construction and by
 * GuideCurveListener on model events. They flow back through apply, or at once on box selection
 * for the type. On a type change event the listener reloads the box and calls fireRefresh, whose
 * "Refresh" event lets a host rebuild its layout from getComponents. The model may be null; each
 * load then shows an empty string and each write is skipped.
 */
package hms.gui.reservoir.guidecurve;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.button.TableBinding;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.combo.TableEditor;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.reservoir.GuideCurveType;
import hms.model.basin.reservoir.ReservoirModel;
import hms.model.basin.reservoir.ReservoirModelListener;
import hms.model.data.PairedDataType;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Base panel to support the editable views of the guide curve type and its parameters.
 */
@SuppressWarnings("serial")
public class GuideCurvePanel implements ComponentEditor, Editable, ComponentProvider, Applicable, Disposable {

    // Allow the panel to publish change of properties
    private final PropertyChangeSupport changeSupport;
    /**
     * May be null; every read and write goes through Optional, so a null model leaves the widgets
     * empty rather than failing.
     */
    private final ReservoirModel model;
    /**
     * Null whenever the model is null, which is why dispose wraps it in Optional before detaching.
     */
    private final ReservoirModelListener modelListener;

    private LabeledField guideTypeLabel;
    private GuideCurveTypeBox guideTypeBox;

    private LabeledField elevationPatternLabel;
    private TableEditor elevationPatternField;
    private TableBinding elevationPatternButton;

    private LabeledField storagePatternLabel;
    private TableEditor storagePatternField;
    private TableBinding storagePatternButton;

    /**
     * Create a panel for the guide curve type, elevation pattern and storage pattern.
     * @param model of the data used by the view
     */
    public GuideCurvePanel(ReservoirModel model) {
        this.changeSupport = new PropertyChangeSupport(this);
        this.model = model;
        // The model must be assigned before this call, because createModelListener tests it for
        // null; the widgets are built only afterwards.
        this.modelListener = createModelListener();
        initComponents();
    }

    /**
     * Create the listener for the guide curve settings with default action
     * for the change of the different events.
     * @return guide curve listener set with default actions
     */
    private ReservoirModelListener createModelListener() {
        // With no model there is nothing to observe, so no listener is attached.
        if (model == null)
            return null;
        return new GuideCurveListener(this, model);
    }

    @Override
    public void dispose() {
        // Detaching stops model events from calling the load methods and fireRefresh on a disposed
        // panel.
        Optional.ofNullable(modelListener).ifPresent(ReservoirModelListener::detach);
        Optional.ofNullable(elevationPatternField).ifPresent(TableEditor::dispose);
        Optional.ofNullable(storagePatternField).ifPresent(TableEditor::dispose);
    }

    /**
     * Initialize the component with the elevation and storage pattern.
     */
    private void initComponents() {
        // The type box is created first; getRuleType reads it to choose both the visible row and
        // the pattern that apply saves.
        initGuideCurveType();
        initElevationPattern();
        initStoragePattern();
    }

    private void initGuideCurveType() {
        guideTypeLabel = new LabeledField(Messages.get("RRB_GuideCurveType_L"), true);
        guideTypeLabel.setToolTipText(Messages.get("RRB_GuideCurveType_TT"));
        guideTypeBox = new GuideCurveTypeBox();
        loadGuideCurveType();
        // The action listener is added after the initial load, so filling the box from the model
        // does not write the type straight back. After this, each user selection writes the type
        // to the model immediately, not only on apply.
        guideTypeBox.addActionListener(event -> applyRuleType());
    }

    /**
     * Configure the elevation pattern view and edition.
     */
    private void initElevationPattern() {
        elevationPatternLabel = new LabeledField(Messages.get("RRB_ElevationPattern_L"), true);
        elevationPatternLabel.setToolTipText(Messages.get("RRB_ElevationPattern_TT"));
        elevationPatternField = new TableEditor(PairedDataType.ELEVATION_PATTERN);
        loadElevationPattern();
        elevationPatternButton = new TableBinding(elevationPatternField);
        elevationPatternButton.setToolTipText(Messages.get("RRB_ElevationPattern_Button_TT"));
    }

    /**
     * Configure the storage pattern view and edition.
     */
    private void initStoragePattern() {
        storagePatternLabel = new LabeledField(Messages.get("RRB_StoragePattern_L"), true);
        storagePatternLabel.setToolTipText(Messages.get("RRB_StoragePattern_TT"));
        storagePatternField = new TableEditor(PairedDataType.STORAGE_PATTERN);
        loadStoragePattern();
        storagePatternButton = new TableBinding(storagePatternField);
        storagePatternButton.setToolTipText(Messages.get("RRB_StoragePattern_Button_TT"));
    }

    /**
     * Load the rule type value from the model in the box.
     */
    final void loadGuideCurveType() {
        // The model's type is turned into its display name, the same string the box items use.
        // With no model, or a null type, the map yields empty and the empty string is selected.
        String name = Optional.ofNullable(model)
                .map(ReservoirModel::getGuideCurveType)
                .map(GuideCurveType::getDisplayName)
                .orElse("");
        guideTypeBox.setSelected(name);
    }

    /**
     * Both pattern loaders read the same model pattern, so both fields show the one stored value;
     * apply writes back only the field for the selected type.
     */
    final void loadElevationPattern() {
        String pattern = Optional.ofNullable(model)
                .map(ReservoirModel::getPattern)
                .orElse("");
        elevationPatternField.setValue(pattern);
    }

    final void loadStoragePattern() {
        String pattern = Optional.ofNullable(model)
                .map(ReservoirModel::getPattern)
                .orElse("");
        storagePatternField.setValue(pattern);
    }

    @Override
    public Component[] getComponents() {
        List<Component> list = new ArrayList<>();
        Collections.addAll(list, basicComponents());
        // Any type other than ELEVATION shows the storage row, so the result always holds six
        // components: three basic ones plus three pattern ones.
        if (getRuleType() == GuideCurveType.ELEVATION)
            Collections.addAll(list, elevationComponents());
        else
            Collections.addAll(list, storageComponents());
        return list.toArray(Component[]::new);
    }

    private Component[] basicComponents() {
        return new Component[] {guideTypeLabel, guideTypeBox, ComponentFactory.createGlue()};
    }

    private Component[] elevationComponents() {
        return new Component[] {elevationPatternLabel, elevationPatternField, elevationPatternButton};
    }

    private Component[] storageComponents() {
        return new Component[] {storagePatternLabel, storagePatternField, storagePatternButton};
    }

    /**
     * The rule type is currently selected in the box.
     * @return rule type of the box selection
     */
    final GuideCurveType getRuleType() {
        return GuideCurveType.forName(guideTypeBox.getValue());
    }

    @Override
    public void apply() {
        // The type is written first so the model holds the box's type before the pattern; the same
        // getRuleType then picks which field is saved. For example, with STORAGE selected,
        // storagePatternField's value goes to setPattern.
        applyRuleType();
        if (GuideCurveType.ELEVATION == getRuleType())
            applyElevationPattern();
        else
            applyStoragePattern();
    }

    private void applyRuleType() {
        GuideCurveType ruleType = getRuleType();
        Optional.ofNullable(model).ifPresent(reservoir -> reservoir.setGuideCurveType(ruleType));
    }

    private void applyElevationPattern() {
        String pattern = elevationPatternField.getValue();
        // A null editor value is stored as the empty string so the model never receives null.
        Optional.ofNullable(model).ifPresent(reservoir -> reservoir.setPattern(pattern == null ? "" : pattern));
    }

    private void applyStoragePattern() {
        String pattern = storagePatternField.getValue();
        Optional.ofNullable(model).ifPresent(reservoir -> reservoir.setPattern(pattern == null ? "" : pattern));
    }

    /**
     * Forward to the components layout that the model components selection has changed.
     */
    final void fireRefresh() {
        // Old and new values are both null, and PropertyChangeSupport still delivers such an
        // event, since it suppresses only equal non-null values; so each call reaches every
        // listener.
        changeSupport.firePropertyChange("Refresh", null, null);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public boolean isModified() {
        // All three widgets are checked, so an edit in the hidden pattern row still marks the
        // panel as modified.
        boolean guideTypeModified = guideTypeBox.isModified();
        boolean elevationModified = elevationPatternField.isModified();
        boolean storageModified = storagePatternField.isModified();
        return guideTypeModified || elevationModified || storageModified;
    }
}
