/*
 * Computes post-fire sediment yield for one subbasin with the USGS emergency assessment
 * regression, which uses relief, total burn area and an erosion flow rate threshold but no burn
 * date. Setters and applyParameters change the three ParamRange fields, mark the element modified
 * and notify EmergencyErosionListener instances. refreshValues must run before computeErosion,
 * because the regression reads only the values it caches. computeErosion builds event records from
 * the subbasin using the threshold, gives each record a sediment volume and stores the records;
 * validate counts errors in the three inputs.
 */
package hms.model.basin.erosion;

import hec.heclib.util.HecDouble;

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

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * USGS emergency assessment erosion method.
 */
public class UsgsEmergencyErosion extends BasinElement implements ReliefBurnSource,
        ThresholdErosionModel {
    /**
     * Passed to ErosionRecord.createRecords to build the event records; validate also rejects
     * metric values below 0.03.
     */
    private ParamRange flowRateThreshold;

    private ParamRange relief;

    private ParamRange totalBurnArea;

    /**
     * Filled by refreshValues in compute units; computeErosionRate reads the cached burn area and
     * relief rather than the ParamRange fields.
     */
    private double basinSlope;

    private double burnAreaValue;

    private double reliefValue;

    public UsgsEmergencyErosion(SubbasinElement sub) {
        super(sub);

        int decimals = sub.getDecimals();

        // Allowed range is 0.001 to 1000 in M3/S or CFS. Decimals stay at 2 while the 0.03 default
        // is stored, then switch to the subbasin's decimal count.
        flowRateThreshold = new ParamRange(LongTermErosionParameter.FLOW_RATE_THRESHOLD, 0.001, 1000, 2, Dimension2.VOLUME_SMALL, "M3/S", "CFS");
        flowRateThreshold.setDecimals(2);
        flowRateThreshold.setValue(0.03, 3); // default threshold of 0.03 CMS
        flowRateThreshold.setDecimals(decimals);

        // Relief allows 0.01 to 5000 in M or FT; total burn area below allows 0 to 100 in KM2 or
        // MI2.
        relief = new ParamRange(EmergencyErosionParameter.RELIEF, 0.01, 5000, 2, Dimension2.LENGTH_MEDIUM, "M", "FT");
        relief.setDecimals(decimals);

        totalBurnArea = new ParamRange(EmergencyErosionParameter.TOTAL_BURN_AREA, 0.0, 100, 2, Dimension2.AREA_LARGE, "KM2", "MI2");
        totalBurnArea.setDecimals(decimals);

    }

    public UsgsEmergencyErosion(UsgsEmergencyErosion copy, SubbasinElement sub) {
        // Copy BasinElement's properties.
        super(copy, sub);
        // The copy gets its own ParamRange objects, so setters on one element do not replace the
        // other's fields; the caches are refilled by refreshValues.
        flowRateThreshold = new ParamRange(copy.getFlowRateThreshold());
        relief = new ParamRange(copy.getRelief());
        totalBurnArea = new ParamRange(copy.getTotalBurnArea());
    }

    @Override
    public ErosionMethod getType() {
        return ErosionMethod.USGS_EMERGENCY_ASSESSMENT;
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
        // Adds one to the base class count for each failed check. Each parameter is tested for
        // being defined before its limits, so an undefined value gives a single error.
        int errCount = super.validate(log);

        Object[] msgArg = { getSubbasin().getName() };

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

        // Flow threshold messages go to the subbasin rather than the log passed in. A value within
        // limits but below 0.03 in metric units reports the same code 46658 as an out-of-range
        // value.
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
        // Called before computeErosion so that the cached values reflect the current parameters
        // and the subbasin slope.
        basinSlope = getSubbasin().getSlope().getComputeValue().value();
        burnAreaValue = totalBurnArea.getComputeValue().value();
        reliefValue = relief.getComputeValue().value();
    }

    @Override
    public void setDirty(boolean isDirty) {

    }

    /**
     * Computes the USGS Emergency Assessment Method for each event record.
     *
     * @return always zero
     */
    @Override
    public int computeErosion() {
        SubbasinElement subbasin = getSubbasin();
        int errorResult = 0;
        List resultRecords = ErosionRecord.createRecords(subbasin, getFlowRateThreshold());
        int numHits = 0;

        // An empty record list raises only note 46655; the empty list is still stored.
        if(resultRecords.size() <= 0){
            Object[] msgArgs = { subbasin.getName() };
            ErrorProcessor.notifyError(46655, msgArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        }

        Iterator iter = resultRecords.iterator();
        while (iter.hasNext()) {
            ErosionRecord record = (ErosionRecord) iter.next();
            double result = computeErosionRate(record, numHits);
            if(result > 0.0)
                ++numHits;
            // Every record receives its computed volume, including zero results.
            record.totalSedVolume = result;
        }
        storeResults(resultRecords);

        return errorResult;
    }

    private double computeErosionRate(ErosionRecord record, int index) {
        double erosionRateValue = 0.0;

        // Regression: exp(4.22 + 0.39 sqrt(emergency predictor) + 0.36 ln(burn area) + 0.13
        // sqrt(relief)). With predictor 0, burn area 1 and relief 0, the result is exp(4.22),
        // about 68.0. Raising relief to 100 adds 0.13 × 10 = 1.3, giving about 250. A burn area of
        // 0 makes Math.log return negative infinity and the rate 0.
        erosionRateValue = Math.exp(4.22  + 0.39 * Math.sqrt(record.emergencyPredictor) + 0.36 * Math.log(burnAreaValue) + 0.13 * Math.sqrt(reliefValue));
        
        return erosionRateValue;
    }

    @Override
    public void createHandler() {
        handler = new ErosionHandler(this);
    }

    /**
     * Writes relief, burn area and threshold to two decimals, each only if it is defined, then a
     * closing End Erosion line.
     */
    @Override
    public synchronized void writeSummary(PrintWriter out) {
        super.writeSummary(out);
        writeParameter(out, getRelief());
        writeParameter(out, getTotalBurnArea());
        writeParameter(out, getFlowRateThreshold());
        out.println("     End Erosion:");

    }

    private void writeParameter(PrintWriter out, ParamRange param) {
        if (param.isDefined()) {
            out.println("     " + ((ParameterType) param.getParameterType()).getInternalName() + ": " + param.formatValue(2));
        }
    }

    @Override
    public void applyParameters(List parameters) {
        // The base class handles its own entries first; only entries still unprocessed are matched
        // here.
        super.applyParameters(parameters);

        // Temporary parameter used to parse each value.
        ParamRange currentParameter = new ParamRange();
        // One scratch ParamRange in unit system 2 parses every value before it is handed to the
        // HecDouble setters.
        currentParameter.setUnitSystem(2);

        PropertyEntry param = null;
        EmergencyErosionParameter correctParameter;
        Iterator it = parameters.iterator();
        while (it.hasNext()) {
            param = (PropertyEntry) it.next();

            // update the parameter if needed.
            if (!param.processed) {
                // Names that are not one of the three known parameters come back as UNDEFINED and
                // are left for the EndErosion check below.
                correctParameter = EmergencyErosionParameter.fromName(param.name);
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

            // An EndErosion entry marks itself processed and ends the loop, so entries after it
            // remain unprocessed.
            if (!param.processed && param.name.equalsIgnoreCase("EndErosion")) {
                param.processed = true;
                break;
            }
        }
    }

    public synchronized ParamRange getTotalBurnArea() {
        return totalBurnArea;
    }

    /**
     * If the current text equals the input, ignoring case, this returns 0 without notifying.
     * Otherwise it parses, notifies even on a nonzero parse status, and returns that status.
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
     * The no-change test uses HecDouble.equals; any other value is set and listeners are notified.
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
     * Copies the matching listeners while holding the lock on the shared list, so listener
     * callbacks run after the lock is released.
     */
    private List getListeners() {
        List bscListeners = new ArrayList();
        synchronized (listeners) {
            Iterator it = listeners.iterator();
            Object current = null;
            while (it.hasNext()) {
                current = it.next();
                if (current instanceof EmergencyErosionListener)
                    bscListeners.add((EmergencyErosionListener) current);
            }
        }
        return bscListeners;
    }

    private void notifyTotalBurnArea(ParamRange value) {
        // The element is marked modified before any listener runs, and even when there are none.
        super.setModified();

        List bscListeners = getListeners();
        EmergencyErosionListener current = null;
        Iterator it = bscListeners.iterator();
        while (it.hasNext()) {
            current = (EmergencyErosionListener) it.next();
            current.onTotalBurnAreaChanged(value);
        }
    }

    private void notifyRelief(ParamRange param) {
        super.setModified();

        List bscListeners = getListeners();
        EmergencyErosionListener current = null;
        Iterator it = bscListeners.iterator();
        while (it.hasNext()) {
            current = (EmergencyErosionListener) it.next();
            current.onReliefChanged(param);
        }
    }

    private void notifyFlowRateThreshold(ParamRange param) {
        super.setModified();

        List bscListeners = getListeners();
        EmergencyErosionListener current = null;
        Iterator it = bscListeners.iterator();
        while (it.hasNext()) {
            current = (EmergencyErosionListener) it.next();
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
