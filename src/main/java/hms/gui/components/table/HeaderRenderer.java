/*
 * Draws column headers centered both ways, in the table header's own colours and a bold form of
 * its font, framed by the look-and-feel's header cell border or an etched one when it has none. A
 * header text holding line breaks is turned into centered HTML so each line shows on its own.
 */
package hms.gui.components.table;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The column header renderer of the editor tables: the header text centered in bold, a header
 * with line breaks shown on several lines.
 */
public class HeaderRenderer extends DefaultTableCellRenderer {

    public HeaderRenderer() {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
        setVerticalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        String text = value == null ? "" : value.toString();
        if (text.contains("\n")) {
            // Escaping "&" first keeps the entities made for "<" and ">" from being escaped again;
            // so "a<b\nc" shows as the literal lines "a<b" and "c", not as a tag.
            text = "<html><center>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\n", "<br>") + "</center></html>";
        }
        // False for selection and focus keeps a header from ever taking the table's selection
        // colours.
        super.getTableCellRendererComponent(table, text, false, false, row, column);
        // With no table or header, the colours and font stay as the superclass left them.
        if (table != null && table.getTableHeader() != null) {
            setForeground(table.getTableHeader().getForeground());
            setBackground(table.getTableHeader().getBackground());
            setFont(table.getTableHeader().getFont().deriveFont(Font.BOLD));
        }
        setBorder(UIManager.getBorder("TableHeader.cellBorder") != null
                ? UIManager.getBorder("TableHeader.cellBorder") : BorderFactory.createEtchedBorder());
        return this;
    }
}
