/*
 * Turns a formula holding grid tokens into one formula text per subbasin, replacing each token
 * with that grid's mean over the subbasin's outline. For each token it loads the subbasin
 * geometries from the basin's file, turns the named grid into a raster, clips it to each geometry
 * and indexes the results by subbasin name. A second pass then substitutes the means into the
 * formula. Clipping progress is forwarded to this object's listeners.
 */
package hms.expr;

import hms.attribute.store.FeatureSource;
import hms.core.BasinFiles;
import hms.gui.diameter.EditorRow;
import hms.grid.DoubleRaster;
import hms.model.basin.Basin;
import hms.model.data.DataEntry;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.GridManager;
import hms.model.data.grid.FileGrid;
import hms.model.data.grid.Grid;
import hms.model.data.grid.GridConverter;
import hms.zonalstats.EncodedGeometry;
import hms.zonalstats.SubbasinStatsTask;
import hms.zonalstats.ZonalStatistics;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.locationtech.jts.geom.Geometry;

public class FormulaEvaluator {
    private final Basin basinManager;
    private final List tokens;
    private final Set subbasins;
    private final String formula;
    private final PropertyChangeSupport changeSupport;

    FormulaEvaluator(FormulaEvaluatorBuilder builder) {
        this.basinManager = builder.basinManager;
        this.tokens = builder.tokens;
        this.subbasins = builder.subbasins;
        this.formula = builder.formula;
        this.changeSupport = new PropertyChangeSupport(this);
    }

    public static FormulaEvaluatorBuilder builder() {
        return new FormulaEvaluatorBuilder();
    }

    public Map evaluate() {
        final String subbasinsPath = BasinFiles.getPath(basinManager).toString();
        // These names filter which features are read from the subbasin layer.
        final Set subbasinIds = (Set) subbasins.stream().map(s -> ((EditorRow) s).getName()).collect(Collectors.toSet());

        Map zonalStatsBySubbasin = new HashMap();
        tokens.forEach(t -> {
            // Strip the brackets and split into content type and grid name.
            String[] tokenComponents = ((String) t).replaceAll("^.|.$", "").split(":");

            GridManager dataManager = ModelRegistry.getDataStore();
            GridType contentType = GridType.fromDisplayName(tokenComponents[0].trim());
            Grid grid = (Grid) dataManager.getGrid(tokenComponents[1].trim(), contentType);

            // Built and read again on each token pass, with the same path, layer and filter.
            FeatureSource featureSource = FeatureSource.newBuilder()
                    .setPath(subbasinsPath)
                    .setLayerName("subbasin2d")
                    .setAttributeName("name")
                    .setFilterValues(subbasinIds)
                    .build();

            Map geometries = featureSource.getGeometriesByAttribute();

            List geometryEncoded = new ArrayList();
            // Each geometry is tagged with its feature's name so the statistics can be matched
            // back to subbasins.
            geometries.forEach((key, value) -> {
                EncodedGeometry encoded = EncodedGeometry.builder()
                        .setName(((EditorRow) key).getName())
                        .setGeometry((Geometry) value)
                        .build();
                geometryEncoded.add(encoded);
            });

            DoubleRaster doubleRaster;
            // A FileGrid already holds its values and is wrapped as a one-band raster, and a
            // DataEntry is converted first. Any other kind throws and ends the whole evaluation.
            if (grid instanceof FileGrid) {
                FileGrid fileGrid = (FileGrid) grid;
                doubleRaster = DoubleRaster.builder()
                        .setGrid(fileGrid.getGrid())
                        .setData(fileGrid.getValues())
                        .setBands(1)
                        .build();
            } else if (grid instanceof DataEntry) {
                doubleRaster = GridConverter.toFileGrid((DataEntry) grid).getLoadedGrid();
            } else {
                throw new IllegalStateException("ManageableGrid implementation not recognized");
            }

            SubbasinStatsTask task = SubbasinStatsTask.builder()
                    .setSubbasins(geometryEncoded)
                    .setCrs(featureSource.getSpatialReferenceWkt())
                    .setSource(doubleRaster)
                    .build();

            // Only progress events pass through, and the forwarded event keeps the task as its
            // source.
            task.addProgressListener(evt -> {
                if (evt.getPropertyName().equals("progress")) {
                    this.changeSupport.firePropertyChange(evt);
                }
            });

            final List zonalStats = task.clipSubbasins();
            Map zonalStatsById = new HashMap();
            zonalStats.forEach(s -> zonalStatsById.put(((ZonalStatistics) s).getName(), s));

            // Keyed by the full token text, brackets included, because that is what the second
            // pass searches for.
            zonalStatsBySubbasin.put(t, zonalStatsById);

        });

        Map returnValue = new HashMap();

        subbasins.forEach(s -> {
            String formula = this.formula;

            // A token listed twice is clipped twice and the later result is kept. Its first
            // replace already removes every copy, so the second finds nothing.
            for (String token : (Iterable<String>) tokens) {
                double average = ((ZonalStatistics) ((Map) zonalStatsBySubbasin.get(token)).get(((EditorRow) s).getName())).getMean();
                // Example: the formula "2 * [A:B]" with a mean of 3.5 gives "2 * 3.5".
                formula = formula.replace(token, Double.toString(average));
            }

            // Keyed by the subbasin object itself, not by its name.
            returnValue.put(s, formula);
        });

        return returnValue;
    }

    public void addChangeListener(PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }
}
