package app.reach;

import java.util.logging.Logger;

import javax.measure.Unit;

import hms.Messages;

/**
 * Models the sinuosity of a reach
 */
public class ReachSinuosity implements Measure{
    private static final Logger LOGGER = Logger.getLogger(ReachSinuosity.class.getName());

    // Sinuosity value
    private final double value;

    // Unit is dimensionless
    private final Unit unit;

    /**
     * Constructor
     *
     * @param value double
     * @param unit Unit
     */
    private ReachSinuosity(double value, Unit unit){
        // Stored exactly as given; the unit is expected to be dimensionless.
        this.value = value;
        this.unit = unit;
    }

    /**
     * Factory method
     *
     * @param value double
     * @param unit  Unit
     * @return ReachSinuosity
     */
    public static ReachSinuosity create(double value, Unit unit){
        // The only way to create one, because the constructor is private.
        return new ReachSinuosity(value, unit);
    }

    public String getLabel(){
        return Messages.get("ReachSinuosity");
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
