/*
 * Editor for a BasinCanopy. Each layout step builds a label and a control and fills the control
 * from the model. The three combos send a "Refresh" so the host can ask again for rows.
 * getEditorComponents picks between the initial-storage row and the initial-depth row by the
 * selected initial method, and apply writes the field texts and combo choices back.
 * CanopyParamsListener carries model changes back into the matching refresh method.
 */
package app.canopy.panel;

import hms.Messages;
import hms.ParamRange;
import hms.gui.combo.BasinMethodCombo;
import hms.gui.combo.TensionFactorCombo;
import hms.gui.combo.WetDryCombo;
import hms.gui.widgets.LabeledField;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.TextField;
import hms.model.basin.canopy.BasinCanopy;
import hms.model.basin.canopy.BasinMethod;
import hms.model.basin.canopy.CanopyModelListener;
import hms.model.basin.canopy.CanopyObserver;
import hms.model.basin.canopy.TensionFactor;
import hms.model.basin.canopy.WetDryState;
import hms.model.data.FieldLimits;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import static java.util.Optional.ofNullable;

public class CanopyParamsPanel
        extends CanopyPanelBase {
    /**
     * The model is read by the refresh methods and written by the apply methods; the panel never
     * replaces it.
     */
    private final BasinCanopy model;
    /**
     * Created in the constructor and unregistered in dispose, so dispose must be called when the
     * panel is dropped, or the model keeps calling into it.
     */
    private final CanopyModelListener canopyListener;
    private LabeledField initialMethodLabel;
    private BasinMethodCombo initialMethodCombo;
    private LabeledField canopyLabel;
    private TextField canopyField;
    private LabeledField growthCanopyLabel;
    private TextField growthCanopyField;
    private LabeledField maxCanopyLabel;
    private TextField maxCanopyField;
    private LabeledField cropCoefLabel;
    private TextField cropCoefField;
    private LabeledField simultaneousLabel;
    private WetDryCombo simultaneousCombo;
    private LabeledField plantUptakeLabel;
    private TensionFactorCombo plantUptakeCombo;

    public CanopyParamsPanel(BasinCanopy model) {
        this.model = model;
        this.canopyListener = createListener();

        layoutComponents();
    }

    private CanopyModelListener createListener() {
        return new CanopyParamsListener(this, model);
    }

    @Override
    public void dispose() {
        // dispose only detaches the model listener; the Swing components are left as they are.
        ofNullable(canopyListener).ifPresent(CanopyObserver::unregister);
    }

    /**
     * The order here only decides the order of construction; the order on screen is set in
     * getEditorComponents.
     */
    private void layoutComponents() {
        layoutInitialMethod();
        layoutCanopy();
        layoutGrowthCanopy();
        layoutMaxCanopy();
        layoutCropCoefficient();
        layoutSimultaneous();
        layoutPlantUptake();
    }

    private void layoutCropCoefficient() {
        cropCoefLabel = new LabeledField(Messages.getString("CSM_CropCoef_L"), false);
        cropCoefLabel.setToolTipText(Messages.getString("CSM_CropCoef_TT"));
        // Each text field is created with FieldLimits.DEFAULT.getLimit() and then filled from the
        // model by its refresh method.
        cropCoefField = new TextField(FieldLimits.DEFAULT.getLimit());
        refreshCropCoef();
    }

    private void layoutInitialMethod() {
        initialMethodLabel = new LabeledField(Messages.getString("CSM_Canopy_Initial_Method_L"), false);
        initialMethodLabel.setToolTipText(Messages.getString("CSM_Canopy_Initial_Method_TT"));
        initialMethodCombo = new BasinMethodCombo();
        // The combo is filled before the action listener is attached, so this first selection
        // cannot fire a refresh through it.
        refreshInitialMethod();

        // Changing the method decides which storage row getEditorComponents returns, so the host
        // must ask again for the rows.
        initialMethodCombo.addActionListener(e -> fireRefresh());
    }

    private void layoutCanopy() {
        canopyLabel = new LabeledField(Messages.getString("CSM_Canopy_L"), true);
        canopyLabel.setToolTipText(Messages.getString("CSM_Canopy_TT"));
        canopyField = new TextField(FieldLimits.DEFAULT.getLimit());
        refreshCanopy();
    }

    private void layoutGrowthCanopy() {
        growthCanopyLabel = new LabeledField(Messages.getString("CSM_Canopy_L"), true);
        growthCanopyLabel.setToolTipText(Messages.getString("CSM_Canopy_TT"));
        growthCanopyField = new TextField(FieldLimits.DEFAULT.getLimit());
        refreshGrowthCanopy();
    }

    private void layoutMaxCanopy() {
        maxCanopyLabel = new LabeledField(Messages.getString("CSM_MaxCanopy_L"), true);
        maxCanopyLabel.setToolTipText(Messages.getString("CSM_MaxCanopy_TT"));
        maxCanopyField = new TextField(FieldLimits.DEFAULT.getLimit());
        refreshMaxCanopy();
    }

    private void layoutSimultaneous() {
        simultaneousLabel = new LabeledField(Messages.getString("CSM_Simultaneous_L"), false);
        simultaneousLabel.setToolTipText(Messages.getString("CSM_Simultaneous_TT"));
        simultaneousCombo = new WetDryCombo();
        refreshSimultaneous();

        // Switching this combo only sends a refresh; the value reaches the model only when apply
        // runs.
        simultaneousCombo.addActionListener(e -> fireRefresh());
    }

    private void layoutPlantUptake() {
        plantUptakeLabel = new LabeledField(Messages.getString("CSM_PlantUptake_L"), false);
        plantUptakeLabel.setToolTipText(Messages.getString("CSM_PlantUptake_TT"));
        plantUptakeCombo = new TensionFactorCombo();
        refreshPlantUptake();

        plantUptakeCombo.addActionListener(e -> fireRefresh());
    }



    final void refreshCropCoef() {
        // A null crop coefficient shows as an empty field rather than a stale value.
        String value = ofNullable(model.getCropCoefficient())
                .map(ParamRange::toString).orElse("");
        cropCoefField.setFieldValue(value);
    }

    final void refreshInitialMethod() {
        BasinMethod methodValue = model.getInitialMethod();
        // The combo item is chosen by display name, so the combo's entries must use the same
        // strings as BasinMethod.getDisplayName.
        initialMethodCombo.selectValue(methodValue.getDisplayName());
    }

    final void refreshCanopy() {
        // The units and the value both fall back to empty strings when the model has no initial
        // storage, so the label loses its units as well.
        ParamRange valueRecord = model.getInitialStorage();

        String units = ofNullable(valueRecord)
                .map(ParamRange::getUnits)
                .orElse("");
        String value = ofNullable(valueRecord).map(ParamRange::toString).orElse("");

        canopyLabel.setUnits(units);
        canopyField.setFieldValue(value);
    }

    final void refreshGrowthCanopy() {
        // This fills the depth field shown for the DEPTH method; it sits beside the storage field
        // and is refreshed on its own.
        ParamRange valueRecord = model.getInitialDepth();

        String units = ofNullable(valueRecord)
                .map(ParamRange::getUnits)
                .orElse("");
        String value = ofNullable(valueRecord).map(ParamRange::toString).orElse("");

        growthCanopyLabel.setUnits(units);
        growthCanopyField.setFieldValue(value);
    }

    final void refreshMaxCanopy() {
        ParamRange valueRecord = model.getMaxStorage();

        String units = ofNullable(valueRecord)
                .map(ParamRange::getUnits)
                .orElse("");
        String value = ofNullable(valueRecord).map(ParamRange::toString).orElse("");

        maxCanopyLabel.setUnits(units);
        maxCanopyField.setFieldValue(value);
    }

    final void refreshSimultaneous() {
        // The boolean flag is converted to a WetDryState so the combo can be selected by that
        // state's display name.
        WetDryState wetDryValue = WetDryState.of(model.isSimultaneous());
        simultaneousCombo.selectValue(wetDryValue.getDisplayName());
    }

    final void refreshPlantUptake() {
        // The tension factor is read through the plant uptake setting, not directly from the
        // model.
        TensionFactor uptakeValue = model.getPlantUptake().getTensionFactor();
        plantUptakeCombo.selectValue(uptakeValue.getDisplayName());
    }



    /**
     * Every row has three cells: a label, an editor and a spacer that fills the third column.
     */
    private Component[] cropCoefRow() {
        return new Component[]{cropCoefLabel, cropCoefField, ComponentFactory.createSpacer()};
    }

    private Component[] simultaneousRow() {
        return new Component[]{simultaneousLabel, simultaneousCombo, ComponentFactory.createSpacer()};
    }

    private Component[] plantUptakeRow() {
        return new Component[]{plantUptakeLabel, plantUptakeCombo, ComponentFactory.createSpacer()};
    }

    private Component[] initialMethodRow() {
        return new Component[]{initialMethodLabel, initialMethodCombo, ComponentFactory.createSpacer()};
    }

    private Component[] canopyRow() {
        return new Component[]{canopyLabel, canopyField, ComponentFactory.createSpacer()};
    }

    private Component[] growthCanopyRow() {
        return new Component[]{growthCanopyLabel, growthCanopyField, ComponentFactory.createSpacer()};
    }

    private Component[] maxCanopyRow() {
        return new Component[]{maxCanopyLabel, maxCanopyField, ComponentFactory.createSpacer()};
    }

    @Override
    public Component[] getEditorComponents() {
        // Rows are built on each call, so the result follows the current combo selection. With
        // DEPTH selected the order is method, depth, crop coefficient, max storage, simultaneous
        // and plant uptake: six rows, or 18 components.
        List<Component> rows = new ArrayList<>();

        rows.addAll(List.of(initialMethodRow()));
        BasinMethod methodOption =
                initialMethodCombo.getSelected();

        // The switch reads the combo, not the model, so a choice not yet applied already shows the
        // right storage row. Every method other than DEPTH shows the initial-storage row.
        switch (methodOption) {
            case DEPTH -> rows.addAll(List.of(growthCanopyRow()));
            default -> rows.addAll(List.of(canopyRow()));
        }
        rows.addAll(List.of(cropCoefRow()));
        rows.addAll(List.of(maxCanopyRow()));
        rows.addAll(List.of(simultaneousRow()));
        rows.addAll(List.of(plantUptakeRow()));

        return rows.toArray(Component[]::new);
    }

    @Override
    public void apply() {
        // Only the storage field that matches the selected method is written; the other keeps its
        // model value.
        BasinMethod methodOption = initialMethodCombo.getSelected();

        switch (methodOption) {
            case DEPTH -> applyGrowthCanopy();
            default -> applyCanopy();
        }
        initialMethodCombo.selectValue(methodOption.getDisplayName());

        // The raw field text is handed to the model setters unchanged.
        applyMaxCanopy();
        applyCropCoef();

        applySimultaneous();
        applyPlantUptake();
    }

    private void applyPlantUptake() {
        // The combo's selected factor is passed straight to setTensionFactor on the model.
        TensionFactor factorValue = plantUptakeCombo.getSelectedFactor();
        model.setTensionFactor(factorValue);
    }

    private void applySimultaneous() {
        boolean wetAndDry = simultaneousCombo.isWetAndDry();
        model.setSimultaneous(wetAndDry);
    }

    private void applyCropCoef() {
        String cropCoef = cropCoefField.getText();
        model.setCropCoefficient(cropCoef);
    }

    private void applyCanopy() {
        String canopy = canopyField.getText();
        model.setInitialStorage(canopy);
    }

    private void applyGrowthCanopy() {
        String growthCanopy = growthCanopyField.getText();
        model.setInitialDepth(growthCanopy);
    }

    private void applyMaxCanopy() {
        String maxCanopy = maxCanopyField.getText();
        model.setMaxStorage(maxCanopy);
    }
}
