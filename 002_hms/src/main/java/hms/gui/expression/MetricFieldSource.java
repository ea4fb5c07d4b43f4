/*
 * Field names offered for expressions from keys ending in Km, M, MPerKm or Km2: fifteen subbasin
 * entries and four reach entries. Each name is looked up through Messages on every call, and
 * allFields merges both lists.
 */
package hms.gui.expression;

import hms.Messages;
import hms.model.element.ElementType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class MetricFieldSource implements FieldSource {

    /**
     * Private so instances come only from create().
     */
    private MetricFieldSource() {
    }

    protected static MetricFieldSource create() {
        return new MetricFieldSource();
    }

    @Override
    public Set fieldsFor(ElementType elementType) {
        // A null element type throws NullPointerException here.
        if (elementType.equals(ElementType.SUBBASIN)) {
            // A fresh LinkedHashSet keeps the listed order for display; two keys resolving to the
            // same text would collapse into one entry.
            return new LinkedHashSet(Arrays.asList(
                    Messages.get("LongestFlowpathLengthKm"),
                    Messages.get("LongestFlowpathSlope"),
                    Messages.get("LongestFlowpathSlopeMPerKm"),
                    Messages.get("CentroidalFlowpathLengthKm"),
                    Messages.get("CentroidalFlowpathSlope"),
                    Messages.get("CentroidalFlowpathSlopeMPerKm"),
                    Messages.get("TenEightyFiveFlowpathLengthKm"),
                    Messages.get("TenEightyFiveFlowpathSlope"),
                    Messages.get("TenEightyFiveFlowpathSlopeMPerKm"),
                    Messages.get("BasinSlope"),
                    Messages.get("BasinSlopeMPerKm"),
                    Messages.get("BasinReliefM"),
                    Messages.get("DrainageDensityKmPerKm2"),
                    Messages.get("ElongationRatio"),
                    Messages.get("ReliefRatio")));
        } else if (elementType.equals(ElementType.REACH)) {
            return new LinkedHashSet(Arrays.asList(
                    Messages.get("ReachLengthKm"),
                    Messages.get("ReachSlope"),
                    Messages.get("ReachSlopeMPerKm"),
                    Messages.get("ReachReliefM")));
        }
        // Any other element type gets an immutable empty set.
        return Collections.emptySet();
    }

    @Override
    public Set allFields() {
        // A HashSet, so the merged fields come back in no particular order.
        Set fields = new HashSet();
        fields.addAll(fieldsFor(ElementType.SUBBASIN));
        fields.addAll(fieldsFor(ElementType.REACH));
        return fields;
    }
}
