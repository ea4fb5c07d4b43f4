package hms.gui.widgets;

/** The number of columns of an editor form made by {@link ComponentFactory#createLayout}. */
public enum ColumnCount {
    ONE(1),
    TWO(2),
    THREE(3);

    private final int columns;

    ColumnCount(int columns) {
        this.columns = columns;
    }

    public int getColumns() {
        return columns;
    }
}
