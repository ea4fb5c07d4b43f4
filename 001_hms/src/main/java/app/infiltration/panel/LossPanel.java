/*
 * Editor for a GriddedDeficitConstantInput. Four rows pick a grid by name through a
 * DataSourceCombo, each with a chooser button built around that combo. Four more rows hold ratio
 * values as text. The layout is fixed at eight rows. apply writes the grid names first, then the
 * ratios. LossPanelListener sends the model's recorder callbacks back to the matching refresh
 * methods.
 */
package app.infiltration.panel;

import hms.Messages;
import hms.ParamRange;
import hms.gui.chooser.GridChooserButton;
import hms.gui.combo.DataSourceCombo;
import hms.gui.widgets.LabeledField;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.TextField;
import hms.model.basin.greenampt.GriddedDeficitConstantInput;
import hms.model.basin.greenampt.NoOpRecorder;
import hms.model.data.FieldLimits;
import hms.model.data.GridType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import static java.util.Optional.ofNullable;

public class LossPanel
        extends ComponentPanelBase {
    /**
     * The model every refresh reads and every apply writes; it is kept for the life of the panel.
     */
    private final GriddedDeficitConstantInput model;
    /**
     * The listener is held as a NoOpRecorder so dispose can unregister it.
     */
    private final NoOpRecorder listener;
    private LabeledField initialLossLabel;
    private DataSourceCombo initialLossCombo;
    private GridChooserButton initialLossChooser;
    private LabeledField maximumLossLabel;
    private DataSourceCombo maximumLossCombo;
    private GridChooserButton maximumLossChooser;
    private LabeledField constantLossLabel;
    private DataSourceCombo constantLossCombo;
    private GridChooserButton constantLossChooser;
    private LabeledField imperviousLabel;
    private DataSourceCombo imperviousCombo;
    private GridChooserButton imperviousChooser;
    private LabeledField initialLossRatioLabel;
    private TextField initialLossRatioField;
    private LabeledField maximumLossRatioLabel;
    private TextField maximumLossRatioField;
    private LabeledField constantLossRatioLabel;
    private TextField constantLossRatioField;
    private LabeledField imperviousRatioLabel;
    private TextField imperviousRatioField;

    public LossPanel(GriddedDeficitConstantInput model) {
        this.model = model;
        // The listener is created before the fields exist, and layoutComponents then creates and
        // fills them.
        this.listener = createListener();

        layoutComponents();
    }

    private NoOpRecorder createListener() {
        return new LossPanelListener(this, model);
    }

    @Override
    public void dispose() {
        // dispose only detaches the model listener; the combos and chooser buttons are left as
        // they are.
        if (listener != null) {
            listener.unregister();
        }
    }

    /**
     * The order here matches the row order in getEditorComponents, but only getEditorComponents
     * decides what is displayed.
     */
    private void layoutComponents() {
        layoutInitialLoss();
        layoutMaximumLoss();
        layoutConstantLoss();
        layoutImpervious();
        layoutInitialLossRatio();
        layoutMaximumLossRatio();
        layoutConstantLossRatio();
        layoutImperviousRatio();
    }

    private void layoutInitialLoss() {
        initialLossLabel = new LabeledField(Messages.getString("LGD_Initial_L"), true);
        initialLossLabel.setToolTipText(Messages.getString("LGD_Initial_TT"));
        // The initial-loss and maximum-loss combos are both limited to MOISTURE_DEFICIT grids.
        initialLossCombo = new DataSourceCombo(GridType.MOISTURE_DEFICIT);
        refreshInitialLoss();
        // The chooser is built after the combo has been filled and is given that combo.
        initialLossChooser = new GridChooserButton(initialLossCombo);
    }

    private void layoutMaximumLoss() {
        maximumLossLabel = new LabeledField(Messages.getString("LGD_Maximum_L"), true);
        maximumLossLabel.setToolTipText(Messages.getString("LGD_Maximum_TT"));
        maximumLossCombo = new DataSourceCombo(GridType.MOISTURE_DEFICIT);
        refreshMaximumLoss();
        maximumLossChooser = new GridChooserButton(maximumLossCombo);
    }

    private void layoutConstantLoss() {
        constantLossLabel = new LabeledField(Messages.getString("LGD_ConstantLoss_L"), true);
        constantLossLabel.setToolTipText(Messages.getString("LGD_ConstantLoss_TT"));
        // The constant-loss combo uses PERCOLATION_RATE grids rather than moisture-deficit grids.
        constantLossCombo = new DataSourceCombo(GridType.PERCOLATION_RATE);
        refreshConstantLoss();
        constantLossChooser = new GridChooserButton(constantLossCombo);
    }

    private void layoutImpervious() {
        imperviousLabel = new LabeledField(Messages.getString("LGD_Impervious_L"), true);
        imperviousLabel.setToolTipText(Messages.getString("LGD_Impervious_TT"));
        // The impervious combo is limited to IMPERVIOUS_AREA grids.
        imperviousCombo = new DataSourceCombo(GridType.IMPERVIOUS_AREA);
        refreshImpervious();
        imperviousChooser = new GridChooserButton(imperviousCombo);
    }

    private void layoutInitialLossRatio() {
        initialLossRatioLabel = new LabeledField(Messages.getString("LGD_InitialLossRatio_L"), true);
        initialLossRatioLabel.setToolTipText(Messages.getString("LGD_InitialLossRatio_TT"));
        initialLossRatioField = new TextField(FieldLimits.DEFAULT.getLimit());
        refreshInitialLossRatio();
    }

    private void layoutMaximumLossRatio() {
        maximumLossRatioLabel = new LabeledField(Messages.getString("LGD_MaximumLossRatio_L"), true);
        maximumLossRatioLabel.setToolTipText(Messages.getString("LGD_MaximumLossRatio_TT"));
        maximumLossRatioField = new TextField(FieldLimits.DEFAULT.getLimit());
        refreshMaximumLossRatio();
    }

    private void layoutConstantLossRatio() {
        constantLossRatioLabel = new LabeledField(Messages.getString("LGD_ConstantLossRatio_L"), true);
        constantLossRatioLabel.setToolTipText(Messages.getString("LGD_ConstantLossRatio_TT"));
        constantLossRatioField = new TextField(FieldLimits.DEFAULT.getLimit());
        refreshConstantLossRatio();
    }

    private void layoutImperviousRatio() {
        imperviousRatioLabel = new LabeledField(Messages.getString("LGD_ImperviousRatio_L"), true);
        imperviousRatioLabel.setToolTipText(Messages.getString("LGD_ImperviousRatio_TT"));
        imperviousRatioField = new TextField(FieldLimits.DEFAULT.getLimit());
        refreshImperviousRatio();
    }

    final void refreshInitialLoss() {
        // The model returns a grid name string, which selectGrid uses to choose the entry in the
        // combo.
        String recordUnits = model.getInitialLossGrid();
        initialLossCombo.selectGrid(recordUnits);
    }

    final void refreshMaximumLoss() {
        String recordUnits = model.getMaximumLossGrid();
        maximumLossCombo.selectGrid(recordUnits);
    }

    final void refreshConstantLoss() {
        String recordUnits = model.getConstantLossGrid();
        constantLossCombo.selectGrid(recordUnits);
    }

    final void refreshImpervious() {
        String recordUnits = model.getImperviousGrid();
        imperviousCombo.selectGrid(recordUnits);
    }

    final void refreshInitialLossRatio() {
        // A null ratio shows as an empty field, and the same fallback is used by the other three
        // ratio refreshes.
        String initialLossRatioValue =
                ofNullable(model.getInitialLossRatio())
                        .map(ParamRange::toString).orElse("");
        initialLossRatioField.setFieldValue(initialLossRatioValue);
    }

    final void refreshMaximumLossRatio() {
        String maximumLossRatioValue =
                ofNullable(model.getMaximumLossRatio())
                        .map(ParamRange::toString).orElse("");
        maximumLossRatioField.setFieldValue(maximumLossRatioValue);
    }

    final void refreshConstantLossRatio() {
        String constantLossRatioValue =
                ofNullable(model.getConstantLossRatio())
                        .map(ParamRange::toString).orElse("");
        constantLossRatioField.setFieldValue(constantLossRatioValue);
    }

    final void refreshImperviousRatio() {
        String imperviousRatioValue =
                ofNullable(model.getImperviousRatio())
                        .map(ParamRange::toString).orElse("");
        imperviousRatioField.setFieldValue(imperviousRatioValue);
    }

    /**
     * Grid rows put the chooser button in the third cell; the ratio rows use a spacer there
     * instead.
     */
    private Component[] initialLossRow() {
        return new Component[]{initialLossLabel, initialLossCombo, initialLossChooser};
    }

    private Component[] maximumLossRow() {
        return new Component[]{maximumLossLabel, maximumLossCombo, maximumLossChooser};
    }

    private Component[] constantLossRow() {
        return new Component[]{constantLossLabel, constantLossCombo, constantLossChooser};
    }

    private Component[] imperviousRow() {
        return new Component[]{imperviousLabel, imperviousCombo, imperviousChooser};
    }

    private Component[] initialLossRatioRow() {
        return new Component[]{initialLossRatioLabel, initialLossRatioField, ComponentFactory.createSpacer()};
    }

    private Component[] maximumLossRatioRow() {
        return new Component[]{maximumLossRatioLabel, maximumLossRatioField, ComponentFactory.createSpacer()};
    }

    private Component[] constantLossRatioRow() {
        return new Component[]{constantLossRatioLabel, constantLossRatioField, ComponentFactory.createSpacer()};
    }

    private Component[] imperviousRatioRow() {
        return new Component[]{imperviousRatioLabel, imperviousRatioField, ComponentFactory.createSpacer()};
    }

    @Override
    public Component[] getEditorComponents() {
        // Example: the four grid rows come first, then the four ratio rows, always eight rows or
        // 24 components, because nothing here is conditional.
        List<Component> rows = new ArrayList<>();

        rows.addAll(List.of(initialLossRow()));
        rows.addAll(List.of(maximumLossRow()));
        rows.addAll(List.of(constantLossRow()));
        rows.addAll(List.of(imperviousRow()));

        rows.addAll(List.of(initialLossRatioRow()));
        rows.addAll(List.of(maximumLossRatioRow()));
        rows.addAll(List.of(constantLossRatioRow()));
        rows.addAll(List.of(imperviousRatioRow()));

        return rows.toArray(Component[]::new);
    }

    @Override
    public void apply() {
        // Grids are written before ratios, each from its own control.
        applyInitialLoss();
        applyMaximumLoss();
        applyConstantLoss();
        applyImpervious();
        applyInitialLossRatio();
        applyMaximumLossRatio();
        applyConstantLossRatio();
        applyImperviousRatio();
    }

    private void applyInitialLoss() {
        String source = initialLossCombo.getSelectedGrid();
        // When no grid is selected, the model receives an empty string, so a cleared selection is
        // written rather than skipped.
        String sourceValue = (source != null) ? source : "";
        model.setInitialLossGrid(sourceValue);
    }

    private void applyMaximumLoss() {
        String source = maximumLossCombo.getSelectedGrid();
        String sourceValue = (source != null) ? source : "";
        model.setMaximumLossGrid(sourceValue);
    }

    private void applyConstantLoss() {
        String source = constantLossCombo.getSelectedGrid();
        String sourceValue = (source != null) ? source : "";
        model.setConstantLossGrid(sourceValue);
    }

    private void applyImpervious() {
        String source = imperviousCombo.getSelectedGrid();
        String sourceValue = (source != null) ? source : "";
        model.setImperviousGrid(sourceValue);
    }

    private void applyInitialLossRatio() {
        // The ratio text goes to the model as typed; the other three ratio setters work the same
        // way.
        String initialLossRatio = initialLossRatioField.getText();
        model.setInitialLossRatio(initialLossRatio);
    }

    private void applyMaximumLossRatio() {
        String maximumLossRatio = maximumLossRatioField.getText();
        model.setMaximumLossRatio(maximumLossRatio);
    }

    private void applyConstantLossRatio() {
        String constantLossRatio = constantLossRatioField.getText();
        model.setConstantLossRatio(constantLossRatio);
    }

    private void applyImperviousRatio() {
        String imperviousRatio = imperviousRatioField.getText();
        model.setImperviousRatio(imperviousRatio);
    }
}
