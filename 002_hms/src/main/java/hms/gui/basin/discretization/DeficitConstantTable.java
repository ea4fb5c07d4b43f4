/*
 * Sets up the columns of the deficit-and-constant loss table after BasinTable has built it. The
 * subbasin column gets a renderer that highlights changes. The four numeric columns get
 * right-aligned number text editors and one shared right-aligned highlighting renderer. Columns
 * are found by header text, so the labels chosen here by unit system must match the ones
 * DeficitConstantTableModel produces.
 */
package hms.gui.basin.discretization;

import hms.Messages;
import hms.gui.WindowAware;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.table.cell.NumberTextField;
import hms.gui.widgets.table.TextCellEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class DeficitConstantTable extends BasinTable {

    private static final Logger logger = Logger.getLogger(DeficitConstantTable.class.getName());

    public DeficitConstantTable(final BasinTableBuilder builder) {
        super(builder);

        // 0 column
        List stringColumns = new ArrayList(Collections.singletonList(Messages.getString("Global_DeficitConstant_Subbasin")));
        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setHighlightChanges(true);

        stringColumns.forEach(id -> {
            // A missing subbasin header is only logged at SEVERE level. The numeric lookups below
            // have no such guard, so a missing numeric header lets getColumn's
            // IllegalArgumentException escape the constructor.
            try {
                TableColumn column = getColumn(id);
                column.setCellRenderer(renderer);
            } catch (IllegalArgumentException ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            }
        });

        // numeric columns
        List numericColumns;

        // Unit system 1 selects the _En labels and any other value the _SI labels, the same test
        // the table model uses; the impervious label is shared by both.
        if (basin.getUnitSystem() == 1) {
            numericColumns = new ArrayList(Arrays.asList(
                    Messages.getString("Global_DeficitConstant_Initial_En"),
                    Messages.getString("Global_DeficitConstant_Maximum_En"),
                    Messages.getString("Global_DeficitConstant_Constant_En"),
                    Messages.getString("Global_DeficitConstant_Impervious")));
        } else {
            numericColumns = new ArrayList(Arrays.asList(
                    Messages.getString("Global_DeficitConstant_Initial_SI"),
                    Messages.getString("Global_DeficitConstant_Maximum_SI"),
                    Messages.getString("Global_DeficitConstant_Constant_SI"),
                    Messages.getString("Global_DeficitConstant_Impervious")));
        }

        AlignedCellRenderer numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHighlightChanges(true);
        numberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        numericColumns.forEach(item -> {
            TableColumn column = getColumn(item);

            // align to the right
            NumberTextField textEditor = new NumberTextField();
            textEditor.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new TextCellEditor(textEditor));

            column.setCellRenderer(numberRenderer);
        });

        WindowAware.register(this);
    }
}
