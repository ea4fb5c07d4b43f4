/*
 * Edits one tailwater record of a reservoir basin, either the main or the auxiliary one, as rows
 * of label, editor and filler or panel. The constructor picks the record, attaches a
 * TailwaterListener that calls the package-private refresh methods when the basin reports changes,
 * and builds every row up front. getComponents and isModified look only at the rows the selected
 * method uses. apply writes the selected method and its values into the record and blanks the
 * values that method does not use. Changing the method combo fires a "Refresh" property change so
 * a container can ask getComponents again.
 */
package hms.gui.reservoir.element;

import hms.Messages;
import hms.ParamRange;
import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.binding.StageGageBinding;
import hms.gui.button.TableBinding;
import hms.gui.combo.SourceCombo;
import hms.gui.combo.StageGageSelector;
import hms.gui.combo.TableEditor;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.sediment.TailwaterMethod;
import hms.model.basin.sediment.TailwaterLocation;
import hms.model.basin.reservoir.ReservoirBasin;
import hms.model.basin.reservoir.ReservoirChangeListener;
import hms.model.basin.sediment.TailwaterRecord;
import hms.model.data.PairedDataType;
import hms.model.data.Units;
import hms.model.data.GageType;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class TailwaterEditor implements
        ComponentEditor,
        ComponentProvider,
        Applicable,
        Editable,
        Disposable {
    /** (Fire) Property Change Support */
    private final PropertyChangeSupport changeSupport;

    private final ReservoirBasin basin;
    /**
     * The record that every refresh method reads and every setter writes; it is chosen once in the
     * constructor and never replaced.
     */
    private final TailwaterRecord settings;
    /**
     * Kept so reset can detach it; after that, basin changes no longer reach the refresh methods.
     */
    private final ReservoirChangeListener basinListener;

    private LabeledField typeLabel;
    private SourceCombo sourceCombo;
    private LabeledField ratingCurveLabel;
    private TableEditor ratingCurveTable;
    private TableBinding ratingCurvePanel;
    private LabeledField stageGageLabel;
    private StageGageSelector stageGageTable;
    private StageGageBinding stageGagePanel;
    private LabeledField fixedStageLabel;
    private NumberField fixedStageField;

    public TailwaterEditor(ReservoirBasin basin, boolean main) {
        this.changeSupport = new PropertyChangeSupport(this);
        this.basin = basin;
        // The flag only chooses which record is edited; labels later follow settings.isMain()
        // through getBasinType, not this flag.
        this.settings = (main) ? basin.getMainTailwater() : basin.getAuxiliaryTailwater();
        this.basinListener = this.createListener();

        // Runs after settings is assigned, because every build step reads the record to give its
        // widgets their starting values.
        this.initComponents();
    }

    @Override
    public void reset() {
        // Only detaches the basin listener; the widgets and the record keep their current state.
        this.basinListener.detach();
    }

    private ReservoirChangeListener createListener() {
        return new TailwaterListener(this, this.basin);
    }

    /**
     * Create and configure widgets.
     */
    private void initComponents() {
        this.buildTypeRow();
        this.buildRatingCurveRow();
        this.buildStageGageRow();
        this.buildFixedStageRow();
    }

    /**
     * Any selection change in the combo, even back to the starting method, fires a Refresh event;
     * the record itself changes only on apply.
     */
    private void buildTypeRow() {
        final TailwaterLocation type = this.getBasinType();

        // Widget: Label
        this.typeLabel = new LabeledField(type.getLabel());
        this.typeLabel.setToolTipText(type.getToolTip());

        // Default
        this.sourceCombo = new SourceCombo(type);
        this.refreshSourceCombo();

        // Listener
        this.sourceCombo.addActionListener(e -> this.fireRefresh());
    }

    private void buildRatingCurveRow() {
        final String T1 = Messages.getString("ElementReservoir_Tailwater_RatingCurve_L");
        final String TT1 = Messages.getString("ElementReservoir_Tailwater_RatingCurve_TT");
        final String T2 = Messages.getString("ElementReservoir_AuxTailwater_RatingCurve_L");
        final String TT2 = Messages.getString("ElementReservoir_AuxTailwater_RatingCurve_TT");
        // The record's location is compared with MAIN; any other location, such as AUXILIARY, gets
        // the auxiliary label and tooltip keys.
        final boolean main = this.getBasinType().equals(TailwaterLocation.MAIN);

        // Widget: Label
        this.ratingCurveLabel = new LabeledField(main ? T1 : T2, true);
        this.ratingCurveLabel.setToolTipText(main ? TT1 : TT2);

        // Panel: Rating Curve
        this.ratingCurveTable = new TableEditor(PairedDataType.STAGE_FLOW_TABLE);

        // Data: Rating Curve
        this.refreshRatingCurve();
        // The table editor already holds the record's rating curve id when the binding panel wraps
        // it.
        this.ratingCurvePanel = new TableBinding(this.ratingCurveTable);
    }

    private void buildStageGageRow() {
        final String T1 = Messages.getString("ElementReservoir_Tailwater_StageGage_L");
        final String TT1 = Messages.getString("ElementReservoir_Tailwater_StageGage_TT");
        final String T2 = Messages.getString("ElementReservoir_AuxTailwater_StageGage_L");
        final String TT2 = Messages.getString("ElementReservoir_AuxTailwater_StageGage_TT");
        final boolean main = this.getBasinType().equals(TailwaterLocation.MAIN);

        // Widget: Label
        this.stageGageLabel = new LabeledField(main ? T1 : T2, true);
        this.stageGageLabel.setToolTipText(main ? TT1 : TT2);

        // Panel: Stage Gage
        this.stageGageTable = new StageGageSelector(GageType.STAGE_GAGE);

        // Data: Stage Gage
        this.refreshStageGage();
        this.stageGagePanel = new StageGageBinding(this.stageGageTable);
    }

    /**
     * The field uses the default units format, and the units text on the label comes from the
     * record in refreshFixedStage.
     */
    private void buildFixedStageRow() {
        final String T1 = Messages.getString("ElementReservoir_Tailwater_FixedStage_L");
        final String TT1 = Messages.getString("ElementReservoir_Tailwater_FixedStage_TT");
        final String T2 = Messages.getString("ElementReservoir_AuxTailwater_FixedStage_L");
        final String TT2 = Messages.getString("ElementReservoir_AuxTailwater_FixedStage_TT");
        final boolean main = this.getBasinType().equals(TailwaterLocation.MAIN);

        // Widget: Label
        this.fixedStageLabel = new LabeledField(main ? T1 : T2, true);
        this.fixedStageLabel.setToolTipText(main ? TT1 : TT2);

        // Default
        this.fixedStageField = new NumberField(Units.DEFAULT.getFormat());

        // Initialize
        this.refreshFixedStage();
    }

    @Override
    public void refresh() {
        // Re-reads the record into the fixed stage, rating curve and stage gage widgets; the
        // method combo is not touched here and follows basin changes only through
        // refreshSourceCombo.
        this.refreshFixedStage();
        this.refreshRatingCurve();
        this.refreshStageGage();
        this.refreshFixedStage();
    }

    /**
     * Converts the record's method to its display name for this tailwater's location and makes
     * that name the combo's starting value.
     */
    final void refreshSourceCombo() {
        TailwaterMethod copy = this.settings.getOptions();
        this.sourceCombo.setInitialValue(copy.getName(this.getBasinType()));
    }

    final void refreshRatingCurve() {
        String id = this.settings.getRatingCurve();
        this.ratingCurveTable.setInitialValue(id);
    }

    final void refreshStageGage() {
        String id = this.settings.getStageGage();
        this.stageGageTable.setInitialValue(id);
    }

    final void refreshFixedStage() {
        // The label's units and the field's text come from one copy of the fixed stage, so the two
        // match.
        ParamRange copy = this.settings.getFixedStage();
        this.fixedStageLabel.setUnits(copy.getUnits());
        this.fixedStageField.setInitialValue(copy.toString());
    }

    @Override
    public Component[] getComponents() {
        // The method row always comes first; the rating curve, stage gage and fixed stage rows
        // follow in that order, each only if the selected method uses it. For a method with only a
        // rating curve the result has 6 components: three for the method row and three for the
        // rating curve row.
        final List<Component> components = new ArrayList<>(List.of(this.typeComponents()));
        TailwaterMethod options = this.sourceCombo.getSelectedOptions();

        if (options.hasRatingCurve()) {
            components.addAll(List.of(this.ratingCurveComponents()));
        }

        if (options.hasStageGage()) {
            components.addAll(List.of(this.stageGageComponents()));
        }

        if (options.hasFixedStage()) {
            components.addAll(List.of(this.fixedStageComponents()));
        }

        return components.toArray(Component[]::new);
    }

    private Component[] typeComponents() {
        return new Component[]{this.typeLabel, this.sourceCombo, ComponentFactory.createFiller()};
    }

    private Component[] ratingCurveComponents() {
        return new Component[]{this.ratingCurveLabel, this.ratingCurveTable, this.ratingCurvePanel};
    }

    private Component[] stageGageComponents() {
        return new Component[]{this.stageGageLabel, this.stageGageTable, this.stageGagePanel};
    }

    private Component[] fixedStageComponents() {
        return new Component[]{this.fixedStageLabel, this.fixedStageField, ComponentFactory.createFiller()};
    }

    @Override
    public boolean isModified() {
        // A changed method counts on its own; other widgets count only while the selected method
        // shows them, so edits left in a hidden row are ignored.
        boolean basinType = this.sourceCombo.isModified();
        boolean modified = false;
        TailwaterMethod options = this.sourceCombo.getSelectedOptions();

        if (options.hasRatingCurve()) {
            // Plain assignment is enough because modified is still false at this point.
            modified = this.ratingCurveTable.isModified();
        }

        if (options.hasStageGage()) {
            modified |= this.stageGageTable.isModified();
        }

        if (options.hasFixedStage()) {
            modified |= this.fixedStageField.isModified();
        }

        return basinType || modified;
    }

    private void fireRefresh() {
        // PropertyChangeSupport fires even when the old and new values are both null, so this
        // event reaches every listener.
        this.changeSupport.firePropertyChange("Refresh", null, null);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void apply() {
        final TailwaterMethod options = this.sourceCombo.getSelectedOptions();
        // A missing selection becomes an empty id instead of null.
        final String ratingCurveId = Optional.ofNullable(this.ratingCurveTable.getSelectedValue()).orElse("");
        final String stageGageId = Optional.ofNullable(this.stageGageTable.getSelectedValue()).orElse("");
        final String fixedStageS = this.fixedStageField.getText();

        // Set
        this.setBasinOptions(options);
        // The method is stored first, then each value; a value the method does not use is written
        // as an empty string. For a method with only a fixed stage, the rating curve and stage
        // gage ids become empty and the field text becomes the fixed stage.
        this.setRatingCurveName((options.hasRatingCurve()) ? ratingCurveId : "");
        this.setStageGageName((options.hasStageGage()) ? stageGageId : "");
        this.setFixedStageName((options.hasFixedStage()) ? fixedStageS : "");
    }

    private void setBasinOptions(TailwaterMethod options) {
        this.settings.setOptions(options);
    }

    private void setRatingCurveName(String name) {
        this.settings.setRatingCurve(name);
    }

    private void setStageGageName(String name) {
        this.settings.setStageGage(name);
    }

    private void setFixedStageName(String name) {
        this.settings.setFixedStage(name);
    }

    private TailwaterLocation getBasinType() {
        // The location comes from the record itself, so label choice does not depend on the
        // constructor flag.
        return (this.settings.isMain()) ? TailwaterLocation.MAIN : TailwaterLocation.AUXILIARY;
    }

    /**
     * Resets the record to method NONE with every value empty; it writes only to the record and
     * does not touch the widgets directly.
     */
    void clear() {
        this.setBasinOptions(TailwaterMethod.NONE);
        this.setRatingCurveName("");
        this.setStageGageName("");
        this.setFixedStageName("");
    }
}
