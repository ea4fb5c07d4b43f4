package hms.gui.reservoir.guidecurve;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.button.TableBinding;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.Editable;
import hms.gui.combo.TableEditor;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.IntSpinner;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.reservoir.ReservoirModel;
import hms.model.basin.reservoir.ReservoirModelListener;
import hms.model.data.PairedDataType;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Editable view of the reservoir description, daily maximum elevation pattern and number of rules.
 */
public class DailyElevationPanel implements ComponentEditor, Editable, Applicable, Disposable {

    private final ReservoirModel model;
    private final ReservoirModelListener modelListener;

    private LabeledField descriptionLabel;
    private NumberField descriptionField;

    private LabeledField maxElevationLabel;
    private TableEditor dailyElevationEditor;
    private TableBinding dailyElevationBinding;

    private LabeledField rulesLabel;
    private IntSpinner rulesSpinner;

    /**
     * Create a panel for the rules available for the reservoir.
     * @param model of the data used by the view
     */
    public DailyElevationPanel(ReservoirModel model) {
        this.model = model;
        this.modelListener = createModelListener();
        initComponents();
    }

    /**
     * Create the listener for the header data of the reservoir with default actions
     * for the change of the different events.
     * @return listener set with default actions
     */
    private ReservoirModelListener createModelListener() {
        // Unlike GuideCurvePanel, the listener is created whatever the model, so dispose always
        // has one to detach.
        return new DailyElevationListener(this, model);
    }

    @Override
    public void dispose() {
        Optional.ofNullable(modelListener).ifPresent(ReservoirModelListener::detach);
        // Only the daily elevation editor is disposed. The other widgets have no dispose step
        // here.
        Optional.ofNullable(dailyElevationEditor).ifPresent(TableEditor::dispose);
    }

    /**
     * Configure the different components of the panel.
     */
    private void initComponents() {
        initDescription();
        initMaxElevation();
        initRules();
    }

    private void initDescription() {
        descriptionLabel = new LabeledField(Messages.get("Element_Description_L"), false);
        descriptionLabel.setToolTipText(Messages.get("Element_Description_TT"));
        descriptionField = new NumberField(Units.TEXT.get());
        loadDescription();
    }

    private void initMaxElevation() {
        maxElevationLabel = new LabeledField(Messages.get("RRB_MaxElevation_L"), true);
        maxElevationLabel.setToolTipText(Messages.get("RRB_MaxElevation_TT"));
        dailyElevationEditor = new TableEditor(PairedDataType.DAILY_ELEVATION_PATTERN);
        loadMaxElevation();
        dailyElevationBinding = new TableBinding(dailyElevationEditor);
    }

    private void initRules() {
        rulesLabel = new LabeledField(Messages.get("RRB_Rules_L"), false);
        rulesLabel.setToolTipText(Messages.get("RRB_Rules_TT"));
        rulesSpinner = new IntSpinner();
        // loadRules raises the upper bound of 20 to the model's rule count when it holds more.
        rulesSpinner.setRange(0, 20);
        loadRules();
        // The change listener is attached after loadRules, so setting the initial count does not
        // write it back to the model.
        rulesSpinner.addChangeListener(event -> applyRules());
    }

    /**
     * Load the description from the reservoir definition.
     */
    final void loadDescription() {
        // A null model and a null description both give "".
        String description = Optional.ofNullable(model).map(ReservoirModel::getDescription).orElse("");
        descriptionField.setValueText(description);
    }

    /**
     * Load the maximum elevation table identifier.
     */
    final void loadMaxElevation() {
        String pattern = Optional.ofNullable(model).map(ReservoirModel::getDailyElevationPattern).orElse("");
        dailyElevationEditor.setValue(pattern);
    }

    /**
     * Load the number of rules available for the reservoir.
     */
    final void loadRules() {
        int size = model.getRules().size();
        // The maximum is set before the value so the value is within range; it stays above the
        // count, so that rules can be added.
        rulesSpinner.setMaximum(Math.max(size, 20));
        rulesSpinner.setValue(size);
    }

    @Override
    public Component[] getComponents() {
        // There are always three rows in this order, with three components each.
        List<Component> list = new ArrayList<>();
        Collections.addAll(list, descriptionComponents());
        Collections.addAll(list, maxElevationComponents());
        Collections.addAll(list, rulesComponents());
        return list.toArray(Component[]::new);
    }

    private Component[] descriptionComponents() {
        return new Component[] {descriptionLabel, descriptionField, ComponentFactory.createGlue()};
    }

    private Component[] maxElevationComponents() {
        return new Component[] {maxElevationLabel, dailyElevationEditor, dailyElevationBinding};
    }

    private Component[] rulesComponents() {
        return new Component[] {rulesLabel, rulesSpinner, ComponentFactory.createGlue()};
    }

    @Override
    public void apply() {
        // The rule count is not applied here because each spinner change already wrote it to the
        // model.
        applyDescription();
        applyMaxElevation();
    }

    private void applyDescription() {
        String text = descriptionField.getText();
        Optional.ofNullable(model).ifPresent(reservoir -> reservoir.setDescription(text));
    }

    private void applyMaxElevation() {
        String pattern = dailyElevationEditor.getValue();
        // A null editor value is stored as an empty pattern.
        Optional.ofNullable(model).ifPresent(reservoir -> reservoir.setDailyElevationPattern(pattern == null ? "" : pattern));
    }

    @Override
    public boolean isModified() {
        boolean descriptionModified = descriptionField.isModified();
        boolean elevationModified = dailyElevationEditor.isModified();
        boolean rulesModified = rulesSpinner.isModified();
        // The spinner counts as modified even though its value has already been written to the
        // model.
        return descriptionModified || elevationModified || rulesModified;
    }

    /**
     * Apply the integer selection as the number of active rules for the reservoir.
     */
    private void applyRules() {
        // This writes straight to the model on every spinner change. The resulting rule events
        // come back through DailyElevationListener to loadRules.
        model.setRuleCount(rulesSpinner.intValue());
    }
}
