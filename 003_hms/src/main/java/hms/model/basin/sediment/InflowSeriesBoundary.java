/*
 * The output series is created lazily by getSeries and filled only when setInterval runs.
 * setInterval sets the interval, computeInflow builds the values from the inflow series and the
 * grade source, and the series is then committed. The per-value and child operations throw
 * UnsupportedOperationException, so values arrive only through setInterval. An InflowListener,
 * when set, receives each computed value array.
 */
package hms.model.basin.sediment;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;

import hms.model.TimeStep;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.SeriesDescriptor;
import hms.model.data.MeasuredValue;
import hms.model.data.listener.InflowListener;

// Class 'InflowSeriesBoundary' derives its series from an inflow series: each value after the
// first is the inflow value plus the grade source value scaled to a per-second rate.
public class InflowSeriesBoundary extends SedimentOutputSeries
  { private final SedimentFactor gradeSource;
    private final TimeSeriesRecord inflowSeries;
    /**
     * Optional; while it is null no notification is sent.
     */
    private InflowListener infListener;
    public InflowSeriesBoundary(SedimentFactor gradeSource, TimeSeriesRecord inflowSeries, SeriesDescriptor seriesDescrip)
      { super(seriesDescrip);
        this.gradeSource = gradeSource;
        this.inflowSeries = inflowSeries;
        this.dataType = DssDataType.INST_VAL;
      }
    @Override
    public TimeSeriesRecord getSeries()
      { TimeSeriesRecord current = this.series;
        if (current != null)
            return current;
        synchronized(this)
          { if (this.series == null)
              { double cmsToCfs = MeasuredValue.conversionFactor(120, 220);
                this.series = new TimeSeriesRecord(DssDataType.INST_VAL, 2,
                  new MeasuredValue("M3/S", "CFS", cmsToCfs));
                this.series.setUnit(this.descriptor.getUnit());
              }
            return this.series;
          }
      }
    /** The store pathname of the flow series from its A, B, C and F parts. */
    public void setDssPath(String aPart, String bPart, String cPart, String fPart)
      { getSeries().setDssPath(aPart, bPart, cPart, fPart); }
    /** The compute of the flow series is complete. */
    public void finish(int gradeCount)
      { getSeries().finish(gradeCount); }
    @Override
    public void setValues(double[] values)
      { throw new UnsupportedOperationException("Method not implemented"); }
    @Override
    public void applyValue(TimeStep time, ComputeBuffer buffer)
      { throw new UnsupportedOperationException("Method not implemented"); }
    @Override
    public void applyChildValue(TimeStep time, ComputeBuffer buffer)
      { throw new UnsupportedOperationException("Method not implemented"); }
    @Override
    public TimeSeriesRecord getChildSeries(int index)
      { throw new UnsupportedOperationException("Method not implemented"); }
    @Override
    public void setInterval(int timeInterval)
      { this.getSeries().setInterval(timeInterval);
        // Order matters: the interval is set before the values are computed, and commit runs only
        // after they are stored.
        this.computeInflow();
        this.getSeries().commit();
      }
    @Override
    public int getChildCount()
      { return 0; }
    public void setListener(InflowListener infListener)
      { this.infListener = infListener; }
    private void computeInflow()
      { int valueCount;
        double[] values;
        // A fresh record of the grade source's data type; its unit type chooses the scale below.
        TimeSeriesRecord gradeSeries = new TimeSeriesRecord(this.gradeSource.getDataType(), true);
        // With unit type 2 the grade value is divided by the interval in seconds, so a 15 minute
        // interval gives 1/900; otherwise conversionFactor(222, 220) is applied first.
        double inflowScale = (gradeSeries.getUnitType() == 2)
          ? 1. / (gradeSeries.getInterval() * 60.)
          : HecDataConversion.conversionFactor(222, 220) / (gradeSeries.getInterval() * 60.);
        TimeStep time = TimeStep.of(this.inflowSeries.getStartTime(), this.inflowSeries.getInterval());
        valueCount = this.inflowSeries.getValueCount();
        values = new double[valueCount];
        // The first value is the inflow series' initial value alone, with no grade term.
        values[0] = this.inflowSeries.initialValue(time);
        // The first pass reads at the start time, so value n combines grade and inflow read at
        // step n - 1.
        for(int index = 1; index < valueCount; ++index)
          { values[index] = inflowScale * gradeSeries.valueAt(time) + this.inflowSeries.valueAt(time);
            time = time.next();
          }
        // Writes the field directly, which relies on setInterval having already created the series
        // through getSeries.
        this.series.setDecimals(decimals);
        this.series.setValues(values);
        // Called after the values are stored, and only when a listener was set.
        if (this.infListener != null)
            this.infListener.onValues(values);
      }
  }
