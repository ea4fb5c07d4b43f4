/*
 * Passes surface element events into a SubbasinStorage. Storage changes replace the wrapper's
 * strings with the range's text. A reset restores the wrapper's source from the name of the
 * element's source type.
 */
package hms.gui.basin;

import hms.ParamRange;
import hms.model.basin.surface.SurfaceElement;
import hms.model.basin.surface.SurfaceElementListener;

class SubbasinStorageListener extends SurfaceElementListener
{
  final SubbasinStorage owner;

  SubbasinStorageListener(final SubbasinStorage owner,final SurfaceElement element)
  {
    super(element);
    this.owner = owner;
  }

  @Override
  public void onInitialStorageChanged(final ParamRange range)
  {
    owner.setInitialStorage(range.toString());
  }

  @Override
  public void onMaximumStorageChanged(final ParamRange range)
  {
    owner.setMaximumStorage(range.toString());
  }

  @Override
  public void onReset()
  {
    owner.setSource(owner.element.getSource().getType().getName());
  }
}
