/*
 * Gathers the settings of a precipitation gage set through chained setters, each storing its
 * argument and returning the same builder, until build hands the builder to the PrecipGageSet
 * constructor.
 */
package hms.model.met.gage;

import hms.model.data.GageType;
import hms.terrain.interpolation.AdjustmentMethod;
import hms.terrain.interpolation.InterpolationMethod;

import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;
import javax.measure.quantity.Length;
import javax.measure.quantity.Temperature;

/**
 * Collects the settings and gages of a {@link PrecipGageSet} (made by PrecipGageSet.builder());
 * the set reads the fields directly and keeps the gage set given here as it is.
 */
public class PrecipGageSetBuilder {

    /**
     * Package-private so the set can read them; any setting never given stays null, and lapseRate
     * stays 0.
     */
    InterpolationMethod interpolation;
    AdjustmentMethod adjustment;
    float lapseRate;
    Unit<Temperature> temperatureUnit;
    Unit<Length> verticalUnit;
    String biasGrid;
    GageType gageType;
    /**
     * Starts empty, so a builder never given gages still yields an empty set; GageRef equality is
     * by name only, so it holds one reference per gage name whatever the length.
     */
    Set<GageRef> gages = new HashSet<>();

    public PrecipGageSetBuilder gageType(GageType gageType) {
        this.gageType = gageType;
        return this;
    }

    public PrecipGageSetBuilder interpolation(InterpolationMethod interpolation) {
        this.interpolation = interpolation;
        return this;
    }

    public PrecipGageSetBuilder adjustment(AdjustmentMethod adjustment) {
        this.adjustment = adjustment;
        return this;
    }

    public PrecipGageSetBuilder biasGrid(String biasGrid) {
        this.biasGrid = biasGrid;
        return this;
    }

    public PrecipGageSetBuilder lapseRate(float lapseRate) {
        this.lapseRate = lapseRate;
        return this;
    }

    public PrecipGageSetBuilder lapseUnits(Unit<Temperature> temperatureUnit, Unit<Length> verticalUnit) {
        this.temperatureUnit = temperatureUnit;
        this.verticalUnit = verticalUnit;
        return this;
    }

    /**
     * Replaces the default set instead of adding to it; a null argument leaves gages null.
     */
    public PrecipGageSetBuilder gages(Set<GageRef> gages) {
        this.gages = gages;
        return this;
    }

    /**
     * Each call makes a new set from the builder's current fields.
     */
    public PrecipGageSet build() {
        return new PrecipGageSet(this);
    }
}
