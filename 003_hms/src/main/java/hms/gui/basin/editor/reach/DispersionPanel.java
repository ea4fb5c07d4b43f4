/*
 * Edits the dispersion and travel value of each of six grain types for a reach whose sediment
 * route is a FischerRoute, shown as twelve rows of a label field and a number field. The
 * constructor builds every row and fills it from the route, loadValues re-reads all rows, and
 * saveValues writes each field's text back through setDispersion or setTravel. A
 * DispersionModelAdapter calls the per-row refresh methods when the route reports a change for one
 * grain type. getComponents lays the rows out three components each and adds the cobble and
 * boulder rows only for the AGU_20 model version.
 */
package hms.gui.basin.editor.reach;

import hms.Messages;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.Reach;
import hms.model.basin.SedimentListener;
import hms.model.basin.sediment2.BasinListener;
import hms.model.basin.sediment.FischerRoute;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.ModelVersion;
import hms.model.data.Units;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

class DispersionPanel extends SedimentMethodPanel {
    /**
     * Kept so getComponents can read the current model version from the reach's sediment settings
     * on every call.
     */
    private final Reach basin;
    private final FischerRoute sediment;
    /**
     * Listener made from the reach's sediment settings in createTypeDefinition and detached in
     * dispose.
     */
    private SedimentListener helpPanel;

    /**
     * Adapter that reloads single rows on route changes; detached in dispose.
     */
    private final BasinListener modelListener;

    /**
     * Each grain type has a dispersion row and a travel row, each a LabeledField carrying label,
     * tooltip and units label plus a NumberField holding the value text. All twelve pairs are
     * built once in the constructor, and the refresh, save and hasChanges methods dereference them
     * without null checks.
     */
    private LabeledField clayDispersionField;
    private NumberField clayDispersionText;
    private LabeledField clayTravelField;
    private NumberField clayTravelText;
    private LabeledField siltDispersionField;
    private NumberField siltDispersionText;
    private LabeledField siltTravelField;
    private NumberField siltTravelText;
    private LabeledField sandDispersionField;
    private NumberField sandDispersionText;
    private LabeledField sandTravelField;
    private NumberField sandTravelText;
    private LabeledField gravelDispersionField;
    private NumberField gravelDispersionText;
    private LabeledField gravelTravelField;
    private NumberField gravelTravelText;
    private LabeledField cobbleDispersionField;
    private NumberField cobbleDispersionText;
    private LabeledField cobbleTravelField;
    private NumberField cobbleTravelText;
    private LabeledField boulderDispersionField;
    private NumberField boulderDispersionText;
    private LabeledField boulderTravelField;
    private NumberField boulderTravelText;

    /**
     * Order matters: the route is cast first because the adapter and every row read it, and each
     * row's fields are created just before that row is first filled.
     */
    DispersionPanel(Reach basin) {
        this.basin = basin;
        // Throws ClassCastException when the reach's sediment route is of another type.
        sediment = (FischerRoute) basin.getSedimentModel().getRoute();
        createTypeDefinition();
        // The adapter exists before any row field does; every row must be built before one of its
        // callbacks runs, since each refresh method dereferences its row's fields.
        modelListener = initCohesivePanel();
        initNonCohesivePanel();
    }

    public void createTypeDefinition() {
        helpPanel = createListener(basin.getSedimentSettings());
    }

    private BasinListener initCohesivePanel() {
        return new DispersionModelAdapter(this, sediment);
    }

    /**
     * Calls twelve builders, one per row, in the order clay dispersion, clay travel, silt
     * dispersion, silt travel and so on to boulder travel, the same order loadValues and
     * saveValues use. Each row reads only its own fields and the route, so this order does not
     * change any value.
     */
    private void initNonCohesivePanel() {
        initFallVelocity();
        refreshSettlingPanel();
        refreshCohesivePanel();
        refreshNonCohesivePanel();
        updateFallVelocity();
        settlingComponents();
        cohesiveComponents();
        fallVelocityComponents();
        nonCohesiveComponents();
        initCobbleTravel();
        fireDone();
        applySettling();
    }

    /**
     * Pattern shared by all twelve builders: a LabeledField with the localized label and tooltip,
     * an empty NumberField using the default unit format, then the row's refresh method to set its
     * units label and value. The refresh must come after both fields exist, or it would
     * dereference null. This one builds the clay dispersion row.
     */
    private void initFallVelocity() {
        clayDispersionField = new LabeledField(Messages.getString("HFD_ClayDispersion_L"), true);
        clayDispersionField.setToolTipText(Messages.getString("HFD_ClayDispersion_TT"));
        clayDispersionText = new NumberField("", Units.DEFAULT.getFormat());
        applyCohesive();
    }

    /**
     * Builds and fills the clay travel row.
     */
    private void refreshSettlingPanel() {
        clayTravelField = new LabeledField(Messages.getString("HFD_ClayTravel_L"), true);
        clayTravelField.setToolTipText(Messages.getString("HFD_ClayTravel_TT"));
        clayTravelText = new NumberField("", Units.DEFAULT.getFormat());
        applyNonCohesive();
    }

    /**
     * Builds and fills the silt dispersion row.
     */
    private void refreshCohesivePanel() {
        siltDispersionField = new LabeledField(Messages.getString("HFD_SiltDispersion_L"), true);
        siltDispersionField.setToolTipText(Messages.getString("HFD_SiltDispersion_TT"));
        siltDispersionText = new NumberField("", Units.DEFAULT.getFormat());
        applyFallVelocity();
    }

    /**
     * Builds and fills the silt travel row.
     */
    private void refreshNonCohesivePanel() {
        siltTravelField = new LabeledField(Messages.getString("HFD_SiltTravel_L"), true);
        siltTravelField.setToolTipText(Messages.getString("HFD_SiltTravel_TT"));
        siltTravelText = new NumberField("", Units.DEFAULT.getFormat());
        createBasinSediment();
    }

    /**
     * Builds and fills the sand dispersion row.
     */
    private void updateFallVelocity() {
        sandDispersionField = new LabeledField(Messages.getString("HFD_SandDispersion_L"), true);
        sandDispersionField.setToolTipText(Messages.getString("HFD_SandDispersion_TT"));
        sandDispersionText = new NumberField("", Units.DEFAULT.getFormat());
        createListener();
    }

    /**
     * Builds and fills the sand travel row.
     */
    private void settlingComponents() {
        sandTravelField = new LabeledField(Messages.getString("HFD_SandTravel_L"), true);
        sandTravelField.setToolTipText(Messages.getString("HFD_SandTravel_TT"));
        sandTravelText = new NumberField("", Units.DEFAULT.getFormat());
        refreshSandTravel();
    }

    /**
     * Builds and fills the gravel dispersion row.
     */
    private void cohesiveComponents() {
        gravelDispersionField = new LabeledField(Messages.getString("HFD_GravelDispersion_L"), true);
        gravelDispersionField.setToolTipText(Messages.getString("HFD_GravelDispersion_TT"));
        gravelDispersionText = new NumberField("", Units.DEFAULT.getFormat());
        refreshGravelDispersion();
    }

    /**
     * Builds and fills the gravel travel row.
     */
    private void fallVelocityComponents() {
        gravelTravelField = new LabeledField(Messages.getString("HFD_GravelTravel_L"), true);
        gravelTravelField.setToolTipText(Messages.getString("HFD_GravelTravel_TT"));
        gravelTravelText = new NumberField("", Units.DEFAULT.getFormat());
        refreshGravelTravel();
    }

    /**
     * Builds and fills the cobble dispersion row.
     */
    private void nonCohesiveComponents() {
        cobbleDispersionField = new LabeledField(Messages.getString("HFD_CobbleDispersion_L"), true);
        cobbleDispersionField.setToolTipText(Messages.getString("HFD_CobbleDispersion_TT"));
        cobbleDispersionText = new NumberField("", Units.DEFAULT.getFormat());
        refreshCobbleDispersion();
    }

    /**
     * Builds and fills the cobble travel row.
     */
    private void initCobbleTravel() {
        cobbleTravelField = new LabeledField(Messages.getString("HFD_CobbleTravel_L"), true);
        cobbleTravelField.setToolTipText(Messages.getString("HFD_CobbleTravel_TT"));
        cobbleTravelText = new NumberField("", Units.DEFAULT.getFormat());
        refreshCobbleTravel();
    }

    /**
     * Builds and fills the boulder dispersion row.
     */
    private void fireDone() {
        boulderDispersionField = new LabeledField(Messages.getString("HFD_BoulderDispersion_L"), true);
        boulderDispersionField.setToolTipText(Messages.getString("HFD_BoulderDispersion_TT"));
        boulderDispersionText = new NumberField("", Units.DEFAULT.getFormat());
        refreshBoulderDispersion();
    }

    /**
     * Builds and fills the boulder travel row, the last one.
     */
    private void applySettling() {
        boulderTravelField = new LabeledField(Messages.getString("HFD_BoulderTravel_L"), true);
        boulderTravelField.setToolTipText(Messages.getString("HFD_BoulderTravel_TT"));
        boulderTravelText = new NumberField("", Units.DEFAULT.getFormat());
        refreshBoulderTravel();
    }

    /**
     * Re-reads all twelve rows from the route in builder order, replacing any unsaved text, the
     * cobble and boulder rows included even when getComponents leaves them out.
     */
    @Override
    public void loadValues() {
        applyCohesive();
        applyNonCohesive();
        applyFallVelocity();
        createBasinSediment();
        createListener();
        refreshSandTravel();
        refreshGravelDispersion();
        refreshGravelTravel();
        refreshCobbleDispersion();
        refreshCobbleTravel();
        refreshBoulderDispersion();
        refreshBoulderTravel();
    }

    /**
     * Loads the clay dispersion row: units label first, then the route's value converted with
     * toString and set into the field. The other eleven refresh methods repeat these steps for
     * their own row, taking units from the clay dispersion or clay travel value. They are
     * package-private so DispersionModelAdapter can call them, and final so a subclass cannot
     * replace a method the constructor calls.
     */
    final void applyCohesive() {
        var s = getClayDispersionValue();
        clayDispersionField.setUnitsLabel(s);
        var v = sediment.getDispersion(GrainType.CLAY).toString();
        clayDispersionText.setValue(v);
    }

    /**
     * Clay travel row; reached by the adapter for a CLAY travel change.
     */
    final void applyNonCohesive() {
        var s = getClayTravelValue();
        clayTravelField.setUnitsLabel(s);
        var v = sediment.getTravel(GrainType.CLAY).toString();
        clayTravelText.setValue(v);
    }

    /**
     * Silt dispersion row, with units from the clay dispersion value.
     */
    final void applyFallVelocity() {
        var s = getClayDispersionValue();
        siltDispersionField.setUnitsLabel(s);
        var v = sediment.getDispersion(GrainType.SILT).toString();
        siltDispersionText.setValue(v);
    }

    /**
     * Reloads the silt travel row only; nothing is created here.
     */
    final void createBasinSediment() {
        var s = getClayTravelValue();
        siltTravelField.setUnitsLabel(s);
        var v = sediment.getTravel(GrainType.SILT).toString();
        siltTravelText.setValue(v);
    }

    /**
     * Sand dispersion row; an overload separate from the one-argument createListener used in
     * createTypeDefinition, reached by the adapter for a SAND dispersion change.
     */
    final void createListener() {
        var s = getClayDispersionValue();
        sandDispersionField.setUnitsLabel(s);
        var v = sediment.getDispersion(GrainType.SAND).toString();
        sandDispersionText.setValue(v);
    }

    /**
     * Sand travel row.
     */
    final void refreshSandTravel() {
        var s = getClayTravelValue();
        sandTravelField.setUnitsLabel(s);
        var v = sediment.getTravel(GrainType.SAND).toString();
        sandTravelText.setValue(v);
    }

    /**
     * Gravel dispersion row.
     */
    final void refreshGravelDispersion() {
        var s = getClayDispersionValue();
        gravelDispersionField.setUnitsLabel(s);
        var v = sediment.getDispersion(GrainType.GRAVEL).toString();
        gravelDispersionText.setValue(v);
    }

    /**
     * Gravel travel row.
     */
    final void refreshGravelTravel() {
        var s = getClayTravelValue();
        gravelTravelField.setUnitsLabel(s);
        var v = sediment.getTravel(GrainType.GRAVEL).toString();
        gravelTravelText.setValue(v);
    }

    /**
     * Cobble dispersion row; also reloaded by recalculate.
     */
    final void refreshCobbleDispersion() {
        var s = getClayDispersionValue();
        cobbleDispersionField.setUnitsLabel(s);
        var v = sediment.getDispersion(GrainType.COBBLE).toString();
        cobbleDispersionText.setValue(v);
    }

    /**
     * Cobble travel row; also reloaded by recalculate.
     */
    final void refreshCobbleTravel() {
        var s = getClayTravelValue();
        cobbleTravelField.setUnitsLabel(s);
        var v = sediment.getTravel(GrainType.COBBLE).toString();
        cobbleTravelText.setValue(v);
    }

    /**
     * Boulder dispersion row; also reloaded by recalculate.
     */
    final void refreshBoulderDispersion() {
        var s = getClayDispersionValue();
        boulderDispersionField.setUnitsLabel(s);
        var v = sediment.getDispersion(GrainType.BOULDER).toString();
        boulderDispersionText.setValue(v);
    }

    /**
     * Boulder travel row; also reloaded by recalculate.
     */
    final void refreshBoulderTravel() {
        var s = getClayTravelValue();
        boulderTravelField.setUnitsLabel(s);
        var v = sediment.getTravel(GrainType.BOULDER).toString();
        boulderTravelText.setValue(v);
    }

    /**
     * Returns three components per row, label field, number field and filler, row by row in
     * builder order. For any version other than AGU_20 that is 8 rows and 24 components; with
     * AGU_20 it is 12 rows and 36. The version is read on each call, so a later call reflects a
     * changed setting, while the cobble and boulder fields exist either way.
     */
    @Override
    public Component[] getComponents() {
        List<Component> list = new ArrayList<>();
        list.addAll(List.of(clayDispersionComponents()));
        list.addAll(List.of(clayTravelComponents()));
        list.addAll(List.of(siltDispersionComponents()));
        list.addAll(List.of(siltTravelComponents()));
        list.addAll(List.of(sandDispersionComponents()));
        list.addAll(List.of(sandTravelComponents()));
        list.addAll(List.of(gravelDispersionComponents()));
        list.addAll(List.of(gravelTravelComponents()));
        // Cobble and boulder rows are only shown for AGU_20
        if (basin.getSedimentSettings().getGradeScale().getModelVersion() == ModelVersion.AGU_20) {
            list.addAll(List.of(cobbleDispersionComponents()));
            list.addAll(List.of(cobbleTravelComponents()));
            list.addAll(List.of(boulderDispersionComponents()));
            list.addAll(List.of(boulderTravelComponents()));
        }
        return list.toArray(Component[]::new);
    }

    /**
     * Each row helper creates a new filler on every call, so repeated getComponents calls never
     * share a filler.
     */
    private Component[] clayDispersionComponents() {
        return new Component[] { clayDispersionField, clayDispersionText, ComponentFactory.createFiller() };
    }

    private Component[] clayTravelComponents() {
        return new Component[] { clayTravelField, clayTravelText, ComponentFactory.createFiller() };
    }

    private Component[] siltDispersionComponents() {
        return new Component[] { siltDispersionField, siltDispersionText, ComponentFactory.createFiller() };
    }

    private Component[] siltTravelComponents() {
        return new Component[] { siltTravelField, siltTravelText, ComponentFactory.createFiller() };
    }

    private Component[] sandDispersionComponents() {
        return new Component[] { sandDispersionField, sandDispersionText, ComponentFactory.createFiller() };
    }

    private Component[] sandTravelComponents() {
        return new Component[] { sandTravelField, sandTravelText, ComponentFactory.createFiller() };
    }

    private Component[] gravelDispersionComponents() {
        return new Component[] { gravelDispersionField, gravelDispersionText, ComponentFactory.createFiller() };
    }

    private Component[] gravelTravelComponents() {
        return new Component[] { gravelTravelField, gravelTravelText, ComponentFactory.createFiller() };
    }

    private Component[] cobbleDispersionComponents() {
        return new Component[] { cobbleDispersionField, cobbleDispersionText, ComponentFactory.createFiller() };
    }

    private Component[] cobbleTravelComponents() {
        return new Component[] { cobbleTravelField, cobbleTravelText, ComponentFactory.createFiller() };
    }

    private Component[] boulderDispersionComponents() {
        return new Component[] { boulderDispersionField, boulderDispersionText, ComponentFactory.createFiller() };
    }

    private Component[] boulderTravelComponents() {
        return new Component[] { boulderTravelField, boulderTravelText, ComponentFactory.createFiller() };
    }

    /**
     * Writes the raw text of all twelve fields back to the route in builder order, cobble and
     * boulder included even when their rows are hidden; no parsing happens in this class.
     */
    @Override
    public void saveValues() {
        saveClayDispersion();
        saveClayTravel();
        saveSiltDispersion();
        saveSiltTravel();
        saveSandDispersion();
        saveSandTravel();
        saveGravelDispersion();
        saveGravelTravel();
        saveCobbleDispersion();
        saveCobbleTravel();
        saveBoulderDispersion();
        saveBoulderTravel();
    }

    /**
     * Each save helper passes the field text unchanged; how text that is not a number is handled
     * is left to setDispersion and setTravel.
     */
    private void saveClayDispersion() {
        String text = clayDispersionText.getText();
        sediment.setDispersion(GrainType.CLAY, text);
    }

    private void saveClayTravel() {
        String text = clayTravelText.getText();
        sediment.setTravel(GrainType.CLAY, text);
    }

    private void saveSiltDispersion() {
        String text = siltDispersionText.getText();
        sediment.setDispersion(GrainType.SILT, text);
    }

    private void saveSiltTravel() {
        String text = siltTravelText.getText();
        sediment.setTravel(GrainType.SILT, text);
    }

    private void saveSandDispersion() {
        String text = sandDispersionText.getText();
        sediment.setDispersion(GrainType.SAND, text);
    }

    private void saveSandTravel() {
        String text = sandTravelText.getText();
        sediment.setTravel(GrainType.SAND, text);
    }

    private void saveGravelDispersion() {
        String text = gravelDispersionText.getText();
        sediment.setDispersion(GrainType.GRAVEL, text);
    }

    private void saveGravelTravel() {
        String text = gravelTravelText.getText();
        sediment.setTravel(GrainType.GRAVEL, text);
    }

    private void saveCobbleDispersion() {
        String text = cobbleDispersionText.getText();
        sediment.setDispersion(GrainType.COBBLE, text);
    }

    private void saveCobbleTravel() {
        String text = cobbleTravelText.getText();
        sediment.setTravel(GrainType.COBBLE, text);
    }

    private void saveBoulderDispersion() {
        String text = boulderDispersionText.getText();
        sediment.setDispersion(GrainType.BOULDER, text);
    }

    private void saveBoulderTravel() {
        String text = boulderTravelText.getText();
        sediment.setTravel(GrainType.BOULDER, text);
    }

    /**
     * True when any of the twelve fields reports a modification, hidden rows included; evaluation
     * stops at the first modified field.
     */
    @Override
    public boolean hasChanges() {
        return clayDispersionText.isModified() ||
                clayTravelText.isModified() ||
                siltDispersionText.isModified() ||
                siltTravelText.isModified() ||
                sandDispersionText.isModified() ||
                sandTravelText.isModified() ||
                gravelDispersionText.isModified() ||
                gravelTravelText.isModified() ||
                cobbleDispersionText.isModified() ||
                cobbleTravelText.isModified() ||
                boulderDispersionText.isModified() ||
                boulderTravelText.isModified();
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

    // All dispersion fields share the units of the clay dispersion value
    private String getClayDispersionValue() {
        // Read fresh on every call, so a units change in the route reaches all dispersion rows at
        // their next refresh.
        return sediment.getDispersion(GrainType.CLAY).getUnitsLabel();
    }

    // All travel fields share the units of the clay travel value
    private String getClayTravelValue() {
        // Read fresh on every call, like the dispersion units.
        return sediment.getTravel(GrainType.CLAY).getUnitsLabel();
    }

    /**
     * Reloads only the cobble and boulder rows, the ones whose visibility depends on the model
     * version. The clay to gravel rows keep their current text. fireRefresh is called after the
     * reload.
     */
    @Override
    void recalculate() {
        refreshCobbleDispersion();
        refreshCobbleTravel();
        refreshBoulderDispersion();
        refreshBoulderTravel();
        fireRefresh();
    }
}
