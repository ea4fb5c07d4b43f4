package hms.model.met;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import hms.model.data.DataGage;
import hms.model.data.DataListenerAdapter;
import hms.model.data.DataListenerBase;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.grid.DataItem;
import hms.model.met.frequency.BasePrecipMethod;

/**
 * The project's handle on one met model (003 MetHandle). Users acquire the model while they work
 * on it and release it when done; the handle counts how many hold it. Closing the handle tells
 * its listeners, which let go of it.
 */
public class MetProxy {
    private final MetModel model;
    private int holds;
    private final List<MetProxyListener> listeners = new CopyOnWriteArrayList<>();

    public MetProxy(MetModel model) {
        this.model = model;
        // a gage renamed in the project's store keeps its place in the met model
        new DataListenerAdapter(ModelRegistry.getSeriesStore()) {
            @Override
            public void storeRecordWithName(String oldName, DataGage gage) {
                model.renameGage(oldName, gage.getGageName(), gage.getGageType());
            }
        };
        // so does a grid renamed in the project's grids (a refused rename hands no grid)
        new DataListenerBase(ModelRegistry.getGridManager()) {
            @Override
            public void storeRecordWithName(String oldName, DataItem grid) {
                if (grid != null) {
                    model.renameGrid(oldName, grid.getName3(), grid.getType());
                }
            }
        };
        // and a paired data table renamed in the project's tables (the storm's pattern, its area reduction tables)
        new PairedDataEditor(ModelRegistry.getPointStore()) {
            @Override
            public void replacePairedData(String oldName, PairedData data) {
                if (model.getPrecipitation() instanceof BasePrecipMethod method) {
                    method.validateParam(oldName, data.getFullName(), data.getType());
                }
            }
        };
    }

    public String getName() {
        return model.getName();
    }

    /** The id the project finds the met model by: its name. */
    public String getId() {
        return getName();
    }

    /** Takes a hold on the model and returns it. */
    public synchronized MetModel acquire() {
        holds++;
        return model;
    }

    /** Gives back one hold; more releases than acquires leave the count at zero. */
    public synchronized void release() {
        if (holds > 0) {
            holds--;
        }
    }

    /** Whether anyone holds the model. */
    public synchronized boolean isAcquired() {
        return holds > 0;
    }

    /** The model, without taking a hold. */
    public MetModel getModel() {
        return model;
    }

    @Override
    public String toString() {
        return getName();
    }

    public void addListener(MetProxyListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MetProxyListener listener) {
        listeners.remove(listener);
    }

    /** Writes the model to its met file in the open project. */
    public void save() {
        ModelRegistry.getProject().saveMet(model);
    }

    /** Tells every listener that the model's settings changed, so open views show them again. */
    public void update() {
        for (MetProxyListener l : listeners) {
            l.metProxyUpdated();
        }
    }

    /** The model was read again or changed: the listeners show it again (update). */
    public void refresh() {
        update();
    }

    /** Closes the handle: every listener is told, and the holds are dropped. */
    public void close() {
        for (MetProxyListener l : listeners) {
            l.metProxyClosed();
        }
        synchronized (this) {
            holds = 0;
        }
    }
}
