/*
 * Immutable holder for an elongation ratio and its unit that implements UnitValue; instances come
 * only from create, and the display name is looked up through Messages.
 */
package app.reach;

import java.util.logging.Logger;

import javax.measure.Unit;

import hms.Messages;

public class ElongationRatio implements UnitValue {
    private static final Logger logger = Logger.getLogger(ElongationRatio.class.getName());

    private final double value;
    private final Unit unit;

    private ElongationRatio(double value, Unit unit) {
        this.value = value;
        this.unit = unit;
    }

    public static ElongationRatio create(double value, Unit unit) {
        return new ElongationRatio(value, unit);
    }

    public String getDisplayName() {
        return Messages.get("ElongationRatio");
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    public Unit getUnit() {
        return unit;
    }
}
