package app.reach;

import java.util.logging.Logger;

import javax.measure.Unit;

import hms.Messages;

/**
 * Models the slope of a reach
 */
public class ReachSlope implements Measure{
    private static final Logger LOGGER = Logger.getLogger(ReachSlope.class.getName());

    // Slope value
    private final double value;

    // Slope Units -- dimensionless
    private final Unit unit;

    /**
     * Constructor
     *
     * @param value double
     * @param unit Unit
     */
    private ReachSlope(double value, Unit unit){
        // Stored exactly as given; the unit is expected to be dimensionless.
        this.value = value;
        this.unit = unit;
    }

    /**
     * Factory method
     *
     * @param value double
     * @param unit  Unit
     * @return ReachSlope
     */
    public static ReachSlope create(double value, Unit unit){
        // The only way to create one, because the constructor is private.
        return new ReachSlope(value, unit);
    }

    public String getLabel(){
        return Messages.get("ReachSlope");
    }

    @Override
    public double getValue(){
        return value;
    }

    @Override
    public Unit getUnit(){
        return unit;
    }
}
