/*
 * Edits the curve number settings of a CurveNumberModel: where the curve number comes from, the
 * grid name when that source is STATE_GRID, and the ratio and factor values. Each init step builds
 * its widgets and loads them from the model, and a CurveNumberListener created in the constructor
 * calls the same load methods when the model reports a change. getRowComponents assembles rows
 * from the current type selection, and the type combo's action calls refreshLayout so the detail
 * row follows it. applyChanges pushes widget contents back into the model, and the values panel's
 * action runs applyChanges before opening an editor.
 */
package app.basin.lossgw;

import hms.Hms;
import hms.Messages;
import hms.ParamRange;
import hms.fileutil.StringUtil;
import hms.gis.GisImporter;
import hms.gui.basin.element.ValuesPanel;
import hms.gui.button.FrequencyChooserButton;
import hms.gui.combo.DeficitGridPanel;
import hms.gui.combo.DeficitTypeCombo;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.NumberField;
import hms.model.basin.BasinModel;
import hms.model.basin.ValueSource;
import hms.model.basin.loss.CurveNumberModel;
import hms.model.basin.loss.CurveNumberModelListener;
import hms.model.data.ModelRegistry;
import hms.model.data.Units;
import hms.model.data.GridType;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Panel exposing SCS Curve Number loss parameters (Grid, Ratio, Factor).
 *
 */

final class CurveNumberPanel
  extends ParameterPanel
  {

  //--------------------------
  // Private Data Members
  //--------------------------

  private final CurveNumberModel model;

  /**
   * Created once in the constructor and released through detach in dispose; its callbacks call the
   * load methods below.
   */
  private final CurveNumberModelListener listener;

  // Grid

  private LabeledField curveNumberTypeLabel;

  private DeficitTypeCombo curveNumberTypeCombo;

  private LabeledField gridLabel;

  private DeficitGridPanel gridField;

  private FrequencyChooserButton gridEditor;

  private ValuesPanel curveNumberValues;

  // Ratio

  private LabeledField ratioLabel;

  private NumberField ratioField;

  // Factor

  private LabeledField factorLabel;

  private NumberField factorField;

  //-----------------------
  // Constructor
  //-----------------------

  /**
   Creates a new <code>CurveNumberPanel</code> object.
   */

  CurveNumberPanel(final CurveNumberModel curveNumberModel)
    {
    // model is assigned first because createListener passes it to the CurveNumberListener, and the
    // listener is created before initComponents builds the widgets it reloads.
    model = curveNumberModel;
    listener = createListener();
    initComponents();
    }

  private CurveNumberModelListener createListener()
    {
    return new CurveNumberListener(this, model);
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
   * Each step creates its widgets and loads them from the model at once, so a widget must exist
   * before its load method runs.
   */
  private void initComponents()
    {
    initCurveNumberRow();
    initGridRow();
    initCurveNumberValues();
    initRatioRow();
    initFactorRow();
    }

  private void initCurveNumberRow()
    {
    curveNumberTypeLabel = new LabeledField(Messages.get("LGS_CurveNumber_Type_L"), true);
    curveNumberTypeLabel.setToolTipText(Messages.get("LGS_CurveNumber_Type_TT"));

    curveNumberTypeCombo = new DeficitTypeCombo();
    loadCurveNumberType();
    // Changing the source changes which detail row getRowComponents returns, so each selection
    // calls refreshLayout.
    curveNumberTypeCombo.addActionListener(event -> refreshLayout());
    }

  private void initGridRow()
    {
    gridLabel = new LabeledField(Messages.get("LGS_Grid_L"), true);
    gridLabel.setToolTipText(Messages.get("LGS_Grid_TT"));

    gridField = new DeficitGridPanel(GridType.SCS_CURVE_NUMBER);
    loadGrid();

    // The editor button wraps gridField, so it is built only after the field exists and has been
    // loaded.
    gridEditor = new FrequencyChooserButton(gridField);
    }

  private void initCurveNumberValues()
    {
    curveNumberValues = createValuesField("LGS_CurveNumber_Values_L", "LGS_CurveNumber_Values_TT");
    }

  private void initRatioRow()
    {
    ratioLabel = new LabeledField(Messages.get("LGS_Ratio_L"), true);
    ratioLabel.setToolTipText(Messages.get("LGS_Ratio_TT"));

    ratioField = new NumberField(Units.UNITLESS.getFormat());
    loadRatio();
    }

  private void initFactorRow()
    {
    factorLabel = new LabeledField(Messages.get("LGS_Factor_L"), true);
    factorLabel.setToolTipText(Messages.get("LGS_Factor_TT"));

    factorField = new NumberField(Units.UNITLESS.getFormat());
    loadFactor();
    }

  /**
   * Reloads only ratio and factor; the source and grid name are reloaded through the listener's
   * curveNumberSourceChanged and gridChanged callbacks.
   */
  @Override
  public void refreshValues()
    {
    loadRatio();
    loadFactor();
    }

  final void loadCurveNumberType()
    {
    ValueSource source = model.getCurveNumberSource();
    curveNumberTypeCombo.select(source);
    }

  final void loadGrid()
    {
    String value = model.getCurveNumberGrid();
    gridField.setGridName(value);
    }

  final void loadRatio()
    {
    // A null ratio becomes an empty string before normalization; otherwise ParamRange.toString
    // supplies the text.
    String value = StringUtil.normalize(Optional.ofNullable(model.getRatio()).map(ParamRange::toString).orElse(""));
    ratioField.setValue(value);
    }

  final void loadFactor()
    {
    String value = StringUtil.normalize(Optional.ofNullable(model.getFactor()).map(ParamRange::toString).orElse(""));
    factorField.setValue(value);
    }

  @Override
  public Component[] getRowComponents()
    {
    // Rows go in order: source type, detail for that source, ratio, factor. Example: STATE_GRID
    // gives 3 + 3 + 3 + 3 = 12 components, while a source other than STATE_GRID or
    // SPECIFIED_VALUES gives 3 + 0 + 3 + 3 = 9.
    List<Component> list = new ArrayList<>();
    list.addAll(List.of(curveNumberComponents()));
    list.addAll(List.of(curveNumberDetailComponents()));
    list.addAll(List.of(ratioComponents()));
    list.addAll(List.of(factorComponents()));
    return list.toArray(Component[]::new);
    }

  private Component[] curveNumberComponents()
    {
    return new Component[]
      {
          curveNumberTypeLabel,
          curveNumberTypeCombo,
          ComponentFactory.createSpacer()
      };
    }

  private Component[] curveNumberDetailComponents()
    {
    ValueSource source = curveNumberTypeCombo.getSelectedSource();
    Component[] components;
    // The selected source must not be null, since a switch on a null enum throws
    // NullPointerException; any source not listed yields an empty array, leaving only the type
    // row.
    switch (source)
      {
      case SPECIFIED_VALUES:
        components = specifiedValueComponents();
        break;
      case STATE_GRID:
        components = gridComponents();
        break;
      default:
        components = new Component[0];
        break;
      }
    return components;
    }

  private Component[] specifiedValueComponents()
    {
    return curveNumberValues.toComponents();
    }

  private Component[] gridComponents()
    {
    return new Component[]
      {
          gridLabel,
          gridField,
          gridEditor
      };
    }

  private Component[] ratioComponents()
    {
    return new Component[]
      {
          ratioLabel,
          ratioField,
          ComponentFactory.createSpacer()
      };
    }

  private Component[] factorComponents()
    {
    return new Component[]
      {
          factorLabel,
          factorField,
          ComponentFactory.createSpacer()
      };
    }

  @Override
  public void applyChanges()
    {
    // The source is saved first, then ratio and factor, which are written whatever the source.
    saveCurveNumber();
    saveRatio();
    saveFactor();
    }

  private void saveCurveNumber()
    {
    ValueSource source = curveNumberTypeCombo.getSelectedSource();
    model.setCurveNumberSource(source);
    // The grid name is written only for STATE_GRID; switching to another source leaves the
    // previously stored grid name in the model.
    if (source == ValueSource.STATE_GRID)
      {
      saveGrid();
      }
    }

  private void saveGrid()
    {
    String value = gridField.getGridName();
    // A null grid name from the field is stored as an empty string rather than null.
    model.setCurveNumberGrid(value != null ? value : "");
    }

  private void saveRatio()
    {
    String text = ratioField.getText();
    // The raw field text is passed on without parsing here; converting it is left to the model's
    // setRatio.
    model.setRatio(text);
    }

  private void saveFactor()
    {
    String text = factorField.getText();
    model.setFactor(text);
    }

  private ValuesPanel createValuesField(final String labelKey, final String tooltipKey)
    {
    // unitsText is evaluated once, when the values panel is built.
    return ValuesPanel.builder()
                          .label(Messages.get(labelKey))
                          .toolTip(Messages.get(tooltipKey))
                          .units(unitsText())
                          .action(createValuesAction())
                          .build();
    }

  // Stores the current panel values before opening the values editor
  private ActionListener createValuesAction()
    {
    return event ->
      {
      applyChanges();
      // The editor opens for the registry's current basin and this model's element name.
      BasinModel basin = ModelRegistry.getCurrentBasin();
      Hms.hmsDialogManager().openEditor(basin, model.getElementName(), 1);
      };
    }

  private String unitsText()
    {
    return GisImporter.of(model.getElement().getUnitSystem()).toString();
    }

  }
