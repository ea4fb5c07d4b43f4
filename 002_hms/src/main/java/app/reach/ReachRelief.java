package app.reach;

import java.util.logging.Logger;

import javax.measure.Unit;

import hms.Messages;

/**
 * Models the relief of a reach
 */
public class ReachRelief implements Measure{
    private static final Logger LOGGER = Logger.getLogger(ReachRelief.class.getName());

    // Relief value
    private final double value;

    // Relief Units
    private final Unit unit;

    /**
     * Constructor
     *
     * @param value double
     * @param unit Unit
     */
    private ReachRelief(double value, Unit unit){
        // Stored exactly as given; neither the value nor the unit is checked.
        this.value = value;
        this.unit = unit;
    }

    /**
     * Factory method
     *
     * @param value double
     * @param unit  Unit
     * @return ReachRelief
     */
    public static ReachRelief create(double value, Unit unit){
        // The only way to create one, because the constructor is private.
        return new ReachRelief(value, unit);
    }

    public String getLabel(){
        return Messages.get("ReachRelief");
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
