package hms.model.basin;

import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.util.DataTimeUtil;
import hms.model.data.ModelRegistry;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.DataComparators;
import hms.model.project.Project2;
import hms.output.selection.SelectionManager;

import java.util.Arrays;

/**
 * This class provides basic computation methods (difference and cumulative volume series) which use values from
 * an external data set. An instance of this class cannot be used on its own, but is intended for use within a
 * component that provides context for the particular instance and calls the generic methods within.
 */
public abstract class BasinDataComputation {
    /**
     * Component with which this generic class instance is associated.
     */
    private BasinElement4 context;
    /**
     * Name of the data series from which data is to be used for this computation.
     */
    private String dataSetName;
    /**
     * Flag indicating that valid data have been loaded, so further loading is skipped.
     */
    private boolean skipped;
    /**
     * Handle on the currently named data set.
     */
    private DataSetHandle dataSetHandle;


    /**
     * This constructor sets the component context for convenience and initializes various options and flags.
     *
     * @param context  <code>BasinElement4</code> component
     */
    public BasinDataComputation(BasinElement4 context) {
        // A new instance has an empty name and no handle until setDataSetName is called.
        this.context = context;
        this.dataSetName = "";
        this.skipped = false;
    }

    /**
     *
     * @param source   computation whose data set name is copied
     * @param context  <code>BasinElement4</code> component
     */
    public BasinDataComputation(BasinDataComputation source, BasinElement4 context) {
        // The context must be assigned first, because setDataSetName calls setModified on it and
        // passes it to the new handle.
        this.context = context;
        this.setDataSetName(source.getDataSetName());
        this.skipped = false;
    }


    /**
     * The type used with the name when looking up the data set.
     */
    public abstract GageType getParameterType();

    public abstract TimeSeriesRecord getSeries();

    /**
     * The target series written by computeDifference.
     */
    public abstract TimeSeriesRecord getTempSeries();

    /**
     * The target series written by computeCumulative.
     */
    public abstract TimeSeriesRecord getResultSeries();

    public abstract void setSeries(TimeSeriesRecord series);

    public abstract void setListener(SelectionManager listener);


    protected abstract String getDisplayName();
    protected abstract String getSourceLabel();


    public void releaseHandle() {
        // Safe to call repeatedly, since the handle is cleared after release.
        if (this.dataSetHandle != null) {
            this.dataSetHandle.release();
            this.dataSetHandle = null;
        }
    }


    public boolean hasData() {
        String dataSetName;
        boolean hasData = false;

        dataSetName = this.getDataSetName();
        // An empty name reports no data even if a lookup would succeed.
        if ((dataSetName != null) &&
            (dataSetName.length() > 0) &&
            (this.getDataSet() != null))
             hasData = true;

        return hasData;
    }


    public DataGage getDataSet() {
        DataGage dataSet = null;

        // The held handle is tried first. The lookup by name and parameter type is the fallback.
        if (this.dataSetHandle != null) dataSet = this.dataSetHandle.getGageData();
        if (dataSet == null) dataSet = ModelRegistry.findGageData(this.getDataSetName(), getParameterType());

        return dataSet;
    }


    /**
     * Loads data from the associated data series which matches the simulation period into the working series
     * associated with this instance and sets the skipped flag based on whether valid data were found.
     *
     * @param run  <code>SimulationRun</code> whose run period is to be assigned to the data series
     * @return     0 if the series was loaded (even if all values are missing), -1 if no data name is set,
     *             -2 if the named data set was not found or -3 if the data set reports a problem
     */
    public int loadSeries(Project2 run) {
        // Once valid data have been loaded, later calls return at once and keep the existing
        // series. Setting a new data set name clears the flag and forces a reload.
        if (this.isSkipped()) return 0;
        int result = 0;
        BasinElement4 context = this.getContext();

        // A fresh series replaces the old one before any checks. Even the -1, -2 and -3 returns
        // therefore leave an empty series in place.
        this.setSeries(run.getModel().createOutflowSeries());

        String dataSetName = this.dataSetName;
        if ((dataSetName == null) || (dataSetName.length() < 1)) {
            this.reportError(40012, new Object[] {this.getDisplayName(), context.getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        DataGage gageData = this.getDataSet();
        if (gageData == null) {
            this.reportError(40012, new Object[] {this.getDisplayName(), context.getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return -2;
        }
        if (gageData.getErrorCount() > 0) {
            this.reportError(40019,
                    new Object[]{getParameterType().getName(),context.getName(),this.getDisplayName()},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return -3;
        }

        HecTime hecStart = new HecTime(run.getStartTime());
        HecTime hecEnd = new HecTime(run.getEndTime());
        int timeInterval = run.getTimeInterval();
        TimeSeriesRecord series = this.getSeries();
        series.setTimeWindow(hecStart, hecEnd, timeInterval);
        series.setUnitSystem(context.getUnitSystem());
        int timeDataFlag = series.getTimeDataFlag();
        // Read values for the run window; a positive return means data were found
        doubleArrayContainer valueArray = new doubleArrayContainer();
        int intervals = gageData.getIntervalValues(hecStart, hecEnd,
                                   timeInterval, timeDataFlag,
                                   0, valueArray);

        // The values include both window ends, so there are numIntervals + 1 of them. For example,
        // six hours at a 60 interval gives 6 intervals and 7 values.
        int numIntervals = hecStart.computeNumberIntervals(hecEnd, timeInterval);
        double[] excepted = null;
        if (intervals > 0) {
            int numNans = DataTimeUtil.countMissing(valueArray.array);
            // If every value is missing, the series is filled with the -Float.MAX_VALUE missing
            // marker. The flag stays false so the next run tries to load again.
            if (numNans == numIntervals + 1) {
                excepted = new double[numIntervals + 1];
                Arrays.fill(excepted, -Float.MAX_VALUE);
                series.setValues(excepted);
                series.finishUpdate();
                this.setSkipped(false);
                this.reportError(40012,
                        new Object[]{this.getDisplayName(), context.getName()},
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
            else {
                // Only some values are missing, so the data still count as valid. The flag is set
                // and later loads are skipped.
                series.setValues(valueArray.array);
                series.finishUpdate();
                this.setSkipped(true);
                if (numNans > 0) {
                    this.reportError(40017,
                            new Object[]{this.getParameterType().getName(), this.getDataSetName(), context.getName()},
                            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
            }
        }
        else {
            // Nothing was read. This is treated the same as all values missing.
            excepted = new double[numIntervals + 1];
            Arrays.fill(excepted, -Float.MAX_VALUE);
            series.setValues(excepted);
            series.finishUpdate();
            this.setSkipped(false);
            this.reportError(40012,
                    new Object[]{this.getDisplayName(), context.getName()},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        this.setSeries(series);

        return result;
    }


    /**
     *
     * @param run    <code>SimulationRun</code> whose run period is to be assigned to and used for computing
     *               the difference series
     * @param input  <code>OutflowSeries</code> values used in computing the difference, which must have the
     *               same number of values as the temporary series
     * @return       0 if the computation finishes normally, the negative result of loading the data series, or
     *               one of two non-zero values if an error prevents the computation from completing:
     *               -2 = all data series values are missing
     *               -3 = no valid data series loaded
     */
    public int computeDifference(Project2 run, TimeSeriesRecord input) {
        int result = 0;
        int errorCode = 0;

        // Load failures return before the difference series is touched.
        result = this.loadSeries(run);
        if (result < 0) return result;

        BasinElement4 context = this.getContext();

        TimeSeriesRecord series = this.getSeries();
        TimeSeriesRecord diff = this.getTempSeries();
        diff.setDataType(2);
        diff.setUnitSystem(context.getUnitSystem());

        int count = input.getNumberValues();
        // The flag is set only when loadSeries found at least one valid value.
        if (this.isSkipped()) {
            // Both series are brought to data type 2, the type set on diff, before subtracting.
            input.convertTo(2);
            series.convertTo(2);
            double outm = 0.0;
            double inm = 0.0;
            double dval;
            int missingFlowCount = 0;
            // Indexes come from the input count, so the loaded series must hold at least that many
            // values.
            for (int index = 0; index < count; index++) {
                outm = series.getValue(index);
                // A missing data set value gives a missing difference and is counted.
                if (outm == -Float.MAX_VALUE) {
                    dval = -Float.MAX_VALUE;
                    missingFlowCount = missingFlowCount + 1;
                }
                else {
                    inm = input.getValue(index);
                    // Each difference is the input minus the data set value.
                    dval = inm - outm;
                }
                diff.setValue(index, dval);
            }
            // the difference was taken in SI; it and both series go back to the element's units
            diff.setDataType(2);
            diff.convertTo(context.getUnitSystem());
            input.convertTo(context.getUnitSystem());
            series.convertTo(context.getUnitSystem());
            diff.finishUpdate();
            // The result is -2 only when every position was missing.
            if (missingFlowCount >= count) errorCode = -2;
        }
        else {
            // No valid data were loaded, so the whole difference series is marked missing.
            double[] values = new double[count];
            Arrays.fill(values, -Float.MAX_VALUE);
            diff.setValues(values);
            diff.finishUpdate();
            errorCode = -3;
        }

        if (errorCode != 0)
            this.reportError(40013,
                    new Object[]{this.getSourceLabel(),context.getName()},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        return errorCode;
    }


    /**
     * Computes a cumulative volume series from the values in the flow series and places the values in the
     * result series of the component.
     * <p>
     * The flow series is loaded as needed using the simulation period. The skipped flag is set if the flow series
     * contains at least one valid value.
     *
     * @param run  <code>SimulationRun</code> reference for period/time details
     */
    public void computeCumulative(Project2 run) {
        int errorCode = 0;

        int result = this.loadSeries(run);
        if (result < 0) return;

        BasinElement4 context = this.getContext();

        TimeSeriesRecord series = this.getSeries();
        TimeSeriesRecord volume = this.getResultSeries();
        volume.setDataType(2);
        volume.setUnitSystem(context.getUnitSystem());

        // One more value than intervals, matching the loaded series length.
        int count = run.getNumberIntervals() + 1;
        if (this.isSkipped()) {
            series.convertTo(2);
            volume.convertTo(2);
            double sum = 0.0;
            double value = 0.0;
            int missingFlowCount = 0;
            double outm = 0.0;
            double inm = 0.0;
            double dval;
            int interval = run.getTimeInterval();
            HecTime runtime = run.getModel().getTimeWindow().getStartTime();
            // When the result series starts after the model window start, the sum carries on from
            // its existing first value instead of starting at zero.
            if (volume.getStartTime().isAfter(runtime.getLocalDateTime())) {
                value = volume.getValue(0);
                if (value != -Float.MAX_VALUE) sum = value;
            }
            // Volume index 0 keeps its starting value. Each later index adds the step between flow
            // values index - 1 and index.
            for (int index = 1; index < count; index++) {
                outm = series.getValue(index - 1);
                inm = series.getValue(index);
                // A missing step writes a missing volume but keeps the sum, so later valid steps
                // continue from the last total.
                if ((outm == -Float.MAX_VALUE) || (inm == -Float.MAX_VALUE)) {
                    value = -Float.MAX_VALUE;
                    missingFlowCount = missingFlowCount + 1;
                }
                else {
                    // Trapezoid step: the average flow times interval, times 60, divided by 1000.
                    // For example, flows of 10 and 20 at interval 60 give 15 * 60 * 60 / 1000 =
                    // 54.
                    dval = (outm + inm) / 2.0D * 60.0D * interval / 1000.0D;
                    sum = sum + dval;
                    value = sum;
                }
                volume.setValue(index, value);
            }
            // summed in SI (1000 M3); both go back to the element's units
            volume.convertTo(context.getUnitSystem());
            series.convertTo(context.getUnitSystem());
            volume.finishUpdate();
            if ((count > 1) && (missingFlowCount >= count - 1)) errorCode = -2;
        }
        else {
            // Without valid data, every volume value is marked missing.
            double[] values = new double[count];
            Arrays.fill(values, -Float.MAX_VALUE);
            volume.setValues(values);
            volume.finishUpdate();
            errorCode = -3;
        }

        if (errorCode != 0)
            this.reportError(40026, new Object[]{context.getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }


    /**
     * Indicates whether valid data from the data series associated with the component have been loaded.
     *
     * @return  true if valid data were loaded so further loading is skipped or false otherwise
     */
    public boolean isSkipped() {
        return this.skipped;
    }


    /**
     * Sets the skipped flag for the data series associated with the component.
     *
     * @param skipped  true if valid data have been loaded
     */
    protected void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }


    /**
     * Returns the component placed within this basin element that provides context for this generic class.
     * @return component that accepts message reporting and other features
     */
    protected BasinElement4 getContext() {
        return this.context;
    }


    /**
     * Messages are reported by this private method through the context component rather than directly. The
     * context component owns the error message report collector and may output messages on its own or manage
     * messages as appropriate.
     * @param messageCode    <code>int</code> error message code
     * @param messageValues  <code>Object</code> array with string-convertible values to be interpolated into the
     *                       lookup message
     * @param errorLevel     <code>ErrorLevel</code> of the message
     * @param errorScope     <code>ErrorDestination</code> of the message
     */
    private void reportError(int messageCode,
                             Object[] messageValues,
                             ErrorLevel errorLevel,
                             ErrorDestination errorScope) {
        this.getContext().addMessage(messageCode, messageValues, errorLevel, errorScope);
    }


    public String getDataSetName() {
        return this.dataSetName;
    }
    public boolean setDataSetName(String dataSetName) {
        // A name that the name comparator treats as equal is ignored. In that case the flag, the
        // handle and the modified state are all left unchanged.
        if ((this.dataSetName != null) && (dataSetName != null)) {
            if (DataComparators.getNameComparator().compare(this.dataSetName,dataSetName)
                    == 0)
                return false;
        }
        // Null and empty names are both stored as "".
        if ((dataSetName == null) || (dataSetName.length() <= 0)) this.dataSetName = "";
        else this.dataSetName = dataSetName;
        // Clearing the flag makes the next loadSeries read the new data set.
        this.setSkipped(false);
        this.getContext().setModified();

        // The old handle is released before a handle is taken on the new data set.
        if (this.dataSetHandle != null) {
            this.dataSetHandle.release();
            this.dataSetHandle = null;
        }
        if ((this.dataSetName != null) && (this.dataSetName.length() > 0)) {
            DataGage namedDataSet = ModelRegistry.findGageData(dataSetName, getParameterType());
            // No handle is kept when the name is not found. getDataSet then looks the name up
            // again on each call.
            if (namedDataSet != null) this.dataSetHandle = new DataSetHandle(this.getContext(), namedDataSet);
        }

        return true;
    }
}
