/*
 * A column-major grid layout: the component count decides how many rows and columns the grid
 * needs, each column takes the widest and each row the highest preferred or minimum size among its
 * visible components, and the preferred and minimum sizes add those up with the gaps and insets,
 * while layoutContainer places component i in column i divided by the row count and row i modulo
 * it.
 */
package hms.gui.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays components out in a grid of the given columns and rows, filling each column from top to
 * bottom before the next. Every column is as wide as its widest component and every row as high
 * as its highest; components keep those sizes (buttons of a column line up).
 */
public class ColumnFlowLayout implements LayoutManager {

    private final int columns;
    private final int rows;
    private final int hgap;
    private final int vgap;

    /** @param grid columns (width) by rows (height) */
    public ColumnFlowLayout(Dimension grid, int hgap, int vgap) {
        // Counts below one become one, so the divisions that size the grid never divide by zero.
        this.columns = Math.max(1, grid.width);
        this.rows = Math.max(1, grid.height);
        this.hgap = hgap;
        this.vgap = vgap;
    }

    /**
     * Ceiling of count over columns, but never fewer than the configured rows; with 2 columns, 3
     * rows and 10 components this gives (10 + 1) / 2 = 5 rows.
     */
    private int rowsFor(int count) {
        return Math.max(rows, (count + columns - 1) / columns);
    }

    private int columnsFor(int count) {
        // Ceiling of count over the rows just found, but never fewer than the configured columns;
        // 10 components over 5 rows gives 2 columns.
        return Math.max(columns, (count + rowsFor(count) - 1) / rowsFor(count));
    }

    private int[][] sizes(Container parent, boolean minimum) {
        int n = parent.getComponentCount();
        int r = rowsFor(n);
        int[] widths = new int[columnsFor(n)];
        int[] heights = new int[r];
        for (int i = 0; i < n; i++) {
            Component c = parent.getComponent(i);
            // A hidden component adds nothing to its column width or row height, but still keeps
            // its slot in the grid.
            if (!c.isVisible()) {
                continue;
            }
            Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
            // With 5 rows, component 7 lands in column 1, row 2.
            widths[i / r] = Math.max(widths[i / r], d.width);
            heights[i % r] = Math.max(heights[i % r], d.height);
        }
        return new int[][]{widths, heights};
    }

    private Dimension size(Container parent, boolean minimum) {
        int[][] s = sizes(parent, minimum);
        Insets in = parent.getInsets();
        // One gap fewer than columns; widths 50, 60 and 70 with a gap of 5 and no insets give 190.
        int w = in.left + in.right + Math.max(0, s[0].length - 1) * hgap;
        for (int x : s[0]) {
            w += x;
        }
        int h = in.top + in.bottom + Math.max(0, s[1].length - 1) * vgap;
        for (int y : s[1]) {
            h += y;
        }
        return new Dimension(w, h);
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            int n = parent.getComponentCount();
            int r = rowsFor(n);
            int[][] s = sizes(parent, false);
            Insets in = parent.getInsets();
            int x = in.left;
            for (int col = 0; col < s[0].length; col++) {
                int y = in.top;
                for (int row = 0; row < r; row++) {
                    int i = col * r + row;
                    // The grid can have more slots than components; an empty slot still advances
                    // y, so every column's rows line up.
                    if (i < n) {
                        // Every component gets its column's full width and its row's full height,
                        // not its own size.
                        parent.getComponent(i).setBounds(x, y, s[0][col], s[1][row]);
                    }
                    y += s[1][row] + vgap;
                }
                x += s[0][col] + hgap;
            }
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, false);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, true);
    }

    /**
     * No per-component constraints are kept; each layout rereads the container's components in
     * order.
     */
    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }
}
