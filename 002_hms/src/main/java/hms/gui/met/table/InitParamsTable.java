/*
 * Gives the snow parameter columns of a met table their renderers and editors. Columns are found
 * by their localized header text, so every name used here must match a header the model produces
 * for the same unit system; JTable.getColumn throws IllegalArgumentException for an unknown name.
 * Name and choice columns get a centered renderer. Numeric columns get a right-aligned renderer
 * plus a right-aligned text-field editor. Choice columns get combo-box editors. Ten combos are
 * kept in fields so refresh() can release them after the base cleanup. The four method and
 * initialization combos are created inline and not kept.
 */
package hms.gui.met.table;

import hms.Messages;
import hms.gui.WindowAware;
import hms.gui.combo.ColdContentAtiCombo;
import hms.gui.combo.ColdContentCombo;
import hms.gui.combo.ColdRateCombo;
import hms.gui.combo.DryMeltPatternCombo;
import hms.gui.combo.DryMeltRateMethodCombo;
import hms.gui.combo.GriddedInitialValuesCombo;
import hms.gui.combo.GroundMeltMethodCombo;
import hms.gui.combo.GroundMeltPatternCombo;
import hms.gui.combo.LiquidWaterContentCombo;
import hms.gui.combo.MeltRateAtiCombo;
import hms.gui.combo.MeltRateCombo;
import hms.gui.combo.SnowWaterEquivalentCombo;
import hms.gui.combo.WetMeltMethodCombo;
import hms.gui.combo.WetMeltPatternCombo;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.common.table.CellTextField;
import hms.gui.table.common.ComponentCellEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * snow method table class
 */
public class InitParamsTable

  extends BaseMetTable {
  // initial values
  private SnowWaterEquivalentCombo sweEditor;
  private ColdContentCombo ccEditor;
  private LiquidWaterContentCombo lwEditor;
  private ColdContentAtiCombo ccAtiEditor;
  private MeltRateAtiCombo meltEditor;

  // wet method
  private WetMeltPatternCombo wetRateEditor;

  // dry method
  private MeltRateCombo mrAtiMeltEditor;
  private DryMeltPatternCombo dryRateEditor;
  private ColdRateCombo mrAtiColdEditor;

  // ground method
  private GroundMeltPatternCombo groundEditor;

  public InitParamsTable(MetTableModelBuilder config) {
    super(config);
    // These are the fifteen name or choice columns; with the ten right-aligned columns below they
    // cover all 25 headers.
    List<String> centeredColumns = new ArrayList<>(Arrays.asList(
        Messages.getString("Global_TI_Subbasin"),
        Messages.getString("Global_GriddedTI_Initialization"),
        Messages.getString("Global_GriddedTI_InitSwe"),
        Messages.getString("Global_GriddedTI_InitCc"),
        Messages.getString("Global_GriddedTI_InitLw"),
        Messages.getString("Global_GriddedTI_InitCcAti"),
        Messages.getString("Global_GriddedTI_InitMelt"),
        Messages.getString("Global_TI_WetMeltMethod"),
        Messages.getString("Global_TI_WetRatePttn"),
        Messages.getString("Global_TI_DryMeltMethod"),
        Messages.getString("Global_TI_MrAtiMeltRateTable"),
        Messages.getString("Global_TI_DryRatePttn"),
        Messages.getString("Global_TI_MrAtiColdRateTable"),
        Messages.getString("Global_TI_GroundMeltMethod"),
        Messages.getString("Global_TI_GroundPattern")
    ));
    // One renderer instance serves all centered columns, with setShadeUneditable turned on so it
    // can treat cells the model reports as uneditable differently.
    AlignedCellRenderer centeredRenderer = new AlignedCellRenderer();
    centeredRenderer.setShadeUneditable(true);
    centeredColumns.forEach(name -> getColumn(name).setCellRenderer(centeredRenderer));

    List<String> rightAlignedColumns;
    // Unit system 1 picks the _Usc headers, and any other value picks the _Metric ones. The decay
    // factors and liquid water capacity share one header in both systems, so only seven names
    // change between the lists.
    if (met.getUnitSystem() == 1) {
      rightAlignedColumns = new ArrayList<>(Arrays.asList(
          Messages.getString("Global_TI_PxTemperature_Usc"),
          Messages.getString("Global_TI_BaseTemperature_Usc"),
          Messages.getString("Global_TI_MrAtiDecayFactor"),
          Messages.getString("Global_TI_RainMeltRate_Usc"),
          Messages.getString("Global_TI_DryMeltPrecipLimit_Usc"),
          Messages.getString("Global_TI_DryRate_Usc"),
          Messages.getString("Global_TI_CcAtiSnowLimit_Usc"),
          Messages.getString("Global_TI_CcAtiDecayFactor"),
          Messages.getString("Global_TI_LiquidWaterCapacity"),
          Messages.getString("Global_TI_GroundMeltRate_Usc")
      ));
    } else {
      rightAlignedColumns = new ArrayList<>(Arrays.asList(
          Messages.getString("Global_TI_PxTemperature_Metric"),
          Messages.getString("Global_TI_BaseTemperature_Metric"),
          Messages.getString("Global_TI_MrAtiDecayFactor"),
          Messages.getString("Global_TI_RainMeltRate_Metric"),
          Messages.getString("Global_TI_DryMeltPrecipLimit_Metric"),
          Messages.getString("Global_TI_DryRate_Metric"),
          Messages.getString("Global_TI_CcAtiSnowLimit_Metric"),
          Messages.getString("Global_TI_CcAtiDecayFactor"),
          Messages.getString("Global_TI_LiquidWaterCapacity"),
          Messages.getString("Global_TI_GroundMeltRate_Metric")
      ));
    }
    AlignedCellRenderer rightAlignedRenderer = new AlignedCellRenderer();
    rightAlignedRenderer.setShadeUneditable(true);
    rightAlignedRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
    // The right-aligned renderer is shared, but each numeric column gets its own new CellTextField
    // wrapped in its own ComponentCellEditor.
    rightAlignedColumns.forEach(name -> {
      TableColumn column = getColumn(name);
      CellTextField col = new CellTextField();
      col.setHorizontalAlignment(SwingConstants.RIGHT);
      column.setCellEditor(new ComponentCellEditor(col));
      column.setCellRenderer(rightAlignedRenderer);
    });

    // initial values
    getColumn(Messages.getString("Global_GriddedTI_Initialization")).setCellEditor(
        new ComponentCellEditor(new GriddedInitialValuesCombo()));

    // Each combo assigned to a field here is one that refresh() later releases. The
    // Initialization, wet, dry and ground method combos are created inline and have no field.
    this.sweEditor = new SnowWaterEquivalentCombo();
    getColumn(Messages.getString("Global_GriddedTI_InitSwe")).setCellEditor(new ComponentCellEditor(sweEditor));

    this.ccEditor = new ColdContentCombo();
    getColumn(Messages.getString("Global_GriddedTI_InitCc")).setCellEditor(new ComponentCellEditor(ccEditor));

    this.lwEditor = new LiquidWaterContentCombo();
    getColumn(Messages.getString("Global_GriddedTI_InitLw")).setCellEditor(new ComponentCellEditor(lwEditor));

    this.ccAtiEditor = new ColdContentAtiCombo();
    getColumn(Messages.getString("Global_GriddedTI_InitCcAti")).setCellEditor(new ComponentCellEditor(ccAtiEditor));

    this.meltEditor = new MeltRateAtiCombo();
    getColumn(Messages.getString("Global_GriddedTI_InitMelt")).setCellEditor(new ComponentCellEditor(meltEditor));

    // wet method
    getColumn(Messages.getString("Global_TI_WetMeltMethod")).setCellEditor(
        new ComponentCellEditor(new WetMeltMethodCombo()));

    this.wetRateEditor = new WetMeltPatternCombo();
    getColumn(Messages.getString("Global_TI_WetRatePttn")).setCellEditor(
        new ComponentCellEditor(wetRateEditor));

    // dry method
    getColumn(Messages.getString("Global_TI_DryMeltMethod")).setCellEditor(
        new ComponentCellEditor(new DryMeltRateMethodCombo()));

    this.mrAtiMeltEditor = new MeltRateCombo();
    getColumn(Messages.getString("Global_TI_MrAtiMeltRateTable")).setCellEditor(
        new ComponentCellEditor(mrAtiMeltEditor));

    this.dryRateEditor = new DryMeltPatternCombo();
    getColumn(Messages.getString("Global_TI_DryRatePttn")).setCellEditor(
        new ComponentCellEditor(dryRateEditor));

    this.mrAtiColdEditor = new ColdRateCombo();
    getColumn(Messages.getString("Global_TI_MrAtiColdRateTable")).setCellEditor(
        new ComponentCellEditor(mrAtiColdEditor));

    // ground method
    getColumn(Messages.getString("Global_TI_GroundMeltMethod")).setCellEditor(
        new ComponentCellEditor(new GroundMeltMethodCombo()));

    this.groundEditor = new GroundMeltPatternCombo();
    getColumn(Messages.getString("Global_TI_GroundPattern")).setCellEditor(
        new ComponentCellEditor(groundEditor));

    WindowAware.register(this);
  }

  @Override
  public void refresh() {
    // The base cleanup runs first, detaching the table model and both store listeners; then the
    // ten stored combos are released.
    super.refresh();

    this.sweEditor.release();
    this.ccEditor.release();
    this.lwEditor.release();
    this.ccAtiEditor.release();
    this.meltEditor.release();
    this.wetRateEditor.release();
    this.mrAtiMeltEditor.release();
    this.dryRateEditor.release();
    this.mrAtiColdEditor.release();
    this.groundEditor.release();
  }
}
