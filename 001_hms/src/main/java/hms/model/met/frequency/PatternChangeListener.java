/*
 * Base listener for a SpecifiedPattern's duration and pattern-name changes; both callbacks are
 * empty, so children override only what they need.
 */
package hms.model.met.frequency;

import hms.ParamRange;

/**
 * This listener recieves notification when parameters of the Specified Pattern
 * method are changed. The parameters are described in {@link SpecifiedPattern}.
 *
 */
public class PatternChangeListener extends ListenerNotifier
{
  public PatternChangeListener(final SpecifiedPattern storm)
  {
    super(storm);
  }

  public void onStormDurationChanged(final ParamRange duration)
  {

  }

  public void onPatternNameChanged(final String pattern)
  {

  }
}
