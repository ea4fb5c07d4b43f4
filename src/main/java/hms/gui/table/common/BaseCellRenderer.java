package hms.gui.table.common;

import hms.gui.components.table.AlignedCellRenderer;

/** The base of the calibration table renderers (see {@link AlignedCellRenderer}). */
public class BaseCellRenderer extends AlignedCellRenderer {
}
