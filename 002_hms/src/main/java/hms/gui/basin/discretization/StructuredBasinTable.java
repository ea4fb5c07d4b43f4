/*
 * Configures the structured-discretization table after the base constructor has installed the
 * model. Every column gets a renderer that highlights modified cells, and the cell-size column is
 * also right-aligned. The projection and cell-size columns get combo-box and cell-size-field
 * editors. Columns are looked up by the localized names that the model also uses as its column
 * names.
 */
package hms.gui.basin.discretization;

import hms.Messages;
import hms.gui.WindowAware;
import hms.gui.component.CellSizeField;
import hms.gui.combo.UtmZoneComboBox;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.table.common.ComponentCellEditor;
import hms.gui.table.common.EditorTextField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class StructuredBasinTable extends BasinTable {
    private static final Logger logger = Logger.getLogger(StructuredBasinTable.class.getName());

    public StructuredBasinTable(BasinTableBuilder builder) {
        super(builder);

        List column = new ArrayList<>(Arrays.asList(Messages.getString("Global_Discretization_Subbasin"),
                Messages.getString("Global_Discretization_File"),
                Messages.getString("Global_Structured_Projection")));

        AlignedCellRenderer cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHighlightModified(true);

        // getColumn throws IllegalArgumentException for an unknown name. Here the exception is
        // logged and the remaining columns are still set up.
        column.forEach((Consumer<String>) name -> {
            try {
                getColumn(name).setCellRenderer(cellRenderer);
            } catch (IllegalArgumentException exception) {
                logger.log(Level.SEVERE, exception, exception::getMessage);
            }
        });

        List cellColumn = new ArrayList<>(Collections.singletonList(Messages.getString("Global_Structured_CellSize")));

        AlignedCellRenderer rightCellRenderer = new AlignedCellRenderer();
        rightCellRenderer.setHighlightModified(true);
        rightCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        // This loop has no such handler, so a missing cell-size column ends the constructor with
        // the exception.
        cellColumn.forEach((Consumer<String>) name -> {
            TableColumn column1 = getColumn(name);
            EditorTextField textField = new EditorTextField();
            textField.setHorizontalAlignment(SwingConstants.RIGHT);
            column1.setCellEditor(new ComponentCellEditor(textField));
            column1.setCellRenderer(rightCellRenderer);
        });

        getColumn(Messages.getString("Global_Structured_Projection")).setCellEditor(new ComponentCellEditor(new UtmZoneComboBox()));
        // Replaces the text-field editor set in the loop above, because the last setCellEditor
        // call on a column is the one the table uses.
        getColumn(Messages.getString("Global_Structured_CellSize")).setCellEditor(new ComponentCellEditor(new CellSizeField()));

        WindowAware.register(this);
    }
}
