/*
 * Watches a TableData on behalf of an EmpiricalDistributionData. The superclass ties the observer
 * to the source table, and each overridden change hook only calls the owner's onTableChanged:
 * values cleared, name, description, name and units, and precision. detach clears the owner after
 * the base detach.
 */
package hms.model.data.distribution;

import hms.model.data.PairedDataNode;
import hms.model.data.TableData;

public class TableObserver extends PairedDataNode {
    private EmpiricalDistributionData owner;
    
    public TableObserver (EmpiricalDistributionData owner, TableData source) {
        super (source);
        this.owner = owner;
    }
    
    @Override
    public void detach () {
        super.detach();
        owner = null;
    }
    
    @Override
    public void clearValues () {
        owner.onTableChanged();
    }
    
    @Override
    public void setName (String value) {
        owner.onTableChanged();
    }
    
    @Override
    public void setDescription (String value) {
        owner.onTableChanged();
    }

    @Override
    public void setNameAndUnits (String name, String units) {
        owner.onTableChanged();
    }
    
    @Override
    public void setPrecision (int value) {
        owner.onTableChanged();
    }
}
