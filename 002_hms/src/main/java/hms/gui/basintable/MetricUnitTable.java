/*
 * Maps localized column header texts to the metric units shown for basin and reach
 * characteristics. The keys are read from Messages at construction, so getUnit must be given the
 * same localized text, and a header not in the map yields null. The unsuffixed ids also appear in
 * UsUnitTable with US units, while the suffixed ids here name metric units only.
 */
package hms.gui.basintable;

import hms.Messages;

import java.util.HashMap;
import java.util.Map;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;

public class MetricUnitTable implements UnitTable {
    /**
     * Raw map from header text to Unit, cast on the way out; if two ids resolve to the same text,
     * the later put replaces the earlier entry.
     */
    private final Map units = new HashMap<>();

    private MetricUnitTable() {
        // Base entries: lengths in kilometres, slopes as metre-per-metre ratios, relief in metres.
        units.put(Messages.getString("LongestFlowpathLength"), MetricPrefix.KILO(USCustomary.METER));
        units.put(Messages.getString("LongestFlowpathSlope"), USCustomary.METER.divide(USCustomary.METER));
        units.put(Messages.getString("CentroidalFlowpathLength"), MetricPrefix.KILO(USCustomary.METER));
        units.put(Messages.getString("CentroidalFlowpathSlope"), USCustomary.METER.divide(USCustomary.METER));
        units.put(Messages.getString("TenEightyFiveFlowpathLength"), MetricPrefix.KILO(USCustomary.METER));
        units.put(Messages.getString("TenEightyFiveFlowpathSlope"), USCustomary.METER.divide(USCustomary.METER));
        units.put(Messages.getString("BasinSlope"), USCustomary.METER.divide(USCustomary.METER));
        units.put(Messages.getString("BasinRelief"), USCustomary.METER);
        // These ratios are dimensionless and use AbstractUnit.ONE.
        units.put(Messages.getString("ReliefRatio"), AbstractUnit.ONE);
        units.put(Messages.getString("ElongationRatio"), AbstractUnit.ONE);
        // Drainage density is kilometres of channel per square kilometre, which reduces to 1/km.
        units.put(Messages.getString("DrainageDensity"), MetricPrefix.KILO(USCustomary.METER).divide(MetricPrefix.KILO(USCustomary.METER).pow(2)));
        units.put(Messages.getString("ReachLength"), MetricPrefix.KILO(USCustomary.METER));
        units.put(Messages.getString("ReachSlope"), USCustomary.METER.divide(USCustomary.METER));
        units.put(Messages.getString("ReachRelief"), USCustomary.METER);
        units.put(Messages.getString("ReachSinuosity"), AbstractUnit.ONE);
        // Suffixed entries repeat the base quantities, but their slopes are metres per kilometre,
        // so a slope of 0.005 m/m reads as 5 m/km.
        units.put(Messages.getString("LongestFlowpathLengthKm"), MetricPrefix.KILO(USCustomary.METER));
        units.put(Messages.getString("LongestFlowpathSlopeMPerKm"), USCustomary.METER.divide(MetricPrefix.KILO(USCustomary.METER)));
        units.put(Messages.getString("CentroidalFlowpathLengthKm"), MetricPrefix.KILO(USCustomary.METER));
        units.put(Messages.getString("CentroidalFlowpathSlopeMPerKm"), USCustomary.METER.divide(MetricPrefix.KILO(USCustomary.METER)));
        units.put(Messages.getString("TenEightyFiveFlowpathLengthKm"), MetricPrefix.KILO(USCustomary.METER));
        units.put(Messages.getString("TenEightyFiveFlowpathSlopeMPerKm"), USCustomary.METER.divide(MetricPrefix.KILO(USCustomary.METER)));
        units.put(Messages.getString("BasinSlopeMPerKm"), USCustomary.METER.divide(MetricPrefix.KILO(USCustomary.METER)));
        units.put(Messages.getString("BasinReliefM"), USCustomary.METER);
        units.put(Messages.getString("DrainageDensityKmPerKm2"), MetricPrefix.KILO(USCustomary.METER).divide(MetricPrefix.KILO(USCustomary.METER).pow(2)));
        units.put(Messages.getString("ReachLengthKm"), MetricPrefix.KILO(USCustomary.METER));
        units.put(Messages.getString("ReachSlopeMPerKm"), USCustomary.METER.divide(MetricPrefix.KILO(USCustomary.METER)));
        units.put(Messages.getString("ReachReliefM"), USCustomary.METER);
    }

    /**
     * Each call builds a new table and reads Messages again.
     */
    protected static MetricUnitTable create() {
        return new MetricUnitTable();
    }

    @Override
    public Unit getUnit(String headerId) {
        // Returns null for a header text absent from the map.
        return (Unit) units.get(headerId);
    }

}
