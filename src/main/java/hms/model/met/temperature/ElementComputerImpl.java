package hms.model.met.temperature;

import hms.model.met.MetModel;
import hms.model.met.MetRecord;

/**
 * The air temperature of one subbasin record as the MetSim temperature method computes it: the
 * step temperatures the method's spline gives and their daily mean, minimum and maximum (the
 * series of a TemperatureSlice).
 */
class ElementComputerImpl extends TemperatureSlice {

    ElementComputerImpl(MetRecord record, MetModel model) {
        super(record, model);
    }

    ElementComputerImpl(ElementComputerImpl source, MetRecord record) {
        super(source, record);
    }
}
