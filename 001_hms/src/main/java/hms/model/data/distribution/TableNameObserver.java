/*
 * Empty hook that EmpiricalDistributionData calls with the new table name; subclasses override it.
 */
package hms.model.data.distribution;

public class TableNameObserver extends ModelObserver {
    public TableNameObserver () {
        super();
    }
    
    public void onTableNameChanged (String value) {
        // typically implemented by a sub-class
    }
}
