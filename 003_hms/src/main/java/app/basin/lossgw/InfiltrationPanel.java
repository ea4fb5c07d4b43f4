/*
 * Edits the infiltration loss settings of a LossModel: an initial-state method plus six
 * parameters, each with a value-source combo that selects between a grid field, a specified-values
 * panel, or neither. The constructor creates an InfiltrationListener whose callbacks reload single
 * widgets through the load methods, and dispose detaches it. getRowComponents rebuilds the visible
 * rows from the current combo selections, and every combo's action calls refreshLayout so those
 * rows follow the user's choice. applyChanges writes the method, then only the parameter groups
 * that method uses, then suction, conductivity and impervious, storing a grid name only when its
 * source is STATE_GRID.
 */
package app.basin.lossgw;

import hms.Hms;
import hms.Messages;
import hms.gis.GisImporter;
import hms.gui.basin.element.ValuesPanel;
import hms.gui.button.FrequencyChooserButton;
import hms.gui.combo.CanopyMethodCombo;
import hms.gui.combo.DeficitGridPanel;
import hms.gui.combo.DeficitTypeCombo;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.BasinModel;
import hms.model.basin.ValueSource;
import hms.model.basin.loss.CanopyMethod;
import hms.model.basin.loss.LossModel;
import hms.model.basin.greenampt.LossParameter;
import hms.model.basin.loss.ModelListener;
import hms.model.data.ModelRegistry;
import hms.model.data.GridType;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Panel exposing infiltration loss parameters.
 *
 */

public class InfiltrationPanel
  extends ParameterPanel
  {

  //--------------------------
  // Private Data Members
  //--------------------------

  private final LossModel model;

  /**
   * Its callbacks call the load methods below, which read widget fields that initComponents sets.
   */
  private final ModelListener listener;

  // Initial Method

  private LabeledField initialMethodLabel;

  private CanopyMethodCombo initialMethodCombo;

  // Initial Content

  private LabeledField initialContentTypeLabel;

  private DeficitTypeCombo initialContentTypeCombo;

  private LabeledField initialContentLabel;

  private DeficitGridPanel initialContentField;

  private FrequencyChooserButton initialContentEditor;

  private ValuesPanel initialContentValues;

  // Max Content

  private LabeledField maxContentTypeLabel;

  private DeficitTypeCombo maxContentTypeCombo;

  private LabeledField maxContentLabel;

  private DeficitGridPanel maxContentField;

  private FrequencyChooserButton maxContentEditor;

  private ValuesPanel maxContentValues;

  // Initial Deficit

  private LabeledField initialDeficitTypeLabel;

  private DeficitTypeCombo initialDeficitTypeCombo;

  private LabeledField initialDeficitLabel;

  private DeficitGridPanel initialDeficitField;

  private FrequencyChooserButton initialDeficitEditor;

  private ValuesPanel initialDeficitValues;

  // Suction

  private LabeledField suctionTypeLabel;

  private DeficitTypeCombo suctionTypeCombo;

  private LabeledField suctionLabel;

  private DeficitGridPanel suctionField;

  private FrequencyChooserButton suctionEditor;

  private ValuesPanel suctionValues;

  // Conductivity

  private LabeledField conductivityTypeLabel;

  private DeficitTypeCombo conductivityTypeCombo;

  private LabeledField conductivityLabel;

  private DeficitGridPanel conductivityField;

  private FrequencyChooserButton conductivityEditor;

  private ValuesPanel conductivityValues;

  // Impervious

  private LabeledField imperviousTypeLabel;

  private DeficitTypeCombo imperviousTypeCombo;

  private LabeledField imperviousLabel;

  private DeficitGridPanel imperviousField;

  private FrequencyChooserButton imperviousEditor;

  private ValuesPanel imperviousValues;

  //-----------------------
  // Constructor
  //-----------------------

  /**
   Creates a new <code>InfiltrationPanel</code> object.
   */

  public InfiltrationPanel(final LossModel lossModel)
    {
    // model is assigned first because createListener passes it to the InfiltrationListener, and
    // the listener is created before initComponents builds the widgets it reloads.
    model = lossModel;
    listener = createListener();
    initComponents();
    }

  private ModelListener createListener()
    {
    return new InfiltrationListener(this, model);
    }

  @Override
  public void dispose()
    {
    if (listener != null)
      {
      listener.detach();
      }
    }

  /**
   * Builds in three passes: the method combo and the six type combos, then the six grid fields
   * with their editor buttons, then the six values panels. Each step loads its widget from the
   * model right after creating it, so a widget must exist before its load method runs.
   */
  private void initComponents()
    {
    initInitialMethod();
    initInitialContentRow();
    initMaxContentRow();
    initInitialDeficitRow();
    initSuctionRow();
    initConductivityRow();
    initImperviousRow();

    initInitialContentField();
    initMaxContentField();
    initInitialDeficitField();
    initSuctionField();
    initConductivityField();
    initImperviousField();

    initInitialContentValues();
    initMaxContentValues();
    initInitialDeficitValues();
    initSuctionValues();
    initConductivityValues();
    initImperviousValues();
    }

  private void initInitialMethod()
    {
    // This label uses the one-argument LabeledField constructor, unlike the parameter labels,
    // which pass true.
    initialMethodLabel = new LabeledField(Messages.get("LAA_InitialMethod_L"));
    initialMethodLabel.setToolTipText(Messages.get("LAA_InitialMethod_TT"));

    initialMethodCombo = new CanopyMethodCombo();
    loadMethod();
    // Switching between CONTENT and DEFICIT changes which parameter blocks getRowComponents
    // returns, so a selection change calls refreshLayout.
    initialMethodCombo.addActionListener(event -> refreshLayout());
    }

  private void initInitialContentRow()
    {
    initialContentTypeLabel = new LabeledField(Messages.get("LAA_InitialContent_Type_L"), true);
    initialContentTypeLabel.setToolTipText(Messages.get("LAA_InitialContent_Type_TT"));

    initialContentTypeCombo = new DeficitTypeCombo();
    loadInitialContentType();
    // Each type combo refreshes the layout the same way, because its source decides whether a grid
    // row, a values panel or nothing follows it.
    initialContentTypeCombo.addActionListener(event -> refreshLayout());
    }

  private void initMaxContentRow()
    {
    maxContentTypeLabel = new LabeledField(Messages.get("LAA_MaxContent_Type_L"), true);
    maxContentTypeLabel.setToolTipText(Messages.get("LAA_MaxContent_Type_TT"));

    maxContentTypeCombo = new DeficitTypeCombo();
    loadMaxContentType();
    maxContentTypeCombo.addActionListener(event -> refreshLayout());
    }

  private void initInitialDeficitRow()
    {
    initialDeficitTypeLabel = new LabeledField(Messages.get("LAA_InitialDeficit_Type_L"), true);
    initialDeficitTypeLabel.setToolTipText(Messages.get("LAA_InitialDeficit_Type_TT"));

    initialDeficitTypeCombo = new DeficitTypeCombo();
    loadInitialDeficitType();
    initialDeficitTypeCombo.addActionListener(event -> refreshLayout());
    }

  private void initSuctionRow()
    {
    suctionTypeLabel = new LabeledField(Messages.get("LAA_Suction_Type_L"), true);
    suctionTypeLabel.setToolTipText(Messages.get("LAA_Suction_Type_TT"));

    suctionTypeCombo = new DeficitTypeCombo();
    loadSuctionType();
    suctionTypeCombo.addActionListener(event -> refreshLayout());
    }

  private void initConductivityRow()
    {
    conductivityTypeLabel = new LabeledField(Messages.get("LAA_Conductivity_Type_L"), true);
    conductivityTypeLabel.setToolTipText(Messages.get("LAA_Conductivity_Type_TT"));

    conductivityTypeCombo = new DeficitTypeCombo();
    loadConductivityType();
    conductivityTypeCombo.addActionListener(event -> refreshLayout());
    }

  private void initImperviousRow()
    {
    imperviousTypeLabel = new LabeledField(Messages.get("LAA_Impervious_Type_L"), true);
    imperviousTypeLabel.setToolTipText(Messages.get("LAA_Impervious_Type_TT"));

    imperviousTypeCombo = new DeficitTypeCombo();
    loadImperviousType();
    imperviousTypeCombo.addActionListener(event -> refreshLayout());
    }

  private void initInitialContentField()
    {
    initialContentLabel = new LabeledField(Messages.get("LAA_InitialContent_L"), true);
    initialContentLabel.setToolTipText(Messages.get("LAA_InitialContent_TT"));

    // Initial content, max content and initial deficit all use the WATER_CONTENT grid type;
    // suction, conductivity and impervious each use a type of their own.
    initialContentField = new DeficitGridPanel(GridType.WATER_CONTENT);
    loadInitialContent();

    // The editor button wraps the field, so it is built only after the field exists and has been
    // loaded.
    initialContentEditor = new FrequencyChooserButton(initialContentField);
    }

  private void initMaxContentField()
    {
    maxContentLabel = new LabeledField(Messages.get("LAA_MaxContent_L"), true);
    maxContentLabel.setToolTipText(Messages.get("LAA_MaxContent_TT"));

    maxContentField = new DeficitGridPanel(GridType.WATER_CONTENT);
    loadMaxContent();

    maxContentEditor = new FrequencyChooserButton(maxContentField);
    }

  private void initInitialDeficitField()
    {
    initialDeficitLabel = new LabeledField(Messages.get("LAA_InitialDeficit_L"), true);
    initialDeficitLabel.setToolTipText(Messages.get("LAA_InitialDeficit_TT"));

    initialDeficitField = new DeficitGridPanel(GridType.WATER_CONTENT);
    loadInitialDeficit();

    initialDeficitEditor = new FrequencyChooserButton(initialDeficitField);
    }

  private void initSuctionField()
    {
    suctionLabel = new LabeledField(Messages.get("LAA_Suction_L"), true);
    suctionLabel.setToolTipText(Messages.get("LAA_Suction_TT"));

    suctionField = new DeficitGridPanel(GridType.WATER_POTENTIAL);
    loadSuction();

    suctionEditor = new FrequencyChooserButton(suctionField);
    }

  private void initConductivityField()
    {
    conductivityLabel = new LabeledField(Messages.get("LAA_Conductivity_L"), true);
    conductivityLabel.setToolTipText(Messages.get("LAA_Conductivity_TT"));

    conductivityField = new DeficitGridPanel(GridType.PERCOLATION_RATE);
    loadConductivity();

    conductivityEditor = new FrequencyChooserButton(conductivityField);
    }

  private void initImperviousField()
    {
    imperviousLabel = new LabeledField(Messages.get("LAA_Impervious_L"), true);
    imperviousLabel.setToolTipText(Messages.get("LAA_Impervious_TT"));

    imperviousField = new DeficitGridPanel(GridType.IMPERVIOUS_AREA);
    loadImpervious();

    imperviousEditor = new FrequencyChooserButton(imperviousField);
    }

  private void initInitialContentValues()
    {
    // All six values panels share the same units text and the same editor action; only the message
    // keys differ.
    initialContentValues = createValuesField("LAA_InitialContent_Values_L", "LAA_InitialContent_Values_TT");
    }

  private void initMaxContentValues()
    {
    maxContentValues = createValuesField("LAA_MaxContent_Values_L", "LAA_MaxContent_Values_TT");
    }

  private void initInitialDeficitValues()
    {
    initialDeficitValues = createValuesField("LAA_InitialDeficit_Values_L", "LAA_InitialDeficit_Values_TT");
    }

  private void initSuctionValues()
    {
    suctionValues = createValuesField("LAA_Suction_Values_L", "LAA_Suction_Values_TT");
    }

  private void initConductivityValues()
    {
    conductivityValues = createValuesField("LAA_Conductivity_Values_L", "LAA_Conductivity_Values_TT");
    }

  private void initImperviousValues()
    {
    imperviousValues = createValuesField("LAA_Impervious_Values_L", "LAA_Impervious_Values_TT");
    }

  final void loadMethod()
    {
    // The model stores the method as a raw value; CanopyMethod.of maps it to the enum, and the
    // combo is matched by that constant's name.
    String value = CanopyMethod.of(model.getInitialMethod()).getName();
    initialMethodCombo.selectByName(value);
    }

  final void loadInitialContentType()
    {
    // Each type combo is selected by the name of the ValueSource stored for its LossParameter.
    String value = model.getValueSource(LossParameter.INITIAL_CONTENT).getName();
    initialContentTypeCombo.selectByName(value);
    }

  final void loadMaxContentType()
    {
    // Max content reads the SATURATED_CONTENT entry.
    String value = model.getValueSource(LossParameter.SATURATED_CONTENT).getName();
    maxContentTypeCombo.selectByName(value);
    }

  final void loadInitialDeficitType()
    {
    // Initial deficit reads the MOISTURE_DEFICIT entry.
    String value = model.getValueSource(LossParameter.MOISTURE_DEFICIT).getName();
    initialDeficitTypeCombo.selectByName(value);
    }

  final void loadSuctionType()
    {
    String value = model.getValueSource(LossParameter.WETTING_FRONT_SUCTION).getName();
    suctionTypeCombo.selectByName(value);
    }

  final void loadConductivityType()
    {
    String value = model.getValueSource(LossParameter.HYDRAULIC_CONDUCTIVITY).getName();
    conductivityTypeCombo.selectByName(value);
    }

  final void loadImperviousType()
    {
    String value = model.getValueSource(LossParameter.PERCENT_IMPERVIOUS).getName();
    imperviousTypeCombo.selectByName(value);
    }

  final void loadInitialContent()
    {
    // Grid loaders copy the model's grid name into the field unchanged; the null-to-empty
    // conversion happens only on save.
    String value = model.getInitialContentGrid();
    initialContentField.setGridName(value);
    }

  final void loadMaxContent()
    {
    String value = model.getSaturatedContentGrid();
    maxContentField.setGridName(value);
    }

  final void loadInitialDeficit()
    {
    String value = model.getInitialDeficitGrid();
    initialDeficitField.setGridName(value);
    }

  final void loadSuction()
    {
    String value = model.getSuctionGrid();
    suctionField.setGridName(value);
    }

  final void loadConductivity()
    {
    String value = model.getConductivityGrid();
    conductivityField.setGridName(value);
    }

  final void loadImpervious()
    {
    String value = model.getImperviousGrid();
    imperviousField.setGridName(value);
    }

  @Override
  public Component[] getRowComponents()
    {
    // The method row comes first, then the blocks chosen by the method, then suction, conductivity
    // and impervious, which appear under every method. Example: DEFICIT with every source
    // STATE_GRID gives 3 + 6 + 18 = 27 components; CONTENT with every source STATE_GRID gives 3 +
    // 12 + 18 = 33.
    List<Component> list = new ArrayList<>(methodRowComponents());

    // There is no default branch, so a method other than CONTENT or DEFICIT adds no
    // method-specific block. A null selection would throw NullPointerException.
    switch (initialMethodCombo.getSelectedMethod())
      {
      case CONTENT:
        list.addAll(initialContentComponents());
        list.addAll(maxContentComponents());
        break;
      case DEFICIT:
        list.addAll(initialDeficitComponents());
        break;
      }

    list.addAll(suctionComponents());
    list.addAll(conductivityComponents());
    list.addAll(imperviousComponents());

    return list.toArray(Component[]::new);
    }

  private List<Component> methodRowComponents()
    {
    return List.of(initialMethodLabel, initialMethodCombo, ComponentFactory.createSpacer());
    }

  private List<Component> initialContentComponents()
    {
    // A block is its type row, followed by the three-component grid row for STATE_GRID or the
    // values panel's components for SPECIFIED_VALUES; any other source leaves only the type row.
    List<Component> list = new ArrayList<>(initialContentTypeComponents());
    ValueSource source = initialContentTypeCombo.getSelectedSource();
    switch (source)
      {
      case STATE_GRID:
        list.addAll(initialContentGridComponents());
        break;
      case SPECIFIED_VALUES:
        list.addAll(initialContentSpecifiedComponents());
        break;
      }
    return list;
    }

  private List<Component> initialContentTypeComponents()
    {
    return List.of(initialContentTypeLabel, initialContentTypeCombo, ComponentFactory.createSpacer());
    }

  private List<Component> initialContentGridComponents()
    {
    return List.of(initialContentLabel, initialContentField, initialContentEditor);
    }

  private List<Component> initialContentSpecifiedComponents()
    {
    // toList returns an unmodifiable list; callers only copy it into their own ArrayList.
    return Arrays.stream(initialContentValues.toComponents()).toList();
    }

  /**
   * Same shape as initialContentComponents, driven by maxContentTypeCombo.
   */
  private List<Component> maxContentComponents()
    {
    List<Component> list = new ArrayList<>(maxContentTypeComponents());
    ValueSource source = maxContentTypeCombo.getSelectedSource();
    switch (source)
      {
      case STATE_GRID:
        list.addAll(maxContentGridComponents());
        break;
      case SPECIFIED_VALUES:
        list.addAll(maxContentSpecifiedComponents());
        break;
      }
    return list;
    }

  private List<Component> maxContentTypeComponents()
    {
    return List.of(maxContentTypeLabel, maxContentTypeCombo, ComponentFactory.createSpacer());
    }

  private List<Component> maxContentGridComponents()
    {
    return List.of(maxContentLabel, maxContentField, maxContentEditor);
    }

  private List<Component> maxContentSpecifiedComponents()
    {
    return Arrays.stream(maxContentValues.toComponents()).toList();
    }

  /**
   * Same shape again; this block is shown only under the DEFICIT method.
   */
  private List<Component> initialDeficitComponents()
    {
    List<Component> list = new ArrayList<>(initialDeficitTypeComponents());
    ValueSource source = initialDeficitTypeCombo.getSelectedSource();
    switch (source)
      {
      case STATE_GRID:
        list.addAll(initialDeficitGridComponents());
        break;
      case SPECIFIED_VALUES:
        list.addAll(initialDeficitSpecifiedComponents());
        break;
      }
    return list;
    }

  private List<Component> initialDeficitTypeComponents()
    {
    return List.of(initialDeficitTypeLabel, initialDeficitTypeCombo, ComponentFactory.createSpacer());
    }

  private List<Component> initialDeficitGridComponents()
    {
    return List.of(initialDeficitLabel, initialDeficitField, initialDeficitEditor);
    }

  private List<Component> initialDeficitSpecifiedComponents()
    {
    return Arrays.stream(initialDeficitValues.toComponents()).toList();
    }

  /**
   * Suction, conductivity and impervious blocks follow the same pattern and are added under every
   * method.
   */
  private List<Component> suctionComponents()
    {
    List<Component> list = new ArrayList<>(suctionTypeComponents());
    ValueSource source = suctionTypeCombo.getSelectedSource();
    switch (source)
      {
      case STATE_GRID:
        list.addAll(suctionGridComponents());
        break;
      case SPECIFIED_VALUES:
        list.addAll(suctionSpecifiedComponents());
        break;
      }
    return list;
    }

  private List<Component> suctionTypeComponents()
    {
    return List.of(suctionTypeLabel, suctionTypeCombo, ComponentFactory.createSpacer());
    }

  private List<Component> suctionGridComponents()
    {
    return List.of(suctionLabel, suctionField, suctionEditor);
    }

  private List<Component> suctionSpecifiedComponents()
    {
    return Arrays.stream(suctionValues.toComponents()).toList();
    }

  private List<Component> conductivityComponents()
    {
    List<Component> list = new ArrayList<>(conductivityTypeComponents());
    ValueSource source = conductivityTypeCombo.getSelectedSource();
    switch (source)
      {
      case STATE_GRID:
        list.addAll(conductivityGridComponents());
        break;
      case SPECIFIED_VALUES:
        list.addAll(conductivitySpecifiedComponents());
        break;
      }
    return list;
    }

  private List<Component> conductivityTypeComponents()
    {
    return List.of(conductivityTypeLabel, conductivityTypeCombo, ComponentFactory.createSpacer());
    }

  private List<Component> conductivityGridComponents()
    {
    return List.of(conductivityLabel, conductivityField, conductivityEditor);
    }

  private List<Component> conductivitySpecifiedComponents()
    {
    return Arrays.stream(conductivityValues.toComponents()).toList();
    }

  private List<Component> imperviousComponents()
    {
    List<Component> list = new ArrayList<>(imperviousTypeComponents());
    ValueSource source = imperviousTypeCombo.getSelectedSource();
    switch (source)
      {
      case STATE_GRID:
        list.addAll(imperviousGridComponents());
        break;
      case SPECIFIED_VALUES:
        list.addAll(imperviousSpecifiedComponents());
        break;
      }
    return list;
    }

  private List<Component> imperviousTypeComponents()
    {
    return List.of(imperviousTypeLabel, imperviousTypeCombo, ComponentFactory.createSpacer());
    }

  private List<Component> imperviousGridComponents()
    {
    return List.of(imperviousLabel, imperviousField, imperviousEditor);
    }

  private List<Component> imperviousSpecifiedComponents()
    {
    return Arrays.stream(imperviousValues.toComponents()).toList();
    }

  @Override
  public void applyChanges()
    {
    // The method is read once and used both to store it and to choose which groups to write, so
    // the stored method and the saved groups agree.
    CanopyMethod method = initialMethodCombo.getSelectedMethod();
    applyMethod(method);

    // Only the selected method's groups are saved. Under CONTENT the model's initial deficit
    // source and grid keep their old values, and under DEFICIT both content groups keep theirs.
    switch (method)
      {
      case CONTENT:
        saveInitialContent();
        saveMaxContent();
        break;
      case DEFICIT:
        saveInitialDeficit();
        break;
      }

    // These three groups are saved under every method, matching the rows getRowComponents always
    // shows.
    saveSuction();
    saveConductivity();
    saveImpervious();
    }

  private void applyMethod(final CanopyMethod method)
    {
    // Stores the enum's underlying value, the form loadMethod converts back with CanopyMethod.of.
    model.setInitialMethod(method.getValue());
    }

  private void saveInitialContent()
    {
    ValueSource source = initialContentTypeCombo.getSelectedSource();
    // The source is written whatever it is, while the grid name is written only for STATE_GRID;
    // choosing another source keeps the previous grid name in the model.
    model.setValueSource(LossParameter.INITIAL_CONTENT, source);
    String value = initialContentField.getGridName();
    // getGridName is read before the check but used only in the STATE_GRID branch.
    if (source == ValueSource.STATE_GRID)
      {
      // A null grid name from the field is stored as an empty string rather than null.
      model.setInitialContentGrid(value == null ? "" : value);
      }
    }

  private void saveMaxContent()
    {
    ValueSource source = maxContentTypeCombo.getSelectedSource();
    // Max content is stored under SATURATED_CONTENT and through setSaturatedContentGrid.
    model.setValueSource(LossParameter.SATURATED_CONTENT, source);
    String value = maxContentField.getGridName();
    if (source == ValueSource.STATE_GRID)
      {
      model.setSaturatedContentGrid(value == null ? "" : value);
      }
    }

  private void saveInitialDeficit()
    {
    ValueSource source = initialDeficitTypeCombo.getSelectedSource();
    // Initial deficit is stored under MOISTURE_DEFICIT.
    model.setValueSource(LossParameter.MOISTURE_DEFICIT, source);
    String value = initialDeficitField.getGridName();
    if (source == ValueSource.STATE_GRID)
      {
      model.setInitialDeficitGrid(value == null ? "" : value);
      }
    }

  private void saveSuction()
    {
    ValueSource source = suctionTypeCombo.getSelectedSource();
    // Suction is stored under WETTING_FRONT_SUCTION.
    model.setValueSource(LossParameter.WETTING_FRONT_SUCTION, source);
    String value = suctionField.getGridName();
    if (source == ValueSource.STATE_GRID)
      {
      model.setSuctionGrid(value == null ? "" : value);
      }
    }

  private void saveConductivity()
    {
    ValueSource source = conductivityTypeCombo.getSelectedSource();
    // Conductivity is stored under HYDRAULIC_CONDUCTIVITY.
    model.setValueSource(LossParameter.HYDRAULIC_CONDUCTIVITY, source);
    String value = conductivityField.getGridName();
    if (source == ValueSource.STATE_GRID)
      {
      model.setConductivityGrid(value == null ? "" : value);
      }
    }

  private void saveImpervious()
    {
    ValueSource source = imperviousTypeCombo.getSelectedSource();
    // Impervious is stored under PERCENT_IMPERVIOUS.
    model.setValueSource(LossParameter.PERCENT_IMPERVIOUS, source);
    String value = imperviousField.getGridName();
    if (source == ValueSource.STATE_GRID)
      {
      model.setImperviousGrid(value == null ? "" : value);
      }
    }

  private ValuesPanel createValuesField(final String labelKey, final String tooltipKey)
    {
    // unitsText is evaluated once, when the panel is built, and each values panel gets its own
    // action from createValuesAction.
    return ValuesPanel.builder()
                      .label(Messages.get(labelKey))
                      .toolTip(Messages.get(tooltipKey))
                      .units(unitsText())
                      .action(createValuesAction())
                      .build();
    }

  private String unitsText()
    {
    // The units label comes from the element's unit system, passed through GisImporter.of and
    // formatted with toString.
    return GisImporter.of(model.getElement().getUnitSystem()).toString();
    }

  // Stores the current panel values before opening the values editor
  private ActionListener createValuesAction()
    {
    return event ->
      {
      // applyChanges writes every group the current method uses, so pending edits in other rows
      // also reach the model before the editor opens.
      applyChanges();
      // The editor opens for the registry's current basin and this model's element name, not for a
      // basin held by the panel.
      BasinModel basin = ModelRegistry.getCurrentBasin();
      Hms.hmsDialogManager().openEditor(basin, model.getElementName(), 1);
      };
    }

  }
