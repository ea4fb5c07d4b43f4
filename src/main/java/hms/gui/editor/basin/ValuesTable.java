package hms.gui.editor.basin;

import hms.gui.basin.element.ValuesPanel;

/**
 * The specified-values row of the loss and groundwater editor, under the name that editor uses;
 * it is a {@link ValuesPanel}.
 */
public class ValuesTable extends ValuesPanel {

    private ValuesTable(Builder<ValuesTable> builder) {
        super(builder);
    }

    public static Builder<ValuesTable> builder() {
        return new Builder<>(ValuesTable::new) {
        };
    }
}
