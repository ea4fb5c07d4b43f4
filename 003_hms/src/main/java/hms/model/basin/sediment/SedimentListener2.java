/*
 * Base listener that registers with its ErosionModelBase on construction; detach unregisters and
 * clears the owner, so a second detach does nothing. Its callback methods do nothing here.
 */
package hms.model.basin.sediment;

import hms.ParamRange;

import java.util.logging.Logger;

public class SedimentListener2
{
    protected ErosionModelBase owner;
    private static final Logger logger = Logger.getLogger(SedimentListener2.class.getName());

    public SedimentListener2(ErosionModelBase owner)
    {
        this.owner = owner;
        this.owner.addListener(this);
    }

    public void detach()
    {
        if (owner != null)
            owner.removeListener(this);
        owner = null;
    }

    public void onEvent()
    {
    }

    public void beforeValue(ParamRange before)
    {
    }

    public void afterValue(ParamRange after)
    {
    }
}
