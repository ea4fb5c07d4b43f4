/*
 * Brings discretization files in line with the requested per-sub-basin settings. update marks for
 * deletion the sub-basins that are requested but not cached, or whose request differs from the
 * cache. Deletions are grouped by file and applied to SQLite stores. Sub-basins in the filter are
 * recomputed unless they match the cache and their file still names them. Recomputed structured
 * discretizations are intersected with the basin's flow-direction grid, reprojected to the basin
 * SRS when needed and written back. resultDiscretizations starts as copies of the requested map,
 * is trimmed and overwritten along the way, and is read through getResults.
 */
package hms.discretization.source;

import hms.discretization.GridCell;
import hms.discretization.GridCellIntersector;
import hms.core.spatial.CoordinateTransformer;
import hms.core.spatial.ProjectionNames;
import hms.core.spatial.SpatialReferenceUtils;
import hms.model.basin.BasinFileManager;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.type.Discretization;
import hms.model.basin.type.StructuredDiscretization;
import hms.model.data.ModelRegistry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Updates discretization for one or more sub basins.
 */
public class DiscretizationUpdater {

    private static final Logger logger = Logger.getLogger(DiscretizationUpdater.class.getName());
    private final String basinName;
    /**
     * Must be non-null, because update calls contains on it for every cached name.
     */
    private final Set subbasinFilter;
    private final Map requestedDiscretizations;
    private final Map cachedDiscretizations;
    private final Map resultDiscretizations;
    private final PropertyChangeSupport changeSupport;
    /**
     * Both counters are shared by all intersectors of one update call and are never reset, so a
     * second update call continues from the earlier counts.
     */
    private final AtomicInteger finishedCount;
    private final AtomicInteger startedCount;

    DiscretizationUpdater(DiscretizationUpdaterBuilder builder) {
        basinName = builder.basinName;
        subbasinFilter = builder.subbasinFilter;
        requestedDiscretizations = builder.discretizations;
        cachedDiscretizations = builder.cachedDiscretizations;
        // Results start as copies of the requested discretizations.
        resultDiscretizations = new HashMap();
        requestedDiscretizations.forEach((BiConsumer<String, Discretization>) (subbasinName, discretization) -> {
            resultDiscretizations.put(subbasinName, Discretization.copy(discretization));
        });
        changeSupport = new PropertyChangeSupport(this);
        finishedCount = new AtomicInteger();
        startedCount = new AtomicInteger();
    }

    public static DiscretizationUpdaterBuilder builder() {
        return new DiscretizationUpdaterBuilder();
    }

    public void update() {
        var requestedSubbasins = requestedDiscretizations.keySet();

        var cachedSubbasins = cachedDiscretizations.keySet();
        // Starts from every cached sub-basin and keeps only those in the filter; names outside the
        // filter are never recomputed.
        var subbasinsToUpdate = new HashSet(cachedSubbasins);
        subbasinsToUpdate.removeIf(subbasinName -> !subbasinFilter.contains(subbasinName));

        // Requested sub-basins missing from the cache are deleted: requested {A, B} with cached
        // {A} deletes B.
        var subbasinsToDelete = new HashSet(requestedSubbasins);
        subbasinsToDelete.removeIf(cachedSubbasins::contains);

        cachedSubbasins.forEach((Consumer<String>) subbasinName -> {
            var requestedDiscretization = (Discretization) requestedDiscretizations.get(subbasinName);
            var cachedDiscretization = (Discretization) cachedDiscretizations.get(subbasinName);
            // A sub-basin whose request differs from the cache is deleted here and stays in the
            // update set, so its file entry is removed and then rewritten. Its result ends up as
            // the cached discretization.
            if (!Objects.equals(requestedDiscretization, cachedDiscretization)) {
                subbasinsToDelete.add(subbasinName);
            }
            var query = SubbasinFileQuery.builder()
                .withPath(cachedDiscretization.getPath())
                .withSubbasin(subbasinName)
                .build();
            var hasDiscretization = query.matches();
            if (Objects.equals(requestedDiscretization, cachedDiscretization) && hasDiscretization) {
                subbasinsToUpdate.remove(subbasinName);
            }
        });

        // Group the sub-basins to delete by discretization file.
        var deleteRequests = new HashMap();
        subbasinsToDelete.forEach((Consumer<String>) subbasinName -> {
            var discretization = (Discretization) requestedDiscretizations.get(subbasinName);
            // Names with no requested entry get neither a file deletion nor a result removal here.
            if (discretization != null) {
                var path = discretization.getPath();
                deleteRequests.putIfAbsent(path, new HashSet());
                ((Set) deleteRequests.get(path)).add(subbasinName);
            }
        });
        deleteRequests.keySet().forEach((Consumer<String>) path -> {
            var subbasins = (Set) deleteRequests.get(path);
            // Paths that isSqliteFile rejects get no file deletion, but their sub-basins are still
            // removed from the results.
            if (GridSink.isSqliteFile(path)) {
                GridSink.builder()
                    .setPath(path)
                    .setLayerName("discretization")
                    .setSubbasins(subbasins)
                    .build()
                    .delete();
            }
            subbasins.forEach(resultDiscretizations::remove);
        });

        // Fixed before the loop and used as the denominator of every progress percentage.
        final int total = subbasinsToUpdate.size();
        subbasinsToUpdate.forEach((Consumer<String>) subbasinName -> {
            var discretization = (Discretization) cachedDiscretizations.get(subbasinName);
            // Only structured discretizations get new cells; other types go into the results
            // unchanged at the end of the lambda.
            if (discretization instanceof StructuredDiscretization) {
                StructuredDiscretization structuredDiscretization = (StructuredDiscretization) discretization;
                BasinModel basinProxy = ModelRegistry.instance().getBasinProxy(basinName);
                Basin model = basinProxy.getModel();
                var basinSrs = model.getSpatialProperties().getCoordinateSystem();
                BasinFileManager fileManager = model.getFileManager();
                String flowDirectionPath;
                // The proxy is released in finally once the flow-direction path is read, even if
                // that call throws.
                try {
                    flowDirectionPath = fileManager.getFlowDirectionPath();
                } finally {
                    basinProxy.release();
                }
                int epsg = structuredDiscretization.getProjection();
                double cellSize = structuredDiscretization.getCellSize();

                String path = discretization.getPath();
                // An empty path only logs a warning; processing goes on with the empty path.
                if (path.isEmpty()) {
                    var message = "Path to discretization file is empty.";
                    logger.log(Level.WARNING, () -> {
                        return message;
                    });
                }
                String projection = ProjectionNames.getProjectionName(epsg);

                // Intersects only this one sub-basin, selected by the "name" field of layer
                // "subbasin2d", with the flow-direction grid at the discretization's cell size and
                // projection.
                var intersector = GridCellIntersector.builder()
                    .setInputPath(path)
                    .setLayerName("subbasin2d")
                    .setAttributeField("name")
                    .setSubbasinIds(new HashSet(Collections.singleton(subbasinName)))
                    .setGridPath(flowDirectionPath)
                    .setTargetCrs(projection)
                    .setCellSize(cellSize)
                    .setUseAreaWeighting(true)
                    .build();
                intersector.addPropertyChangeListener(evt -> {
                    if (evt.getSource() instanceof GridCellIntersector && evt.getPropertyName().equals("progress")) {
                        // Each progress event advances both counters by one. With total 4, the
                        // first event reports 0 to 25 and the second 25 to 50.
                        int oldProgress = (int) ((((float) startedCount.getAndIncrement()) / total) * 100);
                        int newProgress = (int) ((((float) finishedCount.incrementAndGet()) / total) * 100);
                        changeSupport.firePropertyChange("progress", oldProgress, newProgress);
                    }
                });
                List cells = intersector.intersect();
                boolean sameSrs = SpatialReferenceUtils.isSameSrs(basinSrs, projection);
                // The cells are transformed one by one; the list is cleared and refilled in place,
                // so the store receives the same list object. Any failure is rethrown with the
                // sub-basin name.
                if (!cells.isEmpty() && !sameSrs) {
                    try (var transformer = CoordinateTransformer.builder()
                        .source(projection)
                        .target(basinSrs)
                        .build()) {
                        List<GridCell> subbasinCells = new ArrayList();
                        for (GridCell cell : (List<GridCell>) cells) {
                            var subbasinCell = transformer.transform(cell);
                            subbasinCells.add(subbasinCell);
                        }
                        cells.clear();
                        cells.addAll(subbasinCells);
                    } catch (Exception e) {
                        throw new IllegalStateException(
                            "Failed to transform discretization cells for sub-basin " + subbasinName, e);
                    }
                }
                // Writes to layer "discretization", the same layer name the GridSink deletions
                // use.
                DiscretizationStore store = DiscretizationStore.builder()
                    .setDestination(path)
                    .setCells(cells)
                    .setLayerName("discretization")
                    .build();
                store.write();

            }
            // The result for this sub-basin becomes the cached discretization object itself,
            // replacing the copy made in the constructor.
            resultDiscretizations.put(subbasinName, discretization);
        });
    }

    /**
     * Created in constructor. The information in requested discretizations are copied to here.
     * The discretizations for updated sub-basins are replaced with the new ones.
     * The discretizations of deleted sub-basins are removed from here.
     *
     * @return result discretizations
     */
    public Map getResults() {
        return resultDiscretizations;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
}
