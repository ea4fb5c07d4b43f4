package hms.results;

import hec.io.PairedDataContainer;
import hms.data.ParameterVariable;

/**
 * A paired-data result element as the 003 tasks read it: its label, the parameter it is of, and
 * its curves (records), numbered from 1. MarkovChainResults is the class behind it.
 */
public interface PairedResultElement {

    String getLabel();

    /** The element and parameter the curves are values of. */
    ParameterVariable getAttributes();

    int getCurveCount();

    /** The curve of that number (from 1); an empty container past the last. */
    PairedDataContainer getCurve(int curve);
}
