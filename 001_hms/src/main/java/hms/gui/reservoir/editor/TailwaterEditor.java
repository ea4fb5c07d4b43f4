/*
 * Edits one tailwater record of a reservoir, the main or the auxiliary one chosen at construction,
 * through a method combo, a rating-curve picker, a stage-gage picker and a fixed-stage field. The
 * selected method's usesOutflow, usesSpecifiedStage and usesFixedStage flags decide which rows
 * getComponents returns and which values apply keeps. A method change fires a "Refresh" property
 * change so the host can rebuild the layout. A TailwaterEditorListener calls the package-private
 * load methods to reload widgets when the record changes.
 */
package hms.gui.reservoir.editor;

import hms.Messages;
import hms.ParamRange;
import hms.gui.GuiListener;
import hms.gui.button.GageChooserButton;
import hms.gui.chooser.PairedDataChooserButton;
import hms.gui.combo.DataListCombo;
import hms.gui.combo.GageListCombo;
import hms.gui.combo.TailwaterMethodCombo;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.editors.Tab;
import hms.gui.widgets.LabeledField;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.TextField;
import hms.model.basin.reservoir.ReservoirBasin;
import hms.model.basin.sediment.TailwaterListener;
import hms.model.basin.sediment.TailwaterLocation;
import hms.model.basin.sediment.TailwaterMethod;
import hms.model.basin.sediment.TailwaterRecord;
import hms.model.data.FieldLimits;
import hms.model.data.GageType;
import hms.model.data.PairedDataType;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class TailwaterEditor implements Tab, Editable, ComponentProvider, GuiListener {
   private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

   /**
    * Only passed to the listener; all reads and writes go through tailwater.
    */
   private final ReservoirBasin reservoir;
   private final TailwaterRecord tailwater;
   private final TailwaterListener listener;


   private LabeledField tailwaterTypeLabel;
   private TailwaterMethodCombo tailwaterTypeCombo;

   private LabeledField ratingCurveLabel;
   private DataListCombo ratingCurveTable;
   private PairedDataChooserButton ratingCurveButton;

   private LabeledField stageGageLabel;
   private GageListCombo stageGageCombo;
   private GageChooserButton stageGageButton;

   private LabeledField fixedStageLabel;
   private TextField fixedStageField;


   public TailwaterEditor(ReservoirBasin reservoir, boolean main) {
      this.reservoir = reservoir;

      // Fixed for the editor's life; every load and set method works on this record.
      tailwater = main ? reservoir.getMainTailwater() : reservoir.getAuxTailwater();
      listener = createListener();
      initComponents();
   }


   private TailwaterListener createListener() {
      return new TailwaterEditorListener(this, reservoir);
   }


   @Override
   public void refresh() {
      listener.refresh();
   }


   private void initComponents() {
      initTailwaterTypeRow();
      initRatingCurveRow();
      initStageGageRow();
      initFixedStageRow();
   }


   private void initTailwaterTypeRow() {
      // The label and the method combo follow whether the record itself reports being the main
      // tailwater, not the constructor flag.
      TailwaterLocation location = getTailwaterType();
      tailwaterTypeLabel = new LabeledField(location.getLabel());
      tailwaterTypeLabel.setToolTipText(location.getTooltip());

      tailwaterTypeCombo = new TailwaterMethodCombo(location);
      loadTailwaterType();

      // Only fires a refresh; the record is written in apply.
      tailwaterTypeCombo.addActionListener(evt -> fireRefresh());
   }


   private void initRatingCurveRow() {
      String label1 = Messages.get("ElementReservoir_Tailwater_RatingCurve_L");
      String tip1 = Messages.get("ElementReservoir_Tailwater_RatingCurve_TT");

      String label2 = Messages.get("ElementReservoir_AuxTailwater_RatingCurve_L");
      String tip2 = Messages.get("ElementReservoir_AuxTailwater_RatingCurve_TT");

      // Each value row picks its main or auxiliary message pair from the record's location; the
      // next two rows repeat the same test.
      boolean main = getTailwaterType().equals(TailwaterLocation.MAIN);

      ratingCurveLabel = new LabeledField(main ? label1 : label2, true);
      ratingCurveLabel.setToolTipText(main ? tip1 : tip2);

      ratingCurveTable = new DataListCombo(PairedDataType.STAGE_FLOW_TABLE);
      loadRatingCurveTable();

      ratingCurveButton = new PairedDataChooserButton(ratingCurveTable);
   }


   private void initStageGageRow() {
      String label1 = Messages.get("ElementReservoir_Tailwater_StageGage_L");
      String tip1 = Messages.get("ElementReservoir_Tailwater_StageGage_TT");

      String label2 = Messages.get("ElementReservoir_AuxTailwater_StageGage_L");
      String tip2 = Messages.get("ElementReservoir_AuxTailwater_StageGage_TT");

      boolean main = getTailwaterType().equals(TailwaterLocation.MAIN);

      stageGageLabel = new LabeledField(main ? label1 : label2, true);
      stageGageLabel.setToolTipText(main ? tip1 : tip2);

      stageGageCombo = new GageListCombo(GageType.STAGE_GAGE);
      loadStageGage();

      stageGageButton = new GageChooserButton(stageGageCombo);
   }


   private void initFixedStageRow() {
      String label1 = Messages.get("ElementReservoir_Tailwater_FixedStage_L");
      String tip1 = Messages.get("ElementReservoir_Tailwater_FixedStage_TT");

      String label2 = Messages.get("ElementReservoir_AuxTailwater_FixedStage_L");
      String tip2 = Messages.get("ElementReservoir_AuxTailwater_FixedStage_TT");

      boolean main = getTailwaterType().equals(TailwaterLocation.MAIN);

      fixedStageLabel = new LabeledField(main ? label1 : label2, true);
      fixedStageLabel.setToolTipText(main ? tip1 : tip2);

      fixedStageField = new TextField(FieldLimits.TEXT.getLimits());
      loadFixedStage();
   }


   final void loadTailwaterType() {
      // The display key depends on the location, so the same method can show different text in the
      // main and auxiliary editors.
      TailwaterMethod dne = tailwater.getMethod();
      tailwaterTypeCombo.setValue(dne.getDisplayKey(getTailwaterType()));
   }


   final void loadRatingCurveTable() {
      String value = tailwater.getRatingCurveTable();
      ratingCurveTable.setValue(value);
   }


   final void loadStageGage() {
      String value = tailwater.getStageGage();
      stageGageCombo.setValue(value);
   }


   final void loadFixedStage() {
      // The label's value text and the field's text both come from the stored ParamRange.
      ParamRange range = tailwater.getFixedStage();

      fixedStageLabel.setValueText(range.getValue());
      fixedStageField.setValue(range.toString());
   }


	@Override
	public Component[] getComponents() {
      List<Component> list = new ArrayList<>(List.of(tailwaterTypeRow()));
		// Several flags may be true at once, and each adds its own row after the method row; a
		// method with none shows only the method row.
		TailwaterMethod currentTailwaterType = tailwaterTypeCombo.getValue();

      if (currentTailwaterType.usesOutflow()) {
         list.addAll(List.of(ratingCurveRow()));
      }

      if (currentTailwaterType.usesSpecifiedStage()) {
         list.addAll(List.of(stageGageRow()));
      }

      if (currentTailwaterType.usesFixedStage()) {
         list.addAll(List.of(fixedStageRow()));
      }

      return list.toArray(Component[]::new);
	}


   private Component[] tailwaterTypeRow() {
      return new Component[] { tailwaterTypeLabel, tailwaterTypeCombo, ComponentFactory.spacer() };
   }


   private Component[] ratingCurveRow() {
      return new Component[] { ratingCurveLabel, ratingCurveTable, ratingCurveButton };
   }


   private Component[] stageGageRow() {
      return new Component[] { stageGageLabel, stageGageCombo, stageGageButton };
   }


   private Component[] fixedStageRow() {
      return new Component[] { fixedStageLabel, fixedStageField, ComponentFactory.spacer() };
   }


   @Override
   public boolean isModified() {
      boolean typeChanged = tailwaterTypeCombo.isModified();
      boolean change = false;
      // Widgets in rows the selected method hides are never consulted, so edits there do not
      // count.
      TailwaterMethod currentTailwaterType = tailwaterTypeCombo.getValue();

      if (currentTailwaterType.usesOutflow()) {
         change = ratingCurveTable.isModified();
      }

      if (currentTailwaterType.usesSpecifiedStage()) {
         change = change || stageGageCombo.isModified();
      }

      if (currentTailwaterType.usesFixedStage()) {
         change = change || fixedStageField.isModified();
      }

      return typeChanged || change;
   }


   private void fireRefresh() {
      // Both values are null, so PropertyChangeSupport always delivers the event.
      changes.firePropertyChange("Refresh", null, null);
   }


   public void addRefreshListener(PropertyChangeListener listener) {
      changes.addPropertyChangeListener(listener);
   }


   @Override
   public void apply() {
		TailwaterMethod tType = tailwaterTypeCombo.getValue();
      // Null picker selections become empty strings.
      String ratingCurve = Optional.ofNullable(ratingCurveTable.getValue()).orElse("");
      String stageGage = Optional.ofNullable(stageGageCombo.getValue()).orElse("");
      String fixedValue = fixedStageField.getText();

      setTailwaterType(tType);
      // Values the selected method does not use are written as empty strings, which clears
      // anything stored earlier. For example, a fixed-stage-only method keeps the fixed value and
      // blanks the rating curve and the stage gage.
      setRatingCurveTable(tType.usesOutflow() ? ratingCurve : "");
      setStageGage(tType.usesSpecifiedStage() ? stageGage : "");
      setFixedStage(tType.usesFixedStage() ? fixedValue : "");
   }


   private void setTailwaterType(TailwaterMethod value) {
      tailwater.setMethod(value);
   }


   private void setRatingCurveTable(String value) {
      tailwater.setRatingCurveTable(value);
   }


   private void setStageGage(String value) {
      tailwater.setStageGage(value);
   }


   private void setFixedStage(String value) {
      tailwater.setFixedStage(value);
   }


   private TailwaterLocation getTailwaterType() {
      // Maps the record's own main flag to the location that selects labels and display keys.
      return tailwater.isMainTailwater() ? TailwaterLocation.MAIN : TailwaterLocation.AUXILIARY;
   }


   /**
    * Writes straight to the record without touching the widgets: method NONE and every value
    * empty.
    */
   public void reset() {
      setTailwaterType(TailwaterMethod.NONE);
      setRatingCurveTable("");
      setStageGage("");
      setFixedStage("");
   }
}
