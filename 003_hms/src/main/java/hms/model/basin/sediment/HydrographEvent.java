/*
 * Splits a subbasin's run into events and records statistics for each. findEvents reads the inflow
 * and outflow series into arrays, scales each one by a factor chosen from its unit system, and
 * walks the steps once. Outflow above the threshold opens or extends an event, and the first step
 * at or below it closes the event into a HydrographEvent. Running sums and peaks live in local
 * variables that reset when an event closes or flow stops; an event still open after the last step
 * is closed the same way.
 */
package hms.model.basin.sediment;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.ParamRange;
import hms.model.basin.Subbasin2;
import hms.model.data.HmsTimeSeries;

import java.util.ArrayList;
import java.util.List;

// Internal class to return summary statistics for a hydrograph.
public class HydrographEvent
  { // Event start and end times
    HecTime startTime;
    HecTime endTime;
    /**
     * Largest scaled outflow value seen during the event.
     */
    double peakValue;
    /**
     * Assigned by findEvents after construction: the running sum of the scaled positive inflow
     * values.
     */
    double sedimentLoad;
    /**
     * Largest sum of scaled inflow over the steps that fill 60 minutes.
     */
    double peakMean60;
    double peakMean15;
    double peakLoad;
    /**
     * Assigned by findEvents after construction: the summed outflow values times the step length
     * in seconds.
     */
    double runoffVolume;
    public HydrographEvent(HecTime startTime, HecTime endTime, double peakValue, double peakMean60, double peakMean15)
      { this.startTime = new HecTime(startTime);
        this.endTime = new HecTime(endTime);
        this.peakValue = peakValue;
        this.peakMean60 = peakMean60;
        this.peakMean15 = peakMean15;
      }
    // An event lasts while the outflow series is above the threshold; the inflow series
    // supplies the event totals and the 60 and 15 minute peak sums.
    static List<HydrographEvent> findEvents(Subbasin2 basin, ParamRange threshold)
      { TimeSeriesContainer inputSeries, transSeries;
        List<HydrographEvent> events = new ArrayList<>();
        HmsTimeSeries infSeries = basin.getInflow().getTimeSeries();
        HmsTimeSeries sedSeries = basin.getOutflow().getSeries().getTimeSeries();
        // If either series is missing, no events are found and the empty list is returned.
        if ((infSeries == null) || (sedSeries == null))
          { return events; }
        inputSeries = new TimeSeriesContainer();
        infSeries.read(inputSeries, false);
        double[] inputArray = inputSeries.getValues();
        int inflowUnitSystem = HecDataConversion.getUnitSystem(inputSeries.getUnits());
        // Inflow values are multiplied by 25.4 when their unit system is 1 and are otherwise left
        // as read.
        double inflowFactor = (inflowUnitSystem == 1) ? 25.4 : 1.;
        transSeries = new TimeSeriesContainer();
        sedSeries.read(transSeries, false);
        double[] sedArray = transSeries.getValues();
        int sedimentUnitSystem = HecDataConversion.getUnitSystem(transSeries.getUnits());
        // Outflow values are multiplied by 0.0283168 when their unit system is 1 and are otherwise
        // left as read.
        double sedimentFactor = (sedimentUnitSystem == 1) ? 0.0283168 : 1.;
        // The step length in minutes comes from the inflow series and is used for the outflow
        // series as well.
        int minutes = infSeries.interval();
        double peakValue = 0.;
        double thresh = threshold.getValue().value();
        int startEvent = 0;
        int endEvent = 0;
        boolean eventStarted = false;
        double sedimentTotal = 0.0;
        double inflowTotal = 0.0;
        double peakMean60 = 0.;
        double peakMean15 = 0.;
        int nVol = inputSeries.getNumberValues();
        // Steps count from 1: inflow is read at index step - 1 and outflow at index step, one
        // position ahead.
        for(int step = 1; step <= nVol; ++step)
          { double inflowValue = inputArray[step - 1] * inflowFactor;
            if (inflowValue > 0.)
              { if (sedimentTotal > 0.)
                  { int dT60min = 60 / minutes;
                    double mean60 = 0.;
                    // The window is summed only once enough steps exist; earlier steps leave it at
                    // 0.
                    if (step >= dT60min)
                        for (int n = 0; n < dT60min; ++n)
                            mean60 = mean60 + (inputArray[step - 1 - n] * inflowFactor);
                    if (mean60 > peakMean60)
                        peakMean60 = mean60;
                    // A 15 minute window works the same way: 5 minute steps sum 3 values, while 20
                    // minute steps give 15 / 20 = 0 and no sum.
                    int dT15min = 15 / minutes;
                    double mean15 = 0.;
                    if (step >= dT15min)
                        for (int n15 = 0; n15 < dT15min; ++n15)
                            mean15 = mean15 + (inputArray[step - 1 - n15] * inflowFactor);
                    if (mean15 > peakMean15)
                        peakMean15 = mean15;
                  }
                else
                  { sedimentTotal = 0.0;
                    peakMean60 = 0.0;
                    peakMean15 = 0.0;
                  }
                sedimentTotal = sedimentTotal + inflowValue;
              }
            double streamFlow = sedArray[step] * sedimentFactor;
            // Only outflow strictly above the threshold counts, so a value equal to it closes an
            // open event.
            if (streamFlow > thresh)
              { if ((inflowTotal > 0.) && (streamFlow > peakValue))
                    peakValue = streamFlow;
                if (! eventStarted)
                  { startEvent = step;
                    inflowTotal = 0.0;
                    peakValue = streamFlow;
                    eventStarted = true;
                  }
                endEvent = step;
                inflowTotal = inflowTotal + streamFlow;
              }
            else if (eventStarted) // flow dropped to the threshold; close the event
              { int startMinutes = infSeries.startTime().value() - minutes + (startEvent - 1) * minutes;
                HecTime tStartRel = new HecTime(11);
                tStartRel.set(startMinutes);
                // The end runs one step past the last step above the threshold, capped at the
                // value count, and is measured from the outflow series start; endEvent 6 with 15
                // minute steps ends 105 minutes after it.
                int nEnd = Math.min(endEvent + 1, nVol);
                int endMinutes = sedSeries.startTime().value() + nEnd * minutes;
                HecTime tEndRel = new HecTime(11);
                tEndRel.set(endMinutes);
                HydrographEvent hydroEvent = new HydrographEvent(tStartRel, tEndRel, peakValue, peakMean60, peakMean15);
                hydroEvent.sedimentLoad = sedimentTotal;
                // With 15 minute steps, an outflow sum of 10 gives 10 * 900 = 9000.
                hydroEvent.runoffVolume = inflowTotal * minutes * 60.;
                events.add(hydroEvent);
                eventStarted = false;
                inflowTotal = 0.0;
                // peakValue resets when the next event opens; the window peaks reset when a
                // positive inflow next finds the inflow sum at 0.
                sedimentTotal = 0.0;
              }
            // A step with zero inflow and zero outflow right after positive outflow clears the
            // inflow sum, so the next positive inflow starts a fresh sum and fresh window peaks.
            if ((inflowValue == 0.) && (sedArray[step] == 0.) && (sedArray[step - 1] > 0.))
                sedimentTotal = 0.0;
          }
        // Close an event still open at the end of the series
        if (eventStarted)
          { int startMinutes = infSeries.startTime().value() - minutes + (startEvent - 1) * minutes;
            HecTime tStartRel = new HecTime(11);
            tStartRel.set(startMinutes);
            int nEnd = Math.min(endEvent + 1, nVol);
            int endMinutes = sedSeries.startTime().value() + nEnd * minutes;
            HecTime tEndRel = new HecTime(11);
            tEndRel.set(endMinutes);
            HydrographEvent hydroEvent = new HydrographEvent(tStartRel, tEndRel, peakValue, peakMean60, peakMean15);
            hydroEvent.sedimentLoad = sedimentTotal;
            hydroEvent.runoffVolume = inflowTotal * minutes * 60.;
            events.add(hydroEvent);
          }
        return events;
      }
  }
