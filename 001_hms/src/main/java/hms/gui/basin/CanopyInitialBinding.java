/*
 * Forwards each text value reported by the observed canopy initial object to the owning canopy
 * element, unchanged, as its gage name.
 */
package hms.gui.basin;

import hms.model.basin.canopy.CanopyInitial;
import hms.model.basin.canopy.CanopyInitialObserver;

class CanopyInitialBinding extends CanopyInitialObserver
{
  final CanopyElement owner;

  CanopyInitialBinding(final CanopyElement owner,final CanopyInitial initial) {
    super(initial);
    this.owner = owner;
  }

  @Override
  public void onValueChanged(final String text) {
    owner.setGageName(text);
  }
}
