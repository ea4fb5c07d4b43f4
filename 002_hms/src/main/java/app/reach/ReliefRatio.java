package app.reach;

import java.util.logging.Logger;

import javax.measure.Unit;

import hms.Messages;

/**
 * Models a relief ratio
 */
public class ReliefRatio implements Measure{
    private static final Logger LOGGER = Logger.getLogger(ReliefRatio.class.getName());

    // Relief Ratio value
    private final double value;

    // Relief Ratio Units
    private final Unit unit;

    /**
     * Constructor
     *
     * @param value double
     * @param unit Unit
     */
    private ReliefRatio(double value, Unit unit){
        // Stored exactly as given; neither the value nor the unit is checked.
        this.value = value;
        this.unit = unit;
    }

    /**
     * Factory method
     *
     * @param value double
     * @param unit  Unit
     * @return ReliefRatio
     */
    public static ReliefRatio create(double value, Unit unit){
        // The only way to create one, because the constructor is private.
        return new ReliefRatio(value, unit);
    }

    public String getLabel(){
        return Messages.get("ReliefRatio");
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
