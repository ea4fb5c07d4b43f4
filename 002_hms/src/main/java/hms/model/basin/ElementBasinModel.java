/*
 * Calibration variable bound by name to one element of the owner's basin. setName looks up that
 * element and attaches a listener whose parameter changes reach applyParameter, which copies a
 * matching parameter into the initial value. setValue writes a value through the initial range
 * into the element. getValues reads it back, filling an unset initial value from the element.
 */
package hms.model.basin;

import hec.heclib.util.HecDouble;

import hms.ParamRange;
import hms.ParameterValue;
import hms.model.NumericMethodParameter;
import hms.util.PropertyEntry;
import hms.model.data.DataComparators;

import java.io.PrintWriter;
import java.util.List;

public class ElementBasinModel extends CalibrationVariable {

    /**
     * At most one exists; it is replaced on every setName and disposed with this variable.
     */
    private ElementParameterListener calibrationListener;
    
    /**
     * Creates a calibration variable bound to a single basin element.
     * 
     * @param owner Computation point holding the variable.
     */
    public ElementBasinModel(ComputationPoint owner) {
        super(owner);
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
    public VariableType getType() {
        return VariableType.ELEMENT;
    }
    
    /**
     * Copies the value only when both the method name and the parameter type's string form equal
     * this variable's definition. A change to another parameter of the same method leaves the
     * initial value untouched.
     */
    protected void applyParameter(NumericMethodParameter param) {
        if (getDefinition().getMethod().toString().equals(param.getMethodName()) 
                && getDefinition().getParameterName().equals(String.valueOf(param.getParameterType()))) {
            setInitial(new ParameterValue(param.getValue()));
        }
    }
    
    @Override
    public int setValue(HecDouble startTime) {
        Basin basinManager = getOwner().getUnits();
        ParamRange currentChange = getInitial();
        // The initial range is updated in place before the element is set, so getInitial holds the
        // last value pushed; the element's return code is passed back.
        currentChange.setValue(startTime);
        HecDouble calculationStartTime = new HecDouble(currentChange.value());
        BasinElement4 basin = basinManager.getElement(getName());
        return basin.setParameterValue(getDefinition(), calculationStartTime);
    }
    
    @Override
    public ParameterValue getValues() {
        ParameterValue output = new ParameterValue(getInitial());
        // An unset value is filled from the element and stored back with assign, so later calls
        // read the stored value.
        if (!output.isSet()) {
            output.setValue(getOwner().getUnits().getElement(getName()).getParameterValue(getDefinition()));
        }
        getInitial().assign(output);
        return output;
    }

    @Override
    public void setName(String basinName) {
        super.setName(basinName);
        // The old listener is dropped before any new one is made, so a null, empty or unknown name
        // leaves none.
        if (calibrationListener != null) {
            calibrationListener.dispose();
            calibrationListener = null;
        }

        if ((getName() != null) && (getName().length() > 0)) {
            BasinElement4 basin = getOwner().getUnits().getElement(getName());
            if (basin != null) {
                calibrationListener = new ElementParameterListener(this, this, basin);
            }
        }
    }
    
    @Override
    public void onRenamed(String attribute, String value) {
        if (DataComparators.nameComparator().equals(getName(), attribute)) {
            this.setName(value);
        }
    }
    
    @Override
    public void print(PrintWriter out) {
        super.print(out);
        out.println("     Element Name: " + getName());
        out.println("     End Calibration Variable:");
    }

    @Override
    public void parseRecords(List records) {
        for (PropertyEntry thisRecord : (List<PropertyEntry>) records) {
            // Only unprocessed ElementName records are taken. They are marked processed before
            // super.parseRecords, so the superclass skips them; when there are several, the last
            // one sets the name.
            if (!thisRecord.processed) {
                if (thisRecord.key.equalsIgnoreCase("ElementName")) {
                    thisRecord.processed = true;
                    setName(thisRecord.value);
                }
            }
        }
        super.parseRecords(records);
    }
}
