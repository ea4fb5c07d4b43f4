/*
 * Describes a beta probability distribution for one model parameter through four editable
 * ParamRange values. Alpha and beta are the two shape values, and the lower and upper limits
 * stretch the standard beta's 0 to 1 range onto the parameter's scale. Values arrive through the
 * setters or through applyShifts, which parses keyed property entries. Each setter that changes a
 * value calls reset() and then the matching callback on every registered ParameterObserver.
 * validateShift reports missing or inconsistent values, createDistribution builds and caches the
 * library distribution from alpha and beta, and getQuantile rescales its quantiles between the
 * limits.
 */
package hms.model.data.distribution;

import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.model.NamedElement;
import hms.model.Parameter2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.distribution.BetaDistribution;

public class BetaDistributionData extends ProbabilityDistribution {
    private ParamRange lowerLimit;
    private ParamRange upperLimit;
    private ParamRange alpha;
    private ParamRange beta;
    
    public BetaDistributionData (ModelContext context, boolean isController) {
        super (context, isController);
        
        // The two limits are built from the parameter's own defaults, so they share its element
        // and settings; each value is then replaced by a freshly constructed HecDouble rather than
        // kept from the defaults.
        ParamRange defaults = (ParamRange) context.getParameter().getDefaults();
        lowerLimit = new ParamRange (defaults);
        lowerLimit.setValue(new HecDouble());
        
        upperLimit = new ParamRange (defaults);
        upperLimit.setValue(new HecDouble());
        
        // Alpha and beta are shape numbers with no units, so they are built from literal arguments
        // and Dimension2.NON_DIMENSIONAL instead of the parameter defaults.
        alpha = new ParamRange (.0001, 10.0, 2, Dimension2.NON_DIMENSIONAL, "", "");
        alpha.setValue(new HecDouble());
        
        beta = new ParamRange (.0001, 10.0, 2, Dimension2.NON_DIMENSIONAL, "", "");
        beta.setValue(new HecDouble());
    }
    
    public BetaDistributionData (BetaDistributionData copyFrom, ModelContext context) {
        super (copyFrom, context);
        // New ParamRange objects are built from the source's four, so the copy's fields are never
        // the source's objects.
        lowerLimit = new ParamRange (copyFrom.getLowerLimit());
        upperLimit = new ParamRange (copyFrom.getUpperLimit());
        
        alpha = new ParamRange (copyFrom.getAlpha());
        beta = new ParamRange (copyFrom.getBeta());
    }
    
    @Override
    public DistributionType getType () {
        return DistributionType.BETA;
    }
    
    @Override
    void onModelChange(Parameter2<?> parm) {
        // Runs when the distribution is tied to another parameter: any field whose element differs
        // from the new parameter's element is replaced by a fresh copy of that parameter's
        // defaults, dropping its old value, while fields already on that element keep theirs;
        // alpha and beta pass the same test and, when replaced, take the parameter defaults too.
        NamedElement parameterName = parm.getElement();
        ParamRange defaults = (ParamRange) parm.getDefaults();
        if (!lowerLimit.getElement().equals(parameterName)) 
            lowerLimit = new ParamRange (defaults);
        if (!upperLimit.getElement().equals(parameterName)) 
            upperLimit = new ParamRange (defaults);        
        if (!alpha.getElement().equals(parameterName)) 
            alpha = new ParamRange (defaults);
        if (!beta.getElement().equals(parameterName)) 
            beta = new ParamRange (defaults);
    }
    
    @Override
    public int validateShift() {
        // Adds one error to the base count per failed check: alpha or beta missing or not above
        // zero, a limit missing or nonzero while disabled, and limits out of order; the else-if
        // chains give each field at most one error, so alpha unset with upper limit 5 below lower
        // limit 10 adds 2.
        int count = super.validateShift();
        ParamRange alphaRangeData = getAlpha();
        if (!alphaRangeData.hasValue()) {
            Object[] args = new Object[2];
            args[0] = getContext().getParameter().getElement().getName(true);
            args[1] = getContext().getName();
            ErrorProcessor.notifyError(15700, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (alphaRangeData.doubleValue() <= 0.0) {
            Object[] args = new Object[2];
            args[0] = getContext().getParameter().getElement().getName(true);
            args[1] = getContext().getName();
            ErrorProcessor.notifyError(15701, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        ParamRange beta_rangeData = getBeta();
        if (!beta_rangeData.hasValue()) {
            Object[] args = new Object[2];
            args[0] = getContext().getParameter().getElement().getName(true);
            args[1] = getContext().getName();
            ErrorProcessor.notifyError(15702, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (beta_rangeData.doubleValue() <= 0.0) {
            Object[] args = new Object[2];
            args[0] = getContext().getParameter().getElement().getName(true);
            args[1] = getContext().getName();
            ErrorProcessor.notifyError(15703, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
                      
        ParamRange lowerLimitParamData = getLowerLimit();
        if (!lowerLimitParamData.hasValue()) {
            Object[] args = new Object[2];
            args[0] = getContext().getParameter().getElement().getName(true); 
            args[1] = getContext().getName();
            ErrorProcessor.notifyError(15704, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (!isEnabled() && lowerLimitParamData.compareToZero() != 0) {
            Object[] args = new Object[2];
            args[0] = getContext().getParameter().getElement().getName(true);  
            args[1] = getContext().getName();
            ErrorProcessor.notifyError(15705, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        ParamRange upperLimitParamData = getUpperLimit();
        if (!upperLimitParamData.hasValue()) {
            Object[] args = new Object[2];
            args[0] = getContext().getParameter().getElement().getName(true);  
            args[1] = getContext().getName();
            ErrorProcessor.notifyError(15706, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (!isEnabled() && upperLimitParamData.compareToZero() != 0) {
            Object[] args = new Object[2];
            args[0] = getContext().getParameter().getElement().getName(true);  
            args[1] = getContext().getName();
            ErrorProcessor.notifyError(15707, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
            
        // Both limits must hold values before they are compared; equal limits pass, and only an
        // upper limit below the lower one is an error.
        if (getLowerLimit().hasValue() && getUpperLimit().hasValue() && getUpperLimit().isLessThan(getLowerLimit()) ) {
            Object[] args = new Object[2];
            args[0] = getContext().getParameter().getElement().getName(true);   
            args[1] = getContext().getName();
            ErrorProcessor.notifyError(15708, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
           
        return count;    
    }
    
    @Override
    public void setDigits (int value) {
        getLowerLimit().setDigits(value);
        getUpperLimit().setDigits(value);
        getAlpha().setDigits(value);
        getBeta().setDigits(value);
        clearDistribution();
    }
    
    @Override
    protected AbstractRealDistribution createDistribution () {
        // Built once from alpha and beta as they stand at the first call after the distribution
        // field is cleared, then reused by later calls.
        if (distribution == null) {
            double alpha = getAlpha().doubleValue();
            double beta = getBeta().doubleValue();
            distribution = new BetaDistribution (alpha, beta);
        }
        
        return distribution;
    }
    
    @Override
    public double getQuantile (double probability) {
        // The library quantile lies in 0 to 1 and is scaled linearly between the limits: with
        // alpha and beta both 2, probability 0.5 gives 0.5 by symmetry, and limits 10 and 20 turn
        // that into 10 + 0.5 × 10 = 15; a probability outside 0 to 1 makes Commons Math throw
        // OutOfRangeException.
        double result = createDistribution().inverseCumulativeProbability(probability);
        double lowerLimit = getLowerLimit().doubleValue();
        double upperLimit = getUpperLimit().doubleValue();
        result = lowerLimit + result*(upperLimit-lowerLimit);
        return result;
    }
    
    /**
     * Getters and setters synchronize on this object, so a setter's comparison, update and
     * notifications run as one step against other callers of these methods.
     */
    public synchronized ParamRange getLowerLimit () {
        return lowerLimit;
    }  
    
    public synchronized int setLowerLimit (HecDouble value) {
        // An equal value returns 0 with no notification; any other value is stored, and listeners
        // are notified even when the code returned by setValue is not zero.
        if (lowerLimit.getValue().equals(value)) return 0;
        int error = lowerLimit.setValue(value);
        notifyListeners (lowerLimit);
        return error;        
    }  
    
    public synchronized int setLowerLimit (String value) {
        // The new text is compared with the current value's text ignoring case, so retyping the
        // displayed value changes nothing and notifies no one.
        if (lowerLimit.toString().equalsIgnoreCase(value)) return 0;
        int error = lowerLimit.parseValue(value);
        notifyListeners (lowerLimit);
        return error;
    }
    
    public synchronized ParamRange getUpperLimit () {
        return upperLimit;
    }  
    
    public synchronized int setUpperLimit (HecDouble value) {
        if (upperLimit.getValue().equals(value)) return 0;
        int error = upperLimit.setValue(value);
        notifyUpperLimit(upperLimit);
        return error;        
    }   
    
    public synchronized int setUpperLimit (String value) {
        if (upperLimit.toString().equalsIgnoreCase(value)) return 0;
        int error = upperLimit.parseValue(value);
        notifyUpperLimit (upperLimit);
        return error;
    }
    
    public synchronized ParamRange getAlpha () {
        return alpha;
    }   
    
    public synchronized int setAlpha (HecDouble value) {
        if (alpha.getValue().equals(value)) return 0;
        int error = alpha.setValue(value);
        notifyAlpha(alpha);
        return error;        
    }   
    
    public synchronized int setAlpha (String value) {
        if (alpha.toString().equalsIgnoreCase(value)) return 0;
        int error = alpha.parseValue(value);
        notifyAlpha(alpha);
        return error;
    }
    
    public synchronized ParamRange getBeta () {
        return beta;
    }  
    
    public synchronized int setBeta (HecDouble value) {
        if (beta.getValue().equals(value)) return 0;
        int error = beta.setValue(value);
        notifyBeta(beta);
        return error;        
    }  
    
    public synchronized int setBeta (String value) {
        if (beta.toString().equalsIgnoreCase(value)) return 0;
        int error = beta.parseValue(value);
        notifyBeta (beta);
        return error;
    }
    
    @Override
    public void applyShifts (List<PropertyEntry> shifts) {
        // After the base class takes its entries, the remaining unhandled ones are matched by key
        // ignoring case; each match is marked handled, parsed into one scratch ParamRange with 2
        // decimals and passed to its setter, so for LowerLimit, Alpha, EndProbabilityDistribution,
        // Beta the loop stops at the marker and Beta stays unhandled.
        super.applyShifts(shifts);
        ParamRange param = new ParamRange ();
        param.setDecimals(2);
        Iterator it = shifts.iterator();
        while (it.hasNext()) {
            PropertyEntry entry = (PropertyEntry) it.next();
            // Entries already claimed by the base class or an earlier reader are skipped, and
            // unknown keys are left unhandled.
            if (entry.handled) continue;          
            if (entry.key.equalsIgnoreCase("LowerLimit")) {
                entry.handled = true;
                param.parseValue(entry.value);
                setLowerLimit(param.getValue());
            } else if (entry.key.equalsIgnoreCase("UpperLimit")) {
                entry.handled = true;
                param.parseValue(entry.value);
                setUpperLimit(param.getValue());
            } else if (entry.key.equalsIgnoreCase("Alpha")) {
                entry.handled = true;
                param.parseValue(entry.value);
                setAlpha(param.getValue());
            } else if (entry.key.equalsIgnoreCase("Beta")) {
                entry.handled = true;
                param.parseValue(entry.value);
                setBeta(param.getValue());
            } else if (entry.key.equalsIgnoreCase("EndProbabilityDistribution")) {
                entry.handled = true;
                break;
            }
        }
    }

    @Override
    public void describe (PrintWriter out) {
        super.describe(out);
        // After the base description, each value is written on its own indented line with 2
        // decimal places, followed by the end marker line.
        out.println("     Lower Limit: " + getLowerLimit().format(2));
        out.println("     Upper Limit: " + getUpperLimit().format(2));
        out.println("     Alpha: " + getAlpha().format(2));
        out.println("     Beta: " + getBeta().format(2));
        out.println("     End Probability Distribution: ");
    }
    
    private List<ParameterObserver> getParameterObservers () {
        // Matching observers are copied while the listeners lock is held; callers iterate the
        // copy, so callbacks run without that lock and the listener list may change during
        // notification.
        List<ParameterObserver> local = new ArrayList<ParameterObserver>();
        synchronized (listeners) {
            Iterator<ModelObserver> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                ModelObserver tmp = iterator.next();
                if (tmp instanceof ParameterObserver) local.add ((ParameterObserver) tmp);
            }
        }
        return local;
    }
    
    private void notifyListeners (ParamRange data) {
        // Used only for the lower limit: it calls reset() and then onLowerLimit on every
        // ParameterObserver, passing the changed ParamRange.
        reset();
        List<ParameterObserver> local = getParameterObservers();
        Iterator<ParameterObserver> it = local.iterator();
        while (it.hasNext()) {
            ParameterObserver tmp = it.next();
            tmp.onLowerLimit(data);
        }
    }
    
    private void notifyUpperLimit (ParamRange data) {
        // Follows the same sequence as notifyListeners but calls onUpperLimit; notifyAlpha and
        // notifyBeta below do the same for their fields.
        reset();
        List<ParameterObserver> local = getParameterObservers();
        Iterator<ParameterObserver> it = local.iterator();
        while (it.hasNext()) {
            ParameterObserver tmp = it.next();
            tmp.onUpperLimit(data);
        }
    }
    
    private void notifyAlpha (ParamRange data) {
        reset();
        List<ParameterObserver> local = getParameterObservers();
        Iterator<ParameterObserver> it = local.iterator();
        while (it.hasNext()) {
            ParameterObserver tmp = it.next();
            tmp.onAlpha(data);
        }
    }
    
    private void notifyBeta (ParamRange data) {
        reset();
        List<ParameterObserver> local = getParameterObservers();
        Iterator<ParameterObserver> it = local.iterator();
        while (it.hasNext()) {
            ParameterObserver tmp = it.next();
            tmp.onBeta(data);
        }
    }    
}
