/*
 * Edits six dimensionless grain-size ratios, clay through boulder, of a sediment ratio model, with
 * one label and one number field per grain type. Each field is loaded from model.getRatio at
 * construction and reloaded on its own when SedimentRatioListener reports that its ratio changed.
 * getComponents decides at call time whether the cobble and boulder rows appear, by reading the
 * sediment option version of the current project. isModified and apply always cover all six
 * fields, and dispose detaches the listener.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.ParamRange;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.ModelVersion;
import hms.model.basin.sediment.SedimentRatioModel;
import hms.model.basin.sediment.SedimentRatioModelListener;
import hms.model.data.ModelRegistry;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class SedimentRatioPanel extends ClassifierEditor {

    private final SedimentRatioModel model;
    private final SedimentRatioModelListener listener;
    /**
     * All six label and field pairs are created, even when only four rows are shown.
     */
    private LabeledField clayLabel, siltLabel, sandLabel, gravelLabel, cobbleLabel, boulderLabel;
    private NumberField clayField, siltField, sandField, gravelField, cobbleField, boulderField;

    public SedimentRatioPanel(SedimentRatioModel model) {
        this.model = model;
        this.listener = createListener();

        initComponents();
    }

    private SedimentRatioModelListener createListener() {
        return new SedimentRatioListener(this, model);
    }

    @Override
    public void dispose() {
        listener.detach();
    }

    /**
     * Rows are built in display order, and each builder fills its field from the model right after
     * creating it.
     */
    private void initComponents() {
        createClayRow();
        createSiltRow();
        createSandRow();
        createGravelRow();
        createCobbleRow();
        createBoulderRow();
    }

    private void createClayRow() {
        // Each row pairs a label carrying a tooltip with a dimensionless number field; the same
        // pattern repeats in the five builders below.
        clayLabel = new LabeledField(Messages.get("BasinSed_Ratio_Clay_L"), true);
        clayLabel.setToolTipText(Messages.get("BasinSed_Ratio_Clay_TT"));
        clayField = new NumberField(Units.DIMENSIONLESS.getFormat());

        refreshClay();
    }

    private void createSiltRow() {
        siltLabel = new LabeledField(Messages.get("BasinSed_Ratio_Silt_L"), true);
        siltLabel.setToolTipText(Messages.get("BasinSed_Ratio_Silt_TT"));
        siltField = new NumberField(Units.DIMENSIONLESS.getFormat());

        refreshSilt();
    }

    private void createSandRow() {
        sandLabel = new LabeledField(Messages.get("BasinSed_Ratio_Sand_L"), true);
        sandLabel.setToolTipText(Messages.get("BasinSed_Ratio_Sand_TT"));
        sandField = new NumberField(Units.DIMENSIONLESS.getFormat());

        refreshSand();
    }

    private void createGravelRow() {
        gravelLabel = new LabeledField(Messages.get("BasinSed_Ratio_Gravel_L"), true);
        gravelLabel.setToolTipText(Messages.get("BasinSed_Ratio_Gravel_TT"));
        gravelField = new NumberField(Units.DIMENSIONLESS.getFormat());

        refreshGravel();
    }

    private void createCobbleRow() {
        cobbleLabel = new LabeledField(Messages.get("BasinSed_Ratio_Cobble_L"), true);
        cobbleLabel.setToolTipText(Messages.get("BasinSed_Ratio_Cobble_TT"));
        cobbleField = new NumberField(Units.DIMENSIONLESS.getFormat());

        refreshCobble();
    }

    private void createBoulderRow() {
        boulderLabel = new LabeledField(Messages.get("BasinSed_Ratio_Boulder_L"), true);
        boulderLabel.setToolTipText(Messages.get("BasinSed_Ratio_Boulder_TT"));
        boulderField = new NumberField(Units.DIMENSIONLESS.getFormat());

        refreshBoulder();
    }

    @Override
    public void refresh() {
        refreshClay();
        refreshSilt();
        refreshSand();
        refreshGravel();
        refreshCobble();
        refreshBoulder();
    }

    /**
     * Final because the row builders call it from the constructor and the listener calls it later;
     * an override in a subclass would run before that subclass's fields were set. The ratio is
     * shown in ParamRange's toString form.
     */
    final void refreshClay() {
        ParamRange clay = model.getRatio(GrainType.CLAY);
        clayField.setValueText(clay.toString());
    }

    final void refreshSilt() {
        ParamRange silt = model.getRatio(GrainType.SILT);
        siltField.setValueText(silt.toString());
    }

    final void refreshSand() {
        ParamRange sand = model.getRatio(GrainType.SAND);
        sandField.setValueText(sand.toString());
    }

    final void refreshGravel() {
        ParamRange gravel = model.getRatio(GrainType.GRAVEL);
        gravelField.setValueText(gravel.toString());
    }

    final void refreshCobble() {
        ParamRange cobble = model.getRatio(GrainType.COBBLE);
        cobbleField.setValueText(cobble.toString());
    }

    final void refreshBoulder() {
        ParamRange boulder = model.getRatio(GrainType.BOULDER);
        boulderField.setValueText(boulder.toString());
    }

    /**
     * Reads the version from the project held by the ModelRegistry singleton on every call, so the
     * answer follows the current project setting rather than the one in force at construction.
     */
    private boolean usesAgu20() {
        return ModelRegistry.getInstance().getProject().getSedimentOptions().getVersion().equals(ModelVersion.AGU_20);
    }

    @Override
    public Component[] getComponents() {
        List<Component> components = new ArrayList<>();

        // Cobble and boulder rows are shown only for the AGU_20 version
        if (usesAgu20()) {
            // Rows are added from clay to boulder, so the order on screen runs from the finest
            // grain to the coarsest.
            components.addAll(List.of(clayComponents()));
            components.addAll(List.of(siltComponents()));
            components.addAll(List.of(sandComponents()));
            components.addAll(List.of(gravelComponents()));
            components.addAll(List.of(cobbleComponents()));
            components.addAll(List.of(boulderComponents()));
        } else {
            // Without AGU_20 only the first four rows are listed; the cobble and boulder fields
            // keep their values and apply still writes them.
            components.addAll(List.of(clayComponents()));
            components.addAll(List.of(siltComponents()));
            components.addAll(List.of(sandComponents()));
            components.addAll(List.of(gravelComponents()));
        }

        // With AGU_20 the result holds 18 components, six rows of label, field and filler; with
        // any other version it holds 12, from clay to gravel.
        return components.toArray(Component[]::new);
    }

    private Component[] clayComponents() {
        return new Component[]{
                clayLabel, clayField,
                ComponentFactory.createFiller()
        };
    }

    private Component[] siltComponents() {
        return new Component[]{
                siltLabel, siltField,
                ComponentFactory.createFiller()
        };
    }

    private Component[] sandComponents() {
        return new Component[]{
                sandLabel, sandField,
                ComponentFactory.createFiller()
        };
    }

    private Component[] gravelComponents() {
        return new Component[]{
                gravelLabel, gravelField,
                ComponentFactory.createFiller()
        };
    }

    private Component[] cobbleComponents() {
        return new Component[]{
                cobbleLabel, cobbleField,
                ComponentFactory.createFiller()
        };
    }

    private Component[] boulderComponents() {
        return new Component[]{
                boulderLabel, boulderField,
                ComponentFactory.createFiller()
        };
    }

    @Override
    public boolean isModified() {
        // All six fields are checked, including cobble and boulder when those rows are not shown.
        boolean clay = clayField.isModified();
        boolean silt = siltField.isModified();
        boolean sand = sandField.isModified();
        boolean gravel = gravelField.isModified();
        boolean cobble = cobbleField.isModified();
        boolean boulder = boulderField.isModified();
        return clay || silt || sand || gravel || cobble || boulder;
    }

    @Override
    public void apply() {
        // All texts are read before any save, so a model callback that rewrites a field through a
        // refresh method cannot replace text that has not been read yet.
        String clay = clayField.getText();
        String silt = siltField.getText();
        String sand = sandField.getText();
        String gravel = gravelField.getText();
        String cobble = cobbleField.getText();
        String boulder = boulderField.getText();

        // Each ratio is saved separately in grain order, and setRatio receives the text unparsed.
        saveClay(clay);
        saveSilt(silt);
        saveSand(sand);
        saveGravel(gravel);
        saveCobble(cobble);
        saveBoulder(boulder);
    }

    /**
     * Each save helper passes its grain type and text straight to model.setRatio.
     */
    private void saveClay(String clay) {
        model.setRatio(GrainType.CLAY, clay);
    }

    private void saveSilt(String silt) {
        model.setRatio(GrainType.SILT, silt);
    }

    private void saveSand(String sand) {
        model.setRatio(GrainType.SAND, sand);
    }

    private void saveGravel(String gravel) {
        model.setRatio(GrainType.GRAVEL, gravel);
    }

    private void saveCobble(String cobble) {
        model.setRatio(GrainType.COBBLE, cobble);
    }

    private void saveBoulder(String boulder) {
        model.setRatio(GrainType.BOULDER, boulder);
    }
}
