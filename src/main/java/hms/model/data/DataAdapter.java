package hms.model.data;

import hms.model.ModelElement;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Location;
import hms.model.element.ComputeResult;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listener of the project's data: a basin model or a compute (run, trial, forecast, depth-area or
 * uncertainty analysis) made, and the elements selected (as their locations). Making one
 * subscribes it; close() withdraws it. The hooks do nothing, so a subclass overrides the events it
 * handles.
 */
public class DataAdapter extends DataListener2 {

    private static final List<DataAdapter> ADAPTERS = new CopyOnWriteArrayList<>();

    public DataAdapter() {
        ADAPTERS.add(this);
    }

    public void close() {
        ADAPTERS.remove(this);
        detach();
    }

    /** A basin model was made. */
    public void basinCreated(BasinModel basin, Class<?> source) {
    }

    /** The selected elements changed: their locations (an empty set when none is selected). */
    public void locationsChanged(Set<Location> locations, Class<?> source) {
    }

    /** A compute was made; null when the computes changed as a whole. */
    public void computeCreated(ComputeResult compute, Class<?> source) {
    }

    @Override
    public void onSelectedItemsChanged(Set<BasinElement> items, Class<?> from) {
        Set<Location> locations = new LinkedHashSet<>();
        if (items != null) {
            for (BasinElement element : items) {
                if (element instanceof ModelElement placed) {
                    locations.add(new Location(element, placed.getPosition().getX(), placed.getPosition().getY()));
                }
            }
        }
        locationsChanged(locations, from);
    }

    /** Tells each adapter that the basin model was made. */
    public static void fireBasinCreated(BasinModel basin, Class<?> source) {
        for (DataAdapter adapter : ADAPTERS) {
            adapter.basinCreated(basin, source);
        }
    }

    /** Tells each adapter that the compute was made. */
    public static void fireComputeCreated(ComputeResult compute, Class<?> source) {
        for (DataAdapter adapter : ADAPTERS) {
            adapter.computeCreated(compute, source);
        }
    }
}
