package hms.gui.components.table;


import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The cell renderer of the editor tables. On request it shades read-only cells, shows cells
 * whose value differs from the loaded one in bold (for a {@link DataTableModel}), writes numbers
 * in the locale's format, and wraps long texts onto more lines.
 * <p>
 * The tables switch these under several names: shading with setShadeReadOnly,
 * setShadeUneditable, setFilled or setEditable; marking changes with setHighlightModified,
 * setHighlightChanges, setHighlighting, setEmphasized or setStyled; numbers with setNumeric,
 * setFormatted or setAligned; wrapping with setWrapText or setWrapping (setTruncating is the
 * opposite).
 */
public class AlignedCellRenderer extends DefaultTableCellRenderer {

    private static final Color READ_ONLY = new Color(235, 235, 235);

    private boolean shadeReadOnly;
    private boolean highlightModified;
    private boolean numeric;
    private boolean wrap;

    public AlignedCellRenderer() {
        super();
    }

    public void setShadeReadOnly(boolean shade) {
        this.shadeReadOnly = shade;
    }

    public void setShadeUneditable(boolean shade) {
        setShadeReadOnly(shade);
    }

    public void setFilled(boolean fill) {
        setShadeReadOnly(fill);
    }

    public void setEditable(boolean showEditable) {
        setShadeReadOnly(showEditable);
    }

    public void setHighlightModified(boolean highlight) {
        this.highlightModified = highlight;
    }

    public void setHighlightChanges(boolean highlight) {
        setHighlightModified(highlight);
    }

    public void setHighlighting(boolean highlight) {
        setHighlightModified(highlight);
    }

    public void setEmphasized(boolean emphasized) {
        setHighlightModified(emphasized);
    }

    public void setStyled(boolean styled) {
        setHighlightModified(styled);
    }

    public void setNumeric(boolean numeric) {
        this.numeric = numeric;
    }

    public void setFormatted(boolean formatted) {
        setNumeric(formatted);
    }

    public void setAligned(boolean aligned) {
        setNumeric(aligned);
    }

    public void setWrapText(boolean wrap) {
        this.wrap = wrap;
    }

    public void setWrapping(boolean wrap) {
        setWrapText(wrap);
    }

    public void setTruncating(boolean truncate) {
        setWrapText(!truncate);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        Object shown = value;
        if (numeric && value instanceof Number n) {
            NumberFormat format = NumberFormat.getNumberInstance();
            format.setGroupingUsed(false);
            format.setMaximumFractionDigits(10);
            shown = format.format(n);
        }
        Component c = super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
        if (wrap && shown != null) {
            setText("<html>" + escape(shown.toString()) + "</html>");
            setToolTipText(shown.toString());
        }
        if (table == null) {
            return c;
        }
        if (!isSelected) {
            boolean readOnly = row >= 0 && column >= 0 && !table.isCellEditable(row, column);
            c.setBackground(shadeReadOnly && readOnly ? READ_ONLY : table.getBackground());
            c.setForeground(table.isEnabled() ? table.getForeground() : UIManager.getColor("Label.disabledForeground"));
        }
        Font font = table.getFont();
        if (highlightModified && row >= 0 && column >= 0 && table.getModel() instanceof DataTableModel m) {
            int r = table.convertRowIndexToModel(row);
            int col = table.convertColumnIndexToModel(column);
            if (m.isCellModified(r, col)) {
                font = font.deriveFont(Font.BOLD);
            }
        }
        c.setFont(font);
        return c;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }
}
