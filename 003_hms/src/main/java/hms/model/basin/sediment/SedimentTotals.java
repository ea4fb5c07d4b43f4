/*
 * Running erosion total: accumulate adds an update's erosion, subtract removes the same amount,
 * reset zeroes it, and both time-step hooks do nothing.
 */
package hms.model.basin.sediment;

import hms.model.TimeStep;
import hms.model.basin.BasinUpdate;

public class SedimentTotals
{
    double totalErosion;

    void accumulate(BasinUpdate bu)
    {
        double v0 = bu.getErosion();
        totalErosion += v0;
    }

    void onTimeStep(TimeStep time)
    {

    }

    void reset()
    {
        totalErosion = 0.0;
    }

    void subtract(BasinUpdate bu)
    {
        double v0 = bu.getErosion();
        totalErosion -= v0;

    }

    void onTimeStepReverse(TimeStep time)
    {

    }
}
