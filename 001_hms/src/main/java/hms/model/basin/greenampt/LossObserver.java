/*
 * Callback base for GriddedScsLoss changes; every hook is empty, so subclasses override only the
 * events they need.
 */
package hms.model.basin.greenampt;

import hms.ParamRange;

public class LossObserver extends LossParameterListener
{
  public LossObserver(GriddedScsLoss loss)
  {
    super(loss);
  }

  public void onPotentialRetentionChanged(ParamRange v)
  {
  }

  public void onInitialAbstractionChanged(ParamRange v)
  {
  }

  public void onCurveNumberGridChanged(String name)
  {
  }
}
