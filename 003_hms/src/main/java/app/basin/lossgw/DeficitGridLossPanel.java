/*
 * Edits four parameters of one loss model object, the initial deficit, maximum deficit, constant
 * rate and impervious area, through four sections built the same way. The constructor creates a
 * DeficitModelBinding first and then every control, filling each from the model as it is made.
 * After that, model change events reach the binding, which calls the package-private load methods
 * to copy the new value into the matching control. getRowComponents builds rows from each combo's
 * current selection. commit writes sources, grid names and ratio text back through the model
 * setters, and a values panel's button commits before it opens the element dialog.
 */
package app.basin.lossgw;

import hms.Hms;
import hms.Messages;
import hms.ParamRange;
import hms.gis.GisImporter;
import hms.gui.basin.element.ValuesPanel;
import hms.gui.button.FrequencyChooserButton;
import hms.gui.combo.DeficitGridPanel;
import hms.gui.combo.DeficitTypeCombo;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.BasinModel;
import hms.model.basin.ValueSource;
import hms.model.basin.loss.LossModelBase;
import hms.model.basin.loss.LossModelData;
import hms.model.data.ModelRegistry;
import hms.model.data.Units;
import hms.model.data.GridType;
import hms.util.NumberText;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Panel for the deficit and constant loss method.
 * Contains controls for deficit, max deficit, constant rate, and impervious area.
 *
 * This panel contains 4 sections, each with:
 * - Type combo (Specified Values / State Grid)
 * - Grid panel (when STATE_GRID selected)
 * - Values panel (when SPECIFIED_VALUES selected)
 * - Ratio field
 */
public class DeficitGridLossPanel extends BaseLossPanel {
    /**
     * Loss data that every load method reads and every save method writes; the same object is also
     * handed to the binding.
     */
    private final LossModelData model;
    /**
     * Binding whose change callbacks call this panel's load methods; kept so detach can release
     * it.
     */
    private final LossModelBase controller;

    // Initial Deficit Section
    private LabeledField deficitTypeLabel;
    /**
     * Source selector for the initial deficit. getRowComponents uses its selection to show either
     * the values panel or the grid row, and commit uses it to decide whether the grid name is
     * written.
     */
    private DeficitTypeCombo deficitTypeCombo;
    private LabeledField deficitGridLabel;
    private DeficitGridPanel deficitGridPanel;
    /**
     * Editor button built around the grid panel; it fills the third slot of the grid row, where
     * the other rows hold a spacer.
     */
    private FrequencyChooserButton deficitGridEditor;
    private LabeledField deficitRatioLabel;
    /**
     * Its text goes to the model unparsed on commit, and loadDeficitRatio fills it again from the
     * model.
     */
    private NumberField deficitRatioField;
    /**
     * Built by createValuesPanel; its button commits every section before it opens the element
     * dialog.
     */
    private ValuesPanel deficitValuesPanel;

    // Maximum Deficit Section
    private LabeledField maxDeficitTypeLabel;
    /**
     * Same roles as the initial-deficit fields above, applied to the maximum deficit.
     */
    private DeficitTypeCombo maxDeficitTypeCombo;
    private LabeledField maxDeficitGridLabel;
    private DeficitGridPanel maxDeficitGridPanel;
    private FrequencyChooserButton maxDeficitGridEditor;
    private LabeledField maxDeficitRatioLabel;
    private NumberField maxDeficitRatioField;
    private ValuesPanel maxDeficitValuesPanel;

    // Constant Rate Section
    private LabeledField constRateTypeLabel;
    /**
     * Same roles again for the constant rate, except that its grid panel uses a different grid
     * type.
     */
    private DeficitTypeCombo constRateTypeCombo;
    private LabeledField constRateGridLabel;
    private DeficitGridPanel constRateGridPanel;
    private FrequencyChooserButton constRateGridEditor;
    private LabeledField constRateRatioLabel;
    private NumberField constRateRatioField;
    private ValuesPanel constRateValuesPanel;

    // Impervious Area Section
    private LabeledField imperviousTypeLabel;
    /**
     * Same roles for the impervious area.
     */
    private DeficitTypeCombo imperviousTypeCombo;
    private LabeledField imperviousGridLabel;
    private DeficitGridPanel imperviousGridPanel;
    private FrequencyChooserButton imperviousGridEditor;
    private LabeledField imperviousRatioLabel;
    private NumberField imperviousRatioField;
    private ValuesPanel imperviousValuesPanel;

    /**
     * The binding is created before initControls, so for that moment it holds a panel whose
     * control fields are all still null. The controls are filled from the model only afterwards.
     */
    public DeficitGridLossPanel(LossModelData model) {
        this.model = model;
        this.controller = createController();
        initControls();
    }

    /**
     * Creates the controller that syncs model with view.
     */
    private LossModelBase createController() {
        // Passing this panel lets the binding's callbacks reach the load methods below.
        return new DeficitModelBinding(this, model);
    }

    @Override
    public void detach() {
        // Releases the binding created in the constructor; the controls themselves are left as
        // they are.
        if (controller != null) {
            controller.release();
        }
    }

    /**
     * Initializes all DeficitGrid controls.
     */
    private void initControls() {
        // Initial Deficit Section
        initDeficitType();
        // Each init method reads the model on its own, so the order inside a section does not
        // matter for loading. All four combos must exist before getRowComponents first runs.
        initDeficitGrid();
        initDeficitRatio();
        initDeficitValues();

        // Maximum Deficit Section
        initMaxDeficitType();
        initMaxDeficitGrid();
        initMaxDeficitRatio();
        initMaxDeficitValues();

        // Constant Rate Section
        initConstRateType();
        initConstRateGrid();
        initConstRateRatio();
        initConstRateValues();

        // Impervious Area Section
        initImpervType();
        initImpervGrid();
        initImpervRatio();
        initImpervValues();
    }

    // --- Initial Deficit Section ---

    private void initDeficitType() {
        deficitTypeLabel = new LabeledField(Messages.get("LGD_InitialDeficit_Type_L"), true);
        deficitTypeLabel.setToolTipText(Messages.get("LGD_InitialDeficit_Type_TT"));
        deficitTypeCombo = new DeficitTypeCombo();
        // The selection is loaded before the listener is added, so the initial load cannot trigger
        // layoutChanged. Every later change does, and getRowComponents reads this selection to
        // choose the section's middle row.
        loadDeficitType();
        deficitTypeCombo.addActionListener(e -> layoutChanged());
    }

    private void initDeficitGrid() {
        deficitGridLabel = new LabeledField(Messages.get("LGD_InitialDeficit_Grid_L"), true);
        deficitGridLabel.setToolTipText(Messages.get("LGD_InitialDeficit_Grid_TT"));
        // Both deficit sections use MOISTURE_DEFICIT; the constant rate uses PERCOLATION_RATE and
        // the impervious area uses IMPERVIOUS_AREA.
        deficitGridPanel = new DeficitGridPanel(GridType.MOISTURE_DEFICIT);
        loadDeficitGrid();
        deficitGridEditor = new FrequencyChooserButton(deficitGridPanel);
    }

    private void initDeficitRatio() {
        deficitRatioLabel = new LabeledField(Messages.get("LGD_InitialDeficit_Ratio_L"), true);
        deficitRatioLabel.setToolTipText(Messages.get("LGD_InitialDeficit_Ratio_TT"));
        // Ratio fields format with Units.DEFAULT, not with the model's unit system; only the
        // values panels show the model's units label.
        deficitRatioField = new NumberField(Units.DEFAULT.getFormat());
        loadDeficitRatio();
    }

    private void initDeficitValues() {
        // Only the message keys differ between the four values panels; units and the dialog action
        // are put together in createValuesPanel.
        deficitValuesPanel = createValuesPanel(
            "LGD_InitialDeficit_Values_L",
            "LGD_InitialDeficit_Values_TT"
        );
    }

    // --- Maximum Deficit Section ---

    private void initMaxDeficitType() {
        maxDeficitTypeLabel = new LabeledField(Messages.get("LGD_MaximumDeficit_Type_L"), true);
        maxDeficitTypeLabel.setToolTipText(Messages.get("LGD_MaximumDeficit_Type_TT"));
        maxDeficitTypeCombo = new DeficitTypeCombo();
        // Reads the maximum-deficit source, and the listener is added afterwards, as in
        // initDeficitType.
        loadMaxDeficitType();
        maxDeficitTypeCombo.addActionListener(e -> layoutChanged());
    }

    private void initMaxDeficitGrid() {
        maxDeficitGridLabel = new LabeledField(Messages.get("LGD_MaximumDeficit_Grid_L"), true);
        maxDeficitGridLabel.setToolTipText(Messages.get("LGD_MaximumDeficit_Grid_TT"));
        maxDeficitGridPanel = new DeficitGridPanel(GridType.MOISTURE_DEFICIT);
        loadMaxDeficitGrid();
        maxDeficitGridEditor = new FrequencyChooserButton(maxDeficitGridPanel);
    }

    private void initMaxDeficitRatio() {
        maxDeficitRatioLabel = new LabeledField(Messages.get("LGD_MaximumDeficit_Ratio_L"), true);
        maxDeficitRatioLabel.setToolTipText(Messages.get("LGD_MaximumDeficit_Ratio_TT"));
        maxDeficitRatioField = new NumberField(Units.DEFAULT.getFormat());
        loadMaxDeficitRatio();
    }

    private void initMaxDeficitValues() {
        maxDeficitValuesPanel = createValuesPanel(
            "LGD_MaximumDeficit_Values_L",
            "LGD_MaximumDeficit_Values_TT"
        );
    }

    // --- Constant Rate Section ---

    private void initConstRateType() {
        constRateTypeLabel = new LabeledField(Messages.get("LGD_ConstantRate_Type_L"), true);
        constRateTypeLabel.setToolTipText(Messages.get("LGD_ConstantRate_Type_TT"));
        constRateTypeCombo = new DeficitTypeCombo();
        loadConstRateType();
        constRateTypeCombo.addActionListener(e -> layoutChanged());
    }

    private void initConstRateGrid() {
        constRateGridLabel = new LabeledField(Messages.get("LGD_ConstantRate_Grid_L"), true);
        constRateGridLabel.setToolTipText(Messages.get("LGD_ConstantRate_Grid_TT"));
        // Constant-rate grids use PERCOLATION_RATE rather than the moisture-deficit type.
        constRateGridPanel = new DeficitGridPanel(GridType.PERCOLATION_RATE);
        loadConstRateGrid();
        constRateGridEditor = new FrequencyChooserButton(constRateGridPanel);
    }

    private void initConstRateRatio() {
        constRateRatioLabel = new LabeledField(Messages.get("LGD_ConstantRate_Ratio_L"), true);
        constRateRatioLabel.setToolTipText(Messages.get("LGD_ConstantRate_Ratio_TT"));
        constRateRatioField = new NumberField(Units.DEFAULT.getFormat());
        loadConstRateRatio();
    }

    private void initConstRateValues() {
        constRateValuesPanel = createValuesPanel(
            "LGD_ConstantRate_Values_L",
            "LGD_ConstantRate_Values_TT"
        );
    }

    // --- Impervious Area Section ---

    private void initImpervType() {
        imperviousTypeLabel = new LabeledField(Messages.get("LGD_PercentImpervious_Type_L"), true);
        imperviousTypeLabel.setToolTipText(Messages.get("LGD_PercentImpervious_Type_TT"));
        imperviousTypeCombo = new DeficitTypeCombo();
        loadImpervType();
        imperviousTypeCombo.addActionListener(e -> layoutChanged());
    }

    private void initImpervGrid() {
        imperviousGridLabel = new LabeledField(Messages.get("LGD_PercentImpervious_Grid_L"), true);
        imperviousGridLabel.setToolTipText(Messages.get("LGD_PercentImpervious_Grid_TT"));
        imperviousGridPanel = new DeficitGridPanel(GridType.IMPERVIOUS_AREA);
        loadImpervGrid();
        imperviousGridEditor = new FrequencyChooserButton(imperviousGridPanel);
    }

    private void initImpervRatio() {
        imperviousRatioLabel = new LabeledField(Messages.get("LGD_PercentImpervious_Ratio_L"), true);
        imperviousRatioLabel.setToolTipText(Messages.get("LGD_PercentImpervious_Ratio_TT"));
        imperviousRatioField = new NumberField(Units.DEFAULT.getFormat());
        loadImpervRatio();
    }

    private void initImpervValues() {
        imperviousValuesPanel = createValuesPanel(
            "LGD_PercentImpervious_Values_L",
            "LGD_PercentImpervious_Values_TT"
        );
    }

    @Override
    public void refresh() {
        // Only the four ratio fields are reloaded here. Combo selections and grid names are loaded
        // at construction and by the binding's change callbacks, and refresh leaves them
        // untouched.
        loadDeficitRatio();
        loadMaxDeficitRatio();
        loadConstRateRatio();
        loadImpervRatio();
    }

    // === Load Methods (Model -> View) ===

    final void loadDeficitType() {
        // Package-private and final so DeficitModelBinding can call it when the model reports a
        // new initial-deficit source.
        ValueSource source = model.getInitialDeficitSource();
        deficitTypeCombo.setSelection(source);
    }

    final void loadDeficitGrid() {
        String gridName = model.getInitialDeficitGrid();
        // A null grid name is passed to the panel unchanged; only the save direction turns null
        // into an empty string.
        deficitGridPanel.setGridName(gridName);
    }

    final void loadDeficitRatio() {
        // A null ratio becomes an empty string, so NumberText.format always receives text;
        // otherwise the ParamRange's toString output is formatted. The other three ratio loaders
        // repeat this null handling.
        String value = Optional.ofNullable(model.getInitialDeficitRatio())
            .map(ParamRange::toString).orElse("");
        deficitRatioField.setValue(NumberText.format(value));
    }

    final void loadMaxDeficitType() {
        ValueSource source = model.getMaximumDeficitSource();
        maxDeficitTypeCombo.setSelection(source);
    }

    final void loadMaxDeficitGrid() {
        String gridName = model.getMaximumDeficitGrid();
        maxDeficitGridPanel.setGridName(gridName);
    }

    final void loadMaxDeficitRatio() {
        String value = Optional.ofNullable(model.getMaximumDeficitRatio())
            .map(ParamRange::toString).orElse("");
        maxDeficitRatioField.setValue(NumberText.format(value));
    }

    final void loadConstRateType() {
        ValueSource source = model.getConstantRateSource();
        constRateTypeCombo.setSelection(source);
    }

    final void loadConstRateGrid() {
        String gridName = model.getConstantRateGrid();
        constRateGridPanel.setGridName(gridName);
    }

    final void loadConstRateRatio() {
        String value = Optional.ofNullable(model.getConstantRateRatio())
            .map(ParamRange::toString).orElse("");
        constRateRatioField.setValue(NumberText.format(value));
    }

    final void loadImpervType() {
        ValueSource source = model.getImperviousSource();
        imperviousTypeCombo.setSelection(source);
    }

    final void loadImpervGrid() {
        String gridName = model.getImperviousGrid();
        imperviousGridPanel.setGridName(gridName);
    }

    final void loadImpervRatio() {
        String value = Optional.ofNullable(model.getImperviousRatio())
            .map(ParamRange::toString).orElse("");
        imperviousRatioField.setValue(NumberText.format(value));
    }

    @Override
    public Component[] getRowComponents() {
        // Rows are flattened into one array in section order: the type row, then the values or
        // grid row chosen by the combo, then the ratio row, repeated for all four sections.
        List<Component> rows = new ArrayList<>();

        // Example: with every combo on STATE_GRID, each section adds three type, three grid and
        // three ratio components, so the array holds 36. A values panel adds however many
        // components its toComponents returns.
        rows.addAll(List.of(deficitTypeRow()));
        rows.addAll(List.of(deficitSection()));
        rows.addAll(List.of(deficitRatioRow()));

        rows.addAll(List.of(maxDeficitTypeRow()));
        rows.addAll(List.of(maxDeficitSection()));
        rows.addAll(List.of(maxDeficitRatioRow()));

        rows.addAll(List.of(constRateTypeRow()));
        rows.addAll(List.of(constRateSection()));
        rows.addAll(List.of(constRateRatioRow()));

        rows.addAll(List.of(imperviousTypeRow()));
        rows.addAll(List.of(imperviousSection()));
        rows.addAll(List.of(imperviousRatioRow()));

        return rows.toArray(Component[]::new);
    }

    private Component[] deficitTypeRow() {
        // Fixed rows are label, control and a fresh spacer, so each one adds three components.
        return new Component[] { deficitTypeLabel, deficitTypeCombo, ComponentFactory.createSpacer() };
    }

    private Component[] deficitSection() {
        // Reads the combo rather than the model, so a selection that has not been committed
        // already changes the layout.
        ValueSource source = deficitTypeCombo.getSelection();
        // A switch on a null selection throws NullPointerException, so the combo must always hold
        // a source. Any source other than the two named ones adds no row.
        return switch (source) {
            case SPECIFIED_VALUES -> deficitValuesRow();
            case STATE_GRID -> deficitGridRow();
            default -> new Component[0];
        };
    }

    private Component[] deficitGridRow() {
        return new Component[] { deficitGridLabel, deficitGridPanel, deficitGridEditor };
    }

    private Component[] deficitValuesRow() {
        // This row's length is whatever the values panel's toComponents returns.
        return deficitValuesPanel.toComponents();
    }

    private Component[] deficitRatioRow() {
        return new Component[] { deficitRatioLabel, deficitRatioField, ComponentFactory.createSpacer() };
    }

    private Component[] maxDeficitTypeRow() {
        return new Component[] { maxDeficitTypeLabel, maxDeficitTypeCombo, ComponentFactory.createSpacer() };
    }

    private Component[] maxDeficitSection() {
        // Same selection rules as deficitSection, applied to the maximum deficit.
        ValueSource source = maxDeficitTypeCombo.getSelection();
        return switch (source) {
            case SPECIFIED_VALUES -> maxDeficitValuesRow();
            case STATE_GRID -> maxDeficitGridRow();
            default -> new Component[0];
        };
    }

    private Component[] maxDeficitGridRow() {
        return new Component[] { maxDeficitGridLabel, maxDeficitGridPanel, maxDeficitGridEditor };
    }

    private Component[] maxDeficitValuesRow() {
        return maxDeficitValuesPanel.toComponents();
    }

    private Component[] maxDeficitRatioRow() {
        return new Component[] { maxDeficitRatioLabel, maxDeficitRatioField, ComponentFactory.createSpacer() };
    }

    private Component[] constRateTypeRow() {
        return new Component[] { constRateTypeLabel, constRateTypeCombo, ComponentFactory.createSpacer() };
    }

    private Component[] constRateSection() {
        // Same selection rules as deficitSection, applied to the constant rate.
        ValueSource source = constRateTypeCombo.getSelection();
        return switch (source) {
            case SPECIFIED_VALUES -> constRateValuesRow();
            case STATE_GRID -> constRateGridRow();
            default -> new Component[0];
        };
    }

    private Component[] constRateGridRow() {
        return new Component[] { constRateGridLabel, constRateGridPanel, constRateGridEditor };
    }

    private Component[] constRateValuesRow() {
        return constRateValuesPanel.toComponents();
    }

    private Component[] constRateRatioRow() {
        return new Component[] { constRateRatioLabel, constRateRatioField, ComponentFactory.createSpacer() };
    }

    private Component[] imperviousTypeRow() {
        return new Component[] { imperviousTypeLabel, imperviousTypeCombo, ComponentFactory.createSpacer() };
    }

    private Component[] imperviousSection() {
        ValueSource source = imperviousTypeCombo.getSelection();
        return switch (source) {
            case SPECIFIED_VALUES -> imperviousValuesRow();
            case STATE_GRID -> imperviousGridRow();
            default -> new Component[0];
        };
    }

    private Component[] imperviousGridRow() {
        return new Component[] { imperviousGridLabel, imperviousGridPanel, imperviousGridEditor };
    }

    private Component[] imperviousValuesRow() {
        return imperviousValuesPanel.toComponents();
    }

    private Component[] imperviousRatioRow() {
        return new Component[] { imperviousRatioLabel, imperviousRatioField, ComponentFactory.createSpacer() };
    }

    @Override
    public void commit() {
        // Each section writes its source before its ratio. Grid names are written only for
        // STATE_GRID sources, and nothing from the values panels is written here.
        saveDeficitType();
        saveDeficitRatio();

        saveMaxDeficitType();
        saveMaxDeficitRatio();

        saveConstRateType();
        saveConstRateRatio();

        saveImpervType();
        saveImpervRatio();
    }

    // === Save Methods (View -> Model) ===

    private void saveDeficitType() {
        ValueSource source = deficitTypeCombo.getSelection();
        model.setInitialDeficitSource(source);
        // With any other source the grid picker's name is not written, so the model keeps the grid
        // name it already held.
        if (source == ValueSource.STATE_GRID) {
            saveDeficitGrid();
        }
    }

    private void saveDeficitGrid() {
        String value = deficitGridPanel.getGridName();
        // A null name is stored as an empty string, so this panel never passes null to the grid
        // setter.
        model.setInitialDeficitGrid(value != null ? value : "");
    }

    private void saveDeficitRatio() {
        // Field text goes to the model unparsed: the setter takes a String while the getter
        // returns a ParamRange. An empty field passes an empty string.
        String value = deficitRatioField.getText();
        model.setInitialDeficitRatio(value);
    }

    private void saveMaxDeficitType() {
        ValueSource source = maxDeficitTypeCombo.getSelection();
        model.setMaximumDeficitSource(source);
        if (source == ValueSource.STATE_GRID) {
            saveMaxDeficitGrid();
        }
    }

    private void saveMaxDeficitGrid() {
        String value = maxDeficitGridPanel.getGridName();
        model.setMaximumDeficitGrid(value != null ? value : "");
    }

    private void saveMaxDeficitRatio() {
        String value = maxDeficitRatioField.getText();
        model.setMaximumDeficitRatio(value);
    }

    private void saveConstRateType() {
        ValueSource source = constRateTypeCombo.getSelection();
        model.setConstantRateSource(source);
        if (source == ValueSource.STATE_GRID) {
            saveConstRateGrid();
        }
    }

    private void saveConstRateGrid() {
        String value = constRateGridPanel.getGridName();
        model.setConstantRateGrid(value != null ? value : "");
    }

    private void saveConstRateRatio() {
        String value = constRateRatioField.getText();
        model.setConstantRateRatio(value);
    }

    private void saveImpervType() {
        ValueSource source = imperviousTypeCombo.getSelection();
        model.setImperviousSource(source);
        if (source == ValueSource.STATE_GRID) {
            saveImpervGrid();
        }
    }

    private void saveImpervGrid() {
        String value = imperviousGridPanel.getGridName();
        model.setImperviousGrid(value != null ? value : "");
    }

    private void saveImpervRatio() {
        String value = imperviousRatioField.getText();
        model.setImperviousRatio(value);
    }

    // === ValuesPanel Creation ===

    private ValuesPanel createValuesPanel(String labelKey, String tooltipKey) {
        // All four values panels share the model's unit-system label and the same dialog action;
        // only the label and tooltip keys vary.
        return ValuesPanel.builder()
            .label(Messages.get(labelKey))
            .toolTip(Messages.get(tooltipKey))
            .units(hmsUnitsLabel())
            .action(dialogAction())
            .build();
    }

    private ActionListener dialogAction() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Commits every section first, so the dialog opens on a model that already holds
                // the panel's current edits rather than the last saved state.
                commit();
                // The basin comes from the registry's current basin, while the element comes from
                // the loss model.
                BasinModel basin = ModelRegistry.currentBasin();
                Hms.hmsDialogManager().open(
                    basin,
                    model.getElement(),
                    1
                );
            }
        };
    }

    private String hmsUnitsLabel() {
        // The units text is the toString of the GisImporter built from the loss model's unit
        // system.
        return GisImporter.from(model.getModel().getUnitSystem()).toString();
    }
}
