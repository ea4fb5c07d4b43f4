/*
 * Places a container's components on a grid by index: component i goes to row i / columns and
 * column i % columns, so the order of adding is the only placement and the add and remove
 * callbacks keep nothing. Sizing takes the largest preferred or minimum size in each row and
 * column, then adds gaps and margins. layoutContainer spreads any surplus by weight before
 * aligning each component in its cell. The many setters map their aliases onto a few maps of
 * weights, alignments and gaps that are read during layout.
 */
package hms.gui.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * The grid layout of the editor forms. Components fill the cells row by row in the order they
 * are added; a form with more components than rows x columns grows extra rows. Each column and
 * row takes its preferred size; the space left over goes to the columns and rows by weight.
 * <p>
 * In a cell a component is placed at the start, center or end of its column (horizontally) and
 * of its row (vertically), or fills it. The column and row alignments apply to every cell of the
 * column or row; a cell alignment overrides both. Column setters act horizontally, row setters
 * vertically; TOP, MIDDLE and BOTTOM always act vertically, FILL_BOTH fills both ways.
 * <p>
 * The forms name the same settings in several ways (anchor, align, alignment, style, type;
 * padding, margins, insets, gaps; gap, spacing); they all come here.
 */
public class Layouts implements LayoutManager2 {

    /**
     * START, CENTER, END and FILL are the horizontal placements and also serve as the vertical
     * ones inside the layout, once toVertical has mapped TOP, MIDDLE and BOTTOM onto them.
     */
    public static final int START = 0;
    public static final int CENTER = 1;
    public static final int END = 2;
    public static final int FILL = 3;
    /**
     * These are kept apart from START to FILL so a column or cell setter can tell a vertical
     * request from a horizontal one.
     */
    public static final int TOP = 10;
    public static final int MIDDLE = 11;
    public static final int BOTTOM = 12;
    /**
     * On a cell this fills both directions; on a column it fills horizontally, and on a row
     * vertically.
     */
    public static final int FILL_BOTH = 20;
    /** Back to the layout's default for the column, row or cell. */
    public static final int DEFAULT = -1;

    /**
     * Aliases of the four placements and of DEFAULT under the names the forms use.
     */
    public static final int LEFT = START;
    public static final int RIGHT = END;
    public static final int FULL = FILL;
    public static final int ALIGN_LEFT = START;
    public static final int ALIGN_CENTER = CENTER;
    public static final int ALIGN_RIGHT = END;
    public static final int ALIGN_FILL = FILL;
    public static final int ALIGN_DEFAULT = DEFAULT;
    public static final int ANCHOR_START = START;
    public static final int ANCHOR_CENTER = CENTER;
    public static final int ANCHOR_END = END;
    public static final int ANCHOR_FULL = FILL;
    public static final int CELL_DEFAULT = DEFAULT;
    public static final int ROW_DEFAULT = DEFAULT;
    /**
     * ROW_PREFERRED equals DEFAULT: a row without a weight keeps its preferred height.
     */
    public static final int ROW_PREFERRED = DEFAULT;
    /** A caption column: captions at the start, the column keeps its preferred width. */
    public static final int CAPTION_STYLE = 30;
    public static final int COLUMN_LABEL = CAPTION_STYLE;
    /** A field column: fields fill it, and it takes the space left over. */
    public static final int FIELD_STYLE = 31;
    public static final int COLUMN_FIELD = FIELD_STYLE;

    /**
     * The gap between neighbouring columns and rows unless set otherwise.
     */
    public static final int GAP_DEFAULT = 4;
    public static final double DEFAULT_SPACING = GAP_DEFAULT;

    /**
     * The row count given at construction; more rows appear when the components outnumber rowHint
     * x columns.
     */
    private final int rowHint;
    private final int columns;
    /**
     * Weights by index; an index without an entry weighs 0 and gets none of the surplus.
     */
    private final Map<Integer, Double> columnWeights = new HashMap<>();
    private final Map<Integer, Double> rowWeights = new HashMap<>();
    /**
     * Alignment sources are consulted in this order: the cell maps first, then the column maps,
     * then rowAlign for the vertical, then the fillMode default.
     */
    private final Map<Integer, Integer> columnAlign = new HashMap<>();
    private final Map<Integer, Integer> rowAlign = new HashMap<>();
    private final Map<Integer, Integer> columnVAlign = new HashMap<>();
    private final Map<Long, Integer> cellHAlign = new HashMap<>();
    private final Map<Long, Integer> cellVAlign = new HashMap<>();
    /**
     * Per-index gap overrides; indexes without one use hgap or vgap.
     */
    private final Map<Integer, Integer> gapAfterRow = new HashMap<>();
    private final Map<Integer, Integer> gapAfterColumn = new HashMap<>();
    private int hgap = GAP_DEFAULT;
    private int vgap = GAP_DEFAULT;
    private Insets insets = new Insets(0, 0, 0, 0);

    public Layouts(int rows, int columns) {
        this.rowHint = Math.max(0, rows);
        // columns is at least 1, so the i / columns and i % columns placement never divides by
        // zero.
        this.columns = Math.max(1, columns);
    }

    private static long key(int row, int column) {
        // Packs the row into the upper 32 bits and the column into the lower, masked so a negative
        // column cannot spill into the row: row 2, column 3 gives 2 x 2^32 + 3 = 8589934595.
        return ((long) row << 32) | (column & 0xffffffffL);
    }

    private static boolean vertical(int align) {
        return align == TOP || align == MIDDLE || align == BOTTOM;
    }

    private static int toVertical(int align) {
        // Values other than TOP, MIDDLE and BOTTOM pass through unchanged.
        return switch (align) {
            case TOP -> START;
            case MIDDLE -> CENTER;
            case BOTTOM -> END;
            default -> align;
        };
    }

    // ---- weights and widths

    public void setColumnWeight(int column, double weight) {
        columnWeights.put(column, weight);
    }

    public void setRowWeight(int row, double weight) {
        rowWeights.put(row, weight);
    }

    /** The relative width of a column: its share of the space left over. */
    public void setColumnWidth(int column, double width) {
        // The width here is a weight, not pixels: it only sets the column's share of the surplus.
        setColumnWeight(column, width);
    }

    // ---- alignment

    public void setColumnAlignment(int column, int align) {
        // CAPTION_STYLE and FIELD_STYLE set alignment and weight together. A caption column sits
        // at the start and gets no surplus; a field column fills and gets weight 1.
        if (align == CAPTION_STYLE) {
            columnAlign.put(column, START);
            columnWeights.put(column, 0.0);
        } else if (align == FIELD_STYLE) {
            columnAlign.put(column, FILL);
            columnWeights.put(column, 1.0);
        } else if (align == DEFAULT) {
            // DEFAULT removes only the horizontal column alignment; vertical settings made earlier
            // stay.
            columnAlign.remove(column);
        } else if (vertical(align)) {
            columnVAlign.put(column, toVertical(align));
            // A vertical column alignment goes into columnVAlign and into each cell of rows 0 to
            // rowHint - 1 (at least row 0); either one outranks a row alignment.
            for (int r = 0; r < Math.max(rowHint, 1); r++) {
                cellVAlign.put(key(r, column), toVertical(align));
            }
        } else {
            // FILL_BOTH on a column fills horizontally only; START, CENTER, END and FILL are
            // stored as given.
            columnAlign.put(column, align == FILL_BOTH ? FILL : align);
        }
    }

    public void setColumnAlign(int column, int align) {
        setColumnAlignment(column, align);
    }

    public void setColumnAnchor(int column, int align) {
        setColumnAlignment(column, align);
    }

    public void setColumnStyle(int column, int style) {
        setColumnAlignment(column, style);
    }

    public void setColumnType(int column, int type) {
        setColumnAlignment(column, type);
    }

    public void setRowAlignment(int row, int align) {
        if (align == DEFAULT) {
            rowAlign.remove(row);
        } else {
            // Row alignments are vertical: TOP, MIDDLE and BOTTOM become START, CENTER and END,
            // and FILL_BOTH becomes FILL. Horizontal values pass through and are read as vertical.
            rowAlign.put(row, align == FILL_BOTH ? FILL : toVertical(align));
        }
    }

    public void setRowAnchor(int row, int align) {
        setRowAlignment(row, align);
    }

    public void setRowStyle(int row, int style) {
        setRowAlignment(row, style);
    }

    public void setRowType(int row, int type) {
        setRowAlignment(row, type);
    }

    public void setCellAlignment(int row, int column, int align) {
        long k = key(row, column);
        if (align == DEFAULT) {
            cellHAlign.remove(k);
            cellVAlign.remove(k);
        } else if (align == FILL_BOTH) {
            // FILL_BOTH writes both cell maps, just as DEFAULT clears both.
            cellHAlign.put(k, FILL);
            cellVAlign.put(k, FILL);
        } else if (vertical(align)) {
            cellVAlign.put(k, toVertical(align));
        } else {
            // Any other value is horizontal and leaves the cell's vertical setting alone.
            cellHAlign.put(k, align);
        }
    }

    public void setCellAlign(int row, int column, int align) {
        setCellAlignment(row, column, align);
    }

    public void setCellAnchor(int row, int column, int align) {
        setCellAlignment(row, column, align);
    }

    public void setCellStyle(int row, int column, int style) {
        setCellAlignment(row, column, style);
    }

    public void setCellVerticalAlignment(int row, int column, int align) {
        long k = key(row, column);
        if (align == DEFAULT) {
            cellVAlign.remove(k);
        } else {
            cellVAlign.put(k, toVertical(align));
        }
    }

    /** The cell fills its column and row. */
    public void setCellFill(int row, int column, int fill) {
        // FILL becomes FILL_BOTH, so the cell fills both ways; other values go to setCellAlignment
        // unchanged.
        setCellAlignment(row, column, fill == FILL ? FILL_BOTH : fill);
    }

    /** Every cell of the column from {@code fromRow} on fills its column and row. */
    public void setColumnFill(int column, int fromRow, int fill) {
        // Covers rows fromRow up to rowHint - 1, and at least fromRow itself: with rowHint 5 and
        // fromRow 2 that is rows 2, 3 and 4; with rowHint 1, only row 2.
        int rows = Math.max(rowHint, fromRow + 1);
        for (int r = fromRow; r < rows; r++) {
            setCellFill(r, column, fill);
        }
    }

    /** Fill mode 0 = none, 1 = horizontal, 2 = both, for cells without an own setting. */
    public void setFillMode(int mode) {
        this.fillMode = mode;
    }

    /**
     * With the default of 1, cells without their own or a column setting fill horizontally and are
     * centered vertically. With 0 they sit at the start and are centered; with 2 they fill both
     * ways.
     */
    private int fillMode = 1;

    // ---- gaps and margins

    public void setHorizontalGap(int gap) {
        this.hgap = gap;
    }

    public void setVerticalGap(int gap) {
        this.vgap = gap;
    }

    public void setColumnGap(int gap) {
        setHorizontalGap(gap);
    }

    public void setRowGap(int gap) {
        setVerticalGap(gap);
    }

    public void setGap(int gap) {
        this.hgap = gap;
        this.vgap = gap;
    }

    /** The gap below the given row. */
    public void setRowGap(int row, int gap) {
        gapAfterRow.put(row, gap);
    }

    public void setRowGapAfter(int gap) {
        setVerticalGap(gap);
    }

    public void setColumnGapAfter(int gap) {
        setHorizontalGap(gap);
    }

    /** The gap below the given row (the middle argument is the span, always one row here). */
    public void setRowSpacing(int row, int span, double spacing) {
        // The span is not used; the spacing is rounded to whole pixels, so 3.5 becomes 4.
        gapAfterRow.put(row, (int) Math.round(spacing));
    }

    public void setColumnSpacing(int column, int span, double spacing) {
        gapAfterColumn.put(column, (int) Math.round(spacing));
    }

    public void setInsets(int top, int left, int bottom, int right) {
        this.insets = new Insets(top, left, bottom, right);
    }

    public void setPadding(int top, int left, int bottom, int right) {
        setInsets(top, left, bottom, right);
    }

    public void setMargins(int top, int left, int bottom, int right) {
        setInsets(top, left, bottom, right);
    }

    public void setGaps(int top, int left, int bottom, int right) {
        setInsets(top, left, bottom, right);
    }

    public void setRowInsets(int top, int left, int bottom, int right) {
        setInsets(top, left, bottom, right);
    }

    /** Rows and columns come in groups of this size; a larger gap separates the groups. */
    public void setRowGroup(int size) {
        this.rowGroup = size;
    }

    public void setColumnGroup(int size) {
        this.columnGroup = size;
    }

    /** The number of rows and columns a form spans; rows grow with the components anyway. */
    public void setSpanRows(int rows) {
        this.spanRows = rows;
    }

    public void setSpanColumns(int columns) {
        this.spanColumns = columns;
    }

    /**
     * 0 means no grouping and no span; only positive values change the layout.
     */
    private int rowGroup;
    private int columnGroup;
    private int spanRows;
    private int spanColumns;

    // ---- layout

    private int rowCount(Container parent) {
        int n = parent.getComponentCount();
        // Takes the most of rowHint, spanRows and the rows the components need: 7 components in 3
        // columns need (7 + 2) / 3 = 3 rows.
        return Math.max(Math.max(rowHint, spanRows), (n + columns - 1) / columns);
    }

    private int columnCount() {
        // Components are placed by the constructor's column count; columns added by spanColumns
        // hold none and add only their gaps.
        return Math.max(columns, spanColumns);
    }

    private int gapAfterRow(int row) {
        int gap = gapAfterRow.getOrDefault(row, vgap);
        // The last row of each group gets an extra vgap: with rowGroup 3 and vgap 4, the gaps
        // after rows 2, 5 and 8 are 8 and the others are 4.
        if (rowGroup > 0 && (row + 1) % rowGroup == 0) {
            gap += vgap;
        }
        return gap;
    }

    private int gapAfterColumn(int column) {
        int gap = gapAfterColumn.getOrDefault(column, hgap);
        if (columnGroup > 0 && (column + 1) % columnGroup == 0) {
            gap += hgap;
        }
        return gap;
    }

    private int[][] sizes(Container parent, boolean minimum) {
        int rows = rowCount(parent);
        int cols = columnCount();
        int[] widths = new int[cols];
        int[] heights = new int[rows];
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);
            // Hidden components add no size, though layoutContainer still sets their bounds.
            if (!c.isVisible()) {
                continue;
            }
            Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
            // Placement uses columns, not columnCount, matching layoutContainer.
            int row = i / columns;
            int col = i % columns;
            widths[col] = Math.max(widths[col], d.width);
            heights[row] = Math.max(heights[row], d.height);
        }
        return new int[][]{widths, heights};
    }

    private Dimension size(Container parent, boolean minimum) {
        int[][] s = sizes(parent, minimum);
        Insets in = parent.getInsets();
        // Both the container's own insets and the layout margins count.
        int w = in.left + in.right + insets.left + insets.right;
        int h = in.top + in.bottom + insets.top + insets.bottom;
        for (int c = 0; c < s[0].length; c++) {
            // Gaps fall only between columns and between rows, with none after the last.
            w += s[0][c] + (c < s[0].length - 1 ? gapAfterColumn(c) : 0);
        }
        for (int r = 0; r < s[1].length; r++) {
            h += s[1][r] + (r < s[1].length - 1 ? gapAfterRow(r) : 0);
        }
        return new Dimension(w, h);
    }

    private static void spread(int[] sizes, Map<Integer, Double> weights, int extra) {
        double total = 0;
        for (int i = 0; i < sizes.length; i++) {
            total += Math.max(0, weights.getOrDefault(i, 0.0));
        }
        // A surplus of zero or less, or no positive weight, changes nothing; rows and columns
        // never shrink below their preferred size.
        if (total <= 0 || extra <= 0) {
            return;
        }
        int given = 0;
        int last = -1;
        for (int i = 0; i < sizes.length; i++) {
            double w = Math.max(0, weights.getOrDefault(i, 0.0));
            if (w > 0) {
                // Each weighted entry gets its floored share and the last weighted entry gets the
                // rounding remainder, so the whole surplus is used. Spreading 10 pixels over
                // weights 1 and 2 gives 3 and 6, then the last gets 1 more, ending at 3 and 7.
                int add = (int) Math.floor(extra * w / total);
                sizes[i] += add;
                given += add;
                last = i;
            }
        }
        if (last >= 0) {
            sizes[last] += extra - given;
        }
    }

    @Override
    public void layoutContainer(Container parent) {
        // Holds the component tree lock while sizes are read and bounds are set.
        synchronized (parent.getTreeLock()) {
            int[][] s = sizes(parent, false);
            int[] widths = s[0];
            int[] heights = s[1];
            Dimension pref = size(parent, false);
            Insets in = parent.getInsets();
            // The surplus is the container size minus the preferred size, which already includes
            // insets, margins and gaps, so only the space beyond them is spread.
            spread(widths, columnWeights, parent.getWidth() - pref.width);
            spread(heights, rowWeights, parent.getHeight() - pref.height);

            int[] xs = new int[widths.length];
            int x = in.left + insets.left;
            for (int c = 0; c < widths.length; c++) {
                xs[c] = x;
                x += widths[c] + gapAfterColumn(c);
            }
            int[] ys = new int[heights.length];
            int y = in.top + insets.top;
            for (int r = 0; r < heights.length; r++) {
                ys[r] = y;
                y += heights[r] + gapAfterRow(r);
            }
            for (int i = 0; i < parent.getComponentCount(); i++) {
                Component comp = parent.getComponent(i);
                int row = i / columns;
                int col = i % columns;
                Dimension d = comp.getPreferredSize();
                long k = key(row, col);
                // Horizontal placement comes from the cell, then the column, then the fillMode
                // default; vertical placement from the cell, then the column, then the row, then
                // the fillMode default.
                int h = cellHAlign.getOrDefault(k, columnAlign.getOrDefault(col, fillMode >= 1 ? FILL : START));
                int v = cellVAlign.getOrDefault(k, columnVAlign.getOrDefault(col, rowAlign.getOrDefault(row, fillMode >= 2 ? FILL : CENTER)));
                int cw = widths[col];
                int ch = heights[row];
                // A component that does not fill keeps its preferred size, clipped to the cell.
                int w = h == FILL ? cw : Math.min(d.width, cw);
                int hh = v == FILL ? ch : Math.min(d.height, ch);
                // Anything but CENTER and END sits at the cell's left: in a cell 100 wide, a
                // component 60 wide starts at 20 when centered and at 40 when at the end.
                int cx = xs[col] + switch (h) {
                    case CENTER -> (cw - w) / 2;
                    case END -> cw - w;
                    default -> 0;
                };
                // Vertically, anything but START and END is centered; FILL gives an offset of 0
                // since its height equals the cell's.
                int cy = ys[row] + switch (v) {
                    case START -> 0;
                    case END -> ch - hh;
                    default -> (ch - hh) / 2;
                };
                comp.setBounds(cx, cy, w, hh);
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

    @Override
    public Dimension maximumLayoutSize(Container target) {
        // The container's size has no upper bound.
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Names and constraints are not used, since a component's cell comes only from its index.
     */
    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        // The container asks to be centered along both axes by an enclosing layout.
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    /**
     * Nothing is cached, so every size request recomputes.
     */
    @Override
    public void invalidateLayout(Container target) {
    }
}
