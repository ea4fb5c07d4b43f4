package hms.data;

import hec.heclib.util.HecTime;
import hms.model.basin.BasinElement;
import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.ElementType;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jdom.Element;

/**
 * The results of one compute kept in a file of the project's results folder: when it was
 * computed, the time window, and a source per element with results (junctions a junction source,
 * the others a plain one). A subclass names the file and folder and reads and writes the file;
 * this base lists the sources in the file (writeSeries, readSeries) and keeps the modified flag.
 * The lock guards the sources while the file is read.
 */
public abstract class CurveStyler {

    protected final Lock lock = new ReentrantLock();
    private final List<SeriesSource> series = new ArrayList<SeriesSource>();
    private LocalDateTime executionTime;
    private HecTime startTime;
    private HecTime endTime;
    private boolean modified;

    protected abstract String getRunName();

    protected abstract SeriesSource createSource(BasinElement element);

    protected abstract SeriesSource createSource(ElementType type, String name);

    protected abstract String getResultsFolder();

    public abstract void save();

    protected abstract void load();

    public abstract String getFileName();

    protected abstract ComponentType getResultType();

    /** The unit system of the open project (SI when none is open). */
    public int getUnitSystem() {
        return ModelRegistry.getProject() == null ? 2 : ModelRegistry.getProject().getUnitSystem();
    }

    /** A new source of the compute's results of the element, kept in the folder. */
    protected SeriesSource newSource(String runName, BasinElement element, String folder) {
        if (element.getElementType() == ElementType.JUNCTION) {
            return new JunctionElement(this, element, folder);
        }
        return new SeriesSource(this, element, folder);
    }

    protected SeriesSource newSource(String runName, ElementType type, String name, String folder) {
        if (type == ElementType.JUNCTION) {
            return new JunctionElement(this, name, folder);
        }
        return new SeriesSource(this, name, type, folder);
    }

    /** The element's source: the one kept, else a new one created and kept. */
    public SeriesSource getSource(BasinElement element) {
        lock.lock();
        try {
            for (SeriesSource s : series) {
                if (s.getElementType() == element.getElementType() && element.getName().equals(s.getElementName())) {
                    return s;
                }
            }
            SeriesSource s = createSource(element);
            series.add(s);
            modified = true;
            return s;
        } finally {
            lock.unlock();
        }
    }

    protected List getSeries() {
        return series;
    }

    /** Adds an element per source to the root: its name and kind, and its folder. */
    protected void writeSeries(Element root) {
        for (SeriesSource s : series) {
            Element e = new Element("Series");
            e.setAttribute("name", s.getElementName());
            e.setAttribute("type", s.getElementType().name());
            if (s.getFolder() != null) {
                e.setAttribute("folder", s.getFolder());
            }
            root.addContent(e);
        }
    }

    /** Adds to the list a source for each Series element of the root (kinds unknown are skipped). */
    protected void readSeries(Element root, List list) {
        for (Iterator it = root.getChildren("Series").iterator(); it.hasNext(); ) {
            Element e = (Element) it.next();
            ElementType type;
            try {
                type = ElementType.valueOf(e.getAttributeValue("type"));
            } catch (IllegalArgumentException | NullPointerException ex) {
                continue;
            }
            list.add(createSource(type, e.getAttributeValue("name")));
        }
    }

    public LocalDateTime getExecutionTime() {
        return executionTime;
    }

    public void setExecutionTime(LocalDateTime executionTime) {
        this.executionTime = executionTime;
    }

    public HecTime getStartTime() {
        return startTime;
    }

    public void setStartTime(HecTime startTime) {
        this.startTime = startTime;
    }

    public HecTime getEndTime() {
        return endTime;
    }

    public void setEndTime(HecTime endTime) {
        this.endTime = endTime;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
