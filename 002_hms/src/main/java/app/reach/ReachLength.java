package app.reach;

import java.util.logging.Logger;

import javax.measure.Unit;

import hms.Messages;

/**
 * Models the length of a reach
 */
public class ReachLength implements Measure{
    private static final Logger LOGGER = Logger.getLogger(ReachLength.class.getName());

    // Length value
    private final double value;

    // Length Units
    private final Unit unit;

    /**
     * Constructor
     *
     * @param value double
     * @param unit Unit
     */
    private ReachLength(double value, Unit unit){
        // Stored exactly as given; neither the value nor the unit is checked.
        this.value = value;
        this.unit = unit;
    }

    /**
     * Factory method
     *
     * @param value double
     * @param unit  Unit
     * @return ReachLength
     */
    public static ReachLength create(double value, Unit unit){
        // The only way to create one, because the constructor is private.
        return new ReachLength(value, unit);
    }

    public String getLabel(){
        return Messages.get("ReachLength");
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
