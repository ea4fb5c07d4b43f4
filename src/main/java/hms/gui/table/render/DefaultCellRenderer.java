package hms.gui.table.render;

import hms.gui.components.table.AlignedCellRenderer;

/** The base of the output-control renderers (see {@link AlignedCellRenderer}). */
public class DefaultCellRenderer extends AlignedCellRenderer {
}
