package hms.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.ParamRange;
import hms.a.e.raster.TiffWriter;
import hms.core.BasinFiles;
import hms.core.gis.BasinProcessor;
import hms.core.spatial.ProjectionNames;
import hms.discretization.GridCell;
import hms.discretization.GridCellIntersector;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinFileManager;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.terrain.TerrainData;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.gdal.ogr.DataSource;
import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Delineating the elements of a basin (DelineateTask, as the Delineate Elements dialog runs it) on a
 * 20 by 20 DEM of 30 m cells: a valley running south down column 10 from row 8 to the outlet on
 * the south border, fed at row 8 by two tributaries coming down the diagonals from rows 2. The
 * terrain programs run through mpiexec and must be on the PATH (stubs/bin).
 */
class DelineateElementsTest {

	private static final int N = 20;

	/** The stream cell elevations: the valley and the two tributaries; NaN elsewhere. */
	private static double stream(int row, int column) {
		if (column == 10 && row >= 8) {
			return 100 + (N - 1 - row);
		}
		if (row >= 2 && row < 8 && Math.abs(column - 10) == 8 - row) {
			return 111 + (8 - row);
		}
		return Double.NaN;
	}

	/** Each cell lies on the lowest of the cones rising 3 m a cell's width from the stream cells. */
	private static float[] dem() {
		float[] dem = new float[N * N];
		for (int i = 0; i < N * N; i++) {
			double lowest = Double.MAX_VALUE;
			for (int s = 0; s < N * N; s++) {
				double z = stream(s / N, s % N);
				if (!Double.isNaN(z)) {
					lowest = Math.min(lowest, z + 3 * Math.hypot(s / N - i / N, s % N - i % N));
				}
			}
			dem[i] = (float) lowest;
		}
		return dem;
	}

	@TempDir
	Path dir;

	private Project project;

	/** A basin on the DEM's terrain, its sinks filled and streams identified where 15 cells drain. */
	private Basin basin() throws Exception {
		ModelRegistry.setModel(new GridListener(new ProgramSettings()));
		project = new Project("Delineate", "", dir.toString());
		ModelRegistry.initializeProject(project, "Delineate", new HashMap<>());
		ModelRegistry.initializeStores("Delineate", new HashMap<>());
		SpatialReference utm = new SpatialReference();
		utm.ImportFromEPSG(32615);
		GridDefinition grid = GridDefinition.builder().setOriginX(500000).setOriginY(4000600)
				.setDx(30).setDy(-30).setNx(N).setNy(N).setCrs(utm.ExportToWkt()).build();
		String input = dir.resolve("valley.tif").toString();
		try (TiffWriter writer = TiffWriter.create(input)) {
			writer.write(FloatRaster.builder().setGrid(grid).setBands(1).setData(dem()).setNoData(-9999f).build());
		}
		TerrainData terrain = ModelRegistry.getDataAccess().createTerrain("Valley");
		terrain.setDirectory(dir.resolve("terrain").toString());
		terrain.setMetric();
		terrain.importTerrain(input, true);

		Basin basin = new Basin("B1", "", "B1.basin");
		basin.getTerrainReference().setName("Valley");
		basin.getSpatialProperties().setCoordinateSystem(terrain.getTerrainCrs());
		BasinProcessor processor = new BasinProcessor();
		processor.setBasinModel(basin);
		assertEquals(0, processor.fillSinks());
		// 0.0135 km² is 15 cells of 900 m²: streams in the valley and the tributaries.
		assertEquals(0, processor.identifyStreams(0.0135, ""));
		return basin;
	}

	@AfterEach
	void closeProject() {
		if (project != null) {
			ModelRegistry.clearProject(project);
		}
	}

	/** Every cell drains to the outlet, so the subbasins cover the DEM: 400 cells of 900 m². */
	private static void assertCoverDem(List<BasinElement4> subbasins) {
		double area = 0;
		for (BasinElement4 subbasin : subbasins) {
			area += subbasin.getArea().value();
		}
		assertEquals(0.36, area, 1e-9);
	}

	@Test
	void valleyWithTwoTributariesGivesThreeSubbasinsJoinedAtTheConfluence() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		Basin basin = basin();
		Frame frame = new Frame();
		try {
			DelineateTask task = new DelineateTask(frame);
			task.setBasin(new BasinModel(basin));
			assertEquals(0, task.execute());
		} finally {
			frame.dispose();
		}

		List<BasinElement4> subbasins = basin.getElements(ElementType.SUBBASIN);
		List<BasinElement4> reaches = basin.getElements(ElementType.REACH);
		assertEquals(3, subbasins.size());
		assertEquals(1, reaches.size());
		assertEquals(2, basin.getElements(ElementType.JUNCTION).size());
		assertCoverDem(subbasins);
		// The tributaries' subbasins and the valley's reach meet at the confluence junction;
		// the valley's subbasin and the reach drain to the outlet junction.
		BasinElement4 reach = reaches.get(0);
		assertNotNull(BasinFiles.getFeature(basin, reach));
		BasinElement4 outlet = reach.getDownstreamBasinElement();
		BasinElement4 confluence = null;
		int atConfluence = 0;
		for (BasinElement4 subbasin : subbasins) {
			assertNotNull(BasinFiles.getFeature(basin, subbasin));
			BasinElement4 below = subbasin.getDownstreamBasinElement();
			if (below != outlet) {
				confluence = below;
				atConfluence++;
			}
		}
		assertEquals(2, atConfluence);
		assertSame(reach, confluence.getDownstreamBasinElement());
		assertEquals(ElementType.JUNCTION, outlet.getElementType());
	}

	@Test
	void tributariesDrainingLessThanTheSubbasinThresholdStayInOneSubbasin() throws Exception {
		Basin basin = basin();
		basin.setSubbasinThreshold(new ParamRange(0.2));
		BasinProcessor processor = new BasinProcessor();
		processor.setBasinModel(basin);
		assertEquals(0, processor.delineate());
		BasinFileManager files = basin.getFileManager();
		assertTrue(files.isAvailable());
		files.setLayerName("subbasin2d");
		DataSource source = files.openDataSource(false);
		try {
			assertEquals(1, BasinFiles.delineateSubbasins(new BasinModel(basin), source, new HashMap<>()));
		} finally {
			source.delete();
		}
		assertCoverDem(basin.getElements(ElementType.SUBBASIN));
		assertEquals(0, basin.getElements(ElementType.REACH).size());
		assertEquals(1, basin.getElements(ElementType.JUNCTION).size());
	}

	@Test
	void withoutDelineationGridsNoSubbasinIsMade() throws Exception {
		Basin basin = basin();
		BasinProcessor processor = new BasinProcessor();
		processor.setBasinModel(basin);
		assertEquals(0, processor.delineate());
		basin.getTerrainData().clear();
		BasinFileManager files = basin.getFileManager();
		assertTrue(files.isAvailable());
		DataSource source = files.openDataSource(false);
		try {
			assertEquals(0, BasinFiles.delineateSubbasins(new BasinModel(basin), source, new HashMap<>()));
		} finally {
			source.delete();
		}
		assertTrue(basin.getElements().isEmpty());
	}

	/**
	 * A structured discretization of the delineated subbasins, as the discretization updater cuts
	 * them: the basin's flow-direction grid, left in its folder by Identify Streams, gives the
	 * cells; in SHG cells of 100 m they cover the 0.36 km² of the DEM.
	 */
	@Test
	void delineatedSubbasinsAreDiscretizedOverTheBasinFlowDirections() throws Exception {
		Basin basin = basin();
		BasinProcessor processor = new BasinProcessor();
		processor.setBasinModel(basin);
		assertEquals(0, processor.delineate());
		BasinFileManager files = basin.getFileManager();
		files.setLayerName("subbasin2d");
		DataSource source = files.openDataSource(false);
		try {
			BasinFiles.delineateSubbasins(new BasinModel(basin), source, new HashMap<>());
		} finally {
			source.delete();
		}
		Set<String> names = new HashSet<>();
		basin.getElements(ElementType.SUBBASIN).forEach(e -> names.add(e.getName()));

		List<GridCell> cells = GridCellIntersector.builder()
				.setInputPath(BasinFiles.databasePath(basin).toString())
				.setLayerName("subbasin2d")
				.setAttributeField("name")
				.setSubbasinIds(names)
				.setGridPath(files.getFlowDirectionPath())
				.setTargetCrs(ProjectionNames.getProjectionName(5070))
				.setCellSize(100)
				.setUseAreaWeighting(true)
				.build()
				.intersect();
		double area = 0;
		for (GridCell cell : cells) {
			area += cell.getArea();
		}
		assertEquals(0.36, area, 0.01);
	}
}
