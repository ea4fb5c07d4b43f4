/*
 * Edits one set of infiltration loss parameters, with two combos deciding which fields appear and
 * which are saved. The canopy combo chooses between an initial-deficit field and the pair of
 * initial and saturated content fields. The capillary combo chooses between the wetting-front and
 * sorptivity fields. Load methods copy model values into the controls and show units beside four
 * of the fields, while commit copies field text back through the model setters. Both
 * getRowComponents and commit read the combos' current selections, so layout and saving follow the
 * choice on screen rather than the saved one.
 */
package app.basin.lossgw;

import hms.Messages;
import hms.ParamRange;
import hms.gui.combo.CanopyMethodCombo;
import hms.gui.combo.CapillaryMethodCombo;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.loss.CanopyInitialState;
import hms.model.basin.loss.CanopyMethod;
import hms.model.basin.loss.CapillaryMode;
import hms.model.basin.loss.LossController;
import hms.model.basin.loss.LossParameters;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Panel for Green-and-Ampt infiltration loss method.
 * Contains all controls for canopy interception, initial soil state, and infiltration parameters.
 */
public class InfiltrationLossPanel extends BaseLossPanel {
    /**
     * Parameters that every load method reads and every save method writes; the same object is
     * also handed to the binding.
     */
    private final LossParameters model;
    /**
     * Held so that detach can release it.
     */
    private final LossController controller;

    // Canopy initial condition controls
    private LabeledField canopyMethodLabel;
    /**
     * Through isDeficitMethod, its selection decides which content rows are shown and saved.
     */
    private CanopyMethodCombo canopyMethodCombo;

    // Initial water content controls
    private LabeledField initialContentLabel;
    private NumberField initialContentField;

    private LabeledField satContentLabel;
    private NumberField satContentField;

    // Initial deficit control
    private LabeledField initialDeficitLabel;
    private NumberField initialDeficitField;

    // Capillary mode controls
    private LabeledField capillaryLabel;
    /**
     * Through isSuctionCapillary, its selection decides whether the wetting-front row or the
     * sorptivity row is shown.
     */
    private CapillaryMethodCombo capillaryCombo;

    // Infiltration/sorptivity controls
    private LabeledField wettingLabel;
    private NumberField wettingField;

    private LabeledField sorptivityLabel;
    private NumberField sorptivityField;

    private LabeledField conductivityLabel;
    private NumberField conductivityField;

    // Impervious area control
    private LabeledField imperviousLabel;
    private NumberField imperviousField;

    public InfiltrationLossPanel(LossParameters model) {
        this.model = model;
        // The binding is created before initControls, so it exists while every control field is
        // still null.
        this.controller = createController();
        initControls();
    }

    /**
     * Creates the controller that syncs model with view.
     */
    private LossController createController() {
        return new InfiltrationModelBinding(this, model);
    }

    @Override
    public void detach() {
        // Releases the binding created in the constructor.
        if (controller != null) {
            controller.release();
        }
    }

    /**
     * Initializes all InfiltrationLossPanel controls.
     */
    private void initControls() {
        // Both combos are loaded during construction, before any layout can be requested, because
        // getRowComponents reads them.
        initCanopyMethod();
        initInitialContent();
        initSatContent();
        initInitialDeficit();
        initCapillary();
        initWetting();
        initSorptivity();
        initConductivity();
        initImpervious();
    }

    private void initCanopyMethod() {
        canopyMethodLabel = new LabeledField(Messages.get("CSM_Canopy_Initial_Method_L"), true);
        canopyMethodLabel.setToolTipText(Messages.get("CSM_Canopy_Initial_Method_TT"));
        canopyMethodCombo = new CanopyMethodCombo();
        loadCanopyMethod();
        // The selection is loaded before the listener is added, so loading the model's state does
        // not call layoutChanged.
        canopyMethodCombo.addActionListener(e -> layoutChanged());
    }

    private void initInitialContent() {
        initialContentLabel = new LabeledField(Messages.get("LAM_InitialContent_L"), true);
        initialContentLabel.setToolTipText(Messages.get("LAM_InitialContent_TT"));
        // Every number field uses the default units format. The units shown next to the wetting,
        // sorptivity, conductivity and impervious labels come from the model values instead.
        initialContentField = new NumberField(Units.DEFAULT.getFormat());
        loadInitialContent();
    }

    private void initSatContent() {
        satContentLabel = new LabeledField(Messages.get("LAM_SatContent_L"), true);
        satContentLabel.setToolTipText(Messages.get("LAM_SatContent_TT"));
        satContentField = new NumberField(Units.DEFAULT.getFormat());
        loadSatContent();
    }

    private void initInitialDeficit() {
        initialDeficitLabel = new LabeledField(Messages.get("LAM_InitialDeficit_L"), true);
        initialDeficitLabel.setToolTipText(Messages.get("LAM_InitialDeficit_TT"));
        initialDeficitField = new NumberField(Units.DEFAULT.getFormat());
        loadInitialDeficit();
    }

    private void initCapillary() {
        capillaryLabel = new LabeledField(Messages.get("LAM_GreenAmptCapillarityParameterOption_L"), true);
        capillaryLabel.setToolTipText(Messages.get("LAM_GreenAmptCapillarityParameterOption_TT"));
        capillaryCombo = new CapillaryMethodCombo();
        loadCapillary();
        // A capillary change calls layoutChanged, since it swaps the wetting-front row for the
        // sorptivity row or back.
        capillaryCombo.addActionListener(e -> layoutChanged());
    }

    private void initWetting() {
        wettingLabel = new LabeledField(Messages.get("LAM_Wetting_L"), true);
        wettingLabel.setToolTipText(Messages.get("LAM_Wetting_TT"));
        wettingField = new NumberField(Units.DEFAULT.getFormat());
        loadWetting();
    }

    private void initSorptivity() {
        sorptivityLabel = new LabeledField(Messages.get("LAM_SoilSorptivity_L"), true);
        sorptivityLabel.setToolTipText(Messages.get("LAM_SoilSorptivity_TT"));
        sorptivityField = new NumberField(Units.DEFAULT.getFormat());
        loadSorptivity();
    }

    private void initConductivity() {
        conductivityLabel = new LabeledField(Messages.get("LAM_Cond_L"), true);
        conductivityLabel.setToolTipText(Messages.get("LAM_Cond_TT"));
        conductivityField = new NumberField(Units.DEFAULT.getFormat());
        loadConductivity();
    }

    private void initImpervious() {
        imperviousLabel = new LabeledField(Messages.get("LAM_Imperv_L"), true);
        imperviousLabel.setToolTipText(Messages.get("LAM_Imperv_TT"));
        imperviousField = new NumberField(Units.DEFAULT.getFormat());
        loadImpervious();
    }

    @Override
    public void refresh() {
        // Reloads the seven number fields only; the canopy and capillary combos keep their current
        // selections.
        loadInitialContent();
        loadSatContent();
        loadInitialDeficit();
        loadWetting();
        loadSorptivity();
        loadConductivity();
        loadImpervious();
    }

    // === Load Methods (Model -> View) ===

    final void loadCanopyMethod() {
        // The model stores a canopy initial state. It is mapped to a method, and that method's key
        // selects the combo entry.
        CanopyMethod method = CanopyMethod.fromInitialState(model.getCanopyInitialState());
        canopyMethodCombo.setSelection(method.getKey());
    }

    final void loadInitialContent() {
        String value = Optional.ofNullable(model.getInitialContent())
            .map(ParamRange::toString).orElse("");
        // Unlike the deficit panel, the text does not pass through NumberText.format. A missing
        // value is set as an empty string.
        initialContentField.setValue(value);
    }

    final void loadSatContent() {
        String value = Optional.ofNullable(model.getSaturatedContent())
            .map(ParamRange::toString).orElse("");
        satContentField.setValue(value);
    }

    final void loadInitialDeficit() {
        String value = Optional.ofNullable(model.getInitialDeficit())
            .map(ParamRange::toString).orElse("");
        initialDeficitField.setValue(value);
    }

    final void loadCapillary() {
        CapillaryMode mode = model.getCapillaryMode();
        // Calls getKey on the model's mode directly, so the model must hold a capillary mode.
        capillaryCombo.setSelection(mode.getKey());
    }

    final void loadWetting() {
        ParamRange qty = model.getWettingFront();
        // The units label and the value come from the same ParamRange. When it is null, both are
        // set to empty strings, so units left from an earlier load are cleared.
        String label = Optional.ofNullable(qty).map(ParamRange::getUnits).orElse("");
        String value = Optional.ofNullable(qty).map(ParamRange::toString).orElse("");
        wettingLabel.setUnits(label);
        wettingField.setValue(value);
    }

    final void loadSorptivity() {
        ParamRange qty = model.getSoilSorptivity();
        String label = Optional.ofNullable(qty).map(ParamRange::getUnits).orElse("");
        String value = Optional.ofNullable(qty).map(ParamRange::toString).orElse("");
        sorptivityLabel.setUnits(label);
        sorptivityField.setValue(value);
    }

    final void loadConductivity() {
        ParamRange qty = model.getConductivity();
        String label = Optional.ofNullable(qty).map(ParamRange::getUnits).orElse("");
        String value = Optional.ofNullable(qty).map(ParamRange::toString).orElse("");
        conductivityLabel.setUnits(label);
        conductivityField.setValue(value);
    }

    final void loadImpervious() {
        ParamRange qty = model.getImpervious();
        String label = Optional.ofNullable(qty).map(ParamRange::getUnits).orElse("");
        String value = Optional.ofNullable(qty).map(ParamRange::toString).orElse("");
        imperviousLabel.setUnits(label);
        imperviousField.setValue(value);
    }

    @Override
    public Component[] getRowComponents() {
        // Build flat row array starting with canopy controls
        List<Component> rows = new ArrayList<>(List.of(canopyRow()));

        // Add initial content section based on canopy method
        if (isDeficitMethod()) {
            rows.addAll(List.of(initialDeficitRow()));
        } else {
            rows.addAll(List.of(initialContentRow()));
            rows.addAll(List.of(satContentRow()));
        }

        // Add capillary and infiltration section
        rows.addAll(List.of(capillaryRow()));

        // Add wetting or sorptivity based on capillary mode
        if (isSuctionCapillary()) {
            rows.addAll(List.of(wettingRow()));
        } else {
            rows.addAll(List.of(sorptivityRow()));
        }

        rows.addAll(List.of(conductivityRow()));
        rows.addAll(List.of(imperviousRow()));

        // Example: with DEFICIT and SUCTION selected, the rows are canopy, initial deficit,
        // capillary, wetting, conductivity and impervious, 18 components. Any other canopy method
        // with any other capillary mode gives 7 rows, 21 components.
        return rows.toArray(Component[]::new);
    }

    private Component[] canopyRow() {
        // Each row is label, control and a fresh spacer, so every row adds three components.
        return new Component[] { canopyMethodLabel, canopyMethodCombo, ComponentFactory.createSpacer() };
    }

    private Component[] initialContentRow() {
        return new Component[] { initialContentLabel, initialContentField, ComponentFactory.createSpacer() };
    }

    private Component[] satContentRow() {
        return new Component[] { satContentLabel, satContentField, ComponentFactory.createSpacer() };
    }

    private Component[] initialDeficitRow() {
        return new Component[] { initialDeficitLabel, initialDeficitField, ComponentFactory.createSpacer() };
    }

    private Component[] capillaryRow() {
        return new Component[] { capillaryLabel, capillaryCombo, ComponentFactory.createSpacer() };
    }

    private Component[] wettingRow() {
        return new Component[] { wettingLabel, wettingField, ComponentFactory.createSpacer() };
    }

    private Component[] sorptivityRow() {
        return new Component[] { sorptivityLabel, sorptivityField, ComponentFactory.createSpacer() };
    }

    private Component[] conductivityRow() {
        return new Component[] { conductivityLabel, conductivityField, ComponentFactory.createSpacer() };
    }

    private Component[] imperviousRow() {
        return new Component[] { imperviousLabel, imperviousField, ComponentFactory.createSpacer() };
    }

    @Override
    public void commit() {
        // Canopy and capillary selections are always saved. The hidden content fields, and in
        // suction mode the sorptivity field, are not written, so the model keeps their earlier
        // values.
        saveCanopyMethod();

        // Deficit method saves initial deficit; otherwise initial and saturated content
        if (isDeficitMethod()) {
            saveInitialDeficit();
        } else {
            saveInitialContent();
            saveSatContent();
        }

        saveCapillary();

        // Save wetting or sorptivity based on capillary mode
        if (isSuctionCapillary()) {
            saveWetting();
        } else {
            saveSorptivity();
        }

        saveConductivity();
        saveWetting();      // Wetting is saved again regardless of capillary mode
        saveImpervious();
    }

    // === Save Methods (View -> Model) ===

    private void saveCanopyMethod() {
        // The combo yields a CanopyMethod, and the model stores that method's initial state, the
        // reverse of the mapping in loadCanopyMethod.
        CanopyInitialState state = canopyMethodCombo.getSelection().getInitialState();
        model.setCanopyInitialState(state);
    }

    private void saveInitialContent() {
        // Field text is passed unparsed: the setter takes text while the getter returns a
        // ParamRange.
        String value = initialContentField.getText();
        model.setInitialContent(value);
    }

    private void saveSatContent() {
        String value = satContentField.getText();
        model.setSaturatedContent(value);
    }

    private void saveInitialDeficit() {
        String value = initialDeficitField.getText();
        model.setInitialDeficit(value);
    }

    private void saveCapillary() {
        // Unlike the canopy combo, this combo's selection is the CapillaryMode itself, stored
        // directly.
        CapillaryMode mode = capillaryCombo.getSelection();
        model.setCapillaryMode(mode);
    }

    private void saveWetting() {
        String value = wettingField.getText();
        model.setWettingFront(value);
    }

    private void saveConductivity() {
        String value = conductivityField.getText();
        model.setConductivity(value);
    }

    private void saveSorptivity() {
        String value = sorptivityField.getText();
        model.setSoilSorptivity(value);
    }

    private void saveImpervious() {
        String value = imperviousField.getText();
        model.setImpervious(value);
    }

    // === Visibility helpers ===

    /**
     * Returns true if current canopy method uses deficit.
     * Deficit method shows only initial deficit field, hiding initial content and sat content.
     */
    private boolean isDeficitMethod() {
        // Reads the combo, not the model, so a selection that has not been committed already
        // changes both the rows and what commit saves.
        return canopyMethodCombo.getSelection() == CanopyMethod.DEFICIT;
    }

    /**
     * Returns true if current capillary mode is suction.
     * Suction mode shows wetting field, soil sorptivity mode shows sorptivity field.
     */
    private boolean isSuctionCapillary() {
        // Compared by identity with SUCTION, so any other mode, including a null selection, counts
        // as sorptivity.
        return capillaryCombo.getSelection() == CapillaryMode.SUCTION;
    }
}
