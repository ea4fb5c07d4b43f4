package hms.expression;

import hms.terrain.BasinDescriptor;
import hms.model.basin.Basin;
import hms.model.data.GridManager;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.basin.identifiers.Identifier;
import hms.model.data.grid.DataItem;
import hms.model.data.event.ChangeNotifier;
import hms.grid.io.GridReader;
import hms.terrain.compute.TerrainCalculator;
import hms.terrain.compute.TerrainResult;
import hms.terrain.compute.SubbasinInput;
import hms.terrain.geometry.shape.BasinGeometry;
import hms.terrain.geometry.shape.SubbasinShape;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Evaluates raster-grid expressions for individual subbasins by intersecting each
 * subbasin polygon with a grid and computing the requested value.
 *
 * <p>For each expression key of the form {@code [dataType: dataItem]}, the resolver:</p>
 * <ol>
 *   <li>Parses the data type and data-item name from the key string.</li>
 *   <li>Opens the appropriate {@link hms.model.data.grid.DataItem} via
 *       {@link hms.model.data.GridManager}.</li>
 *   <li>Builds a {@link hms.terrain.geometry.shape.BasinGeometry} from the basin and the
 *       {@code subbasin2d} layer.</li>
 *   <li>Runs {@link hms.terrain.compute.TerrainCalculator} to compute per-subbasin
 *       values.</li>
 *   <li>Stores results and emits progress events.</li>
 * </ol>
 *
 * <p>After all grid keys have been evaluated, each target expression is completed by
 * replacing every bracketed key token with the corresponding computed scalar value.</p>
 *
 * @see TimeSeriesExpressionResolver
 * @see hms.terrain.compute.TerrainCalculator
 */
public class SubbasinExpressionResolver {

    /** Logger for file-system and raster-access errors. */
    private final static Logger LOGGER = Logger.getLogger(SubbasinExpressionResolver.class.getName());

    //region Fields
    private final Basin basinManager;
    /** Ordered list of {@code [dataType: dataItem]} expression-key tokens to evaluate. */
    private final List<String> expressionKeys;
    private final Set<Identifier> keys;
    private final String expression;
    private final PropertyChangeSupport changeSupport;
    //endregion

    //region Constructor
    /**
     * Package-private constructor; use {@link #builder()} instead.
     *
     * @param builder
     *        the builder supplying all required fields
     */
    SubbasinExpressionResolver(SubbasinExpressionResolverBuilder builder) {
        this.basinManager = builder.basinManager;
        this.expressionKeys = builder.expressionKeys;
        this.keys = builder.keys;
        this.expression = builder.expression;
        this.changeSupport = new PropertyChangeSupport(this);
    }
    //endregion

    //region Builder
    /**
     * Returns a new {@link SubbasinExpressionResolverBuilder}.
     *
     * @return a fresh builder instance
     */
    public static SubbasinExpressionResolverBuilder builder() {
        return new SubbasinExpressionResolverBuilder();
    }
    //endregion

    //region Public API
    /**
     * Evaluates all grid-type expression keys for all target subbasins and returns a map
     * from element identifier to the fully resolved expression string.
     *
     * <p>Each grid key is evaluated separately, emitting progress events.  After all keys
     * are resolved, tokens in the expression are replaced by their computed scalar values
     * in a per-subbasin substitution pass.</p>
     *
     * @return
     *         a map from {@link Identifier} to
     *         the resolved expression string (grid tokens replaced by numeric values);
     *         never {@code null}
     */
    public Map<Identifier, String> resolve() {
        String basinDirectory = BasinDescriptor.describe(basinManager).toString();
        Set<String> names = keys.stream().map(Identifier::getName).collect(Collectors.toSet());

        // First pass: evaluate each grid key and collect results per key and subbasin name
        Map<String, Map<String, TerrainResult>> resultMap = new HashMap<>();
        expressionKeys.forEach(key -> {
            // Strip the surrounding brackets and split into grid type and data-item name
            String[] parts = key.replaceAll("^.|.$", "").split(":");

            GridManager gridManager = ModelRegistry.getRecordStore();
            GridType gridType = GridType.fromDisplayName(parts[0].trim());
            DataItem grid = gridManager.getGrid(parts[1].trim(), gridType);

            // Load the subbasin2d layer of the basin
            BasinGeometry geometry = BasinGeometry.builder()
                    .setBasin(basinDirectory)
                    .setLayer("subbasin2d")
                    .build();

            // Keep only the shapes named by a target identifier
            List<SubbasinShape> shapes = geometry.getShapes().stream()
                    .filter(p -> names.contains((String) p.getAttribute("name")))
                    .collect(Collectors.toList());

            List<SubbasinInput> subbasins = new ArrayList<>();
            shapes.forEach(s -> {
                String name = (String) s.getAttribute("name");
                subbasins.add(SubbasinInput.builder().setName(name).setId(s.getId()).build());
            });

            ChangeNotifier dataSource = grid.getDataSource();
            String fileName = dataSource.getFilePath();
            String path = dataSource.getInternalPath();

            // Try-with-resources closes the grid reader after the calculation
            try (GridReader reader = GridReader.open(fileName, path)) {
                TerrainCalculator terrainCalculator = TerrainCalculator.builder()
                        .setSubbasins(subbasins)
                        .setSpec(geometry.getSpec())
                        .setGrid(reader)
                        .build();

                terrainCalculator.addListener(event -> {
                    if (event.getPropertyName().equals("progress")) {
                        changeSupport.firePropertyChange(event);
                    }
                });
                List<TerrainResult> results = terrainCalculator.compute();
                Map<String, TerrainResult> resultNamesMap = new HashMap<>();
                results.forEach(r -> resultNamesMap.put(r.getKey(), r));
                resultMap.put(key, resultNamesMap);
            } catch (Exception io) {
                LOGGER.log(Level.SEVERE, io, io::getMessage);
                throw new IllegalStateException(io.getMessage(), io);
            }
        });

        // Second pass: substitute each bracketed key token with the computed scalar value
        Map<Identifier, String> result = new HashMap<>();
        keys.forEach(key -> {
            String completeExpression = expression;

            for (String expressionKey : expressionKeys) {
                completeExpression = completeExpression.replace(
                        expressionKey, Double.toString(resultMap.get(expressionKey).get(key.getName()).getValue()));
            }
            result.put(key, completeExpression);
        });
        return result;
    }

    /**
     * Registers a listener for {@code "progress"} property-change events emitted
     * during {@link #resolve()}.
     *
     * @param listener
     *        the listener to add; must not be {@code null}
     */
    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
    //endregion
}
