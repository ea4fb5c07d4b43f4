/*
 * Watches one basin and appends a BasinEntry row to the table model when a subbasin with
 * specification type FILE_SPECIFIED is added. Other element types and other specification types
 * are ignored, which is the same rule loadRows applies to existing subbasins.
 */
package hms.gui.datasource;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinLink;
import hms.model.basin.BasinObserver;
import hms.model.basin.spec.SpecificationType;
import hms.model.element.ElementType;

class BasinListener extends BasinObserver {

    final DataSourceTableModel tableModel;
    
    BasinListener(DataSourceTableModel tableModel, Basin basin) {
        super(basin);
        this.tableModel = tableModel;
    }
    
    @Override
    public void elementAdded(BasinElement node) {
        // Look for newly-added subbasins
        if ( node.getElementType().equals(ElementType.SUBBASIN) ) {
            // The cast is made only after the element type is known to be SUBBASIN, the same
            // assumption loadRows makes.
            BasinLink bl = (BasinLink) node;
            if ( bl.getSpecification().getType()
                    .equals(SpecificationType.FILE_SPECIFIED) )
                tableModel.rows.add(new BasinEntry(bl));
        }
    }
    
}
