package hms.gui.widgets;

import hms.gui.components.Layouts;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JSeparator;

/**
 * The form helpers of the editors. The editors hand their rows over as a flat list (label,
 * field, filler, ...); the fillers and spacers made here keep the columns in step where a row
 * has nothing to show, and {@link #createLayout} makes the column layout they are laid out in.
 * An instance is a {@link Layouts} grid for forms that set it up themselves.
 */
public class ComponentFactory extends Layouts {

    public ComponentFactory(int rows, int columns) {
        super(rows, columns);
    }

    /** An empty cell that takes no space of its own. */
    public static Component createFiller() {
        return Box.createRigidArea(new Dimension(0, 0));
    }

    public static Component filler() {
        return createFiller();
    }

    public static Component create() {
        return createFiller();
    }

    /** An empty cell of the usual gap width, keeping its column from collapsing. */
    public static Component createSpacer() {
        return Box.createRigidArea(new Dimension(GAP_DEFAULT, 0));
    }

    public static Component spacer() {
        return createSpacer();
    }

    /** An empty cell that grows with the space left over. */
    public static Component createGlue() {
        return Box.createGlue();
    }

    /** A horizontal line between groups of rows. */
    public static JComponent separator() {
        return new JSeparator();
    }

    /**
     * The layout of a form with the given number of columns: captions at the start of the first
     * column, fields filling the second, which takes the width left over.
     */
    public static LayoutManager createLayout(ColumnCount count) {
        Layouts layout = new Layouts(0, count.getColumns());
        layout.setColumnAlignment(0, CAPTION_STYLE);
        if (count.getColumns() > 1) {
            layout.setColumnAlignment(1, FIELD_STYLE);
        }
        layout.setPadding(GAP_DEFAULT, GAP_DEFAULT, GAP_DEFAULT, GAP_DEFAULT);
        return layout;
    }

    public static LayoutManager layout(ColumnCount count) {
        return createLayout(count);
    }

    /** The same layout for the forms that name the column count {@link Layout}. */
    public static LayoutManager createLayout(Layout count) {
        return createLayout(count.getColumnCount());
    }
}
