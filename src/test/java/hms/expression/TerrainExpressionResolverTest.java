/*
 * Builds a project that holds a 4 by 2 elevation grid named "Dem", and a basin whose feature
 * database contains West and East polygons, one over each half of the grid. It then checks that
 * the subbasin and time-series resolvers replace each grid term of an expression with the grid's
 * mean over that subbasin. A last test checks that PythonEvaluator keeps the significant digits of
 * a small result even when the decimals setting is low.
 */
package hms.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.core.BasinFiles;
import hms.gui.sediment.SedimentElement;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.identifiers.Identifier;
import hms.model.basin.identifiers.NameIdentifier;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.event.ChangeNotifier;
import hms.model.data.grid.GridData2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.ogr;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The expression calculator's grid terms: a "[type: grid]" term of a subbasin's expression
 * becomes the grid's mean over the subbasin's polygon in the basin's feature database.
 */
class TerrainExpressionResolverTest {

    @TempDir
    Path dir;

    private Project project;

    @AfterEach
    void close() {
        ModelRegistry.clearProject(project);
    }

    /** A project with grid "Dem" and basin B whose subbasins West and East cover its halves. */
    private Basin basinOverDem() throws Exception {
        // The project and its stores are initialized before the grid is added, because the record
        // store is taken from ModelRegistry.
        project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        ModelRegistry.initializeStores("P", new HashMap<>());

        // 4 x 2 cells of size 1 from (0,0); West covers columns 0-1, East columns 2-3.
        Path asc = dir.resolve("dem.asc");
        // In this ASCII grid the first data row is the northern one. West covers 1, 3, 5 and 7,
        // whose mean is 4. East covers 10, 20 and 30, plus one no-data cell.
        Files.writeString(asc, String.join("\n",
                "ncols 4", "nrows 2", "xllcorner 0", "yllcorner 0", "cellsize 1", "NODATA_value -9999",
                "1 3 10 -9999", "5 7 20 30", ""));
        // The grid is registered as ELEVATION under the name "Dem", which the term "[display name:
        // Dem]" refers to.
        ModelRegistry.getRecordStore().putGrid(GridData2.builder().setName("Dem").setType(GridType.ELEVATION)
                .setDataSource(new ChangeNotifier(asc.toString())).build());

        Basin basin = new Basin("B", "", "B.basin");
        Path json = dir.resolve("subbasins.geojson");
        // The two squares share the edge at x = 2, so each covers exactly two columns of the grid.
        Files.writeString(json, """
            {"type":"FeatureCollection","features":[
             {"type":"Feature","properties":{"name":"West"},
              "geometry":{"type":"Polygon","coordinates":[[[0,0],[2,0],[2,2],[0,2],[0,0]]]}},
             {"type":"Feature","properties":{"name":"East"},
              "geometry":{"type":"Polygon","coordinates":[[[2,0],[4,0],[4,2],[2,2],[2,0]]]}}]}
            """);
        // The parent folder is created first, because the SQLite driver creates only the file.
        Path db = BasinFiles.databasePath(basin);
        Files.createDirectories(db.getParent());
        DataSource in = ogr.Open(json.toString());
        DataSource out = ogr.GetDriverByName("SQLite").CreateDataSource(db.toString());
        // The layer must be named "subbasin2d"; the resolvers are then expected to find the
        // polygons in the basin's database.
        out.CopyLayer(in.GetLayer(0), "subbasin2d");
        // delete() closes the output data source so the copied layer is written before the
        // resolvers open the file.
        out.delete();
        in.delete();
        return basin;
    }

    @Test
    void gridTermBecomesTheMeanOverEachSubbasin() throws Exception {
        Basin basin = basinOverDem();
        String term = "[" + GridType.ELEVATION.getDisplayName() + ": Dem]";
        Identifier west = NameIdentifier.of("West");
        Identifier east = NameIdentifier.of("East");
        // The grid term is passed both as an expression key and inside the expression. Each
        // subbasin gets its own result string.
        Map<Identifier, String> resolved = SubbasinExpressionResolver.builder()
                .setBasinManager(basin)
                .setExpressionKeys(List.of(term))
                .setKeys(Set.of(west, east))
                .setExpression("2 * " + term)
                .build()
                .resolve();

        // Only the term is replaced; the "2 * " text around it stays as written.
        assertEquals("2 * 4.0", resolved.get(west));
        // The no-data cell is left out of the mean: (10 + 20 + 30) / 3.
        assertEquals("2 * 20.0", resolved.get(east));
    }

    @Test
    void twoGridTermsAreEachReplacedByTheirMean() throws Exception {
        Basin basin = basinOverDem();
        String term = "[" + GridType.ELEVATION.getDisplayName() + ": Dem]";
        Identifier west = NameIdentifier.of("West");
        // No expression keys are given here; both occurrences of the term are expected to become
        // the same mean.
        Map<Identifier, String> resolved = TimeSeriesExpressionResolver.builder()
                .setBasinManager(basin)
                .setKeys(Set.of(west))
                .setExpression(term + " - " + term)
                .build()
                .resolve();

        assertEquals("4.0 - 4.0", resolved.get(west));
    }

    @Test
    void smallResultKeepsItsSignificantDigits() throws Exception {
        // A uniquely named preferences node keeps this setting out of the user's real preferences,
        // and the finally block removes it.
        Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ProgramSettings settings = new ProgramSettings(node);
        settings.setDecimals(3);
        ModelRegistry.setModel(new GridListener(settings));
        Map<String, String> written = new HashMap<>();
        try {
            // The anonymous element records each value it is given, so the test can read back the
            // text that the evaluator wrote.
            PythonEvaluator.builder()
                    .setTarget(new SedimentElement() {
                        public Identifier getId() { return NameIdentifier.of("West"); }
                        public void setValue(String key, String value) { written.put(key, value); }
                    })
                    .setKey("Rate")
                    .setExpression("1 / 8000.0")
                    .build()
                    .evaluate();
        } finally {
            // The model is reset so that later tests do not see these three-decimal settings.
            ModelRegistry.setModel(null);
            node.removeNode();
        }

        // 1 / 8000 = 0.000125. With a plain three-decimal format this would read 0.000, so the
        // test expects its significant digits to be kept.
        assertEquals("0.000125", written.get("Rate"));
    }
}
