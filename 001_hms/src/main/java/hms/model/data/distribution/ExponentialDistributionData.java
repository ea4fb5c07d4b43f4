/*
 * Describes an exponential distribution by its mean, a ParamRange copied from the parameter's
 * defaults and given a fresh HecDouble value. setMean changes the mean, either directly or through
 * applyShifts reading the Mean key, and then calls reset() and onMean on each registered
 * MeanObserver. validateShift reports a missing mean, a nonzero mean while the distribution is
 * disabled, or a mean not above zero while it is enabled. createDistribution builds and caches a
 * Commons Math ExponentialDistribution from the mean.
 */
package hms.model.data.distribution;

import hec.heclib.util.HecDouble;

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
import org.apache.commons.math3.distribution.ExponentialDistribution;

public class ExponentialDistributionData extends ProbabilityDistribution {
    private ParamRange mean;
    
    public ExponentialDistributionData (ModelContext context, boolean isController) {
        super (context, isController);
        
        ParamRange defaults = (ParamRange) context.getParameter().getDefaults();
        mean = new ParamRange (defaults);
        mean.setValue(new HecDouble());
    }
    
    public ExponentialDistributionData (ExponentialDistributionData copyFrom, ModelContext context) {
        super (copyFrom, context);
        // A new ParamRange is built from the source's mean, so the copy never holds the source's
        // object.
        mean = new ParamRange (copyFrom.getMean());
    }
    
    @Override
    public DistributionType getType () {
        return DistributionType.EXPONENTIAL;
    }
    
    @Override
    void onModelChange(Parameter2<?> parm) {
        NamedElement parameterName = parm.getElement();
        ParamRange defaults = (ParamRange) parm.getDefaults();
        // The mean is rebuilt from the new parameter's defaults only if it belongs to another
        // element, which drops its value.
        if (!mean.getElement().equals(parameterName)) 
            mean = new ParamRange (defaults);        
    }
    
    @Override
    public int validateShift() {
        int count = super.validateShift();
        // Each branch adds at most one error, and an enabled distribution takes only a mean above
        // zero, as createDistribution needs.
        ParamRange mean_rangeData = getMean();
        if (!mean_rangeData.hasValue()) {
            Object[] args = new Object[2];
            args[0] = getContext().getParameter().getElement().getName(true); 
            args[1] = getContext().getName();
            ErrorProcessor.notifyError(15720, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (!isEnabled() && mean_rangeData.compareToZero() != 0) {
            Object[] args = new Object[2];
            args[0] = getContext().getParameter().getElement().getName(true);  
            args[1] = getContext().getName();
            ErrorProcessor.notifyError(15721, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (isEnabled() && mean_rangeData.doubleValue() <= 0.0) {
            Object[] args = new Object[2];
            args[0] = getContext().getParameter().getElement().getName(true);
            args[1] = getContext().getName();
            ErrorProcessor.notifyError(15722, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        return count;
    }
    
    @Override
    public void setDigits (int value) {
        getMean().setDigits(value);
        clearDistribution();
    }
    
    @Override
    protected AbstractRealDistribution createDistribution () {
        if (distribution == null) {
            double mean = getMean().doubleValue();
            // Commons Math's ExponentialDistribution takes the mean, not the rate, and rejects a
            // mean that is not strictly positive; with mean 2 its median is 2 × ln 2 ≈ 1.39, and
            // the object is reused while the distribution field is non-null.
            distribution = new ExponentialDistribution (mean);
        }
        
        return distribution;
    }
    
    public synchronized ParamRange getMean () {
        return mean;
    }      
    
    public synchronized int setMean (HecDouble value) {
        // An equal value returns 0 silently; any other value is stored, and MeanObserver callbacks
        // run even when setValue returns an error code.
        if (mean.getValue().equals(value)) return 0;
        int error = mean.setValue(value);
        notifyListeners(mean);
        return error;        
    }    
    
    public synchronized int setMean (String value) {
        // Text matching the current display, ignoring case, counts as no change.
        if (mean.toString().equalsIgnoreCase(value)) return 0;
        int error = mean.parseValue(value);
        notifyListeners(mean);
        return error;
    }
    
    @Override
    public void applyShifts (List<PropertyEntry> shifts) {
        super.applyShifts(shifts);
        ParamRange param = new ParamRange ();
        param.setDecimals(2);
        Iterator it = shifts.iterator();
        while (it.hasNext()) {
            PropertyEntry entry = (PropertyEntry) it.next();
            // Handled entries are skipped; Mean is parsed into the 2-decimal scratch ParamRange
            // and passed to setMean, and the end marker stops the loop, leaving later entries for
            // other readers.
            if (entry.handled) continue;          
            if (entry.key.equalsIgnoreCase("Mean")) { 
                entry.handled = true;
                param.parseValue(entry.value);
                setMean(param.getValue());
            } else if (entry.key.equalsIgnoreCase("EndProbabilityDistribution")) {
                entry.handled = true;
                break;
            }
        }
    }
    @Override
    public void describe (PrintWriter out) {
        super.describe(out);
        out.println("     Mean: " + getMean().format(2));
        out.println ("     End Probability Distribution: ");
    }
    private List<MeanObserver> getListeners () {
        List<MeanObserver> local = new ArrayList<MeanObserver>();
        // Matching observers are copied under the listeners lock, so onMean callbacks run over the
        // copy outside that lock.
        synchronized (listeners) {
            Iterator<ModelObserver> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                ModelObserver tmp = iterator.next();
                if (tmp instanceof MeanObserver) local.add ((MeanObserver) tmp);
            }
        }
        return local;
    }
    
    private void notifyListeners (ParamRange data) {
        reset();
        List<MeanObserver> local = getListeners();
        Iterator<MeanObserver> it = local.iterator();
        while (it.hasNext()) {
            MeanObserver tmp = it.next();
            tmp.onMean(data);
        }
    }

}
