/*
 * Sets up the columns of the snow parameter table once the base table is built. Text columns share
 * one highlighting renderer, and number columns share a right-aligned highlighting renderer but
 * each gets its own numeric text editor. Method, pattern and rate-table columns get combo box
 * editors. Columns are found by header text, so every header named here must equal a column name
 * of the table model, with the same unit-system choice.
 */
package hms.gui.met.table;

import hms.Messages;
import hms.gui.WindowAware;
import hms.gui.combo.ColdRateCombo;
import hms.gui.combo.DryMeltPatternCombo;
import hms.gui.combo.DryMeltRateMethodCombo;
import hms.gui.combo.GroundMeltMethodCombo;
import hms.gui.combo.GroundMeltPatternCombo;
import hms.gui.combo.MeltRateCombo;
import hms.gui.combo.WetMeltMethodCombo;
import hms.gui.combo.WetRatePatternCombo;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.table.common.ComponentCellEditor;
import hms.gui.table.cells.NumericTextField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * The Snow Parameter Table.
 */
public class SnowParamTable extends BaseMetTable {

    /**
     * Receives the error when a text column named below is not found.
     */
    private static final Logger logger =
            Logger.getLogger(SnowParamTable.class.getName());

    /**
     * These five combo editors are kept in fields, unlike the three method combos built inline, so
     * that refresh can call release on them; each edits exactly one column.
     */
    private final WetRatePatternCombo wetRateEditor;
    private final MeltRateCombo mrAtiMeltEditor;
    private final DryMeltPatternCombo dryRateEditor;
    private final ColdRateCombo mrAtiColdEditor;
    private final GroundMeltPatternCombo groundPatternEditor;

    /**
     * Constructs a new instance of the snow params table.
     *
     * @param builder the table model builder
     */
    public SnowParamTable(MetTableModelBuilder builder) {
        super(builder);

        // The nine text columns, in model order at indices 0, 6, 8, 10, 11, 12, 15, 18 and 20: the
        // subbasin name plus the method, pattern and rate-table columns.
        List<String> rightJustifiedColumns = new ArrayList<>(Arrays.asList(
                Messages.getString("Global_TI_Subbasin"),
                Messages.getString("Global_TI_WetMeltMethod"),
                Messages.getString("Global_TI_WetRatePttn"),
                Messages.getString("Global_TI_DryMeltMethod"),
                Messages.getString("Global_TI_MrAtiMeltRateTable"),
                Messages.getString("Global_TI_DryRatePttn"),
                Messages.getString("Global_TI_MrAtiColdRateTable"),
                Messages.getString("Global_TI_GroundMeltMethod"),
                Messages.getString("Global_TI_GroundPattern"))
        );
        // One renderer instance serves all nine columns; only highlighting is set on it here, no
        // alignment.
        AlignedCellRenderer leftRenderer = new AlignedCellRenderer();
        leftRenderer.setHighlighting(true);
        rightJustifiedColumns.forEach(name -> {
            // JTable.getColumn throws IllegalArgumentException for a header it cannot find; the
            // error is logged, that column is left unchanged, and the loop goes on with the rest.
            try {
                getColumn(name).setCellRenderer(leftRenderer);
            } catch (IllegalArgumentException ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            }
        });


        List<String> rightAlignedColumns;
        // The number headers carry units, so this list follows the same test as the model: 1
        // selects the _Usc message keys and any other value the _Metric keys. The decay factors
        // and liquid water capacity use one key in both lists.
        if (met.getUnitSystem() == 1) {
            rightAlignedColumns = new ArrayList<>(Arrays.asList(
                    Messages.getString("Global_TI_Lapse_Usc"),
                    Messages.getString("Global_TI_PrecipIndex_Usc"),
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
                    Messages.getString("Global_TI_Lapse_Metric"),
                    Messages.getString("Global_TI_PrecipIndex_Metric"),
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

        /* numbers are aligned to the RIGHT */
        AlignedCellRenderer rightRenderer = new AlignedCellRenderer();
        // Shared by all twelve number columns: highlighting like the text renderer, but aligned to
        // the right.
        rightRenderer.setHighlighting(true);
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        rightAlignedColumns.forEach(name -> {
            // Unlike the text loop, nothing catches a missing header here, so an
            // IllegalArgumentException from getColumn leaves the constructor.
            TableColumn column = getColumn(name);
            // A new NumericTextField per column, so no two columns share an editor.
            NumericTextField editor = new NumericTextField();
            editor.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(editor));
            column.setCellRenderer(rightRenderer);
        });


        // The method chosen in this column, and in the dry and ground method columns below,
        // decides in the model's isCellEditable which neighbouring fixed-value, pattern or table
        // column can be edited.
        getColumn(Messages.getString("Global_TI_WetMeltMethod"))
                .setCellEditor(new ComponentCellEditor(new WetMeltMethodCombo()));

        wetRateEditor = new WetRatePatternCombo();
        getColumn(Messages.getString("Global_TI_WetRatePttn"))
                .setCellEditor(new ComponentCellEditor(wetRateEditor));

        getColumn(Messages.getString("Global_TI_DryMeltMethod"))
                .setCellEditor(new ComponentCellEditor(new DryMeltRateMethodCombo()));

        mrAtiMeltEditor = new MeltRateCombo();
        getColumn(Messages.getString("Global_TI_MrAtiMeltRateTable"))
                .setCellEditor(new ComponentCellEditor(mrAtiMeltEditor));

        dryRateEditor = new DryMeltPatternCombo();
        getColumn(Messages.getString("Global_TI_DryRatePttn"))
                .setCellEditor(new ComponentCellEditor(dryRateEditor));

        mrAtiColdEditor = new ColdRateCombo();
        getColumn(Messages.getString("Global_TI_MrAtiColdRateTable"))
                .setCellEditor(new ComponentCellEditor(mrAtiColdEditor));

        getColumn(Messages.getString("Global_TI_GroundMeltMethod"))
                .setCellEditor(new ComponentCellEditor(new GroundMeltMethodCombo()));

        groundPatternEditor = new GroundMeltPatternCombo();
        getColumn(Messages.getString("Global_TI_GroundPattern"))
                .setCellEditor(new ComponentCellEditor(groundPatternEditor));

        // Registration comes last, after every column has its renderer and editor.
        WindowAware.register(this);
    }

    @Override
    public void refresh() {
        // Runs the base refresh first, then releases each of the five kept combo editors in turn.
        super.refresh();
        wetRateEditor.release();
        mrAtiMeltEditor.release();
        dryRateEditor.release();
        mrAtiColdEditor.release();
        groundPatternEditor.release();
    }
}
