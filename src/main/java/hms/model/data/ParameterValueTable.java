package hms.model.data;

import hec.heclib.util.HecDoubleArray;
import hms.data.ParameterVariable;

/**
 * A parameter-value record of the catalog as the 002 tasks fill it: the parameter its values are
 * of, and the values, numbered from 1. ParameterValueData is the one class behind it.
 */
public interface ParameterValueTable {

    void setParameter(ParameterVariable parameter);

    void setValues(HecDoubleArray values);
}
