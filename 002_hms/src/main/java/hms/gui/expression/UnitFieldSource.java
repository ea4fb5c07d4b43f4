package hms.gui.expression;

import hms.model.element.ElementType;

import java.util.Set;

import javax.measure.spi.SystemOfUnits;

import systems.uom.common.USCustomary;

/**
 * Chooses field names for the unit system once at construction and forwards every call to that
 * choice.
 */
public class UnitFieldSource implements FieldSource {

    private final FieldSource delegate;

    private UnitFieldSource(SystemOfUnits units) {
        // Any unit system other than US customary falls back to the metric field names.
        if (units.equals(USCustomary.getInstance())) {
            this.delegate = UsCustomaryFieldSource.create();
        } else {
            this.delegate = MetricFieldSource.create();
        }
    }

    /**
     * A new instance is created on every call.
     */
    public static UnitFieldSource forUnits(SystemOfUnits units) {
        return new UnitFieldSource(units);
    }

    /**
     * Fetch available expressions for the specified {@link ElementType}.  Implementers of this
     * must retain the original order listed since the order almost certainly says something
     * semantically meaningful.
     */
    @Override
    public Set fieldsFor(ElementType elementType) {
        return delegate.fieldsFor(elementType);
    }

    @Override
    public Set allFields() {
        return delegate.allFields();
    }
}
