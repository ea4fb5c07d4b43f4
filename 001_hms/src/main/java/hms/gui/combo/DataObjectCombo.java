/*
 * Lists the names of grid records of one type, sorted by the name comparator, behind a leading
 * --None-- entry that is selected after each load. The constructor passes the type to
 * DataSourceCombo. reloadOptions reads that class's store and dataType fields to rebuild the
 * items.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.data.DataComparators;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.grid.DataItem;

import java.util.List;
import java.util.stream.Collectors;

public class DataObjectCombo extends DataSourceCombo {

    /** Create data object combo box
     *
     * @param dataType  Create list for a data object type
     */
    public DataObjectCombo(GridType dataType) {
        super(dataType);
    }

    /** Load data object names
     *
     * @return  data source combo box
     */
    @Override
    SearchableComboBox<String> reloadOptions() {
        // Get grid records of specified type, sorted by grid record name
        List<String> options = store
                .getGridRecords(dataType)
                .stream()
                .filter(e -> e instanceof GridRecord)
                .map(DataItem::getName3)
                .sorted(DataComparators.nameComparator())
                .collect(Collectors.toList());

        // Add --none-- option
        options.add(0,"--None--");

        // Add options to combo box
        setItems(options);

        // Set default selection
        selectItem("--None--");
        // Returning the combo itself lets a caller rebuild the list and then chain a selection
        // call.
        return this;
    }
}
