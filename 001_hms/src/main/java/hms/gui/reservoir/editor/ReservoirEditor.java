/*
 * Edits a reservoir's storage settings: a storage-kind combo, four paired-data table pickers, a
 * primary-table combo, an initial-condition combo and an initial value field, each loaded from the
 * basin model when built. The combo selections, not the saved model, decide which rows
 * getComponents returns and which values apply writes back, so switching the kind only changes the
 * layout until apply runs. Changing the kind or the initial-condition choice fires a "Refresh"
 * property change so the hosting view can ask for components again. A ReservoirEditorListener
 * calls the package-private load methods to pull model changes back into the widgets.
 */
package hms.gui.reservoir.editor;

import hms.Messages;
import hms.ParamRange;
import hms.ParameterKey;
import hms.gui.GuiListener;
import hms.gui.chooser.PairedDataChooserButton;
import hms.gui.combo.DataListCombo;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.editors.Tab;
import hms.gui.widgets.LabeledField;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.TextField;
import hms.model.basin.sediment.OutflowTableType;
import hms.model.basin.sediment.StorageTableKind;
import hms.model.basin.sediment.StorageVariable;
import hms.model.basin.reservoir.ReservoirStorageListener;
import hms.model.basin.reservoir.ReservoirStorage;
import hms.model.data.FieldLimits;
import hms.model.data.PairedDataType;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Contains the reservoir storage method, its paired data tables, the primary
 * table and the initial condition controls.
 *
 * The table rows shown depend on the selected storage method.
 */
public class ReservoirEditor implements Tab, Editable, ComponentProvider, GuiListener {
   /**
    * Carries only the "Refresh" event, which has no old or new value; listeners join through
    * addRefreshListener.
    */
   private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

   private final ReservoirStorage basin;
   /**
    * Model-change callback object whose overrides call the load methods below; refresh delegates
    * to it.
    */
   private final ReservoirStorageListener listener;

   private LabeledField storeLabel;
   private SearchableComboBox<String> storeCombo;

   private LabeledField elevAreaLabel;
   private DataListCombo elevAreaTable;
   private PairedDataChooserButton elevAreaButton;

   private LabeledField outflowLabel;
   private DataListCombo stageFlowTable;
   private PairedDataChooserButton stageFlowButton;

   private LabeledField elevStorageLabel;
   private DataListCombo elevStorageTable;
   private PairedDataChooserButton elevStorageButton;

   private LabeledField storageOutflowLabel;
   private DataListCombo storageOutflowTable;
   private PairedDataChooserButton storageOutflowButton;

   private LabeledField primaryLabel;
   private SearchableComboBox<String> primaryCombo;

   private LabeledField initLabel;
   private SearchableComboBox<String> initCombo;

   private LabeledField initValueLabel;
   private TextField initValueField;


   public ReservoirEditor(ReservoirStorage basin) {
      this.basin = basin;

      // The listener is built before any widget exists, so none of its callbacks may run before
      // initComponents finishes: every load method it calls dereferences a widget field that is
      // null until then.
      listener = createListener();

      initComponents();
   }


   private ReservoirStorageListener createListener() {
      return new ReservoirEditorListener(this, basin);
   }


	@Override
	public void refresh() {
      listener.refresh();

      elevAreaTable.refresh();
      stageFlowTable.refresh();
      elevStorageTable.refresh();
      storageOutflowTable.refresh();
   }


   /**
    * Order matters here. The store row must come first because loadPrimaryOptions and
    * loadInitOptions call getBasinType, which reads storeCombo. The init row must come before the
    * value row because loadInitValue reads initCombo's selection.
    */
   private void initComponents() {
      initStoreRow();

      initStorageOutflowRow();
      initElevStorageRow();
      initElevAreaRow();

      initStageFlowRow();
      initPrimaryRow();

      initInitRow();
      initValueRow2();
   }


   private void initStoreRow() {
      storeLabel = new LabeledField(Messages.get("ElementReservoir_Store_L"));
      storeLabel.setToolTipText(Messages.get("ElementReservoir_Store_TT"));

      // The options are the labels of the basin's storage table kinds; getBasinType later resolves
      // the selected label back to a kind.
      storeCombo = new SearchableComboBox<String>(FieldLimits.OPTIONS.getLimits());
      loadStoreOptions();

		// The primary-table and initial-condition options are reloaded for the selected kind and a
		// refresh is fired, because the visible table rows depend on this selection;
		// nothing reaches the basin until apply.
		storeCombo.addActionListener(evt -> {
         loadPrimaryOptions();
         loadInitOptions();
         fireRefresh();
      });
   }


   private void initStorageOutflowRow() {
      storageOutflowLabel = new LabeledField(Messages.get("ElementReservoir_SO_L"), true);
      storageOutflowLabel.setToolTipText(Messages.get("ElementReservoir_SO_TT"));

      storageOutflowTable = new DataListCombo(PairedDataType.STORAGE_OUTFLOW_TABLE);
      loadStorageOutflowTable();

      storageOutflowButton = new PairedDataChooserButton(storageOutflowTable);
      storageOutflowButton.setToolTipText(Messages.get("ElementReservoir_SO_Button_TT"));
   }


   private void initElevStorageRow() {
      elevStorageLabel = new LabeledField(Messages.get("ElementReservoir_ES_L"), true);
      elevStorageLabel.setToolTipText(Messages.get("ElementReservoir_ES_TT"));

      elevStorageTable = new DataListCombo(PairedDataType.ELEVATION_STORAGE_TABLE);
      loadElevStorageTable();

      elevStorageButton = new PairedDataChooserButton(elevStorageTable);
      elevStorageButton.setToolTipText(Messages.get("ElementReservoir_ES_Button_TT"));
   }


   private void initElevAreaRow() {
      elevAreaLabel = new LabeledField(Messages.get("ElementReservoir_EA_L"), true);
      elevAreaLabel.setToolTipText(Messages.get("ElementReservoir_EA_TT"));

      elevAreaTable = new DataListCombo(PairedDataType.ELEVATION_AREA_TABLE);
      loadElevAreaTable();

      elevAreaButton = new PairedDataChooserButton(elevAreaTable);
      elevAreaButton.setToolTipText(Messages.get("ElementReservoir_EA_Button_TT"));
   }


   private void initStageFlowRow() {
      outflowLabel = new LabeledField(Messages.get("ElementReservoir_EO_L"), true);
      outflowLabel.setToolTipText(Messages.get("ElementReservoir_EO_TT"));

      stageFlowTable = new DataListCombo(PairedDataType.STAGE_FLOW_TABLE);
      loadStageFlowTable();

      stageFlowButton = new PairedDataChooserButton(stageFlowTable);
      stageFlowButton.setToolTipText(Messages.get("ElementReservoir_EO_Button_TT"));
   }


   private void initPrimaryRow() {
      primaryLabel = new LabeledField(Messages.get("ElementReservoir_Primary_L"));
      primaryLabel.setToolTipText(Messages.get("ElementReservoir_Primary_TT"));

      primaryCombo = new SearchableComboBox<>(FieldLimits.OPTIONS.getLimits());
      loadPrimaryOptions();
   }


   private void initInitRow() {
      initLabel = new LabeledField(Messages.get("ElementReservoir_Init_L"));
      initLabel.setToolTipText(Messages.get("ElementReservoir_Init_TT"));

      initCombo = new SearchableComboBox<String>(FieldLimits.OPTIONS.getLimits());
      loadInitOptions();

		// Attached after loadInitOptions, so no action event raised by the initial selection
		// reaches updateInitValueLabels, which writes initValueLabel before initValueRow2 has
		// created it. A later change relabels the value row and fires a refresh, because this
		// choice shows or hides the value row.
		initCombo.addActionListener(evt -> {
         updateInitValueLabels();
         fireRefresh();
      });
   }


   private void initValueRow2() {
      // Starts with an empty label; loadInitValue relabels it, but only when the current choice is
      // storage, elevation or outflow.
      initValueLabel = new LabeledField("", true);

      initValueField = new TextField(FieldLimits.TEXT.getLimits());
      loadInitValue();
   }


   /**
    * Package-private and final so ReservoirEditorListener can call it. It replaces the option
    * list, then selects the label of the basin's saved store type.
    */
   final void loadStoreOptions() {
      List<String> list = basin.getStorageTableKinds().stream()
                                                    .map(StorageTableKind::getLabel)
                                                    .collect(Collectors.toList());
      storeCombo.setOptions(list);

      String value = basin.getStoreType().getLabel();
      storeCombo.setValue(value);
   }


   /**
    * Each table loader copies one table name from the basin into its combo, overwriting any
    * unsaved selection there.
    */
   final void loadStorageOutflowTable() {
      String value = basin.getStorageOutflowTable();
      storageOutflowTable.setValue(value);
   }


   final void loadElevStorageTable() {
      String value = basin.getElevStorageTable();
      elevStorageTable.setValue(value);
   }


   final void loadElevAreaTable() {
      String value = basin.getElevAreaTable();
      elevAreaTable.setValue(value);
   }


   final void loadStageFlowTable() {
      String value = basin.getStageFlowTable();
      stageFlowTable.setValue(value);
   }


   /**
    * Offers the outflow table types allowed for the kind currently selected in storeCombo, which
    * may differ from the saved kind. It then selects the label that matches the basin's saved
    * primary table.
    */
   final void loadPrimaryOptions() {
      List<String> list = getBasinType().getTableTypes().stream()
                                                        .map(OutflowTableType::getLabel)
                                                        .collect(Collectors.toList());
      primaryCombo.setOptions(list);

      String value = OutflowTableType.fromName(basin.getPrimaryTable()).getLabel();
      primaryCombo.setValue(value);
   }


   /**
    * Options are the storage variables applicable to the selected kind and the basin's init
    * context.
    */
   final void loadInitOptions() {
      List<String> list = StorageVariable.applicableVariables(getBasinType(), basin.getInitContext()).stream()
                                                                                                   .map(StorageVariable::getLabel)
                                                                                                   .collect(Collectors.toList());

      initCombo.setOptions(list);
      String value = basin.getInitVariable().getLabel();

      // If the saved variable is not in the list, for example after the kind was changed, the
      // selection falls back to outflow equals inflow, so the combo never shows a value outside
      // its list.
      String selected = list.contains(value) ? value : StorageVariable.OUTFLOW_EQUALS_INFLOW.getLabel();
      initCombo.setValue(selected);
   }


   final void loadInitValue() {
      // Relabels first, so the label and range text match the current initCombo choice before the
      // value appears.
      updateInitValueLabels();

      String value = basin.getInitValue().toString();
      initValueField.setValue(value);
   }


   /**
    * Picks the value row's label, tooltip and range text from the selected variable. ParamRange
    * formats the range for the matching ParameterKey at the basin's init precision.
    */
   private void updateInitValueLabels() {
      StorageVariable var = StorageVariable.fromName(initCombo.getValue());
      int precision = basin.getInitPrecision();

      String title;
      String toolTip;
      String range;

      if (StorageVariable.STORAGE.equals(var)) {
         title = Messages.get("ElementReservoir_InitS_Val_L");
         toolTip = Messages.get("ElementReservoir_InitS_Val_TT");
         range = ParamRange.format(ParameterKey.INITIAL_STORAGE.toString(), precision);

      } else if (StorageVariable.ELEVATION.equals(var)) {
         title = Messages.get("ElementReservoir_InitE_Val_L");
         toolTip = Messages.get("ElementReservoir_InitE_Val_TT");
         range = ParamRange.format(ParameterKey.INITIAL_ELEVATION.toString(), precision);

      } else if (StorageVariable.OUTFLOW.equals(var)) {
         title = Messages.get("ElementReservoir_InitQ_Val_L");
         toolTip = Messages.get("ElementReservoir_InitQ_Val_TT");
         range = ParamRange.format(ParameterKey.INITIAL_OUTFLOW.toString(), precision);

      } else {
         // Any other choice, such as outflow equals inflow, leaves the previous label text in
         // place; getComponents omits the value row when outflow equals inflow is selected.
         return;
      }

      initValueLabel.setLabel(title);
      initValueLabel.setValueText(range);
      initValueLabel.setToolTipText(toolTip);
   }


	@Override
	public Component[] getComponents() {
      // Every row adds exactly three components: a label, an editor, and a chooser button or
      // spacer. For example, elevation-area-outflow yields the store, elevation-area, stage-flow,
      // primary and init rows, plus the value row unless outflow equals inflow is chosen: 6 × 3 =
      // 18 components.
      List<Component> list = new ArrayList<>(List.of(storeRow()));
      StorageTableKind kind = getBasinType();

      if (showStorageOutflowRow(kind)) {
         list.addAll(List.of(storageOutflowRow()));
      }

      if (showElevStorageRow(kind)) {
         list.addAll(List.of(elevStorageRow()));
      }

      if (showElevAreaRow(kind)) {
         list.addAll(List.of(elevAreaRow()));
      }

      if (showStageFlowRow(kind)) {
         list.addAll(List.of(stageFlowRow()));
      }

      if (showPrimaryRow(kind)) {
         list.addAll(List.of(primaryRow()));
      }

      list.addAll(List.of(initRow()));

      if (!isOutflowEqualsInflow()) {
         list.addAll(List.of(initValueRow()));
      }

      return list.toArray(Component[]::new);
	}


   private Component[] storeRow() {
      return new Component[] { storeLabel, storeCombo, ComponentFactory.spacer() };
   }


   private Component[] storageOutflowRow() {
      return new Component[] { storageOutflowLabel, storageOutflowTable, storageOutflowButton };
   }


   private Component[] elevStorageRow() {
      return new Component[] { elevStorageLabel, elevStorageTable, elevStorageButton };
   }


   private Component[] elevAreaRow() {
      return new Component[] { elevAreaLabel, elevAreaTable, elevAreaButton };
   }


   private Component[] stageFlowRow() {
      return new Component[] { outflowLabel, stageFlowTable, stageFlowButton };
   }


   private Component[] primaryRow() {
      return new Component[] { primaryLabel, primaryCombo, ComponentFactory.spacer() };
   }


   private Component[] initRow() {
      return new Component[] { initLabel, initCombo, ComponentFactory.spacer() };
   }


   private Component[] initValueRow() {
      return new Component[] { initValueLabel, initValueField, ComponentFactory.spacer() };
   }


	@Override
	public boolean isModified() {
      // Checks every widget, including those in rows the current kind hides. An unsaved edit in a
      // hidden row therefore still counts as a modification, even though apply does not write it.
      boolean storeModified           = storeCombo.isModified();
      boolean elevAreaModified        = elevAreaTable.isModified();
      boolean stageFlowModified       = stageFlowTable.isModified();
      boolean elevStorageModified     = elevStorageTable.isModified();
      boolean storageOutflowModified  = storageOutflowTable.isModified();
      boolean primaryModified         = primaryCombo.isModified();
      boolean initModified            = initCombo.isModified();
      boolean initValueModified       = initValueField.isModified();

		return storeModified            ||
             elevAreaModified         ||
             stageFlowModified        ||
             elevStorageModified      ||
             storageOutflowModified   ||
             primaryModified          ||
             initModified             ||
             initValueModified;
	}


	@Override
	public void apply() {
		// The kind comes from the combo, so the rows written below are the ones currently shown.
		StorageTableKind kind = getBasinType();

      // All widget values are read before the first basin setter runs. The listener's callbacks
      // reload these widgets from the basin, so reading first keeps any reload raised by a setter
      // from replacing values not yet written.
      String storageOutflow = storageOutflowTable.getValue();
      String elevStorage = elevStorageTable.getValue();
      String elevArea = elevAreaTable.getValue();
      String stageFlow = stageFlowTable.getValue();
      String primary = primaryCombo.getValue();

      String init = initCombo.getValue();
      String initValue = initValueField.getText();

      setType(kind);

      // Tables for hidden rows are skipped, so the basin keeps whatever it already held for them.
      if (showStorageOutflowRow(kind)) {
         setStorageOutflowTable(storageOutflow);
      }

      if (showElevStorageRow(kind)) {
         setElevStorageTable(elevStorage);
      }

      if (showElevAreaRow(kind)) {
         setElevAreaTable(elevArea);
      }

      if (showStageFlowRow(kind)) {
         setStageFlowTable(stageFlow);
      }

      if (showPrimaryRow(kind)) {
         setPrimaryTable(primary);
      }

      // Written for every kind.
      setInitialCondition(init, initValue);
	}


   private void setType(StorageTableKind kind) {
      basin.setType(kind);
   }


   private void setStorageOutflowTable(String value) {
      // A combo with no selection is stored as an empty string rather than null; the other three
      // table setters do the same.
      basin.setStorageOutflowTable(value == null ? "" : value);
   }


   private void setElevStorageTable(String value) {
      basin.setElevStorageTable(value == null ? "" : value);
   }


   private void setElevAreaTable(String value) {
      basin.setElevAreaTable(value == null ? "" : value);
   }


   private void setStageFlowTable(String value) {
      basin.setStageFlowTable(value == null ? "" : value);
   }


   private void setPrimaryTable(String value) {
      // The combo holds a label. It is resolved to an OutflowTableType, and only that type's
      // paired data type is stored.
      PairedDataType dataType = OutflowTableType.fromName(value).getPairedDataType();
      basin.setPrimaryType(dataType);
   }


   private void setInitialCondition(String name, String value) {
      StorageVariable var = StorageVariable.fromName(name);
      boolean usesOutflowAsInflow = isOutflowEqualsInflow();

      // With outflow equals inflow chosen, the typed text is discarded and an empty string is
      // stored, matching the hidden value row. The flag is written after the condition.
      String initial = usesOutflowAsInflow ? "" : value;

      basin.setInitialCondition(var, initial);
      basin.setOutflowEqualsInflow(usesOutflowAsInflow);
   }


   private void fireRefresh() {
      // PropertyChangeSupport still delivers an event whose old and new values are both null, so
      // every call reaches all listeners.
      changes.firePropertyChange("Refresh", null, null);
   }


   public void addRefreshListener(PropertyChangeListener listener) {
      changes.addPropertyChangeListener(listener);
   }


   private StorageTableKind getBasinType() {
      // Reads the unsaved combo selection, not the basin's stored type.
      return StorageTableKind.fromName(storeCombo.getValue());
   }


   private boolean isOutflowEqualsInflow() {
      String value = initCombo.getValue();
      // Compared case-insensitively against the label. A null selection gives false and is treated
      // as a choice that carries a value.
      return StorageVariable.OUTFLOW_EQUALS_INFLOW.getLabel().equalsIgnoreCase(value);
   }


   /**
    * True for storage-outflow, elevation-storage-outflow and elevation-storage-area-outflow, the
    * kinds whose names include both storage and outflow.
    */
   private boolean showStorageOutflowRow(StorageTableKind kind) {
      boolean storageOutflow = StorageTableKind.STORAGE_OUTFLOW.equals(kind);
      boolean tEso = StorageTableKind.ELEVATION_STORAGE_OUTFLOW.equals(kind);
      boolean tEsao = StorageTableKind.ELEVATION_STORAGE_AREA_OUTFLOW.equals(kind);

      return storageOutflow || tEso || tEsao;
   }


   /**
    * True for the four kinds whose names include both elevation and storage.
    */
   private boolean showElevStorageRow(StorageTableKind kind) {
      boolean tEs = StorageTableKind.ELEVATION_STORAGE.equals(kind);
      boolean tEsa = StorageTableKind.ELEVATION_STORAGE_AREA.equals(kind);
      boolean tEso = StorageTableKind.ELEVATION_STORAGE_OUTFLOW.equals(kind);
      boolean tEsao = StorageTableKind.ELEVATION_STORAGE_AREA_OUTFLOW.equals(kind);

      return tEs || tEsa || tEso || tEsao;
   }


   /**
    * True for the four kinds whose names include both elevation and area.
    * Elevation-storage-area-outflow is the only kind that shows the storage-outflow,
    * elevation-storage and elevation-area rows together.
    */
   private boolean showElevAreaRow(StorageTableKind kind) {
      boolean tEa = StorageTableKind.ELEVATION_AREA.equals(kind);
      boolean tEsa = StorageTableKind.ELEVATION_STORAGE_AREA.equals(kind);
      boolean tEsao = StorageTableKind.ELEVATION_STORAGE_AREA_OUTFLOW.equals(kind);
      boolean tEao = StorageTableKind.ELEVATION_AREA_OUTFLOW.equals(kind);

      return tEa || tEsa || tEsao || tEao;
   }


   /**
    * Only the two kinds that combine elevation, area and outflow show the primary-table choice.
    */
   private boolean showPrimaryRow(StorageTableKind kind) {
      boolean kEsao = StorageTableKind.ELEVATION_STORAGE_AREA_OUTFLOW.equals(kind);
      boolean kEao = StorageTableKind.ELEVATION_AREA_OUTFLOW.equals(kind);

      return kEsao || kEao;
   }


   private boolean showStageFlowRow(StorageTableKind kind) {
      // Only elevation-area-outflow shows the stage-flow row; elevation-storage-area-outflow shows
      // the storage-outflow row instead.
      return StorageTableKind.ELEVATION_AREA_OUTFLOW.equals(kind);
   }
}
