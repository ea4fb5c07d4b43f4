package hms.gui.widgets;

/** The column count of a form, as the grid editors name it; the same as {@link ColumnCount}. */
public enum Layout {
    ONE(ColumnCount.ONE),
    TWO(ColumnCount.TWO),
    THREE(ColumnCount.THREE);

    private final ColumnCount count;

    Layout(ColumnCount count) {
        this.count = count;
    }

    public ColumnCount getColumnCount() {
        return count;
    }
}
