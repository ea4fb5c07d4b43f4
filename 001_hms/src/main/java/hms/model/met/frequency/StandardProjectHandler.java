/*
 * Base listener for a StandardProjectStorm's index precipitation, storm size and SWD flag changes;
 * each callback is empty, so children override only those they react to.
 */
package hms.model.met.frequency;

import hms.ParamRange;

/**
 * The listener receives notification when the meteorological parameters are
 * changed. The event notifier is defined in {@link StandardProjectStorm}
 * and {@link BasePrecipMethod}.
 */
public class StandardProjectHandler extends PrecipHandlerBase
{

  public StandardProjectHandler(final StandardProjectStorm project)
  {
    super(project);
  }

  public void onIndexPrecipitationChanged(final ParamRange indexPrecipitation)
  {

  }

  public void onStormSizeChanged(final ParamRange stormSize)
  {

  }

  public void onSwdChanged(final boolean useSwdDistribution)
  {

  }
}
