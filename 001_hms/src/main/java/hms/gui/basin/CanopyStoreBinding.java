/*
 * Forwards each text value reported by the observed canopy store to the owning canopy element as
 * its grid name.
 */
package hms.gui.basin;

import hms.model.basin.canopy.CanopyStore;
import hms.model.basin.canopy.CanopyStoreObserver;

class CanopyStoreBinding extends CanopyStoreObserver
{
  final CanopyElement owner;

  CanopyStoreBinding(final CanopyElement owner,final CanopyStore store) {
    super(store);
    this.owner = owner;
  }

  @Override
  public void onValueChanged(final String text) {
    owner.setGridName(text);
  }
}
