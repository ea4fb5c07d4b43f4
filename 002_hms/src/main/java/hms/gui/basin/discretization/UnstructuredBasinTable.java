/*
 * Sets up the unstructured-discretization table after the base constructor has installed its
 * model. The subbasin and file columns get a renderer that highlights modified cells. The
 * connections column gets a right-aligned highlighting renderer and a right-aligned text-field
 * editor. Columns are looked up by the localized names that UnstructuredBasinTableModel also uses
 * as its column names.
 */
package hms.gui.basin.discretization;

import hms.Messages;
import hms.gui.WindowAware;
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

public class UnstructuredBasinTable extends BasinTable {
    private static final Logger logger = Logger.getLogger(UnstructuredBasinTable.class.getName());

    public UnstructuredBasinTable(BasinTableBuilder builder) {
        super(builder);

        List column = new ArrayList<>(Arrays.asList(Messages.getString("Global_Discretization_Subbasin"),
                Messages.getString("Global_Discretization_File")));

        AlignedCellRenderer cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHighlightModified(true);

        // An unknown name makes getColumn throw IllegalArgumentException. The exception is logged
        // and the other column is still configured.
        column.forEach((Consumer<String>) name -> {
            try {
                getColumn(name).setCellRenderer(cellRenderer);
            } catch (IllegalArgumentException exception) {
                logger.log(Level.SEVERE, exception, exception::getMessage);
            }
        });

        List cellColumn = new ArrayList<>(Collections.singletonList(Messages.getString("Global_Unstructured_Connections")));

        AlignedCellRenderer rightCellRenderer = new AlignedCellRenderer();
        rightCellRenderer.setHighlightModified(true);
        rightCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        // Unlike the loop above, a lookup failure here is not caught and ends the constructor.
        cellColumn.forEach((Consumer<String>) name -> {
            TableColumn column1 = getColumn(name);
            EditorTextField textField = new EditorTextField();
            textField.setHorizontalAlignment(SwingConstants.RIGHT);
            column1.setCellEditor(new ComponentCellEditor(textField));
            column1.setCellRenderer(rightCellRenderer);
        });

        WindowAware.register(this);
    }
}
