package hms.gui.components.table;

import javax.swing.SwingConstants;

/** A cell renderer that centers the cell texts. */
public class CenteredCellRenderer extends AlignedCellRenderer {

    public CenteredCellRenderer() {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
    }
}
