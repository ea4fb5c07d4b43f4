/*
 * Relays change notifications from one subbasin to its DiscretizationRow. A name change is
 * re-fired as the row's "name" property. A discretization change first updates the row's path when
 * it is file based, then fires "discretization".
 */
package hms.gui.basin.discretization;

import hms.model.basin.BasinAdapter;
import hms.model.basin.Subbasin2;
import hms.model.basin.type.Discretization;
import hms.model.basin.type.FileDiscretization;

class BasinChangeForwarder extends BasinAdapter {
  final DiscretizationRow owner;

  BasinChangeForwarder(DiscretizationRow owner, Subbasin2 basin) {
    super(basin);
    this.owner = owner;
  }

  @Override
  public void onNameChanged(String oldValue, String newValue) {
    owner.propertySupport.firePropertyChange("name", oldValue, newValue);
  }

  @Override
  public void onDiscretizationChanged(Discretization discretization) {
    // Only file-based discretizations carry a path to copy, and the row's setter still ignores
    // paths that do not exist on disk.
    if (discretization instanceof FileDiscretization) {
      owner.setPathToFile(discretization.getPath());
    }
    // send null as oldValue so that the event is always fired
    owner.propertySupport.firePropertyChange("discretization", null, discretization);
  }
}
