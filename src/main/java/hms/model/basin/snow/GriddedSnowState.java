package hms.model.basin.snow;

import hms.model.TimeStep;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

/**
 * Snow state of one element of a gridded temperature-index snow model: snow water equivalent,
 * cold content, liquid water, cold content ATI, melt rate ATI and storage. GriddedTemperatureIndexSnow
 * writes the initial conditions into it and averages it back over the basin. updateStatesFrom
 * with saveTheState keeps the state of a time step: the first call for a step records the values,
 * a later call for the same step puts them back.
 */
public class GriddedSnowState {
    private double swe;
    private double coldContent;
    private double liquidWater;
    private double coldContentAti;
    private double meltRateAti;
    private double storage;

    private final Map<LocalDateTime, double[]> savedStates = new HashMap<>();

    public double getSwe() {
        return swe;
    }

    public void setSwe(double swe) {
        this.swe = swe;
    }

    public double getColdContent() {
        return coldContent;
    }

    public void setColdContent(double coldContent) {
        this.coldContent = coldContent;
    }

    public double getLiquidWater() {
        return liquidWater;
    }

    public void setLiquidWater(double liquidWater) {
        this.liquidWater = liquidWater;
    }

    public double getColdContentAti() {
        return coldContentAti;
    }

    public void setColdContentAti(double coldContentAti) {
        this.coldContentAti = coldContentAti;
    }

    public double getMeltRateAti() {
        return meltRateAti;
    }

    public void setMeltRateAti(double meltRateAti) {
        this.meltRateAti = meltRateAti;
    }

    public double getStorage() {
        return storage;
    }

    public void setStorage(double storage) {
        this.storage = storage;
    }

    /**
     * With saveTheState, restores the values kept for dt's date and time, or keeps the present
     * values for it when none were kept yet. Without it, nothing changes.
     */
    public void updateStatesFrom(TimeStep dt, boolean saveTheState) {
        if (!saveTheState) {
            return;
        }
        LocalDateTime time = dt.getDateTime();
        double[] saved = savedStates.get(time);
        if (saved == null) {
            savedStates.put(time, new double[] {swe, coldContent, liquidWater, coldContentAti, meltRateAti, storage});
        } else {
            swe = saved[0];
            coldContent = saved[1];
            liquidWater = saved[2];
            coldContentAti = saved[3];
            meltRateAti = saved[4];
            storage = saved[5];
        }
    }
}
