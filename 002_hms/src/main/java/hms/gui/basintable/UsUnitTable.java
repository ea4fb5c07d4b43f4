/*
 * Maps localized column header texts to US customary units for basin and reach characteristics,
 * mirroring MetricUnitTable's base ids with miles and feet. Lookups use the localized text as key
 * and return null for an unknown header.
 */
package hms.gui.basintable;

import hms.Messages;

import java.util.HashMap;
import java.util.Map;

import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;

public class UsUnitTable implements UnitTable {
    /**
     * Raw map; a later put whose id resolves to the same text overwrites the earlier one.
     */
    private final Map units = new HashMap<>();

    private UsUnitTable() {
        // Base entries: lengths in miles, slopes as foot-per-foot ratios, relief in feet.
        units.put(Messages.getString("LongestFlowpathLength"), USCustomary.MILE);
        units.put(Messages.getString("LongestFlowpathSlope"), USCustomary.FOOT.divide(USCustomary.FOOT));
        units.put(Messages.getString("CentroidalFlowpathLength"), USCustomary.MILE);
        units.put(Messages.getString("CentroidalFlowpathSlope"), USCustomary.FOOT.divide(USCustomary.FOOT));
        units.put(Messages.getString("TenEightyFiveFlowpathLength"), USCustomary.MILE);
        units.put(Messages.getString("TenEightyFiveFlowpathSlope"), USCustomary.FOOT.divide(USCustomary.FOOT));
        units.put(Messages.getString("BasinSlope"), USCustomary.FOOT.divide(USCustomary.FOOT));
        units.put(Messages.getString("BasinRelief"), USCustomary.FOOT);
        units.put(Messages.getString("ReliefRatio"), AbstractUnit.ONE);
        units.put(Messages.getString("ElongationRatio"), AbstractUnit.ONE);
        // Drainage density is miles per square mile, which reduces to 1/mi.
        units.put(Messages.getString("DrainageDensity"), USCustomary.MILE.divide(USCustomary.MILE.pow(2)));
        units.put(Messages.getString("ReachLength"), USCustomary.MILE);
        units.put(Messages.getString("ReachSlope"), USCustomary.FOOT.divide(USCustomary.FOOT));
        units.put(Messages.getString("ReachRelief"), USCustomary.FOOT);
        units.put(Messages.getString("ReachSinuosity"), AbstractUnit.ONE);
        // Suffixed entries give slopes in feet per mile; since a mile is 5280 ft, 0.001 ft/ft
        // reads as 5.28 ft/mi.
        units.put(Messages.getString("LongestFlowpathLengthMi"), USCustomary.MILE);
        units.put(Messages.getString("LongestFlowpathSlopeFtPerMi"), USCustomary.FOOT.divide(USCustomary.MILE));
        units.put(Messages.getString("CentroidalFlowpathLengthMi"), USCustomary.MILE);
        units.put(Messages.getString("CentroidalFlowpathSlopeFtPerMi"), USCustomary.FOOT.divide(USCustomary.MILE));
        units.put(Messages.getString("TenEightyFiveFlowpathLengthMi"), USCustomary.MILE);
        units.put(Messages.getString("TenEightyFiveFlowpathSlopeFtPerMi"), USCustomary.FOOT.divide(USCustomary.MILE));
        units.put(Messages.getString("BasinSlopeFtPerMi"), USCustomary.FOOT.divide(USCustomary.MILE));
        units.put(Messages.getString("BasinReliefFt"), USCustomary.FOOT);
        units.put(Messages.getString("DrainageDensityMiPerMi2"), USCustomary.MILE.divide(USCustomary.MILE.pow(2)));
        units.put(Messages.getString("ReachLengthMi"), USCustomary.MILE);
        units.put(Messages.getString("ReachSlopeFtPerMi"), USCustomary.FOOT.divide(USCustomary.MILE));
        units.put(Messages.getString("ReachReliefFt"), USCustomary.FOOT);
    }

    /**
     * Builds a fresh table on each call.
     */
    protected static UsUnitTable create() {
        return new UsUnitTable();
    }

    @Override
    public Unit getUnit(String headerId) {
        // Returns null for a header text absent from the map.
        return (Unit) units.get(headerId);
    }
}
