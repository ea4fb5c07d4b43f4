/*
 * Paired-data results whose values are read on demand from a DSS file. Each upstream or downstream
 * entry, and the name, holds a DSS pathname. Each read builds a HecPairedData for the inherited
 * getDssFileName and that pathname and fills a new PairedDataContainer. Callers fill the path
 * lists through the live lists the getters return. Several inherited queries are not supported and
 * throw.
 */
package hms.data;

import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.io.PairedDataContainer;

import java.util.ArrayList;
import java.util.List;

public class PairedDataResults
        extends PairedResult {

    /**
     * DSS pathnames, addressed 1-based by getUpstreamData; the getter returns this list itself, so
     * adding to it is how paths are registered.
     */
    private List upstreamPaths;
    private List downstreamPaths;
    /**
     * DSS pathname read by getNameData.
     */
    private String name;
    private String units;
    private HecDouble value;
    private final ParameterVariable parameter = new ParameterVariable();

    public PairedDataResults() {
        upstreamPaths = new ArrayList();
        downstreamPaths = new ArrayList();
        name = "";
        value = new HecDouble();
    }

    public List getUpstreamPaths() {
        return upstreamPaths;
    }

    public List getDownstreamPaths() {
        return downstreamPaths;
    }

    private String getNameValue() {
        return name;
    }

    void setName(String s) {
        name = s;
    }

    void setUnitsValue(String s) {
        units = s;
    }

    protected void setValue(double d) {
        value.set(d, 2);
    }

    @Override
    public HecDouble getMinimum() {
        // The min, max, description and whole-record queries throw UnsupportedOperationException;
        // callers must read the per-path containers instead.
        throw new UnsupportedOperationException();
    }

    @Override
    public HecDouble getMaximum() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDescription() {
        throw new UnsupportedOperationException();
    }

    public int getUpstreamCount() {
        return getUpstreamPaths().size();
    }

    @Override
    public PairedDataContainer getPairedData() {
        throw new UnsupportedOperationException();
    }

    // i is 1-based; an out-of-range index gives an empty container
    @Override
    public PairedDataContainer getUpstreamData(int i) {
        PairedDataContainer upstreamData = new PairedDataContainer();
        List upstreamPaths = getUpstreamPaths();
        int size = upstreamPaths.size();
        // Example: with paths A and B, an i of 2 reads B, while 0 or 3 returns the fresh empty
        // container; a null entry also returns it empty.
        if (i > 0 && i <= size) {
            String s = (String) upstreamPaths.get(i - 1);
            if (s != null) {
                HecPairedData pdc = new HecPairedData();
                pdc.setDSSFileName(getDssFileName());
                pdc.setPathname(s);
                pdc.read(upstreamData);
            }
        }
        return upstreamData;
    }

    public PairedDataContainer getDownstreamData(int i) {
        PairedDataContainer downstreamData = new PairedDataContainer();
        List downstreamPaths = getDownstreamPaths();
        int size = downstreamPaths.size();
        // Same rule as getUpstreamData: the index is 1-based, and an index outside 1..size or a
        // null path gives an empty container.
        if (i > 0 && i <= size) {
            String s = (String) downstreamPaths.get(i - 1);
            if (s != null) {
                HecPairedData pdc = new HecPairedData();
                pdc.setDSSFileName(getDssFileName());
                pdc.setPathname(s);
                pdc.read(downstreamData);
            }
        }
        return downstreamData;
    }

    public PairedDataContainer getNameData() {
        PairedDataContainer nameData = new PairedDataContainer();
        String nameValue = getNameValue();
        // A null name skips the read and returns an empty container.
        if (nameValue != null) {
            HecPairedData pdc = new HecPairedData();
            pdc.setDSSFileName(getDssFileName());
            pdc.setPathname(nameValue);
            pdc.read(nameData);
        }
        return nameData;
    }

    /** The element and parameter the results are values of. */
    public ParameterVariable getParameter() {
        return parameter;
    }

    /** The number of downstream paths. */
    public int size2() {
        return getDownstreamPaths().size();
    }

    /** The downstream data of that number (1-based), as getDownstreamData reads it. */
    public PairedDataContainer getContainer(int i) {
        return getDownstreamData(i);
    }
}
