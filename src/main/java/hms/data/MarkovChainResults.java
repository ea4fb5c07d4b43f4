package hms.data;

import hec.io.PairedDataContainer;
import hms.results.PairedResultElement;

/**
 * The Markov chain of one parameter of an optimization trial, as its compute wrote it into the
 * run's store file: a record per chain (its downstream paths), the step numbers against the
 * parameter's values. Described by its element and parameter ("S-1 Constant Rate").
 */
public class MarkovChainResults extends PairedDataResults implements PairedResultElement, PairedDataItem {

    public MarkovChainResults(String dssFileName, String elementName, String parameterName) {
        setDssFileName(dssFileName);
        getParameter().setTargetName(elementName);
        getParameter().setParameterName(parameterName);
    }

    @Override
    public String getDescription() {
        return getParameter().getTargetName() + " " + getParameter().getParameterName();
    }

    @Override
    public String getLabel() {
        return getDescription();
    }

    @Override
    public ParameterVariable getAttributes() {
        return getParameter();
    }

    @Override
    public int getCurveCount() {
        return size2();
    }

    @Override
    public PairedDataContainer getCurve(int curve) {
        return getContainer(curve);
    }
}
