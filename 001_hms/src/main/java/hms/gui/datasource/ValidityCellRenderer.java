/*
 * Colours the text of a data-source path cell by the state of the FilePathEditor that the table
 * model returns for that cell, on top of the alignment the superclass applies. The checks run in a
 * fixed priority: a project-file reference wins over a missing file, and a missing file wins over
 * a valid path, so a cell that passes several tests shows only the first colour.
 */
package hms.gui.datasource;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

import hms.gui.components.table.AlignedCellRenderer;

/**
 * Class that controls cell renderer for a FilePathEditor field.
 * Reference FilePathEditor.isValid(), FilePathEditor.isMissing(), and 
 * FilePathEditor.isUsingProjectFile().
 */
class ValidityCellRenderer extends AlignedCellRenderer {

    final DataSourceTable owner;
    
    ValidityCellRenderer(DataSourceTable owner) {
        super();
        this.owner = owner;
    }
    
    // General implementation for a table cell renderer
    @Override
    public Component getTableCellRendererComponent(JTable table,
        Object value, boolean isSelected, boolean hasFocus,int row, int column)  {
        // Support alignment from superclass
        Component component = super.getTableCellRendererComponent(table, value,
                                 isSelected, hasFocus, row, column);
        // The view row and column can differ from the model's once the table is sorted, filtered
        // or its columns are moved, so both are converted before the model lookup. The model
        // returns a FilePathEditor only for column 2, so the cast relies on this renderer being
        // used for the path column.
        int r = table.convertRowIndexToModel(row);
        int c = table.convertColumnIndexToModel(column);
        FilePathEditor field = (FilePathEditor)owner.getTableModel().getValueAt(r, c);
        if ( field.isUsingProjectFile() )
            // Field references local project file
            component.setForeground(Color.RED);
        else if ( field.isMissing() )
            // Reference to missing file
            component.setForeground(Color.ORANGE);
        else if ( field.isValid() )
            // Reference to valid file
            component.setForeground(Color.BLUE);
        else
            component.setForeground(UIManager.getColor("Table.foreground"));
        // When none of the three states applies, the default table foreground from the look and
        // feel is set, so a colour from an earlier cell does not carry over to this one.
        return component;
    }
    
}
