/*
 * Computes post-fire sediment yield for one subbasin with the USGS long-term regression, driven by
 * a burn date, relief, total burn area and an erosion flow rate threshold. Values arrive through
 * applyParameters or the setters, and each real change marks the element modified and notifies
 * LongTermErosionListener instances. refreshValues must run before a compute, because
 * computeErosion reads only the slope, burn area and relief values it caches. computeErosion
 * builds event records from the subbasin using the threshold, fills each record's sediment volume
 * from the regression and stores the records; validate checks the same inputs and counts the
 * errors it finds.
 */
package hms.model.basin.erosion;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.Dimension2;
import hms.MessageLog;
import hms.gui.basin.erosion.ReliefBurnSource;
import hms.model.ParameterType;
import hms.model.basin.sediment.ThresholdErosionModel;
import hms.util.PropertyEntry;
import hms.model.basin.SubbasinElement;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * USGS long-term erosion method.
 */
public class LongTermErosion extends BasinElement implements BurnDateParameters,
        ReliefBurnSource, ThresholdErosionModel {
    /**
     * Passed to ErosionRecord.createRecords to build the event records; validate also rejects
     * metric values below 0.03.
     */
    private ParamRange flowRateThreshold;

    private ParamRange relief;

    private ParamRange totalBurnArea;

    /**
     * The setters force the time of day to 1200, and only the julian day is used in change checks
     * and in the days-since-burn count.
     */
    private HecTime burnDate;

    /**
     * Filled by refreshValues in compute units; computeErosionRate reads these three caches rather
     * than the ParamRange fields, so the caches are stale until refreshValues runs.
     */
    private double basinSlope;

    private double burnAreaValue;

    private double reliefValue;

    public LongTermErosion(SubbasinElement sub) {
        super(sub);

        int decimals = sub.getDecimals();

        // Allowed range is 0.001 to 1000, with M3/S as the metric unit and CFS as the English
        // unit.
        flowRateThreshold = new ParamRange(LongTermErosionParameter.FLOW_RATE_THRESHOLD, 0.001, 1000, 2, Dimension2.VOLUME_SMALL, "M3/S", "CFS");
        // Decimals are set to 2 while the 0.03 default is stored, and only afterwards switched to
        // the subbasin's decimal count.
        flowRateThreshold.setDecimals(2);
        flowRateThreshold.setValue(0.03, 3); // default threshold of 0.03 CMS
        flowRateThreshold.setDecimals(decimals);

        // Relief allows 0.01 to 5000 in M or FT; total burn area below allows 0 to 100 in KM2 or
        // MI2.
        relief = new ParamRange(LongTermErosionParameter.RELIEF, 0.01, 5000, 2, Dimension2.LENGTH_MEDIUM, "M", "FT");
        relief.setDecimals(decimals);

        totalBurnArea = new ParamRange(LongTermErosionParameter.TOTAL_BURN_AREA, 0.0, 100, 2, Dimension2.AREA_LARGE, "KM2", "MI2");
        totalBurnArea.setDecimals(decimals);

        burnDate = new HecTime();
    }

    public LongTermErosion(LongTermErosion copy, SubbasinElement sub) {
        // Copy BasinElement's properties.
        super(copy, sub);
        // The copy gets its own ParamRange and HecTime objects, so setters on one element do not
        // replace the other's fields; the cached compute values are not copied and are refilled by
        // refreshValues.
        flowRateThreshold = new ParamRange(copy.getFlowRateThreshold());
        relief = new ParamRange(copy.getRelief());
        totalBurnArea = new ParamRange(copy.getTotalBurnArea());
        burnDate = new HecTime(copy.getBurnDate());
    }

    @Override
    public ErosionMethod getType() {
        return ErosionMethod.USGS_LONG_TERM;
    }

    @Override
    public void setDecimals(int decimals) {
        flowRateThreshold.setDecimals(decimals);
        relief.setDecimals(decimals);
        totalBurnArea.setDecimals(decimals);
    }

    @Override
    public int validateList(List errors) {
        return 0;
    }

    @Override
    public int validate(MessageLog log) {
        // Starts from the base class count and adds one for each failed check, so the result is
        // the total error count.
        int errCount = super.validate(log);
        Object[] msgArg = { getSubbasin().getName() };
        HecTime tempDate = getBurnDate();
        // An undefined burn date is one error. Otherwise, if a current run exists, a burn date
        // after the run's end time is reported with the burn date, the subbasin name and the end
        // date. With no current run, the end-time check is skipped.
        if (!tempDate.isDateDefined()) {
            log.addMessage(46650, msgArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errCount;
        }
        else {
            Project2 currentRun = getCurrentRun();
            if (currentRun != null) {
                HecTime runEnd = currentRun.getEndTime();
                if (tempDate.greaterThan(runEnd)) {
                    Object[] runEndMsgArgs = new Object[3];
                    runEndMsgArgs[0] = tempDate.date();
                    runEndMsgArgs[1] = getSubbasin().getName();
                    runEndMsgArgs[2] = runEnd.date();
                    log.addMessage(46656, runEndMsgArgs, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    ++errCount;
                }
            }
        }

        // Each parameter is tested for being defined before its limits are checked, so an
        // undefined value gives one error, not two.
        ParamRange param = getTotalBurnArea();
        if (!param.isDefined()) {
            log.addMessage(46651, msgArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errCount;
        } else if (param.checkLimits() != 0) {
            log.addMessage(46652, msgArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errCount;
        }

        param = getRelief();
        if (!param.isDefined()) {
            log.addMessage(46653, msgArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errCount;
        } else if (param.checkLimits() != 0) {
            log.addMessage(46654, msgArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errCount;
        }

        // Flow threshold messages go to the subbasin, not to the log passed in. A value inside the
        // 0.001 limit but below 0.03 in metric units, such as 0.01 M3/S, gets the same code 46658
        // as an out-of-range value.
        param = getFlowRateThreshold();
        if (!param.isDefined()) {
            getSubbasin().addMessage(46657, msgArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errCount;
        } else if (param.checkLimits() != 0) {
            getSubbasin().addMessage(46658, msgArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errCount;
        } else if (param.getMetricValue().value() < .03) { // below the minimum threshold
            getSubbasin().addMessage(46658, msgArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errCount;
        }

        return errCount;
    }

    @Override
    public void refreshValues() {
        super.refreshValues();
        basinSlope = getSubbasin().getSlope().getComputeValue().value();
        burnAreaValue = totalBurnArea.getComputeValue().value();
        reliefValue = relief.getComputeValue().value();
    }

    @Override
    public void setDirty(boolean isDirty) {

    }

    @Override
    public int computeErosion() {
        SubbasinElement sub = getSubbasin();
        int errorResult = 0;

        // An empty record list raises only note 46655; the loop then does nothing and the empty
        // list is still stored.
        List resultRecords = ErosionRecord.createRecords(sub, getFlowRateThreshold());

        if(resultRecords.size() <= 0){
            Object[] msgArgs = { sub.getName() };
            ErrorProcessor.notifyError(46655, msgArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        }

        // Counts records with a positive rate; the running count is passed to computeErosionRate
        // as its index.
        int numHits = 0;
        Iterator iter = resultRecords.iterator();
        while (iter.hasNext()) {
            ErosionRecord record = (ErosionRecord) iter.next();
            double result = computeErosionRate(record, numHits);
            if(result > 0.0)
                ++numHits;
            // Every record is written, including those whose event precedes the burn date; those
            // get a volume of 0.
            record.totalSedVolume = result;
        }
        storeResults(resultRecords);

        return errorResult;
    }

    /**
     * Regression: exp(6.07 + 0.71 ln(long-term predictor) + 0.22 ln(burn area) - 0.24 ln(days
     * since burn / 365.25) + 0.49 ln(slope) + 0.03 sqrt(relief)), using the values cached by
     * refreshValues. At exactly 365.25 days the time term is zero. At 30 days, ln(30/365.25) is
     * about -2.50, so the term adds about +0.60 and multiplies the rate by about 1.82.
     */
    private double computeErosionRate(ErosionRecord record, int index) {
        double erosionRateValue = 0.0;

        HecTime recordHectime = new HecTime(record.eventTime);
        double days = 365.25;
        // An event on the burn day gives 0, which is raised to 1 below so that the logarithm of
        // the time ratio stays finite.
        double daysSinceBurn = (recordHectime.julian() - burnDate.julian());

        if (daysSinceBurn == 0.0)
            daysSinceBurn = 1.0;

        // Events before the burn date return 0. A burn area of 0, which the range allows, makes
        // Math.log return negative infinity and the exp drive the rate to 0.
        if (daysSinceBurn > 0) {
            erosionRateValue = Math.exp(6.07 + 0.71 * Math.log(record.longTermPredictor) + 0.22 * Math.log(burnAreaValue)
                    -0.24 * Math.log(daysSinceBurn/days) + 0.49 * Math.log(basinSlope) + 0.03 * Math.sqrt(reliefValue));
        }
        return erosionRateValue;
    }

    @Override
    public void createHandler() {
        handler = new ErosionHandler(this);
    }

    /**
     * Writes relief, burn area and threshold to two decimals, each only if it is defined, then the
     * burn date if it is defined, then a closing End Erosion line.
     */
    @Override
    public synchronized void writeSummary(PrintWriter out) {
        super.writeSummary(out);
        writeParameter(out, getRelief());
        writeParameter(out, getTotalBurnArea());
        writeParameter(out, getFlowRateThreshold());
        HecTime burnDate = getBurnDate();
        if(burnDate.isDefined())
            out.println("     Burn Date: " + burnDate.date());
        out.println("     End Erosion:");

    }

    private void writeParameter(PrintWriter out, ParamRange param) {
        // Undefined parameters are left out of the summary without any message.
        if (param.isDefined()) {
            out.println("     " + ((ParameterType) param.getParameterType()).getInternalName() + ": " + param.formatValue(2));
        }
    }

    @Override
    public void applyParameters(List parameters) {
        // The base class handles its own entries first; this loop looks only at entries still
        // marked unprocessed.
        super.applyParameters(parameters);

        // Temporary parameter used to parse each value.
        ParamRange currentParameter = new ParamRange();
        // One scratch ParamRange in unit system 2 parses every value. Its HecDouble result goes to
        // the setters, which ignore equal values and notify listeners on a change.
        currentParameter.setUnitSystem(2);

        PropertyEntry param = null;
        LongTermErosionParameter correctParameter;
        Iterator it = parameters.iterator();
        while (it.hasNext()) {
            param = (PropertyEntry) it.next();

            // update the parameter if needed.
            if (!param.processed) {
                // Names other than the three known parameters come back as UNDEFINED and fall
                // through to the BurnDate and EndErosion checks below.
                correctParameter = LongTermErosionParameter.fromName(param.name);
                switch (correctParameter) {
                case RELIEF:
                    param.processed = true;
                    currentParameter.parseValue(param.value);
                    setRelief(currentParameter.getValue());
                    break;
                case TOTAL_BURN_AREA:
                    param.processed = true;
                    currentParameter.parseValue(param.value);
                    setTotalBurnArea(currentParameter.getValue());
                    break;
                case FLOW_RATE_THRESHOLD:
                    param.processed = true;
                    currentParameter.parseValue(param.value);
                    setFlowRateThreshold(currentParameter.getValue());
                    break;
                case UNDEFINED:
                    break;
                default:
                    throw new IllegalArgumentException("Unknown parameter type: " + correctParameter);
                }
            }

            if (!param.processed) {
                // Goes through the HecTime setter, so the stored time of day becomes 1200.
                if (param.name.equalsIgnoreCase("BurnDate")) {
                    param.processed = true;
                    setBurnDate(new HecTime(param.value));
                }
                else if (param.name.equalsIgnoreCase("EndErosion")) {
                    param.processed = true;
                    break;
                }
            }
        }
    }

    public synchronized ParamRange getTotalBurnArea() {
        return totalBurnArea;
    }

    /**
     * If the current text equals the input, ignoring case, this returns 0 without notifying.
     * Otherwise it parses and notifies even when the parse status is nonzero, and returns that
     * status.
     */
    public synchronized int setTotalBurnArea(String value) {
        if (totalBurnArea.toString().compareToIgnoreCase(value) == 0)
            return 0;

        int status = 0;
        status = totalBurnArea.parseValue(value);
        notifyTotalBurnArea(totalBurnArea);
        return status;
    }

    /**
     * The no-change test uses HecDouble.equals on the current value; any difference leads to
     * setValue and a notification.
     */
    public synchronized int setTotalBurnArea(HecDouble value) {
        if (totalBurnArea.getValue().equals(value))
            return 0;

        int status = 0;
        status = totalBurnArea.setValue(value);
        notifyTotalBurnArea(totalBurnArea);
        return status;
    }

    public synchronized ParamRange getRelief() {
        return relief;
    }

    public synchronized int setRelief(String value) {
        if (relief.toString().compareToIgnoreCase(value) == 0)
            return 0;

        int status = 0;
        status = relief.parseValue(value);
        notifyRelief(relief);
        return status;
    }

    public synchronized int setRelief(HecDouble value) {
        if (relief.getValue().equals(value))
            return 0;

        int status = 0;
        status = relief.setValue(value);
        notifyRelief(relief);
        return status;
    }

    public synchronized HecTime getBurnDate() {
        return burnDate;
    }

    /**
     * Parses into a copy first so the julian days can be compared. A new time on the same day
     * counts as no change and returns 0; otherwise the date is set, forced to 1200 and listeners
     * are notified.
     */
    public synchronized int setBurnDate(String value) {
        HecTime newDate = new HecTime(burnDate);
        newDate.set(value);
        if (burnDate.julian() == newDate.julian())
            return 0;

        int status = 0;
        status = burnDate.set(value);
        burnDate.setTime("1200");
        notifyBurnDate(burnDate);
        return status;
    }

    /**
     * Same rules as the String overload: a same-day value is ignored, otherwise the date is set,
     * forced to noon and listeners are notified, but no status is returned.
     */
    public synchronized void setBurnDate(HecTime value) {
        HecTime newDate = new HecTime(burnDate);
        newDate.set(value);
        if (burnDate.julian() == newDate.julian())
            return;

        burnDate.set(value);
        burnDate.setTime("1200");
        notifyBurnDate(burnDate);
    }

    public synchronized ParamRange getFlowRateThreshold() {
        return flowRateThreshold;
    }

    public synchronized int setFlowRateThreshold(String value) {
        if (flowRateThreshold.toString().compareToIgnoreCase(value) == 0)
            return 0;

        int status = 0;
        status = flowRateThreshold.parseValue(value);
        notifyFlowRateThreshold(flowRateThreshold);
        return status;
    }

    public synchronized int setFlowRateThreshold(HecDouble value) {
        if (flowRateThreshold.getValue().equals(value))
            return 0;

        int status = 0;
        status = flowRateThreshold.setValue(value);
        notifyFlowRateThreshold(flowRateThreshold);
        return status;
    }

    /**
     * Copies the matching listeners while holding the lock on the shared listener list, so the
     * notify methods call listeners after the lock is released. Listeners of other types are
     * skipped.
     */
    private List getListeners() {
        List bscListeners = new ArrayList();
        synchronized (listeners) {
            Iterator it = listeners.iterator();
            Object current = null;
            while (it.hasNext()) {
                current = it.next();
                if (current instanceof LongTermErosionListener)
                    bscListeners.add((LongTermErosionListener) current);
            }
        }
        return bscListeners;
    }

    private void notifyTotalBurnArea(ParamRange value) {
        // The element is marked modified before any listener runs, and even when there are no
        // listeners.
        super.setModified();

        List bscListeners = getListeners();
        LongTermErosionListener current = null;
        Iterator it = bscListeners.iterator();
        while (it.hasNext()) {
            current = (LongTermErosionListener) it.next();
            current.onTotalBurnAreaChanged(value);
        }
    }

    private void notifyRelief(ParamRange param) {
        super.setModified();

        List bscListeners = getListeners();
        LongTermErosionListener current = null;
        Iterator it = bscListeners.iterator();
        while (it.hasNext()) {
            current = (LongTermErosionListener) it.next();
            current.onReliefChanged(param);
        }
    }

    private void notifyBurnDate(HecTime date) {
        super.setModified();

        List bscListeners = getListeners();
        LongTermErosionListener current = null;
        Iterator it = bscListeners.iterator();
        while (it.hasNext()) {
            current = (LongTermErosionListener) it.next();
            current.onBurnDateChanged(date);
        }
    }

    private void notifyFlowRateThreshold(ParamRange param) {
        super.setModified();

        List bscListeners = getListeners();
        LongTermErosionListener current = null;
        Iterator it = bscListeners.iterator();
        while (it.hasNext()) {
            current = (LongTermErosionListener) it.next();
            current.onFlowRateThresholdChanged(param);
        }
    }


    /** The total burn area, under the name the relief and burn area panel uses. */
    @Override
    public ParamRange getBurnArea() {
        return getTotalBurnArea();
    }

    /**
     * Delegates to the String setter, so the same no-change test and notification apply.
     */
    @Override
    public int setBurnArea(String value) {
        return setTotalBurnArea(value);
    }

    /** The flow rate threshold, under the name the sediment editor uses. */
    @Override
    public ParamRange getFlowThreshold() {
        return getFlowRateThreshold();
    }

    @Override
    public int setFlowThreshold(String value) {
        return setFlowRateThreshold(value);
    }
}
