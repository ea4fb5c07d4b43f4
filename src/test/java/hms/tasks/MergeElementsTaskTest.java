/*
 * Each test points the project directory at a temporary folder and gives the basin an SQLite
 * feature database written through GDAL OGR. The database holds subbasin polygons and reach lines
 * along y = 0, so lengths and areas follow from the x ranges the tests give. The test then creates
 * matching elements, links them, and calls MergeElementsTask directly, expecting status 0. The
 * cases are two subbasins draining side by side to one junction, a subbasin upstream of another
 * through a junction and a reach, and two reaches in series with a junction between them. After
 * each test, closeProject sets the directory back so the temporary folder does not stay the
 * project directory.
 */
package hms.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import hms.core.BasinFiles;
import hms.model.ElementModel;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.reach.Delineation;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Merging two elements of a basin as the map's merge command runs MergeElementsTask, on a basin
 * folder holding the element features.
 */
class MergeElementsTaskTest {

	/**
	 * JUnit fills this with a fresh folder for each test.
	 */
	@TempDir
	Path dir;

	/** The folder goes back to the registered project's (an earlier test's), which the registry keeps with it. */
	@AfterEach
	void closeProject() {
		// Goes back to the active project's directory, or to null when there is no active project.
		DataComparators.setProjectDirectory(ModelRegistry.getActiveProject() == null ? null : ModelRegistry.projectDirectory());
	}

	/**
	 * A straight line along y = 0 from x1 to x2 whose length field is x2 − x1, so 0 to 100 gives
	 * 100.
	 */
	private static void addReach(Layer layer, String name, double x1, double x2) {
		Feature feature = new Feature(layer.GetLayerDefn());
		feature.SetField("name", name);
		feature.SetField("length", x2 - x1);
		Geometry line = new Geometry(2); // wkbLineString
		line.AddPoint(x1, 0);
		line.AddPoint(x2, 0);
		feature.SetGeometry(line);
		layer.CreateFeature(feature);
	}

	/**
	 * A rectangle 100 m tall from x1 to x2 whose area field is (x2 − x1) × 100 / 1e6 km², so 0 to
	 * 100 gives 0.01 and 100 to 300 gives 0.02; the centroid fields are left unset.
	 */
	private static void addSubbasin(Layer layer, String name, double x1, double x2) {
		Feature feature = new Feature(layer.GetLayerDefn());
		feature.SetField("name", name);
		feature.SetField("area", (x2 - x1) * 100 / 1e6);
		Geometry ring = new Geometry(101); // wkbLinearRing
		ring.AddPoint(x1, 0);
		ring.AddPoint(x2, 0);
		ring.AddPoint(x2, 100);
		ring.AddPoint(x1, 100);
		// Repeating the first point closes the ring.
		ring.AddPoint(x1, 0);
		Geometry polygon = new Geometry(ogr.wkbPolygon);
		polygon.AddGeometry(ring);
		feature.SetGeometry(polygon);
		layer.CreateFeature(feature);
	}

	private static Layer reaches(DataSource source) {
		// The reach layer holds line strings (type 2) under the name "reach2d".
		Layer layer = source.CreateLayer("reach2d", null, 2);
		layer.CreateField(new FieldDefn("name", ogr.OFTString));
		layer.CreateField(new FieldDefn("length", ogr.OFTReal));
		return layer;
	}

	/** The basin's database with a subbasin layer (name, area, centroid) and the given layer. */
	private static DataSource database(Basin basin) throws Exception {
		// The folder must exist before the SQLite data source can be created inside it.
		Files.createDirectories(Path.of(basin.getFileManager().getDirectory()));
		// The database goes at the path BasinFiles resolves for this basin, where the task and the
		// assertions look up features.
		DataSource source = ogr.GetDriverByName("SQLite").CreateDataSource(BasinFiles.databasePath(basin).toString());
		Layer subbasins = source.CreateLayer("subbasin2d", null, ogr.wkbPolygon);
		subbasins.CreateField(new FieldDefn("name", ogr.OFTString));
		subbasins.CreateField(new FieldDefn("area", ogr.OFTReal));
		subbasins.CreateField(new FieldDefn("centroid_x", ogr.OFTReal));
		subbasins.CreateField(new FieldDefn("centroid_y", ogr.OFTReal));
		return source;
	}

	@Test
	void unlinkedSubbasinsBecomeOneUnderANewNameWithTheSummedArea() throws Exception {
		DataComparators.setProjectDirectory(dir.toString());
		Basin basin = new Basin("B1", "", "B1.basin");
		DataSource source = database(basin);
		Layer layer = source.GetLayerByName("subbasin2d");
		addSubbasin(layer, "S1", 0, 100);
		addSubbasin(layer, "S2", 100, 300);
		// A reach feature named S1 from x 50 to 100 with no reach element of that name; after the
		// merge it is found under the merged subbasin's name.
		addReach(reaches(source), "S1", 50, 100);
		// Deleting the OGR data source closes it and writes the features to disk before the task
		// opens the database.
		source.delete();
		BasinElement4 s1 = basin.createElement("S1", ElementType.SUBBASIN);
		BasinElement4 s2 = basin.createElement("S2", ElementType.SUBBASIN);
		BasinElement4 j1 = basin.createElement("J1", ElementType.JUNCTION);
		// Both subbasins drain to J1, so neither is upstream of the other.
		s1.linkTo(j1, false);
		s2.linkTo(j1, false);

		// The basin is wrapped in a new BasinModel for the task; call() returns the status checked
		// below.
		Object status = new MergeElementsTask(new BasinModel(basin), new BasinElement4[] { s1, s2 }).call();

		assertEquals(0, status);
		List<BasinElement4> subbasins = basin.getElements(ElementType.SUBBASIN);
		assertEquals(1, subbasins.size());
		// S2 remains as the merged element, but under a name that is neither S1 nor S2.
		assertSame(s2, subbasins.get(0));
		assertFalse(s2.getName().equals("S1") || s2.getName().equals("S2"));
		assertSame(j1, s2.getDownstreamBasinElement());
		// 0.01 + 0.02 = 0.03 km².
		assertEquals(0.03, s2.getArea().value(), 1e-9);
		// The joined outline spans 0 to 300 by 0 to 100, so its centroid (150, 50) becomes the
		// element's position.
		assertEquals(150, s2.getModel().getX(), 1e-9);
		assertEquals(50, s2.getModel().getY(), 1e-9);
		assertNull(BasinFiles.getFeature(basin, ElementType.SUBBASIN, "S1"));
		assertNull(BasinFiles.getFeature(basin, ElementType.SUBBASIN, "S2"));
		assertNotNull(BasinFiles.getFeature(basin, ElementType.REACH, s2.getName()));
	}

	@Test
	void upstreamSubbasinGoesWithTheJunctionAndReachBetweenThem() throws Exception {
		DataComparators.setProjectDirectory(dir.toString());
		Basin basin = new Basin("B1", "", "B1.basin");
		DataSource source = database(basin);
		Layer layer = source.GetLayerByName("subbasin2d");
		addSubbasin(layer, "S0", 0, 100);
		addSubbasin(layer, "S1", 100, 200);
		source.delete();
		// The delineation's reaches: S1's holds no element, S0's the junction and reach S1 drains by.
		Files.writeString(Path.of(basin.getFileManager().getDirectory(), Delineation.REACH_FILE), "S1\nS0\tJ1\tR0\n");
		BasinElement4 s0 = basin.createElement("S0", ElementType.SUBBASIN);
		BasinElement4 s1 = basin.createElement("S1", ElementType.SUBBASIN);
		BasinElement4 j1 = basin.createElement("J1", ElementType.JUNCTION);
		BasinElement4 r0 = basin.createElement("R0", ElementType.REACH);
		BasinElement4 j0 = basin.createElement("J0", ElementType.JUNCTION);
		s1.linkTo(j1, false);
		j1.linkTo(r0, false);
		r0.linkTo(j0, false);
		// S1 reaches J0 through J1 and R0, while S0 drains to J0 directly, so S1 lies upstream of
		// S0.
		s0.linkTo(j0, false);

		Object status = new MergeElementsTask(new BasinModel(basin), new BasinElement4[] { s0, s1 }).call();

		assertEquals(0, status);
		// S1, J1 and R0 are all gone; only S0 and J0 remain, in that order.
		assertEquals(List.of(s0, j0), basin.getElements());
		// 0.01 + 0.01 = 0.02 km².
		assertEquals(0.02, s0.getArea().value(), 1e-9);
		assertSame(j0, s0.getDownstreamBasinElement());
	}

	@Test
	void upstreamReachAndJunctionGoAndTheInputsFeedTheMergedReach() throws Exception {
		DataComparators.setProjectDirectory(dir.toString());
		Basin basin = new Basin("B1", "", "B1.basin");
		DataSource source = database(basin);
		Layer layer = reaches(source);
		addReach(layer, "R1", 0, 100);
		// R1 spans 0 to 100 and R2 spans 100 to 250, so the two meet at x = 100.
		addReach(layer, "R2", 100, 250);
		source.delete();

		BasinElement4 s1 = basin.createElement("S1", ElementType.SUBBASIN);
		BasinElement4 r1 = basin.createElement("R1", ElementType.REACH);
		BasinElement4 j1 = basin.createElement("J1", ElementType.JUNCTION);
		BasinElement4 r2 = basin.createElement("R2", ElementType.REACH);
		s1.linkTo(r1, false);
		r1.linkTo(j1, false);
		// Chain S1 → R1 → J1 → R2, with R2 the downstream reach.
		j1.linkTo(r2, false);

		// The reaches are given downstream first.
		Object status = new MergeElementsTask(new BasinModel(basin), new BasinElement4[] { r2, r1 }).call();

		assertEquals(0, status);
		assertNull(basin.getElement("R1"));
		assertNull(basin.getElement("J1"));
		List<BasinElement4> reaches = basin.getElements(ElementType.REACH);
		assertEquals(1, reaches.size());
		BasinElement4 merged = reaches.get(0);
		assertSame(r2, merged);
		// S1, which fed R1, now feeds the merged reach directly.
		assertSame(merged, s1.getDownstreamBasinElement());

		ElementModel position = merged.getModel();
		// The merged reach runs from R1's start at x 0 to R2's end at x 250.
		assertEquals(0, position.getUpstreamX(), 1e-9);
		assertEquals(250, position.getX(), 1e-9);

		Feature feature = BasinFiles.getFeature(basin, merged);
		assertNotNull(feature);
		// 100 + 150 = 250 m, the two reach lengths combined.
		assertEquals(250, feature.GetFieldAsDouble("length"), 1e-9);
		assertNull(BasinFiles.getFeature(basin, ElementType.REACH, "R1"));
		assertFalse(merged.getName().equals("R1"));
	}
}
