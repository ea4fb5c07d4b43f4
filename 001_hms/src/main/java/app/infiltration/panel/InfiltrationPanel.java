/*
 * Editor for a GreenAmptLoss model. Two combos decide which rows are shown. The initial method
 * shows either a single deficit row or the initial and saturated content rows. The capillarity
 * method shows either the wetting-front suction row or the sorptivity row. getEditorComponents and
 * apply follow the same branches, reading the combos rather than the model.
 * InfiltrationPanelListener sends model changes back into the refresh methods.
 */
package app.infiltration.panel;

import hms.Messages;
import hms.ParamRange;
import hms.gui.combo.OptionalCombo;
import hms.gui.combo.OptionalMethodCombo;
import hms.gui.widgets.LabeledField;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.TextField;
import hms.model.basin.greenampt.CapillarityMethod;
import hms.model.basin.greenampt.GreenAmptLoss;
import hms.model.basin.greenampt.InitialMethod;
import hms.model.basin.greenampt.InitialVariable;
import hms.model.basin.greenampt.LossParameterAdapter;
import hms.model.data.FieldLimits;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import static java.util.Optional.ofNullable;

public class InfiltrationPanel
        extends ComponentPanelBase {
    /**
     * The loss model that every refresh method reads and every apply method writes.
     */
    private final GreenAmptLoss model;
    /**
     * Registered on construction and detached in dispose; it is the only model hook this panel
     * holds.
     */
    private final LossParameterAdapter listener;
    private LabeledField initialMethodLabel;
    private OptionalCombo initialMethodCombo;
    private LabeledField initialContentLabel;
    private TextField initialContentField;
    private LabeledField satContentLabel;
    private TextField satContentField;
    private LabeledField initialDeficitLabel;
    private TextField initialDeficitField;
    private LabeledField capillaryLabel;
    private OptionalMethodCombo capillaryCombo;
    private LabeledField wettingLabel;
    private TextField wettingField;
    private LabeledField soilSorptivityLabel;
    private TextField soilSorptivityField;
    private LabeledField condLabel;
    private TextField condField;
    private LabeledField impervLabel;
    private TextField impervField;

    public InfiltrationPanel(GreenAmptLoss model) {
        this.model = model;
        // The listener is made before layoutComponents, which creates the fields its callbacks
        // refresh.
        this.listener = createListener();

        layoutComponents();
    }

    private LossParameterAdapter createListener() {
        return new InfiltrationPanelListener(this, model);
    }

    @Override
    public void dispose() {
        // The null check keeps dispose from failing if the listener was never created.
        if (listener != null) {
            listener.unregister();
        }
    }

    private void layoutComponents() {
        layoutInitialMethod();
        layoutInitialContent();
        layoutSatContent();
        layoutInitialDeficit();
        layoutCapillarity();
        layoutWetting();
        layoutSorptivity();
        layoutCond();
        layoutImperv();
    }

    private void layoutInitialMethod() {
        initialMethodLabel = new LabeledField(Messages.getString("CSM_Canopy_Initial_Method_L"), true);
        initialMethodLabel.setToolTipText(Messages.getString("CSM_Canopy_Initial_Method_TT"));
        initialMethodCombo = new OptionalCombo();

        // The initial fill happens before the action listener is attached, so it cannot start a
        // refresh through it.
        refreshInitialMethod();

        // The initial method decides between the deficit row and the content rows, so a change
        // must make the host rebuild the layout.
        initialMethodCombo.addActionListener(e -> fireRefresh());
    }

    private void layoutInitialContent() {
        initialContentLabel = new LabeledField(Messages.getString("LAM_InitialContent_L"), true);
        initialContentLabel.setToolTipText(Messages.getString("LAM_InitialContent_TT"));
        initialContentField = new TextField(FieldLimits.DEFAULT.getLimit());
        refreshInitialContent();
    }

    private void layoutSatContent() {
        satContentLabel = new LabeledField(Messages.getString("LAM_SatContent_L"), true);
        satContentLabel.setToolTipText(Messages.getString("LAM_SatContent_TT"));
        satContentField = new TextField(FieldLimits.DEFAULT.getLimit());
        refreshSatContent();
    }

    private void layoutInitialDeficit() {
        initialDeficitLabel = new LabeledField(Messages.getString("LAM_InitialDeficit_L"), true);
        initialDeficitLabel.setToolTipText(Messages.getString("LAM_InitialDeficit_TT"));
        initialDeficitField = new TextField(FieldLimits.DEFAULT.getLimit());
        refreshInitialDeficit();
    }

    private void layoutCapillarity() {
        capillaryLabel = new LabeledField(Messages.getString("LAM_GreenAmptCapillarityParameterOption_L"), true);
        capillaryLabel.setToolTipText(Messages.getString("LAM_GreenAmptCapillarityParameterOption_TT"));
        capillaryCombo = new OptionalMethodCombo();
        refreshCapillarityOption();
        // The capillarity choice swaps the suction row for the sorptivity row, so it also triggers
        // a rebuild.
        capillaryCombo.addActionListener(e -> fireRefresh());
    }

    private void layoutWetting() {
        wettingLabel = new LabeledField(Messages.getString("LAM_Wetting_L"), true);
        wettingLabel.setToolTipText(Messages.getString("LAM_Wetting_TT"));
        wettingField = new TextField(FieldLimits.DEFAULT.getLimit());
        refreshWetting();
    }

    private void layoutSorptivity() {
        soilSorptivityLabel = new LabeledField(Messages.getString("LAM_SoilSorptivity_L"), true);
        soilSorptivityLabel.setToolTipText(Messages.getString("LAM_SoilSorptivity_TT"));
        soilSorptivityField = new TextField(FieldLimits.DEFAULT.getLimit());
        refreshSorptivity();
    }

    private void layoutCond() {
        condLabel = new LabeledField(Messages.getString("LAM_Cond_L"), true);
        condLabel.setToolTipText(Messages.getString("LAM_Cond_TT"));
        condField = new TextField(FieldLimits.DEFAULT.getLimit());
        refreshCond();
    }

    private void layoutImperv() {
        impervLabel = new LabeledField(Messages.getString("LAM_Imperv_L"), true);
        impervLabel.setToolTipText(Messages.getString("LAM_Imperv_TT"));
        impervField = new TextField(FieldLimits.DEFAULT.getLimit());
        refreshImperv();
    }

    final void refreshInitialMethod() {
        // The model stores an InitialVariable; fromVariable turns it into the InitialMethod whose
        // display string selects the combo item.
        InitialMethod methodValue = InitialMethod.fromVariable(model.getInitialVariable());
        initialMethodCombo.selectValue(methodValue.getDisplayString());
    }

    final void refreshInitialContent() {
        // Null model values show as empty fields, here and in the other two content refreshes.
        String initialContentValue = ofNullable(model.getInitialContent())
                .map(ParamRange::toString).orElse("");
        initialContentField.setFieldValue(initialContentValue);
    }

    final void refreshSatContent() {
        String satContentValue = ofNullable(model.getSaturatedContent())
                .map(ParamRange::toString).orElse("");
        satContentField.setFieldValue(satContentValue);
    }

    final void refreshInitialDeficit() {
        String initialDeficitValue = ofNullable(model.getInitialDeficit())
                .map(ParamRange::toString).orElse("");
        initialDeficitField.setFieldValue(initialDeficitValue);
    }

    final void refreshCapillarityOption() {
        CapillarityMethod capillarityOption =
                model.getCapillarityMethod();
        // The combo item is picked by display name, so the combo entries must match
        // CapillarityMethod.getDisplayName.
        capillaryCombo.selectValue(capillarityOption.getDisplayName());
    }

    final void refreshWetting() {
        ParamRange valueRecord = model.getWettingFrontSuction();

        // The units label and the value clear together when the model has no wetting-front
        // suction.
        String units = ofNullable(valueRecord)
                .map(ParamRange::getUnits)
                .orElse("");
        String value = ofNullable(valueRecord).map(ParamRange::toString).orElse("");

        wettingLabel.setUnits(units);
        wettingField.setFieldValue(value);
    }

    final void refreshSorptivity() {
        ParamRange valueRecord = model.getSorptivity();

        String units = ofNullable(valueRecord)
                .map(ParamRange::getUnits)
                .orElse("");
        String value = ofNullable(valueRecord).map(ParamRange::toString).orElse("");

        soilSorptivityLabel.setUnits(units);
        soilSorptivityField.setFieldValue(value);
    }

    final void refreshCond() {
        ParamRange valueRecord = model.getConductivity();

        String units = ofNullable(valueRecord)
                .map(ParamRange::getUnits)
                .orElse("");
        String value = ofNullable(valueRecord).map(ParamRange::toString).orElse("");

        condLabel.setUnits(units);
        condField.setFieldValue(value);
    }

    final void refreshImperv() {
        ParamRange valueRecord = model.getImperviousArea();

        String units = ofNullable(valueRecord)
                .map(ParamRange::getUnits)
                .orElse("");
        String value = ofNullable(valueRecord).map(ParamRange::toString).orElse("");

        impervLabel.setUnits(units);
        impervField.setFieldValue(value);
    }

    /**
     * Each row is a label, its editor and a spacer in the third column.
     */
    private Component[] initialMethodRow() {
        return new Component[]{initialMethodLabel, initialMethodCombo, ComponentFactory.createSpacer()};
    }

    private Component[] initialContentRow() {
        return new Component[]{initialContentLabel, initialContentField, ComponentFactory.createSpacer()};
    }

    private Component[] satContentRow() {
        return new Component[]{satContentLabel, satContentField, ComponentFactory.createSpacer()};
    }

    private Component[] initialDeficitRow() {
        return new Component[]{initialDeficitLabel, initialDeficitField, ComponentFactory.createSpacer()};
    }

    private Component[] capillarityRow() {
        return new Component[]{capillaryLabel, capillaryCombo, ComponentFactory.createSpacer()};
    }

    private Component[] wettingRow() {
        return new Component[]{wettingLabel, wettingField, ComponentFactory.createSpacer()};
    }

    private Component[] sorptivityRow() {
        return new Component[]{soilSorptivityLabel, soilSorptivityField, ComponentFactory.createSpacer()};
    }

    private Component[] condRow() {
        return new Component[]{condLabel, condField, ComponentFactory.createSpacer()};
    }

    private Component[] impervRow() {
        return new Component[]{impervLabel, impervField, ComponentFactory.createSpacer()};
    }

    @Override
    public Component[] getEditorComponents() {
        // Example: with DEFICIT and SUCTION selected the rows are method, deficit, capillarity,
        // wetting, conductivity and impervious, so 18 components. With another method and another
        // capillarity option there are seven rows, so 21 components.
        List<Component> rows = new ArrayList<>();

        rows.addAll(List.of(initialMethodRow()));

        // The branch reads the combo, so a method chosen but not yet applied already changes the
        // visible rows.
        if (isDeficit()) {
            rows.addAll(List.of(initialDeficitRow()));
        } else {
            rows.addAll(List.of(initialContentRow()));
            rows.addAll(List.of(satContentRow()));
        }

        rows.addAll(List.of(capillarityRow()));
        if (isSuction()) {
            rows.addAll(List.of(wettingRow()));
        } else {
            rows.addAll(List.of(sorptivityRow()));
        }

        rows.addAll(List.of(condRow()));
        rows.addAll(List.of(impervRow()));
        return rows.toArray(Component[]::new);
    }

    @Override
    public void apply() {
        // The method is written first; the value fields that follow are chosen from the same combo
        // state.
        applyInitialMethod();

        // Deficit mode writes only the deficit; any other method writes both the initial and the
        // saturated content.
        if (isDeficit()) {
            applyInitialDeficit();
        } else {
            applyInitialContent();
            applySatContent();
        }

        applyCapillarity();
        // The sorptivity field is written only when the capillarity option is not SUCTION.
        if (isSuction()) {
            applyWetting();
        } else {
            applySorptivity();
        }

        applyCond();
        applyImperv();
    }

    private void applyInitialMethod() {
        // The combo option is turned back into an InitialVariable, the reverse of fromVariable in
        // refreshInitialMethod.
        InitialVariable initialMethod = initialMethodCombo.getOption().toVariable();
        model.setInitialVariable(initialMethod);
    }

    private void applyInitialContent() {
        String content = initialContentField.getText();
        model.setInitialContent(content);
    }

    private void applySatContent() {
        String content = satContentField.getText();
        model.setSaturatedContent(content);
    }

    private void applyInitialDeficit() {
        String deficit = initialDeficitField.getText();
        model.setInitialDeficit(deficit);
    }

    private void applyCapillarity() {
        // The selected CapillarityMethod is passed to the model as it is.
        CapillarityMethod prefixSuffixOption = capillaryCombo.getMethod();
        model.setCapillarityMethod(prefixSuffixOption);
    }

    private void applyWetting() {
        String wetting = wettingField.getText();
        model.setWettingFrontSuction(wetting);
    }

    private void applyCond() {
        String cond = condField.getText();
        model.setConductivity(cond);
    }

    private void applySorptivity() {
        String sorptivity = soilSorptivityField.getText();
        model.setSorptivity(sorptivity);
    }

    private void applyImperv() {
        String imperv = impervField.getText();
        model.setImperviousArea(imperv);
    }

    private boolean isDeficit() {
        // InitialMethod values are compared by identity; any option other than DEFICIT counts as
        // the content mode.
        return initialMethodCombo.getOption() == InitialMethod.DEFICIT;
    }

    private boolean isSuction() {
        // Any capillarity method other than SUCTION selects the sorptivity row.
        return capillaryCombo.getMethod() == CapillarityMethod.SUCTION;
    }
}
