/*
 * Edits one retention value per grain type for a reach whose sediment route is a
 * LinearReservoirRoute, shown as six rows of a label field and a number field. The route stores
 * retention by integer slot, so every read and write first maps the grain type to a slot with
 * indexOf, clay 0 through boulder 5. The constructor builds and fills the rows, loadValues
 * re-reads them, saveValues writes each field's text back with setRetention, and getComponents
 * shows the cobble and boulder rows only for the AGU_20 model version.
 */
package hms.gui.basin.editor.reach;

import hms.Messages;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.Reach;
import hms.model.basin.SedimentListener;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.LinearReservoirRoute;
import hms.model.basin.sediment.ModelVersion;
import hms.model.basin.sediment.RetentionListener;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

class RetentionPanel extends SedimentMethodPanel {
    /**
     * Kept so getComponents can read the current model version on every call.
     */
    private final Reach basin;
    private final LinearReservoirRoute retention;
    /**
     * Listener made from the reach's sediment settings in createTypeDefinition and detached in
     * dispose.
     */
    private SedimentListener helpPanel;

    /**
     * RetentionModelAdapter created in the constructor; it overrides no callbacks, so it does not
     * refresh any row, and rows change only through loadValues and recalculate.
     */
    private final RetentionListener modelListener;

    /**
     * One LabeledField and NumberField pair per grain type, built once in the constructor; the
     * refresh, save and hasChanges methods dereference them without null checks.
     */
    private LabeledField clayRetentionField;
    private NumberField clayRetentionText;
    private LabeledField siltRetentionField;
    private NumberField siltRetentionText;
    private LabeledField sandRetentionField;
    private NumberField sandRetentionText;
    private LabeledField gravelRetentionField;
    private NumberField gravelRetentionText;
    private LabeledField cobbleRetentionField;
    private NumberField cobbleRetentionText;
    private LabeledField boulderRetentionField;
    private NumberField boulderRetentionText;

    /**
     * The route is cast before anything reads it, and each row's fields are created just before
     * that row is first filled.
     */
    RetentionPanel(Reach basin) {
        this.basin = basin;

        // Throws ClassCastException when the reach's sediment route is of another type.
        retention = (LinearReservoirRoute) basin.getSedimentModel().getRoute();

        createTypeDefinition();

        // No-argument createListener, separate from the one-argument overload used in
        // createTypeDefinition.
        modelListener = createListener();

        initComponents();
    }

    public void createTypeDefinition() {
        helpPanel = createListener(basin.getSedimentSettings());
    }

    private RetentionListener createListener() {
        return new RetentionModelAdapter(this, retention);
    }

    /**
     * Builds six rows from clay to boulder, the same order loadValues and saveValues use; each row
     * reads only its own fields and the route.
     */
    private void initComponents() {
        initClayRetention();
        initSiltRetention();
        initSandRetention();
        initGravelRetention();
        initCobbleRetention();
        initBoulderRetention();
    }

    /**
     * Pattern shared by all six builders: a LabeledField with the localized label and tooltip, an
     * empty NumberField using the default unit format, then the row's refresh method, which must
     * come after both fields exist.
     */
    private void initClayRetention() {
        clayRetentionField = new LabeledField(Messages.getString("HLR_ClayRetention_L"), true);
        clayRetentionField.setToolTipText(Messages.getString("HLR_ClayRetention_TT"));
        clayRetentionText = new NumberField("", Units.DEFAULT.getFormat());
        refreshClayRetention();
    }

    private void initSiltRetention() {
        siltRetentionField = new LabeledField(Messages.getString("HLR_SiltRetention_L"), true);
        siltRetentionField.setToolTipText(Messages.getString("HLR_SiltRetention_TT"));
        siltRetentionText = new NumberField("", Units.DEFAULT.getFormat());
        refreshSiltRetention();
    }

    private void initSandRetention() {
        sandRetentionField = new LabeledField(Messages.getString("HLR_SandRetention_L"), true);
        sandRetentionField.setToolTipText(Messages.getString("HLR_SandRetention_TT"));
        sandRetentionText = new NumberField("", Units.DEFAULT.getFormat());
        refreshSandRetention();
    }

    private void initGravelRetention() {
        gravelRetentionField = new LabeledField(Messages.getString("HLR_GravelRetention_L"), true);
        gravelRetentionField.setToolTipText(Messages.getString("HLR_GravelRetention_TT"));
        gravelRetentionText = new NumberField("", Units.DEFAULT.getFormat());
        refreshGravelRetention();
    }

    private void initCobbleRetention() {
        cobbleRetentionField = new LabeledField(Messages.getString("HLR_CobbleRetention_L"), true);
        cobbleRetentionField.setToolTipText(Messages.getString("HLR_CobbleRetention_TT"));
        cobbleRetentionText = new NumberField("", Units.DEFAULT.getFormat());
        refreshCobbleRetention();
    }

    private void initBoulderRetention() {
        boulderRetentionField = new LabeledField(Messages.getString("HLR_BoulderRetention_L"), true);
        boulderRetentionField.setToolTipText(Messages.getString("HLR_BoulderRetention_TT"));
        boulderRetentionText = new NumberField("", Units.DEFAULT.getFormat());
        refreshBoulderRetention();
    }

    /**
     * Re-reads all six rows from the route, replacing unsaved text, cobble and boulder included
     * even when getComponents leaves them out.
     */
    @Override
    public void loadValues() {
        refreshClayRetention();
        refreshSiltRetention();
        refreshSandRetention();
        refreshGravelRetention();
        refreshCobbleRetention();
        refreshBoulderRetention();
    }

    /**
     * Units label from the clay retention value, then the value at clay's slot, 0, converted with
     * toString. The other five repeat this with their own slot, e.g. silt reads slot 1 and boulder
     * slot 5; all are final so a subclass cannot replace a method the constructor calls.
     */
    final void refreshClayRetention() {
        var s = getClayRetentionValue();
        clayRetentionField.setUnitsLabel(s);
        int index = indexOf(GrainType.CLAY);
        var v = retention.getRetention(index).toString();
        clayRetentionText.setValue(v);
    }

    /**
     * Silt row, slot 1.
     */
    final void refreshSiltRetention() {
        var s = getClayRetentionValue();
        siltRetentionField.setUnitsLabel(s);
        int index = indexOf(GrainType.SILT);
        var v = retention.getRetention(index).toString();
        siltRetentionText.setValue(v);
    }

    final void refreshSandRetention() {
        var s = getClayRetentionValue();
        sandRetentionField.setUnitsLabel(s);
        int index = indexOf(GrainType.SAND);
        var v = retention.getRetention(index).toString();
        sandRetentionText.setValue(v);
    }

    final void refreshGravelRetention() {
        var s = getClayRetentionValue();
        gravelRetentionField.setUnitsLabel(s);
        int index = indexOf(GrainType.GRAVEL);
        var v = retention.getRetention(index).toString();
        gravelRetentionText.setValue(v);
    }

    final void refreshCobbleRetention() {
        var s = getClayRetentionValue();
        cobbleRetentionField.setUnitsLabel(s);
        int index = indexOf(GrainType.COBBLE);
        var v = retention.getRetention(index).toString();
        cobbleRetentionText.setValue(v);
    }

    final void refreshBoulderRetention() {
        var s = getClayRetentionValue();
        boulderRetentionField.setUnitsLabel(s);
        int index = indexOf(GrainType.BOULDER);
        var v = retention.getRetention(index).toString();
        boulderRetentionText.setValue(v);
    }

    /**
     * Three components per row, label field, number field and filler. For any version other than
     * AGU_20 that is 4 rows and 12 components; with AGU_20 it is 6 rows and 18. The version is
     * read on each call.
     */
    @Override
    public Component[] getComponents() {
        List<Component> list = new ArrayList<>();
        list.addAll(List.of(clayRetentionComponents()));
        list.addAll(List.of(siltRetentionComponents()));
        list.addAll(List.of(sandRetentionComponents()));
        list.addAll(List.of(gravelRetentionComponents()));
        // Cobble and boulder rows are only shown for AGU_20
        if (basin.getSedimentSettings().getGradeScale().getModelVersion() == ModelVersion.AGU_20) {
            list.addAll(List.of(cobbleRetentionComponents()));
            list.addAll(List.of(boulderRetentionComponents()));
        }
        return list.toArray(Component[]::new);
    }

    /**
     * Each row helper creates a new filler on every call, so repeated getComponents calls never
     * share one.
     */
    private Component[] clayRetentionComponents() {
        return new Component[] { clayRetentionField, clayRetentionText, ComponentFactory.createFiller() };
    }

    private Component[] siltRetentionComponents() {
        return new Component[] { siltRetentionField, siltRetentionText, ComponentFactory.createFiller() };
    }

    private Component[] sandRetentionComponents() {
        return new Component[] { sandRetentionField, sandRetentionText, ComponentFactory.createFiller() };
    }

    private Component[] gravelRetentionComponents() {
        return new Component[] { gravelRetentionField, gravelRetentionText, ComponentFactory.createFiller() };
    }

    private Component[] cobbleRetentionComponents() {
        return new Component[] { cobbleRetentionField, cobbleRetentionText, ComponentFactory.createFiller() };
    }

    private Component[] boulderRetentionComponents() {
        return new Component[] { boulderRetentionField, boulderRetentionText, ComponentFactory.createFiller() };
    }

    /**
     * Writes the raw text of all six fields back to the route, cobble and boulder included even
     * when hidden.
     */
    @Override
    public void saveValues() {
        saveClayRetention();
        saveSiltRetention();
        saveSandRetention();
        saveGravelRetention();
        saveCobbleRetention();
        saveBoulderRetention();
    }

    /**
     * Saves to the slot indexOf gives, here 0; gravel saves to 3 and boulder to 5, the same slots
     * the refresh methods read, so a value goes back where it was loaded from.
     */
    private void saveClayRetention() {
        int index = indexOf(GrainType.CLAY);
        String text = clayRetentionText.getText();
        retention.setRetention(index, text);
    }

    private void saveSiltRetention() {
        int index = indexOf(GrainType.SILT);
        String text = siltRetentionText.getText();
        retention.setRetention(index, text);
    }

    private void saveSandRetention() {
        int index = indexOf(GrainType.SAND);
        String text = sandRetentionText.getText();
        retention.setRetention(index, text);
    }

    private void saveGravelRetention() {
        int index = indexOf(GrainType.GRAVEL);
        String text = gravelRetentionText.getText();
        retention.setRetention(index, text);
    }

    private void saveCobbleRetention() {
        int index = indexOf(GrainType.COBBLE);
        String text = cobbleRetentionText.getText();
        retention.setRetention(index, text);
    }

    private void saveBoulderRetention() {
        int index = indexOf(GrainType.BOULDER);
        String text = boulderRetentionText.getText();
        retention.setRetention(index, text);
    }

    /**
     * True when any of the six fields reports a modification, hidden rows included; evaluation
     * stops at the first modified field.
     */
    @Override
    public boolean hasChanges() {
        return clayRetentionText.isModified() ||
                siltRetentionText.isModified() ||
                sandRetentionText.isModified() ||
                gravelRetentionText.isModified() ||
                cobbleRetentionText.isModified() ||
                boulderRetentionText.isModified();
    }

    /**
     * Calls detach on both listeners this panel created; each call is skipped when its listener is
     * null.
     */
    @Override
    public void dispose() {
        if (helpPanel != null) helpPanel.detach();
        if (modelListener != null) modelListener.detach();
    }

    /**
     * Reloads only the cobble and boulder rows, whose visibility follows the model version, and
     * then calls fireRefresh.
     */
    @Override
    void recalculate() {
        refreshCobbleRetention();
        refreshBoulderRetention();
        fireRefresh();
    }

    // All retention fields share the units of the clay retention value
    private String getClayRetentionValue() {
        // Slot 0 is where indexOf puts CLAY.
        return retention.getRetention(0).getUnitsLabel();
    }

    /**
     * Inverse of indexOf: 0 to 5 map to CLAY through BOULDER in the same order, e.g. 3 gives
     * GRAVEL, and any other index gives UNSPECIFIED.
     */
    private GrainType fractionOf(int i) {
        return switch (i) {
            case 0 -> GrainType.CLAY;
            case 1 -> GrainType.SILT;
            case 2 -> GrainType.SAND;
            case 3 -> GrainType.GRAVEL;
            case 4 -> GrainType.COBBLE;
            case 5 -> GrainType.BOULDER;
            default -> GrainType.UNSPECIFIED;
        };
    }

    /**
     * Maps a grain type to the route's retention slot; any other type, such as UNSPECIFIED, gives
     * -1, which no row method passes because each uses a fixed grain type.
     */
    private int indexOf(GrainType fraction) {
        return switch (fraction) {
            case CLAY -> 0;
            case SILT -> 1;
            case SAND -> 2;
            case GRAVEL -> 3;
            case COBBLE -> 4;
            case BOULDER -> 5;
            default -> -1;
        };
    }
}
