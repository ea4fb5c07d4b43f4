/*
 * Captures the start and end times, initial and average values and unit system of a SeriesRecord;
 * the second constructor adds the peak from getPeakValue(60) and scales peak, average and initial
 * values by the basin factor for that unit system.
 */
package hms.model.basin.sediment;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecTime;

import hms.model.basin.Subbasin2;
import hms.model.data.SeriesRecord;

/** Stores certain statistics with a time series */
public class TimeSeriesSummary
  { public HecTime startTime;
    public HecTime endTime;
    public double initialValue;
    public double peakValue;
    public double averageValue;
    public double scaledAverage;
    public double scaledInitial;
    public int unitSystem;

    /**
     * Leaves peakValue and both scaled fields at 0.
     */
    public TimeSeriesSummary(SeriesRecord series)
      { this.startTime = new HecTime(series.getStartTime());
        this.endTime = new HecTime(series.getEndTime());
        this.initialValue = series.getInitialValue();
        this.averageValue = series.getAverageValue();
        this.unitSystem = HecDataConversion.getUnitSystem(series.getUnits());
      }
    public TimeSeriesSummary(SeriesRecord series, Subbasin2 basinModel)
      { this(series);
        // A factor of 2 turns an average of 3 into a scaled average of 6, while averageValue and
        // initialValue keep their unscaled values.
        double scaleFactor = basinModel.getUnitFactor(this.unitSystem);
        // The sentinel peak is compared exactly and stored unchanged, so scaling never turns it
        // into an ordinary value.
        double peakVal = series.getPeakValue(60);
        // Scale the peak value unless it is undefined.
        if (peakVal != -3.4028234663852886E38)
            this.peakValue = peakVal * scaleFactor;
        else
            this.peakValue = -3.4028234663852886E38;
        this.scaledAverage = this.averageValue * scaleFactor;
        this.scaledInitial = this.initialValue * scaleFactor;
      }
  }
