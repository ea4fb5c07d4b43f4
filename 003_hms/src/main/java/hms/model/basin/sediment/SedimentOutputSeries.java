/*
 * Holds an element's sediment output series: one total series plus one series per child of the
 * compute element. They are kept in the fields series and childSeries, which subclasses fill
 * through getSeries and getChildSeries. Most setters fan the same change (decimals, unit, time
 * window, pathnames, unit system, interval) out to the total and then to each child.
 * applyFractions splits a total value series into child values using erosion percentages.
 * Switching to a compute element with another name drops both cached series, and releaseSeries
 * frees them.
 */
package hms.model.basin.sediment;

import hec.heclib.dss.DssDataType;

import hms.measure.units.Unit;
import hms.model.TimeStep;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public abstract class SedimentOutputSeries {
    BasinElement computeElement;
    SeriesDescriptor descriptor;
    DssDataType dataType;
    TimeSeriesRecord series;
    TimeSeriesRecord[] childSeries;
    int decimals;
    private String label = "";
    SedimentOutputSeries(BasinElement ce, SeriesDescriptor descriptor, DssDataType dataType) {
        setComputeElement(ce);
        this.descriptor = descriptor;
        this.dataType = dataType;
        this.decimals = 2;
    }

    SedimentOutputSeries(SeriesDescriptor descriptor) {
        this.descriptor = descriptor;
        this.decimals = 2;
    }

    /**
     * A null element clears only the element reference and keeps the cached series. An element
     * with the same name as the current one changes nothing. Any other element replaces the
     * current one and drops the total and child series, because they belonged to the old element.
     */
    void setComputeElement(BasinElement ce){
        if ( ce == null ) {
            computeElement = null;
            return;
        }
        if ( computeElement != null && computeElement.getName().equals(ce.getName())){
            return;
        }
        computeElement = ce;
        series = null;
        childSeries = null;
    }

    public int getValueCount(){
        return getSeries().size();
    }
    
    /**
     * Stores the count and pushes it to the total series and to every child series already built.
     */
    public void setDecimals(int decimals ){
        this.decimals = decimals;
        getSeries().setDecimals(decimals);
        if (childSeries != null ){
            for(var s: childSeries ){
                s.setDecimals(decimals);
            }
        }
    }

    public void setUnit(Unit<?> unit ){
        getSeries().setUnit(unit);
        if (childSeries != null ){
            for(var s: childSeries ){
                s.setUnit(unit);
            }
        }
    }

    /**
     * Instantaneous data is recognised by the data type's text being INST-VAL or INST-CUM;
     * applyFractions treats its first value as an initial state.
     */
    private boolean isInstantaneous(){
        String dt = dataType.toString();
        return dt.equals("INST-VAL") || dt.equals("INST-CUM");

    }

    public int getChildCount(){
        return computeElement.getChildCount();
    }

    public BasinElement getComputeElement(){
        return computeElement;
    }

    public abstract TimeSeriesRecord getSeries();

    protected abstract void applyValue(TimeStep t, ComputeBuffer in);

    public abstract void applyChildValue(TimeStep t, ComputeBuffer buffer);

    public abstract TimeSeriesRecord getChildSeries(int i);

    /**
     * Totals and combined parameters resolve to the total series. Any other parameter is matched
     * exactly against each child series' descriptor parameter, and null is returned when no child
     * matches.
     */
    public TimeSeriesRecord getSeriesFor(SeriesDescriptor sd ){
        String param = sd.getParameter();
        switch(param){
            case "Sediment Load":
            case "Sediment Volume":
            case "Bulk Flow":
            case "Combined Sediment Load":
            case "Combined Sediment Volume":
            case "Combined Bulk Flow":
                return getSeries();
            default: {
                int countChildren = getChildCount();
                for( int i=0; i<countChildren; i++ ){
                   TimeSeriesRecord ds = getChildSeries(i);
                   SeriesDescriptor childDescriptor = ds.toTimeSeries().getDescriptor();
                   String childParam = childDescriptor.getParameter();
                   if ( childParam.equals(param)){
                       return ds;
                   }
                }
            }
        }
        return null;
    }

    /**
     * When the element has no buffer slots or erosion is disabled, the values go straight to
     * setValues. Otherwise each value is split by the percentage fractions into one part per slot:
     * with values {10, 20} and fractions {60, 40}, the steps get {6, 4} and then {12, 8}.
     * fractions needs at least one entry per slot, and instantaneous data needs at least one
     * value.
     */
    public void applyFractions(double[] values, ErosionParameters erodingParameters) {
        ComputeBuffer in = new ComputeBuffer(computeElement);
        int count = in.size();
        if ( count == 0 || ! erodingParameters.isEnabled()){
            setValues(values);
        } else {
            double[] fracValues = new double[count];
            double[] fractions = erodingParameters.getFractions();

            final int limit = values.length;
            int valueIndex = 0;
            TimeStep t = TimeStep.of(this.getSeries().getStartTime(),this.getSeries().getEndTime());

            // Instantaneous data applies the first value as the initial state
            if ( isInstantaneous()){
                for( int i=0; i< count; i++ ){
                    fracValues[i] = values[0] * fractions[i]/100.;
                }
                in.setValues(fracValues);
                // The initial state is applied at the start time, and the loop below begins
                // one step later.
                applyValue(t,in);
                t = t.next();
                valueIndex = 1;
            }

            // Each remaining value is applied as child values at its own step, starting from index
            // 1 for instantaneous data and from index 0 otherwise.
            for( int i = valueIndex; i<limit; i++ ){
                for( int j=0; j< count; j++ ){
                   fracValues[j] = values[i] * fractions[j]/100.;
                }
                in.setValues(fracValues);
                applyChildValue(t,in);
                t = t.next();
            }
        }
    }

    public abstract void setValues(double[] values);

    public void setPathnames(String pathPart, String timeStart, String timeEnd, String timeInterval ){
        getSeries().setPathnames(pathPart,timeStart,timeEnd,timeInterval);
        int count = getChildCount();
        for (int i=0; i<count;i++){
            // Each child gets the third argument joined to the child's name with a dash, so "A"
            // and a child named "Clay" give "A-Clay".
            String childBPart = timeEnd + "-" + computeElement.getChild(i).getName();
            getChildSeries(i).setPathnames(pathPart, timeStart, childBPart, timeInterval);
        }
    }

    public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int intervalMin ){
        getSeries().setTimeWindow(startTime, endTime,intervalMin);
        int count = getChildCount();
        for (int i=0; i<count;i++){
            getChildSeries(i).setTimeWindow(startTime,endTime,intervalMin);
        }
    }

    /**
     * Returns the total series with the owner's descriptor first. Then comes one series per child,
     * each with a new descriptor built from the owner's and the child's label appended. For
     * example, "Sediment Load" for a child labelled "Sand" becomes "Sediment Load - Sand".
     */
    public List<HmsTimeSeries> getTimeSeries(){
        List<HmsTimeSeries> list = new ArrayList<>();
        HmsTimeSeries ts = getSeries().toTimeSeries();
        ts.setDescriptor(descriptor);
        list.add(ts);
        int count = getChildCount();
        for (int i=0; i < count ; i++ ){
            ChildElement c = computeElement.getChild(i);
            HmsTimeSeries ts2 = getChildSeries(i).toTimeSeries();
            SeriesDescriptor sd = new SeriesDescriptor(descriptor);
            String elementName = c.getLabel();
            String param = sd.getParameter() + " - "+ elementName;
            sd.setParameter(param);
            ts2.setDescriptor(sd);
            list.add(ts2);
        }
        return list;
    }

    /** The unit system of the values of the series and its children. */
    public void setUnitSystem(int unitSystem){
        getSeries().setUnitSystem(unitSystem);
        int count = getChildCount();
        for (int i=0; i< count; i++ ){
            getChildSeries(i).setUnitSystem(unitSystem);
        }
    }

    /**
     * Uses the series and childSeries fields directly rather than getSeries. Both must already be
     * non-null, and childSeries must hold at least getChildCount entries. Each series is refreshed
     * after its interval changes.
     */
    public void setInterval( int interval){
        series.setInterval(interval);
        series.refresh();
        int count = getChildCount();
        for (int i=0; i< count; i++ ){
            childSeries[i].setInterval(interval);
            childSeries[i].refresh();
        }
    }

    /**
     * Releases whatever series exist and skips null entries; the fields themselves keep their
     * references.
     */
    public void releaseSeries() {
        if ( series != null )
            series.release();

        if ( childSeries != null ) {
            int childCount = getChildCount();
            for (int i=0; i<childCount; i++ ){
                if ( childSeries[i] != null ) {
                    childSeries[i].release();
                }
            }
        }
    }

    public void releaseResources(){
        releaseSeries();
    }

    public int getDecimals(){
        return decimals;
    }

}
