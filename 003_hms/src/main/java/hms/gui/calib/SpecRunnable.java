/*
 * Runs queued on the Swing event thread to recheck the listener's view against one new
 * specification, and a match leaves the view's validity unchanged. Any NullPointerException, such
 * as one from a view cleared by dispose, is logged as a warning rather than thrown.
 */
package hms.gui.calib;

import hms.model.data.DataComparators;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

import java.util.logging.Level;
import java.util.logging.Logger;

class SpecRunnable
  implements Runnable
{
	final ComputeResult spec;
	final SpecListener listener;

  SpecRunnable(SpecListener specListener, ComputeResult specification)
  {
    this.listener = specListener;
    this.spec = specification;
  }

  @Override
  public void run()
  {
    try
    {
      // The view is only left valid for a forecast with the owner's time window
      if (this.spec == null) {
        this.listener.view.setValid(false);
		return;
      }

	  if (!this.spec.getKind().equals(ComponentType.FORECAST)) {
        this.listener.view.setValid(false);
        return;
      }

      // The owner's time window is read when this runs, not when the change was queued.
      if (DataComparators.timeWindowComparator().compare(this.spec.getTimeWindow(), this.listener.owner.specification.getTimeWindow()) != 0) {
        this.listener.view.setValid(false);
        return;
      }
    }
    catch (NullPointerException e)
    {
      Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
    }
  }
}
