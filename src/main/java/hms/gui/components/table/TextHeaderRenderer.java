package hms.gui.components.table;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

/** A header renderer that shows the header text in the plain font (see {@link HeaderRenderer}). */
public class TextHeaderRenderer extends HeaderRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setFont(getFont().deriveFont(Font.PLAIN));
        return this;
    }
}
