/*
 * Computes the size a container needs when its visible children flow left to right and wrap onto
 * new rows at the container's current width. Placing the children is left to FlowLayout, with the
 * same gap used horizontally and vertically. Preferred and minimum sizes share one pass and differ
 * only in which child size is measured.
 */
package hms.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * Lays the toolbars out left to right, starting a new line where the next one does not fit, so
 * the toolbar panel grows in height instead of hiding toolbars when the window is narrow.
 */
public class ToolbarLayout extends FlowLayout {

    public ToolbarLayout(int gap) {
        super(FlowLayout.LEADING, gap, gap);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        return wrappedSize(target, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        Dimension d = wrappedSize(target, false);
        d.width -= getHgap() + 1;
        return d;
    }

    private Dimension wrappedSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            int targetWidth = target.getSize().width;
            // A container that is not yet sized has width 0, and treating that as unbounded puts
            // every child on one row.
            if (targetWidth == 0) {
                targetWidth = Integer.MAX_VALUE;
            }
            Insets insets = target.getInsets();
            int maxWidth = targetWidth - (insets.left + insets.right + getHgap() * 2);
            Dimension dim = new Dimension(0, 0);
            int rowWidth = 0;
            int rowHeight = 0;
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component m = target.getComponent(i);
                if (!m.isVisible()) {
                    continue;
                }
                Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();
                // The rowWidth > 0 test keeps a child wider than maxWidth on a row of its own,
                // instead of wrapping before it onto an empty row. Example: with maxWidth 200,
                // hgap 5 and children 120 and 100 wide, 120 + 100 > 200, so the first row closes
                // at width 120 and the second row starts at 100.
                if (rowWidth + d.width > maxWidth && rowWidth > 0) {
                    dim.width = Math.max(dim.width, rowWidth);
                    dim.height += rowHeight + getVgap();
                    rowWidth = 0;
                    rowHeight = 0;
                }
                if (rowWidth != 0) {
                    rowWidth += getHgap();
                }
                rowWidth += d.width;
                rowHeight = Math.max(rowHeight, d.height);
            }
            dim.width = Math.max(dim.width, rowWidth);
            dim.height += rowHeight;
            dim.width += insets.left + insets.right + getHgap() * 2;
            dim.height += insets.top + insets.bottom + getVgap() * 2;
            return dim;
        }
    }
}
