package hms.data;

import hms.model.basin.BasinElement;
import hms.model.data.DataCategory;
import hms.model.data.HmsTimeSeries;
import hms.model.element.ElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * The result series of one computed element (of a run, trial, forecast or depth-area analysis),
 * in the unit system they were computed in. Series are filed under a data category; asking for
 * ALL returns every series.
 */
public class SeriesSource {

    private final int unitSystem;
    private final List<HmsTimeSeries> series = new ArrayList<HmsTimeSeries>();
    private final List<DataCategory> categories = new ArrayList<DataCategory>();

    public SeriesSource(int unitSystem) {
        this.unitSystem = unitSystem;
    }

    public int getUnitSystem() {
        return unitSystem;
    }

    public synchronized void addSeries(HmsTimeSeries ts, DataCategory category) {
        series.add(ts);
        categories.add(category);
    }

    public synchronized List<HmsTimeSeries> getSeries(DataCategory category) {
        List<HmsTimeSeries> out = new ArrayList<HmsTimeSeries>();
        for (int i = 0; i < series.size(); ++i) {
            if (category == DataCategory.ALL || categories.get(i) == category) {
                out.add(series.get(i));
            }
        }
        return out;
    }

    public List getTimeSeries(DataCategory category) {
        return getSeries(category);
    }

    // The sources of a results store (CurveStyler): the element they hold the results of and the
    // folder of the store they come from.
    private String elementName;
    private ElementType elementType;
    private String folder;

    public SeriesSource(CurveStyler styler, BasinElement element, String folder) {
        this(styler, element.getName(), element.getElementType(), folder);
    }

    public SeriesSource(CurveStyler styler, String name, ElementType type, String folder) {
        this(styler.getUnitSystem());
        this.elementName = name;
        this.elementType = type;
        this.folder = folder;
    }

    public String getElementName() {
        return elementName;
    }

    public ElementType getElementType() {
        return elementType;
    }

    public String getFolder() {
        return folder;
    }

    /** The state of the element's results: name, kind, unit system and number of series. */
    public SeriesState createState() {
        SeriesState state = new SeriesState();
        fill(state);
        return state;
    }

    protected void fill(SeriesState state) {
        state.set(elementName, getElementType(), unitSystem, getSeries(DataCategory.ALL).size());
    }

    protected void fill(PairedData output) {
        output.setFolder(folder);
    }

    protected void fill(SeriesOutput output) {
        output.set(elementName, getSeries(DataCategory.ALL));
    }
}
