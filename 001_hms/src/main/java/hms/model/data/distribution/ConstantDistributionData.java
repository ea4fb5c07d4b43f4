/*
 * Describes a distribution given by a single location value taken from the parameter's defaults.
 * setLocation changes the value, either directly or through applyShifts reading the Location key,
 * and then calls reset() and onLocation on every registered LocationObserver. createDistribution
 * wraps the value in a ConstantValueDistribution, builds it once and caches it in the inherited
 * distribution field. validateShift adds no checks beyond the base class.
 */
package hms.model.data.distribution;

import hec.heclib.util.HecDouble;

import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.model.NamedElement;
import hms.model.Parameter2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

public class ConstantDistributionData extends ProbabilityDistribution {
    private ParamRange location;
    
    public ConstantDistributionData (ModelContext context, boolean isController) {
        super (context, isController);
        
        // Location is not given a new HecDouble here, so it keeps whatever value the copy of the
        // defaults carries.
        ParamRange defaults = (ParamRange) context.getParameter().getDefaults();
        location = new ParamRange (defaults);
    }
    
     public ConstantDistributionData (ConstantDistributionData copyFrom, ModelContext context) {
        super (copyFrom, context);
        location = new ParamRange (copyFrom.getLocation());
     }
     
     public synchronized ParamRange getLocation () {
        return location;
    }    
    
    public synchronized int setLocation (HecDouble value)  {
        // An equal value returns 0 and notifies no one; any other value is stored, and observers
        // are notified even if setValue reports an error.
        if (location.getValue().equals(value)) return 0;
        int error = location.setValue(value);
        notifyListeners (location);
        return error;
    }   
   
    public synchronized int setLocation (String value) {
        // Text equal to the current display, ignoring case, is treated as no change.
        if (location.toString().equalsIgnoreCase(value)) return 0;
        int error = location.parseValue(value);
        notifyListeners (location);
        return error;
    }
    
    @Override
    public int validateShift () {
        return super.validateShift();
    }
    
    @Override
    public DistributionType getType () {
        return DistributionType.CONSTANT;
    }
    
    @Override
    void onModelChange(Parameter2<?> parm) {
        // When the parameter changes, location is rebuilt from that parameter's defaults only if
        // it belongs to another element, and the old value is then dropped.
        NamedElement parameterName = parm.getElement();
        ParamRange defaults = (ParamRange) parm.getDefaults();
        if (!location.getElement().equals(parameterName)) {
            location = new ParamRange (defaults);
            clearDistribution();
            notifyListeners (location);
        }
    }
    
    @Override
    public void setDigits (int value) {
        getLocation().setDigits(value);
        clearDistribution();
    }
    
    
    @Override
    protected AbstractRealDistribution createDistribution () {
        // Built from location as it stands on the first call after the distribution field is
        // cleared, then reused.
        if (distribution == null) {
            double location = getLocation().doubleValue();
            distribution = new ConstantValueDistribution (location);
        }
        
        return distribution;
    }
    
    @Override
    public void applyShifts (List<PropertyEntry> shifts) {
        super.applyShifts(shifts);
        ParamRange param = new ParamRange ();
        param.setDecimals(2);
        // Only Location and the end marker are read; the marker stops the loop, leaving later
        // entries unhandled for other readers.
        Iterator it = shifts.iterator();
        while (it.hasNext()) {
            PropertyEntry entry = (PropertyEntry) it.next();
            if (entry.handled) continue;          
            if (entry.key.equalsIgnoreCase("Location")) {
                entry.handled = true;
                param.parseValue(entry.value);
                setLocation(param.getValue());
            } else if (entry.key.equalsIgnoreCase("EndProbabilityDistribution")) {
                entry.handled = true;
                break;
            }
        }
    }
    
    @Override
    public void describe (PrintWriter out) {
        super.describe (out);
        out.println ("     Location: " + getLocation().format(2));
        out.println ("     End Probability Distribution: ");
    }
    
    
    private List<LocationObserver> getListeners () {
        List<LocationObserver> local = new ArrayList<LocationObserver>();
        // Observers are copied under the listeners lock, so onLocation runs over the copy outside
        // that lock.
        synchronized (listeners) {
            Iterator<ModelObserver> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                ModelObserver tmp = iterator.next();
                if (tmp instanceof LocationObserver) local.add ((LocationObserver) tmp);
            }
        }
        return local;
    }
    
    private void notifyListeners (ParamRange data) {
        reset();
        List<LocationObserver> local = getListeners();
        Iterator<LocationObserver> it = local.iterator();
        while (it.hasNext()) {
            LocationObserver tmp = it.next();
            tmp.onLocation(data);
        }
    }
 
}
