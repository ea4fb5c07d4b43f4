package hms.model.basin;

import hec.heclib.util.HecDouble;

import hms.ParamRange;
import hms.model.NumericMethodParameter;
import hms.util.PropertyEntry;
import hms.model.data.DataComparators;

import java.io.PrintWriter;
import java.util.List;

/**
 * Calibration variable whose value lives on one named basin element. It keeps a listener on that
 * element so edits made there flow back into this variable.
 */
public class ElementBasinModel extends CalibrationVariable {

    private ElementParameterListener calibrationListener;
    
    /**
     * Creates a calibration variable bound to a single basin element.
     * 
     * @param basinManager Manager holding basin element models.
     */
    public ElementBasinModel(BasinManager basinManager) {
        super(basinManager);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (calibrationListener != null) {
            calibrationListener.dispose();
            this.calibrationListener = null;
        }
    }
    
    @Override
    public CalibrationVariableType getType() {
        return CalibrationVariableType.ELEMENT;
    }
    
    /**
     * Changes to other methods or parameter types are ignored; both the method name and the
     * parameter type must match.
     */
    protected void applyParameter(NumericMethodParameter param) {
        if (getParameter().getMethodName().equals(param.getMethodName()) 
                && getParameter().getParameterType() == param.getParameterType()) {
            updateValue(param.getValue());
        }
    }
    
    @Override
    public int applyValue(HecDouble startTime) {
        BasinManager basinManager = getBasinManager();
        ParamRange currentChange = getChangeEvent();
        // The start time is stored in the change event first, and the element then receives a new
        // HecDouble built from the event's value. The element's status code is returned.
        currentChange.setValue(startTime);
        HecDouble calculationStartTime = new HecDouble(currentChange.value());
        BasinElement4 basin = basinManager.getElement(getElementName());
        return basin.setParameterValue(getParameter(), calculationStartTime);
    }
    
    @Override
    public ParamRange currentValue() {
        // Works on a new event built from the stored one. If no value is set yet, it reads the
        // value from the element and writes the result back, so later calls see it as set.
        ParamRange output = new ParamRange(getChangeEvent());
        if (!output.isSet()) {
            output.setValue(getBasinManager().getElement(getElementName()).getParameterValue(getParameter()));
        }
        getChangeEvent().assign(output);
        return output;
    }

    @Override
    public void setElementName(String basinName) {
        super.setElementName(basinName);
        // The listener on the previous element is disposed before another is attached, so at most
        // one listener is active.
        if (calibrationListener != null) {
            calibrationListener.dispose();
            calibrationListener = null;
        }

        // A null or empty name, or a name with no matching element, leaves the variable with no
        // listener.
        if ((getElementName() != null) && (getElementName().length() > 0)) {
            BasinElement4 basin = getBasinManager().getElement(getElementName());
            if (basin != null) {
                calibrationListener = new ElementParameterListener(this, this, basin);
            }
        }
    }
    
    @Override
    public void elementRenamed(String attribute, String value) {
        // Rename notices arrive for any element; only a name that matches under the name
        // comparator moves this variable and its listener.
        if (DataComparators.nameComparator().equals(getElementName(), attribute)) {
            this.setElementName(value);
        }
    }
    
    @Override
    public void write(PrintWriter out) {
        super.write(out);
        out.println("     Element Name: " + getElementName());
        out.println("     End Calibration Variable:");
    }

    @Override
    public void read(List records) {
        // The ElementName record is consumed before the superclass reads the rest, so it is not
        // handled twice. The key is matched ignoring case, and if the key appears again the last
        // value wins.
        for (PropertyEntry thisRecord : (List<PropertyEntry>) records) {
            if (!thisRecord.consumed) {
                if (thisRecord.key.equalsIgnoreCase("ElementName")) {
                    thisRecord.consumed = true;
                    setElementName(thisRecord.value);
                }
            }
        }
        super.read(records);
    }
}
