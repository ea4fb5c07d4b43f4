/*
 * Writes one 2D flow area's mesh geometry, bathymetry, area settings, boundary condition lines and
 * per-boundary datasets into an HDF5 file through the HDF Java object library. Each of the four
 * overrides opens the file at getFilePath(), runs one task and closes the file in a finally block.
 * readCells writes the geometry and readNodes writes the lines and boundaries, while readFaces and
 * readPolylines delete what those two wrote. The table and attribute helpers look an object up by
 * group path plus name and create it on first use; attributes are replaced by removing any
 * case-insensitive match first. Exceptions are printed and swallowed at several levels, so one
 * failed table does not stop the tables written after it.
 */
package hms.geometry.hdf;

import hdf.hdf5lib.HDF5Constants;
import hdf.object.Attribute;
import hdf.object.Dataset;
import hdf.object.Datatype;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.HObject;
import hdf.object.h5.H5CompoundDS;
import hdf.object.h5.H5Datatype;
import hdf.object.h5.H5ScalarDS;

import hec.heclib.dss.HecDataConversion;
import hec.surface.MeshBathymetry;
import hec.surface.MeshBoundary;
import hec.surface.MeshBoundaryType;
import hec.surface.MeshGeometry;

import hms.VersionInfo;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geometry.GeometryModel;
import hms.geometry.GridArrays;
import hms.geometry.ParameterSet;
import hms.io.NameUtil;
import hms.model.basin.mesh.TwoDConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineString;

/**
 * Writes 2D flow area geometry and boundary conditions to HDF5 files.
 */
public class GeometryHdfWriter extends SubbasinReader{

	/**
	 * Written as the Version attribute of the Geometry group by writeAreaGeometry; being static,
	 * every instance writes the same value.
	 */
	private static String version = "1.0.4";
	
	/**
	 * Passed as the maximum of the first dimension of every dataset created here, so rows can be
	 * added to a dataset later without recreating it.
	 */
	public final static int UNLIMITED_DIM = HDF5Constants.H5S_UNLIMITED;
	/**
	 * The cube of the feet-per-meter factor 3.280839895013123, about 35.31, which is the number of
	 * cubic feet in one cubic meter.
	 */
	private final static double CUBIC_FEET_PER_CUBIC_METER = Math.pow(3.280839895013123, 3.0);
	
	///
	/// Constructors
	///
	
	public GeometryHdfWriter(SubbasinReaderBuilder builder) {
		
		super(builder);
	}
	
	///
	/// Overridden Methods
	///
	
	/**
	 * {@inheritDoc}
	 * @see hms.geometry.hdf.SubbasinReader#readCells(hms.geometry.GeometryModel)
	 */
	@Override
	public void readCells(GeometryModel model) {
		
		// A null format means the library has no HDF5 support registered, so error 17952 is
		// reported with the file path as its argument and nothing is opened or written.
		FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		if (fileFormat == null) {
			Object[] args = {getFilePath()};
			ErrorProcessor.notifyError(17952, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			return;
		}
		
		String filename = "";
		FileFormat file = null;
		try {
			filename = getFilePath();
			// FILE_CREATE_OPEN opens the file when it exists and creates it otherwise, so geometry
			// can be added to a file that already holds other groups.
			file = fileFormat.createFile(filename, FileFormat.FILE_CREATE_OPEN);
			file.open();
			
			// Description and unit system come from the reader settings at this point; a unit
			// system of 2, labelled SI in the root attributes, turns on the scaling in the mesh
			// and bathymetry writers.
			writeAreaGeometry(file, model, getDescription(), getUnitSystem());
			
		} catch (Exception e){
			// Failures are printed rather than rethrown, and the method returns normally whether
			// or not the file was written.
			System.out.println("An exception occurred while writing data to HDF5 file: " + filename);
			e.printStackTrace();
	
		} finally {
			// Closing in finally releases the file even when the write failed; an error from close
			// itself is ignored.
			try { if (null != file) file.close(); } catch (Exception ex) { /* do nothing */ }
		}
	}
	
	/**
	 * {@inheritDoc}
	 * @see hms.geometry.hdf.SubbasinReader#readFaces(hms.geometry.GeometryModel)
	 */
	@Override
	public void readFaces(GeometryModel model) {
		
		FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		if (fileFormat == null) {
			Object[] args = {getFilePath()};
			ErrorProcessor.notifyError(17952, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			return;
		}
		
		String filename = "";
		FileFormat file = null;
		try {
			filename = getFilePath();
			file = fileFormat.createFile(filename, FileFormat.FILE_CREATE_OPEN);
			file.open();
			
			// Opens the file only to remove this area's settings table and its group under
			// Geometry/2D Flow Areas; nothing is written by this override.
			deleteArea(file, model);
			
		} catch (Exception e){
			System.out.println("An exception occurred while writing data to HDF5 file: " + filename);
			e.printStackTrace();
	
		} finally {
			try { if (null != file) file.close(); } catch (Exception ex) { /* do nothing */ }
		}
	}
	
	/**
	 * {@inheritDoc}
	 * @see hms.geometry.hdf.SubbasinReader#readNodes(hms.geometry.GeometryModel)
	 */
	@Override
	public void readNodes(GeometryModel model) {
		
		// Same open, run and close sequence as readCells, with the same error reporting when HDF5
		// support is absent.
		FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		if (fileFormat == null) {
			Object[] args = {getFilePath()};
			ErrorProcessor.notifyError(17952, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			return;
		}
		
		String filename = "";
		FileFormat file = null;
		try {
			filename = getFilePath();
			file = fileFormat.createFile(filename, FileFormat.FILE_CREATE_OPEN);
			file.open();
			
			// Writes the boundary condition line table and polylines, then one dataset for each
			// mesh boundary of the model.
			writeBoundaryLines(file, model);
			
		} catch (Exception e){
			System.out.println("An exception occurred while writing data to HDF5 file: " + filename);
			e.printStackTrace();
	
		} finally {
			try { if (null != file) file.close(); } catch (Exception ex) { /* do nothing */ }
		}
	}
	
	/**
	 * {@inheritDoc}
	 * @see hms.geometry.hdf.SubbasinReader#readPolylines(hms.geometry.GeometryModel)
	 */
	@Override
	public void readPolylines(GeometryModel model) {
		
		FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		if (fileFormat == null) {
			Object[] args = {getFilePath()};
			ErrorProcessor.notifyError(17952, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			return;
		}
		
		String filename = "";
		FileFormat file = null;
		try {
			filename = getFilePath();
			file = fileFormat.createFile(filename, FileFormat.FILE_CREATE_OPEN);
			file.open();
			
			// Removes both the Boundary Condition Lines group and the Event
			// Conditions/Unsteady/Boundary Conditions group, the two places readNodes writes to.
			deleteBoundaries(file);
			
		} catch (Exception e){
			System.out.println("An exception occurred while writing data to HDF5 file: " + filename);
			e.printStackTrace();
	
		} finally {
			try { if (null != file) file.close(); } catch (Exception ex) { /* do nothing */ }
		}
	}
	
	///
	/// Private Helper Functions
	///
	
	/**
	 * Writes the Geometry information.
	 * 
	 * @param file the HDF5 file
	 * @param area the GeometryModel
	 * @param description the text description
	 * @param unitSystem the unit system
	 */
	private void writeAreaGeometry(FileFormat file, GeometryModel area, String description, int unitSystem) {
		
		// Root attributes are written first; each getOrCreateGroup call then passes the full path
		// from the root, so the order of the three group calls below does not depend on earlier
		// results.
		try {
			// Get the root node
			Group root = (Group) file.get("/");

			// Write projection info
			writeProjectionInfo(file, root, description, unitSystem);
			
			// Create the "Geometry" group
			Group geoGroup = NameUtil.getOrCreateGroup(file, root, new String[]{"Geometry"});
			writeStringAttribute(file, geoGroup, "Version", version);

			// Create the "Areas" group
			Group areaGroup = NameUtil.getOrCreateGroup(file, root, new String[]{"Geometry", "2D Flow Areas"});
			// The geometry name names the area's subgroup and is also the key used to fetch its
			// parameter set, mesh geometry and bathymetry from the model.
			String groupName = area.getGeometryName();

			// Create the "group" group
			Group subGroup = NameUtil.getOrCreateGroup(file, root, new String[]{"Geometry", "2D Flow Areas", groupName});

			ParameterSet parameters = area.getParameterSet(groupName);
			// The settings table goes into the shared 2D Flow Areas group, not the area's own
			// subgroup, and is skipped when the model has no parameter set under this name.
			if (parameters != null) writeAreaSettings(file, areaGroup, parameters);
			
			// Write each component of the geometry
			MeshGeometry geometry = area.getMeshGeometry(groupName);
			// Mesh and bathymetry datasets go into the area subgroup; each is skipped when the
			// model returns null, so either can be written without the other.
			if (geometry != null) writeMeshGeometry(file, subGroup, geometry, unitSystem);
			MeshBathymetry bathymetry = area.getMeshBathymetry(groupName);
			if (bathymetry != null) writeBathymetry(file, subGroup, bathymetry, unitSystem);
		
		} catch (Exception e){
			System.out.println("An exception occurred while writing data to HDF5 file: " + file.getName());
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes an area
	 * 
	 * @param file the HDF5 file
	 * @param area the GeometryModel
	 */
	private void deleteArea(FileFormat file, GeometryModel area) {
		
		try {
			// Get the root node
			Group root = (Group) file.get("/");

			String groupName = area.getGeometryName();

			// This Attributes table holds the settings row written by writeAreaSettings; it is
			// deleted as a whole, and checked first so a file without it is not an error.
			String tablePath[] = {"Geometry", "2D Flow Areas", "Attributes"};
			if (NameUtil.hasAttributeTable(file, root, tablePath)) {
				NameUtil.deleteAttributeTable(file, root, tablePath);
			}
			
			// Deleting the area group also removes every mesh and bathymetry dataset written
			// beneath it.
			String groupPath[] = {"Geometry", "2D Flow Areas", groupName};
			if (NameUtil.hasGroup(file, root, groupPath)) {
				NameUtil.deleteGroup(file, root, groupPath);
			}
			
		} catch (Exception e){
			System.out.println("An exception occurred while delete data from HDF5 file: " + file.getName());
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Writes the boundary lines for an area.
	 * 
	 * @param file the HDF5 file
	 * @param area the GeometryModel
	 */
	private void writeBoundaryLines(FileFormat file, GeometryModel area){

		// The geometry name fills the 2D area name column of every row in the line attribute
		// table.
		String groupName = area.getGeometryName();
		
		try {
			// The root node of the tree
			Group root = (Group) file.get("/");

			// Create the group
			Group group = NameUtil.getOrCreateGroup(file, root, new String[]{"Geometry", "Boundary Condition Lines"});
			
			// Get the boundary lines
			Map lines = area.getBasinElements();
			
			// Check to see if the area contains any boundary lines
			if (lines != null && !lines.isEmpty()) {
				writeAttributeTable(file, group, groupName, lines);
				writePolylines(file, group, area);
			}
			
			// Makes sure the Boundary Conditions parent group exists even when the model has no
			// boundaries; writeBoundary looks up its own type subgroup from the root again.
			group = NameUtil.getOrCreateGroup(file, root, new String[]{"Event Conditions", "Unsteady", "Boundary Conditions"});
			
			// Write each boundary
			for (MeshBoundary boundary : (Collection<MeshBoundary>) area.getBoundaries()) {
				// An unknown boundary type throws out of writeBoundary and lands in the catch
				// below, so the boundaries after it in the collection are not written.
				writeBoundary(file, boundary);
			}
			
		} catch (Exception e){
			System.out.println("An exception occurred while writing data to HDF5 file: " + file.getName());
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the boundary lines for an area.
	 * 
	 * @param file the HDF5 file
	 */
	private void deleteBoundaries(FileFormat file) {

		try {
			// The root node of the tree
			Group root = (Group) file.get("/");

			// Get the boundary lines
			String groupPath[] = {"Geometry", "Boundary Condition Lines"};
			// Each group is checked before deletion, so a file that never had boundaries passes
			// through without error.
			if (NameUtil.hasGroup(file, root, groupPath)) {
				NameUtil.deleteGroup(file, root, groupPath);
			}
			
			// Deleting this group removes every boundary type subgroup and boundary dataset under
			// it at once.
			String bcPath[] = {"Event Conditions", "Unsteady", "Boundary Conditions"};
			if (NameUtil.hasGroup(file, root, bcPath)) {
				NameUtil.deleteGroup(file, root, bcPath);
			}
			
		} catch (Exception e){
			System.out.println("An exception occurred while deleteing data from HDF5 file: " + file.getName());
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the attribute table of the boundary condition lines, if it does not exist yet.
	 * 
	 * @param file the HDF5 file
	 * @param group the boundary condition lines group
	 * @param areaName the name of the 2D area
	 * @param lines the boundary lines
	 */
	private void writeAttributeTable(FileFormat file, Group group, String areaName, Map lines) {
		
		try {
			
			// Create the new attribute table
			int numberColumns = 4;
			int numberRows = lines.size();
			String datasetName = "Attributes";
			// An existing Attributes dataset is left untouched, so rows are written only when the
			// table is first created and later calls do not refresh it.
			Dataset dataset = (Dataset)file.get(group.getFullName() + "/" + datasetName);
			
			List<String> nameData = new ArrayList<String>();
			List<String> areaNameData = new ArrayList<String>();
			List<String> typeData = new ArrayList<String>();
			List<Float> lengthData = new ArrayList<Float>();

			List<String> columnNames = new ArrayList<String>();
			List<Datatype> columnDatatypes = new ArrayList<Datatype>();
			List<Integer> columnFillValues = new ArrayList<Integer>();
			List<Long> columnOrders = new ArrayList<Long>();
			// Grows by every column width once per map entry, so it ends as the sum over all rows;
			// it is passed to chunkDimensions as the row width.
			int size = 0;
			
			GeometryAttribute nameAttribute = GeometryAttribute.NAME;
			columnNames.add(nameAttribute.getDatasetName());
			// Each column type takes its datatype class and byte width from the GeometryAttribute
			// entry; the two -1 arguments leave order and sign to the library.
			columnDatatypes.add(new H5Datatype(nameAttribute.getDatatype(), nameAttribute.getTypeNumberBytes(), -1, -1));
			
			GeometryAttribute areaNameAttribute = GeometryAttribute.TWO_D_AREA_NAME;
			columnNames.add(areaNameAttribute.getDatasetName());
			columnDatatypes.add(new H5Datatype(areaNameAttribute.getDatatype(), areaNameAttribute.getTypeNumberBytes(), -1, -1));
			
			GeometryAttribute typeAttribute = GeometryAttribute.TYPE;
			columnNames.add(typeAttribute.getDatasetName());
			columnDatatypes.add(new H5Datatype(typeAttribute.getDatatype(), typeAttribute.getTypeNumberBytes(), -1, -1));
			
			GeometryAttribute lengthAttribute = GeometryAttribute.LENGTH;
			columnNames.add(lengthAttribute.getDatasetName());
			columnDatatypes.add(new H5Datatype(lengthAttribute.getDatatype(), lengthAttribute.getTypeNumberBytes(), -1, -1));
			
			// Every column gets a fill value of 0.
			for (int i = 0; i < numberColumns; i++) columnFillValues.add(0);
			for (int i = 0; i < numberColumns; i++) columnOrders.add((long)1);
			
			//Create the table if it does not exist
			if (dataset == null) {
				
				// Rows follow the map's iteration order; the map key is not used, and the
				// connection's own name fills the name column.
				Set<Map.Entry<String, TwoDConnection>> set = lines.entrySet();
				Iterator<Map.Entry<String, TwoDConnection>> iterator = set.iterator();
				while (iterator.hasNext()) {
					
					Map.Entry<String, TwoDConnection> entry = iterator.next();
					TwoDConnection connection = entry.getValue();
					
					nameData.add(connection.getName());
					size += GeometryAttribute.NAME.getTypeNumberBytes();
					areaNameData.add(areaName);
					size += GeometryAttribute.TWO_D_AREA_NAME.getTypeNumberBytes();
					// The type column holds the literal External for every line written here.
					typeData.add("External");
					size += GeometryAttribute.TYPE.getTypeNumberBytes();
					// Length is the JTS length of the connection's geometry, narrowed to float for
					// the float column.
					lengthData.add((float)connection.getGeometry().getLength());
					size += GeometryAttribute.LENGTH.getTypeNumberBytes();
				}
				
				// Create the dimensions
				long[] dims = {numberRows};
				long[] maxdims = {this.UNLIMITED_DIM};
				// chunkDimensions divides a buffer of at least 100 rows by the 4 columns, so the
				// chunk row count is at least 25 before being capped at numberRows; a table of up
				// to 25 lines is one chunk.
				long[] chunks = chunkDimensions(numberRows, numberColumns, size);
				long chunkDims[] = new long[1];
				chunkDims[0] = chunks[0];
				
				// Create the dataset
				String[] names = new String[numberColumns];
				for (int i = 0; i < numberColumns; i++) {
					names[i] = columnNames.get(i);
				}
				
				Datatype[] datatypes = new Datatype[columnDatatypes.size()];
				for (int i = 0; i < columnDatatypes.size(); i++) {
					datatypes[i] = columnDatatypes.get(i);
				}
				
				int[] fillvalues = new int[columnFillValues.size()];
				for (int i = 0; i < columnFillValues.size(); i++) {
					fillvalues[i] = columnFillValues.get(i);
				}
				
				// Each member gets 0 in its size slot, the same layout writeAreaSettings uses.
				long[][] columnDims = new long[numberColumns][1];
				for (int i = 0; i < numberColumns; i++) {
					columnDims[i][0] = 0L;
				}
				
				String[] namesValue = new String[nameData.size()];
				for (int i = 0; i < nameData.size(); i++) {
					namesValue[i] = nameData.get(i);
				}
				
				String[] areaValue = new String[areaNameData.size()];
				for (int i = 0; i < areaNameData.size(); i++) {
					areaValue[i] = areaNameData.get(i);
				}
				
				String[] typeValue = new String[typeData.size()];
				for (int i = 0; i < typeData.size(); i++) {
					typeValue[i] = typeData.get(i);
				}
				
				Float[] lengthValue = new Float[lengthData.size()];
				for (int i = 0; i < lengthData.size(); i++) {
					lengthValue[i] = lengthData.get(i);
				}
				
				// The value arrays are in column order and become the dataset's initial contents
				// in the create call.
				List<Object> valuesList = Arrays.asList(new Object[]{namesValue, areaValue, typeValue, lengthValue});
				
				// Created with current size {numberRows} and maximum {UNLIMITED_DIM}, so rows can
				// be appended without recreating the table.
				dataset = H5CompoundDS.create(datasetName, group, dims, maxdims, chunkDims, 1, names, datatypes, fillvalues, columnDims, valuesList);
			}
		
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the boundary lines for an area to a Group structure.
	 * 
	 * @param file the HDF5 file
	 * @param area the GeometryModel
	 */
	private void writePolylines(FileFormat file, Group group, GeometryModel area){
		
		// One attribute map serves both tables; keys put for the first table stay in it, so the
		// points table also receives the Feature Type attribute set for the info table.
		Map<String, String[]> HDFAttrib = new HashMap<String, String[]>();
		
		// Define the data structures
		int rowNumber = 0;
		int pointCount = 0;
		List<Double> xCoords = new ArrayList<Double>();
		List<Double> yCoords = new ArrayList<Double>();

		// A null area or an empty map returns before any table is written or any GridArrays table
		// is replaced.
		if (area == null) return;
		// This GridArrays object receives both tables built here through setIndexTable and
		// setValueTable, so the model holds the same arrays that are written.
		GridArrays modelParameters = area.getGridArrays();
		Map lines = area.getBasinElements();
		if (lines == null || lines.isEmpty()) return;
		
		// Counts the total number of polylines and points
		int[][] polylineInfo = new int[lines.size()][2];
		Set<Map.Entry<String, TwoDConnection>> set = lines.entrySet();
		Iterator<Map.Entry<String, TwoDConnection>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, TwoDConnection> entry = iterator.next();
			// Each geometry must be a LineString; any other type throws ClassCastException, which
			// this method does not catch, so it ends writeBoundaryLines at its catch.
			LineString polyline = (LineString)entry.getValue().getGeometry();
			int numberOfPoints = polyline.getNumPoints();
			polylineInfo[rowNumber][0] = pointCount; // Start index
			polylineInfo[rowNumber][1] = polyline.getNumPoints(); // Count
			pointCount += numberOfPoints;
			rowNumber++;
			
			// Read coordinates
			for (int i = 0; i < numberOfPoints; i++) {
				Coordinate coordinate = polyline.getCoordinateN(i);
				// Coordinates are kept as doubles, so the point table keeps their full precision.
				xCoords.add(coordinate.getX());
				yCoords.add(coordinate.getY());
			}
		}
		
		// Create the point table
		double[][] points = new double[xCoords.size()][2];
		for (int i = 0; i < xCoords.size(); i++) {
			points[i][0] = xCoords.get(i);
			points[i][1] = yCoords.get(i);
		}
		
		// Write out the array for polyline information
		modelParameters.setIndexTable(polylineInfo);
		String[] polylineTextParams = {"Point Start Index", "Point Count"};
		HDFAttrib.put("Column", polylineTextParams);
		String[] polylineTypeParams = {"Polyline"};
		HDFAttrib.put("Feature Type", polylineTypeParams);
		String[] polylineRows = {"Part"};
		HDFAttrib.put("Row", polylineRows);
		// Column names the two columns and Row names what each row is; writeIntTable attaches
		// these only when it creates the dataset.
		writeIntTable(file, group, MeshDataset.POLYLINE_INFO, polylineInfo, HDFAttrib);
		
		// Write out the array for point information
		modelParameters.setValueTable(points);
		String[] polylinePointParams = {"X", "Y"};
		HDFAttrib.put("Column", polylinePointParams);
		String[] polylinePointRows = {"Points"};
		HDFAttrib.put("Row", polylinePointRows);
		// The point table is written as doubles so the coordinate precision is kept end to end.
		writeDoubleTable(file, group, MeshDataset.POLYLINE_POINTS, points, HDFAttrib);
	}
	
	/**
	 * Writes the projection information to a Group structure.
	 * 
	 * @param file the HDF5 file
	 * @param group the root node of the HDF5 tree structure
	 * @param description the description string
	 * @param unitSystem the unit system
	 */
	private void writeProjectionInfo(FileFormat file, Group group, String description, int unitSystem) {
		
		// These string attributes go on the root group, each replacing any earlier attribute of
		// the same name.
		writeStringAttribute(file, group, "File Type", "HEC-HMS Geometry");
		writeStringAttribute(file, group, "File Version", "HEC-HMS " + VersionInfo.getVersion());
		writeStringAttribute(file, group, "Projection", description);
		
		// Unit system 1 is labelled US Customary and 2 SI; any other value reports error 19753 and
		// still writes an empty Units System attribute.
		String system = "";
		if (unitSystem == 1)
			system = "US Customary";
		
		else if (unitSystem == 2) 
			system = "SI";
		
		else {
			Object[] args = {getFilePath()};
			ErrorProcessor.notifyError(19753, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
		}
		
		writeStringAttribute(file, group, "Units System", system);
	}
	
	/**
	 * Writes the geometry for a model
	 */
	private void writeMeshGeometry(FileFormat file, Group group, MeshGeometry geometry, int unitSystem) {
		
		// Only the Column and Row keys are used, and each block below overwrites both before its
		// write, so every dataset gets the labels set just above it.
		Map<String, String[]> HDFAttrib = new HashMap<String, String[]>();
		double lengthFactor = 1;
		double areaFactor = 1;
		// Scaling applies only when unitSystem is 2, with factors from HecDataConversion for the
		// given unit codes; lengthFactor scales face lengths and areaFactor cell areas, while
		// coordinates, indices and normal components are written unscaled.
		if (unitSystem == 2) {
			lengthFactor = HecDataConversion.conversionFactor(200, 100);
			areaFactor = HecDataConversion.conversionFactor(210, 110);
		}

		
		// Write out the centroid coordinates
		double[][] centroidCoordinates = geometry.getCellCoordinates();
		String[] centroidCoordinatesTextParams = {"X", "Y"};
		HDFAttrib.put("Column", centroidCoordinatesTextParams);
		String[] centroidCoordinatesRows = {"Cell"};
		HDFAttrib.put("Row", centroidCoordinatesRows);
		writeDoubleTable(file, group, MeshDataset.CELLS_CENTER_COORDINATE, centroidCoordinates, HDFAttrib);
		
		// Write out the cell face orientation info
		int[][] cellFaceOrientationInfo = geometry.getCellFaceOrientationInfo();
		String[] cellFaceOrientationInfoParams = {"Starting Index", "Count"};
		HDFAttrib.put("Column", cellFaceOrientationInfoParams);
		String[] cellFaceOrientationInfoRows = {"Cell"};
		HDFAttrib.put("Row", cellFaceOrientationInfoRows);
		writeIntTable(file, group, MeshDataset.CELLS_FACE_ORIENTATION_INFO, cellFaceOrientationInfo, HDFAttrib);
		
		// Write out the cell face orientation values
		int[][] cellFaceOrientationValues = geometry.getCellFaceOrientationValues();
		String[] cellFaceOrientationValuesParams = {"Face Index", "Orientation"};
		HDFAttrib.put("Column", cellFaceOrientationValuesParams);
		String[] cellFaceOrientationValuesRows = {"row"};
		HDFAttrib.put("Row", cellFaceOrientationValuesRows);
		writeIntTable(file, group, MeshDataset.CELLS_FACE_ORIENTATION_VALUES, cellFaceOrientationValues, HDFAttrib);
		
		// Write out cell node indices
		int[][] cellNodeIndices = geometry.getCellNodeIndices();
		String[] cellNodeIndicesParams = {"Face Point Indexes"};
		HDFAttrib.put("Column", cellNodeIndicesParams);
		String[] cellNodeIndicesRows = {"Cell"};
		HDFAttrib.put("Row", cellNodeIndicesRows);
		writeIntTable(file, group, MeshDataset.CELLS_NODE_INDEXES, cellNodeIndices, HDFAttrib);
		
		// Write out cell areas
		double[] doubleCellAreas = geometry.getCellAreas();
		// Areas are scaled and then narrowed to float, because the surface area dataset is written
		// as a float vector.
		float[] cellAreas = new float[doubleCellAreas.length];
		for (int i = 0; i < doubleCellAreas.length; i++) {
			cellAreas[i] = (float)(doubleCellAreas[i]*areaFactor);
		}
		String[] cellAreasParams = {"Surface Area"};
		HDFAttrib.put("Column", cellAreasParams);
		String[] cellAreasRows = {"Cell"};
		HDFAttrib.put("Row", cellAreasRows);
		writeFloatVector(file, group, MeshDataset.CELLS_SURFACE_AREA, cellAreas, HDFAttrib);
		
		// Write out node cell values
		int[] nodeCellValues = geometry.getNodeCellValues();
		String[] nodeCellValuesParams = {"Cell Index"};
		HDFAttrib.put("Column", nodeCellValuesParams);
		String[] nodeCellValuesRows = {"row"};
		HDFAttrib.put("Row", nodeCellValuesRows);
		writeIntVector(file, group, MeshDataset.NODES_CELL_INDEX_VALUES, nodeCellValues, HDFAttrib);
		
		// Write out node cell info
		int[][] nodeCellInfo = geometry.getNodeCellInfo();
		String[] nodeCellInfoParams = {"Starting Index", "Count"};
		HDFAttrib.put("Column", nodeCellInfoParams);
		String[] nodeCellInfoRows = {"Face Point"};
		HDFAttrib.put("Row", nodeCellInfoRows);
		writeIntTable(file, group, MeshDataset.NODES_CELL_INFO, nodeCellInfo, HDFAttrib);
		
		// Write out node coordinates
		double[][] nodeCoordinates = geometry.getNodeCoordinates();
		String[] nodeCoordinatesParams = {"X", "Y"};
		HDFAttrib.put("Column", nodeCoordinatesParams);
		String[] nodeCoordinatesRows = {"Face Point"};
		HDFAttrib.put("Row", nodeCoordinatesRows);
		writeDoubleTable(file, group, MeshDataset.NODES_COORDINATE, nodeCoordinates, HDFAttrib);
		
		// Write out node face orientation info
		int[][] nodeFaceOrientationInfo = geometry.getNodeFaceOrientationInfo();
		String[] nodeFaceOrientationInfoParams = {"Start Index", "Count"};
		HDFAttrib.put("Column", nodeFaceOrientationInfoParams);
		String[] nodeFaceOrientationInfoRows = {"Face Point"};
		HDFAttrib.put("Row", nodeFaceOrientationInfoRows);
		writeIntTable(file, group, MeshDataset.NODES_FACE_ORIENTATION_INFO, nodeFaceOrientationInfo, HDFAttrib);
		
		// Write out node face orientation values
		int[][] nodeFaceOrientationValues = geometry.getNodeFaceOrientationValues();
		String[] nodeFaceOrientationValuesParams = {"Face Index", "Orientation"};
		HDFAttrib.put("Column", nodeFaceOrientationValuesParams);
		String[] nodeFaceOrientationValueRows = {"row"};
		HDFAttrib.put("Row", nodeFaceOrientationValueRows);
		writeIntTable(file, group, MeshDataset.NODES_FACE_ORIENTATION_VALUES, nodeFaceOrientationValues, HDFAttrib);
		
		// Write out face node indices
		int[][] faceNodeIndices = geometry.getFaceNodeIndices();
		String[] faceNodeIndicesParams = {"Face Point A", "Face Point B"};
		HDFAttrib.put("Column", faceNodeIndicesParams);
		String[] faceNodeIndicesRows = {"Face"};
		HDFAttrib.put("Row", faceNodeIndicesRows);
		writeIntTable(file, group, MeshDataset.FACES_NODE_INDEXES, faceNodeIndices, HDFAttrib);
		
		// Write out face normal vector
		double[][] faceNormalVector = geometry.getFaceNormalVector();
		double[] faceVectorLength = geometry.getFaceVectorLength();
		// Packs the two normal components and the scaled face length into three float columns per
		// face; faceVectorLength needs at least as many entries as there are normals, or the index
		// error propagates to writeAreaGeometry's catch.
		float[][] faceVectors = new float[faceNormalVector.length][3];
		for (int i = 0; i < faceNormalVector.length; i++) {
			faceVectors[i][0] = (float)faceNormalVector[i][0];
			faceVectors[i][1] = (float)faceNormalVector[i][1];
			faceVectors[i][2] = (float)(faceVectorLength[i]*lengthFactor);
		}
		String[] faceVectorsParams = {"X Component","Y Component","Face Length"};
		HDFAttrib.put("Column", faceVectorsParams);
		String[] faceVectorRows = {"Face"};
		HDFAttrib.put("Row", faceVectorRows);
		writeFloatTable(file, group, MeshDataset.FACES_NORMAL_VECTOR_LENGTH, faceVectors, HDFAttrib);
	}
	
	/**
	 * Writes the Bathymetry for a model
	 */
	private void writeBathymetry(FileFormat file, Group group, MeshBathymetry bathymetry, int unitSystem) {
		
		Map<String, String[]> HDFAttrib = new HashMap<String, String[]>();
		
		// perimeterFactor stays 1 in every unit system, so the Manning's n column is never scaled;
		// volumeFactor scales only the volume column.
		double lengthFactor = 1;
		double areaFactor = 1;
		double volumeFactor = 1;
		double perimeterFactor = 1;
		if (unitSystem == 2) {
			lengthFactor = HecDataConversion.conversionFactor(200, 100);
			areaFactor = HecDataConversion.conversionFactor(210, 110);
			volumeFactor = HecDataConversion.conversionFactor(220, 120);
		}
		
		// Write out cell volume elevation info
		int[][] cellVolumeElevationInfo = bathymetry.getCellVolumeElevationInfo();
		String[] cellVolumeElevationInfoParams = {"Starting Index", "Count"};
		HDFAttrib.put("Column", cellVolumeElevationInfoParams);
		String[] cellVolumeElevationInfoRows = {"Cell"};
		HDFAttrib.put("Row", cellVolumeElevationInfoRows);
		writeIntTable(file, group, MeshDataset.CELLS_VOLUME_ELEVATION_INFO, cellVolumeElevationInfo, HDFAttrib);
		
		// Write out cell volume elevation values
		double[][] cellVolumeElevationValues = bathymetry.getCellVolumeElevationValues();
		// The column count comes from the first row, so an empty array throws here after the info
		// table above is already written, and the error reaches writeAreaGeometry's catch.
		float[][] cellElevationValues = new float[cellVolumeElevationValues.length][cellVolumeElevationValues[0].length];
		for (int i = 0; i < cellVolumeElevationValues.length; i++) {
			// Only columns 0 and 1 are filled: elevation scaled by the length factor and volume by
			// the volume factor.
			cellElevationValues[i][0] = (float)(cellVolumeElevationValues[i][0]*lengthFactor);
			cellElevationValues[i][1] = (float)(cellVolumeElevationValues[i][1]*volumeFactor);
		}
		String[] cellElevationParams = {"Elevation", "Volume"};
		HDFAttrib.put("Column", cellElevationParams);
		String[] cellElevationRows = {"row"};
		HDFAttrib.put("Row", cellElevationRows);
		writeFloatTable(file, group, MeshDataset.CELLS_VOLUME_ELEVATION_VALUES, cellElevationValues, HDFAttrib);
		
		// Write out face area elevation info
		int[][] faceAreaElevationInfo = bathymetry.getFaceAreaElevationInfo();
		String[] faceAreaElevationInfoRows = {"Starting Index", "Count"};
		HDFAttrib.put("Column", faceAreaElevationInfoRows);
		String[] faceAreaElevationInfoParams = {"Face"};
		HDFAttrib.put("Row", faceAreaElevationInfoParams);
		writeIntTable(file, group, MeshDataset.FACES_AREA_ELEVATION_INFO, faceAreaElevationInfo, HDFAttrib);
		
		// Write out face area elevation values
		double[][] faceAreaElevationValues = bathymetry.getFaceAreaElevationValues();
		// Four columns per row, elevation, area, wetted perimeter and Manning's n, matching the
		// labels set below; the first row must have at least four entries.
		float[][] faceElevationValues = new float[faceAreaElevationValues.length][faceAreaElevationValues[0].length];
		for (int i = 0; i < faceAreaElevationValues.length; i++) {
			faceElevationValues[i][0] = (float)(faceAreaElevationValues[i][0]*lengthFactor);
			faceElevationValues[i][1] = (float)(faceAreaElevationValues[i][1]*areaFactor);
			faceElevationValues[i][2] = (float)(faceAreaElevationValues[i][2]*lengthFactor);
			faceElevationValues[i][3] = (float)(faceAreaElevationValues[i][3]*perimeterFactor); // manning's n is not converted
		}
		String[] faceElevationParams = {"Z","Area","Wetted Perimeter","Manning's n"};
		HDFAttrib.put("Column", faceElevationParams);
		String[] faceElevationRows = {"row"};
		HDFAttrib.put("Row", faceElevationRows);
		writeFloatTable(file, group, MeshDataset.FACES_AREA_ELEVATION_VALUES, faceElevationValues, HDFAttrib);
	}
	
	/**
	 * Maps the boundary type to its subgroup under Event Conditions/Unsteady/Boundary Conditions
	 * and hands the boundary to the writer for that type. The first switch throws for an unknown
	 * type before any group is created; exceptions from the type writers are printed and do not
	 * leave this method.
	 */
	private void writeBoundary(FileFormat file, MeshBoundary boundary) throws Exception {

		MeshBoundaryType type = boundary.getBoundaryType();
		String boundaryTitle = "";

		// The root node of the tree
		Group root = (Group) file.get("/");
		
		// Determine the boundary type
		switch(type) {
		case NORMAL_DEPTH:
			boundaryTitle = "Normal Depths";
			break;
		case RATING_CURVE:
			boundaryTitle = "Rating Curves";
			break;
		case STAGE:
			boundaryTitle = "Stage Hydrographs";
			break;
		case FLOW:
			boundaryTitle ="Flow Hydrographs";
			break;
		default:
			Object[] args = {getFilePath(), type};
			ErrorProcessor.notifyError(19750, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			throw new IllegalArgumentException("Unknown boundary type: " + type);
		}
		
		// Create/open the folder if necessary
		Group group = NameUtil.getOrCreateGroup(file, root, new String[]{"Event Conditions", "Unsteady", "Boundary Conditions", boundaryTitle});
		// A null group skips the boundary without a message.
		if (group != null) {
			// Joins the subbasin name and BC line name; for subbasin A and line Outlet the name is
			// SA: A BCLine: Outlet, and a second boundary with the same pair reuses and overwrites
			// that dataset.
			String datasetName = "SA: " + getSubbasinName() + " BCLine: " + boundary.getBCLineName();
			
			try {
				switch(type) {
				case NORMAL_DEPTH:
					writeNormalDepth(file, datasetName, group, boundary);
					break;
				case RATING_CURVE:
					writeRatingCurve(file, datasetName, group, boundary);
					break;
				case STAGE:
					writeStage(file, datasetName, group, boundary);
					break;
				case FLOW:
					writeFlow(file, datasetName, group, boundary);
					break;
				default:
					Object[] args = {getFilePath(), type};
					ErrorProcessor.notifyError(19750, args, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					throw new IllegalArgumentException("Unknown boundary type: " + type);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stores the slope as a one-element float dataset and carries the boundary's area, line, face
	 * and baseflow settings as attributes on it.
	 */
	private void writeNormalDepth(FileFormat file, String datasetName, Group group, MeshBoundary boundary) throws Exception {
		
		//Check to see if the dataset exists
		float[] slopeValue = new float[1];
		slopeValue[0] = (float) boundary.getSlope();
		// An existing dataset has its slope rewritten in place; a new one is created with the
		// slope as its initial data.
		Dataset dataset = (Dataset)file.get(group.getFullName() + "/" + datasetName);
		if (dataset == null) {
			
			H5Datatype datatype = new H5Datatype(Datatype.CLASS_FLOAT, -1, -1, -1);
			long[] dataDims = new long[1];
			dataDims[0] = 1;
			long[] maxDims = new long[1];
			maxDims[0] = this.UNLIMITED_DIM;
			long[] chunks = new long[1];
			// chunkDimensions(1, 1, 4) gives 1048576 / 4 = 262144, rounded to 262100 rows, then
			// capped at the single row, so the chunk is one row.
			chunks[0] = chunkDimensions(1, 1, 4)[0];
			dataset = H5ScalarDS.create(datasetName, group, datatype, dataDims, maxDims, chunks, 1, slopeValue);
			
		} else {
			
			// Write out the data
			dataset.write(slopeValue);
		}
		
		// Attributes are written whether the dataset was created or reused, each replacing the
		// earlier attribute of the same name.
		writeStringAttribute(file, dataset, "2D Flow Area", boundary.getFlowAreaName());
		writeStringAttribute(file, dataset, "BC Line", boundary.getBCLineName());
		
		// Convert the face fractions into float values
		double[] faceFractions = boundary.getFaceFractions();
		float[] floatFaceFractions = new float[faceFractions.length];
		// Face fractions are narrowed to float one by one because the attribute is written with
		// the float class.
		for (int i = 0; i < faceFractions.length; i++) {
			floatFaceFractions[i] = (float)faceFractions[i];
		}
		writeFloatAttribute(file, dataset, "Face Fraction", floatFaceFractions);
		
		writeIntAttribute(file, dataset, "Face Indexes", boundary.getFaceIndexes());
		writeIntAttribute(file, dataset, "Face Point Indexes", boundary.getNodeIndexes());
		float[] value = new float[1];
		// Wrapped in a one-element array because the float attribute helper takes an array.
		value[0] = (float)boundary.getRatioOfSubbasinBaseflow();
		writeFloatAttribute(file, dataset, "Ratio of Subbasin Baseflow", value);
	}
	
	private void writeRatingCurve(FileFormat file, String datasetName, Group group, MeshBoundary boundary) throws Exception {
		
		float[][] values;
		double[] stage = boundary.getRatingCurveStage();
		double[] flow = boundary.getRatingCurveFlow();
		// The row count follows the stage array; the flow array must be at least as long, or the
		// loop throws and writeBoundary prints the error before any dataset is touched.
		int numberOfValues = stage.length;
		values = new float[numberOfValues][2];
		for (int i = 0; i < numberOfValues; i++) {
			values[i][0] = (float)stage[i];
			values[i][1] = (float)flow[i];
		}
		
		//Check to see if the dataset exists
		Dataset dataset = (Dataset)file.get(group.getFullName() + "/" + datasetName);
		if (dataset == null) {
			
		    H5Datatype datatype = new H5Datatype(Datatype.CLASS_FLOAT, -1, -1, -1);
		    long[] dataDims = new long[2];
		    dataDims[0] = numberOfValues;
		    dataDims[1] = 2;
			long[] maxDims = new long[2];
			maxDims[0] = this.UNLIMITED_DIM;
			maxDims[1] = 2;
			// chunkDimensions(n, 2, 4) gives {min(131050, n), 2}: the 262100-row buffer divided by
			// 2 columns, capped at the curve length; setting chunks[1] to 2 keeps the chunk as
			// wide as the data.
			long[] chunks = chunkDimensions(numberOfValues, 2, 4);
			chunks[1] = 2;
			dataset = H5ScalarDS.create(datasetName, group, datatype, dataDims, maxDims, chunks, 1, values);
			
		} else {
			
			// Write out the data
			dataset.write(values);
		}
		
		writeStringAttribute(file, dataset, "2D Flow Area", boundary.getFlowAreaName());
		writeStringAttribute(file, dataset, "BC Line", boundary.getBCLineName());
		
		// Convert the face fractions into float values
		double[] faceFractions = boundary.getFaceFractions();
		float[] floatFaceFractions = new float[faceFractions.length];
		for (int i = 0; i < faceFractions.length; i++) {
			floatFaceFractions[i] = (float)faceFractions[i];
		}
		writeFloatAttribute(file, dataset, "Face Fraction", floatFaceFractions);
		
		writeIntAttribute(file, dataset, "Face Indexes", boundary.getFaceIndexes());
		writeIntAttribute(file, dataset, "Face Point Indexes", boundary.getNodeIndexes());
		writeStringAttribute(file, dataset, "Rating Curve Name", boundary.getRatingCurveName());
		
		// Convert the ratio of subbasin baseflow to float value
		float[] ratio = new float[1];
		ratio[0] = (float)boundary.getRatioOfSubbasinBaseflow();
		writeFloatAttribute(file, dataset, "Ratio of Subbasin Baseflow", ratio);
	}
	
	private void writeStage(FileFormat file, String datasetName, Group group, MeshBoundary boundary) throws Exception {
		
		// The data array is two rows of zeros. The boundary's settings are carried by the attributes
		// written below.
		float[][] values = new float[2][2];
		// Always 2 rows of 2 zeros, so an existing dataset for this line is overwritten with zeros
		// as well.
		int numberOfValues = values.length;
		
		//Check to see if the dataset exists
		Dataset dataset = (Dataset)file.get(group.getFullName() + "/" + datasetName);
		if (dataset == null) {
			
			H5Datatype datatype = new H5Datatype(Datatype.CLASS_FLOAT, -1, -1, -1);
			long[] dims01 = new long[2];
			dims01[0] = numberOfValues;
			dims01[1] = 2;
			long[] maxDims = new long[2];
			maxDims[0] = this.UNLIMITED_DIM;
			maxDims[1] = 2;
			// With 2 rows and 1 column chunkDimensions returns {2, 1}; the column count is then
			// widened to 2 to match the data.
			long[] chunks = chunkDimensions(numberOfValues, 1, 4);
			chunks[1] = 2;
			dataset = H5ScalarDS.create(datasetName, group, datatype, dims01, maxDims, chunks, 1, values);
			
		} else {
			
			// Write out the data
			dataset.write(values);
		}
		
		writeStringAttribute(file, dataset, "2D Flow Area", boundary.getFlowAreaName());
		writeStringAttribute(file, dataset, "BC Line", boundary.getBCLineName());
		
		// Convert the face fractions into float values
		double[] faceFractions = boundary.getFaceFractions();
		float[] floatFaceFractions = new float[faceFractions.length];
		for (int i = 0; i < faceFractions.length; i++) {
			floatFaceFractions[i] = (float)faceFractions[i];
		}
		writeFloatAttribute(file, dataset, "Face Fraction", floatFaceFractions);
		
		
		writeIntAttribute(file, dataset, "Face Indexes", boundary.getFaceIndexes());
		writeIntAttribute(file, dataset, "Face Point Indexes", boundary.getNodeIndexes());
		// The flag is stored as its text form, true or false, in a string attribute.
		writeStringAttribute(file, dataset, "Use Initial Stage", String.valueOf(boundary.isUseInitialStage()));
		writeStringAttribute(file, dataset, "Stage Gage Name", boundary.getStageGageName());
		
		// Convert the ratio of subbasin baseflow to float value
		float[] ratio = new float[1];
		ratio[0] = (float)boundary.getRatioOfSubbasinBaseflow();
		writeFloatAttribute(file, dataset, "Ratio of Subbasin Baseflow", ratio);
	}
	
	/**
	 * Same zero-filled 2 by 2 dataset layout as writeStage; the flow settings live in the
	 * attributes, including the slope under EG Slope For Distributing Flow and the flow gage name.
	 */
	private void writeFlow(FileFormat file, String datasetName, Group group, MeshBoundary boundary) throws Exception {
		
		float[][] values = new float[2][2];
		int numberOfValues = values.length;
		
		//Check to see if the dataset exists
		Dataset dataset = (Dataset)file.get(group.getFullName() + "/" + datasetName);
		if (dataset == null) {
			
			H5Datatype datatype = new H5Datatype(Datatype.CLASS_FLOAT, -1, -1, -1);
			long[] dims01 = new long[2];
			dims01[0] = numberOfValues;
			dims01[1] = 2;
			long[] maxDims = new long[2];
			maxDims[0] = this.UNLIMITED_DIM;
			maxDims[1] = 2;
			long[] chunks = chunkDimensions(numberOfValues, 1, 4);
			chunks[1] = 2;
			dataset = H5ScalarDS.create(datasetName, group, datatype, dims01, maxDims, chunks, 1, values);
			
		} else {
			
			// Write out the data
			dataset.write(values);
		}
		
		writeStringAttribute(file, dataset, "2D Flow Area", boundary.getFlowAreaName());
		writeStringAttribute(file, dataset, "BC Line", boundary.getBCLineName());
		
		// Convert the face fractions into float values
		double[] faceFractions = boundary.getFaceFractions();
		float[] floatFaceFractions = new float[faceFractions.length];
		for (int i = 0; i < faceFractions.length; i++) {
			floatFaceFractions[i] = (float)faceFractions[i];
		}
		writeFloatAttribute(file, dataset, "Face Fraction", floatFaceFractions);

		writeIntAttribute(file, dataset, "Face Indexes", boundary.getFaceIndexes());
		writeIntAttribute(file, dataset, "Face Point Indexes", boundary.getNodeIndexes());
		float[] slopeValue = new float[1];
		slopeValue[0] = (float) boundary.getSlope();
		// The slope goes in as a one-element float attribute, unlike writeNormalDepth, where it is
		// the dataset itself.
		writeFloatAttribute(file, dataset, "EG Slope For Distributing Flow", slopeValue);
		writeStringAttribute(file, dataset, "Flow Gage Name", boundary.getFlowGageName());
		
		// Convert the ratio of subbasin baseflow to a float type
		float[] value6 = new float[1];
		value6[0] = (float)boundary.getRatioOfSubbasinBaseflow();
		writeFloatAttribute(file, dataset, "Ratio of Subbasin Baseflow", value6);
	}
		
	/**
	 * Returns {rows, columns} for a chunk of about 1 MiB. The column entry always equals columns,
	 * since it is raised to at least 100 and capped back at columns. Rows are the buffer in rows,
	 * at least 100, divided by columns and kept between 1 and totalRows. Example: totalRows 500,
	 * columns 2, bytesPerRow 8 gives 131072, rounded to 131000, halved to 65500, capped to 500. A
	 * bytesPerRow or columns of 0 throws ArithmeticException, and totalRows 0 yields 0 rows.
	 */
	public static long[] chunkDimensions(int totalRows, int columns, int bytesPerRow) {
		
		// Set the maximum buffer size, in bytes
		int maxBufferSize = 0x100000;
		int maxRows = 1;
		
		// Round the buffer size in rows down to a multiple of 100
		maxBufferSize = maxBufferSize / bytesPerRow / 100 * 100;
		
		long[] arrayDims = new long[2];
		// maxRows is 1, so this starts as columns itself.
		arrayDims[1] = columns / maxRows;
		arrayDims[1] = Math.max(arrayDims[1], 100);
		arrayDims[1] = Math.min(arrayDims[1], columns);
		arrayDims[0] = Math.max(maxBufferSize, 100) / arrayDims[1];
		arrayDims[0] = Math.max(arrayDims[0], 1);
		arrayDims[0] = Math.min(arrayDims[0], totalRows);
		return arrayDims;
	}
	
	/**
	 * Creates the named dataset on first use with the values, its label attributes and a row
	 * dimension that can grow, then writes the values in both cases; an existing dataset is
	 * overwritten and keeps the labels it was created with.
	 */
	private void writeDoubleTable(FileFormat file, Group group, MeshDataset dataset,
			double[][] values, Map<String, String[]> HDFAttrib) {
		
		try {
			
			// Create the table if it does not exist
			String datasetName = dataset.getDatasetName();
			// A null lookup result means the dataset has not been created in this group yet.
			Dataset table = (Dataset)file.get(group.getFullName() + "/" + datasetName);
			if (table == null) {
				
				// Create the dimensions
				int numberColumns = values[0].length;
				int numberRows = values.length;
				// Element type and byte width come from the MeshDataset entry, not from the Java
				// array type.
				int bytesPerValue = dataset.getTypeNumberBytes();
				Datatype datatype = new H5Datatype(dataset.getDatatype(), bytesPerValue, -1, -1);
				long[] maxDimensions = {numberRows, numberColumns};
				long[] unlimitedDimensions = {this.UNLIMITED_DIM, numberColumns};
				// One value's width is passed as the row width; for 1000 rows of 2 columns of
				// 8-byte values this gives 131000 rows of buffer, 65500 per column, capped to
				// chunks {1000, 2}.
				int bytesPerRow = bytesPerValue;
				long[] chunks = chunkDimensions(numberRows, numberColumns, bytesPerRow);
				
				// Create the table
				table = H5ScalarDS.create(datasetName, group, datatype, maxDimensions, unlimitedDimensions, chunks, 1, values);
				
				// Write out the attributes
				writeStringAttributes(file, table, HDFAttrib);
			}
			// Also runs right after creation, so a new table receives its values twice.
			table.write(values);
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Float counterpart of writeDoubleTable with the same create, label and write steps; an empty
	 * values array throws at values[0] and is printed, leaving the dataset unwritten.
	 */
	private void writeFloatTable(FileFormat file, Group group, MeshDataset dataset,
			float[][] values, Map<String, String[]> HDFAttrib) {
		
		try {
			

			// Create the table if it does not exist
			String datasetName = dataset.getDatasetName();
			Dataset table = (Dataset)file.get(group.getFullName() + "/" + datasetName);
			if (table == null) {
				
				// Create the dimensions
				int numberColumns = values[0].length;
				int numberRows = values.length;
				int bytesPerValue = dataset.getTypeNumberBytes();
				Datatype datatype = new H5Datatype(dataset.getDatatype(), bytesPerValue, -1, -1);
				long[] maxDimensions = {numberRows, numberColumns};
				long[] unlimitedDimensions = {this.UNLIMITED_DIM, numberColumns};
				int bytesPerRow = bytesPerValue;
				long[] chunks = chunkDimensions(numberRows, numberColumns, bytesPerRow);
				
				// Create the table
				table = H5ScalarDS.create(datasetName, group, datatype, maxDimensions, unlimitedDimensions, chunks, 1, values);
				
				// Write out the attributes
				writeStringAttributes(file, table, HDFAttrib);
			}
			table.write(values);
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * One-dimensional counterpart: chunkDimensions is called with one column and only its row
	 * count is kept; 10000 values of 4 bytes give 262100 rows of buffer, capped to 10000.
	 */
	private void writeFloatVector(FileFormat file, Group group, MeshDataset dataset,
			float[] values, Map<String, String[]> HDFAttrib) {
		
		try {
			
			// Create the table if it does not exist
			String datasetName = dataset.getDatasetName();
			Dataset table = (Dataset)file.get(group.getFullName() + "/" + datasetName);
			if (table == null) {
				
				// Create the dimensions
				int numberColumns = 1;
				int length = values.length;
				int bytesPerValue = dataset.getTypeNumberBytes();
				Datatype datatype = new H5Datatype(dataset.getDatatype(), bytesPerValue, -1, -1);
				long[] dims = {length};
				long[] maxdims = {this.UNLIMITED_DIM};
				long[] chunks = chunkDimensions(length, numberColumns, bytesPerValue);
				long chunkDims[] = new long[1];
				chunkDims[0] = chunks[0];
				
				// Create the table
				table = H5ScalarDS.create(datasetName, group, datatype, dims, maxdims, chunkDims, 1, values);
				
				// Write out the attributes
				writeStringAttributes(file, table, HDFAttrib);
			}
			table.write(values);
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Int counterpart of writeFloatVector, with the element type again taken from the MeshDataset
	 * entry.
	 */
	private void writeIntVector(FileFormat file, Group group, MeshDataset dataset,
			int[] values, Map<String, String[]> HDFAttrib) {
		
		try {
			
			// Create the table if it does not exist
			String datasetName = dataset.getDatasetName();
			Dataset table = (Dataset)file.get(group.getFullName() + "/" + datasetName);
			if (table == null) {
				
				// Create the dimensions
				int numberColumns = 1;
				int length = values.length;
				int bytesPerValue = dataset.getTypeNumberBytes();
				Datatype datatype = new H5Datatype(dataset.getDatatype(), bytesPerValue, -1, -1);
				long[] dims = {length};
				long[] maxdims = {this.UNLIMITED_DIM};
				long[] chunks = chunkDimensions(length, numberColumns, bytesPerValue);
				long chunkDims[] = new long[1];
				chunkDims[0] = chunks[0];
				
				// Create the table
				table = H5ScalarDS.create(datasetName, group, datatype, dims, maxdims, chunkDims, 1, values);
				
				// Write out the attributes
				writeStringAttributes(file, table, HDFAttrib);
			}
			table.write(values);
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Int counterpart of writeDoubleTable; the row width passed for chunking is again a single
	 * value's byte width.
	 */
	private void writeIntTable(FileFormat file, Group group, MeshDataset dataset,
			int[][] values, Map<String, String[]> HDFAttrib) {
		
		try {
			
			// Create the table if it does not exist
			String datasetName = dataset.getDatasetName();
			Dataset table = (Dataset)file.get(group.getFullName() + "/" + datasetName);
			if (table == null) {
				
				// Create the dimensions
				int numberColumns = values[0].length;
				int numberRows = values.length;
				int bytesPerValue = dataset.getTypeNumberBytes();
				Datatype datatype = new H5Datatype(dataset.getDatatype(), bytesPerValue, -1, -1);
				long[] maxDimensions = {numberRows, numberColumns};
				long[] unlimitedDimensions = {this.UNLIMITED_DIM, numberColumns};
				int bytesPerRow = bytesPerValue;
				long[] chunks = chunkDimensions(numberRows, numberColumns, bytesPerRow);
				
				// Create the table
				table = H5ScalarDS.create(datasetName, group, datatype, maxDimensions, unlimitedDimensions, chunks, 1, values);
				
				// Write out the attributes
				writeStringAttributes(file, table, HDFAttrib);
			}
			table.write(values);
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the area's settings as a one-row compound Attributes table in the given group, only
	 * when the table is absent; an existing table keeps its row.
	 */
	private void writeAreaSettings(FileFormat file, Group group, ParameterSet parameterSet) {
		
		try {
			
			List<String> labelList = new ArrayList<String>();
			List<Float> firstList = new ArrayList<Float>();
			List<Float> secondList = new ArrayList<Float>();
			List<Float> thirdList = new ArrayList<Float>();
			List<Float> fourthList = new ArrayList<Float>();
			List<Float> fifthList = new ArrayList<Float>();
			List<Float> sixthList = new ArrayList<Float>();
			List<Float> seventhList = new ArrayList<Float>();
			List<Float> eighthList = new ArrayList<Float>();
			List<Float> ninthList = new ArrayList<Float>();
			List<Float> tenthList = new ArrayList<Float>();
			List<Float> eleventhList = new ArrayList<Float>();
			List<Integer> twelfthList = new ArrayList<Integer>();
			
			List<String> columnNames = new ArrayList<String>();
			List<Datatype> columnDatatypes = new ArrayList<Datatype>();
			List<Integer> columnFillValues = new ArrayList<Integer>();
			List<Long> columnOrders = new ArrayList<Long>();
			int size = 0;
				
			// Get the column names, datatypes and sizes
			GeometryParameter nameAttribute = GeometryParameter.NAME;
			columnNames.add(nameAttribute.getDatasetName());
			columnDatatypes.add(new H5Datatype(nameAttribute.getDatatype(), nameAttribute.getTypeNumberBytes(), -1, -1));
			
			GeometryParameter manningsAttribute = GeometryParameter.MANNINGS_N;
			columnNames.add(manningsAttribute.getDatasetName());
			columnDatatypes.add(new H5Datatype(manningsAttribute.getDatatype(), manningsAttribute.getTypeNumberBytes(), -1, -1));
			
			GeometryParameter cellVolumeToleranceAttribute = GeometryParameter.CELL_VOLUME_TOLERANCE;
			columnNames.add(cellVolumeToleranceAttribute.getDatasetName());
			columnDatatypes.add(new H5Datatype(cellVolumeToleranceAttribute.getDatatype(), cellVolumeToleranceAttribute.getTypeNumberBytes(), -1, -1));
			
			GeometryParameter cellMinAreaFractionAttribute = GeometryParameter.CELL_MIN_AREA_FRACTION;
			columnNames.add(cellMinAreaFractionAttribute.getDatasetName());
			columnDatatypes.add(new H5Datatype(cellMinAreaFractionAttribute.getDatatype(), cellMinAreaFractionAttribute.getTypeNumberBytes(), -1, -1));
			
			GeometryParameter faceProfileToleranceAttribute = GeometryParameter.FACE_PROFILE_TOLERANCE;
			columnNames.add(faceProfileToleranceAttribute.getDatasetName());
			columnDatatypes.add(new H5Datatype(faceProfileToleranceAttribute.getDatatype(), faceProfileToleranceAttribute.getTypeNumberBytes(), -1, -1));
			
			GeometryParameter faceAreaToleranceAttribute = GeometryParameter.FACE_AREA_TOLERANCE;
			columnNames.add(faceAreaToleranceAttribute.getDatasetName());
			columnDatatypes.add(new H5Datatype(faceAreaToleranceAttribute.getDatatype(), faceAreaToleranceAttribute.getTypeNumberBytes(), -1, -1));
			
			GeometryParameter faceConveyanceRatioAttribute = GeometryParameter.FACE_CONVEYANCE_RATIO;
			columnNames.add(faceConveyanceRatioAttribute.getDatasetName());
			columnDatatypes.add(new H5Datatype(faceConveyanceRatioAttribute.getDatatype(), faceConveyanceRatioAttribute.getTypeNumberBytes(), -1, -1));
			
			GeometryParameter laminarDepthAttribute = GeometryParameter.LAMINAR_DEPTH;
			columnNames.add(laminarDepthAttribute.getDatasetName());
			columnDatatypes.add(new H5Datatype(laminarDepthAttribute.getDatatype(), laminarDepthAttribute.getTypeNumberBytes(), -1, -1));
			
			GeometryParameter spacingDxAttribute = GeometryParameter.SPACING_DX;
			columnNames.add(spacingDxAttribute.getDatasetName());
			columnDatatypes.add(new H5Datatype(spacingDxAttribute.getDatatype(), spacingDxAttribute.getTypeNumberBytes(), -1, -1));
			
			GeometryParameter spacingDyAttribute = GeometryParameter.SPACING_DY;
			columnNames.add(spacingDyAttribute.getDatasetName());
			columnDatatypes.add(new H5Datatype(spacingDyAttribute.getDatatype(), spacingDyAttribute.getTypeNumberBytes(), -1, -1));
			
			GeometryParameter shiftDxAttribute = GeometryParameter.SHIFT_DX;
			columnNames.add(shiftDxAttribute.getDatasetName());
			columnDatatypes.add(new H5Datatype(shiftDxAttribute.getDatatype(), shiftDxAttribute.getTypeNumberBytes(), -1, -1));
			
			GeometryParameter shiftDyAttribute = GeometryParameter.SHIFT_DY;
			columnNames.add(shiftDyAttribute.getDatasetName());
			columnDatatypes.add(new H5Datatype(shiftDyAttribute.getDatatype(), shiftDyAttribute.getTypeNumberBytes(), -1, -1));
			
			GeometryParameter cellCountAttribute = GeometryParameter.CELL_COUNT;
			columnNames.add(cellCountAttribute.getDatasetName());
			columnDatatypes.add(new H5Datatype(cellCountAttribute.getDatatype(), cellCountAttribute.getTypeNumberBytes(), -1, -1));
			
			// Every column gets a fill value of 0.
			for (int i = 0; i < columnNames.size(); i++) columnFillValues.add(0);
			for (int i = 0; i < columnNames.size(); i++) columnOrders.add((long)1);
			// numberColumns is 13, the count of entries just added.
			int numberColumns = columnNames.size();
			int numberRows = 1;
			String datasetName = "Attributes";
			
			//Create the table if it does not exist
			Dataset dataset = (Dataset)file.get(group.getFullName() + "/" + datasetName);
			if (dataset == null) {
				
				// The label fills the name column and the first through ninth values fill
				// Manning's n through spacing dy in column order, each narrowed to float.
				labelList.add(parameterSet.getLabel());
				size += GeometryParameter.NAME.getTypeNumberBytes();			
				firstList.add((float)parameterSet.getFirstValue().value());
				size += GeometryParameter.MANNINGS_N.getTypeNumberBytes();
				secondList.add((float)parameterSet.getSecondValue().value());
				size += GeometryParameter.CELL_VOLUME_TOLERANCE.getTypeNumberBytes();
				thirdList.add((float)parameterSet.getThirdValue().value());
				size += GeometryParameter.CELL_MIN_AREA_FRACTION.getTypeNumberBytes();
				fourthList.add((float)parameterSet.getFourthValue().value());
				size += GeometryParameter.FACE_PROFILE_TOLERANCE.getTypeNumberBytes();
				fifthList.add((float)parameterSet.getFifthValue().value());
				size += GeometryParameter.FACE_AREA_TOLERANCE.getTypeNumberBytes();
				sixthList.add((float)parameterSet.getSixthValue().value());
				size += GeometryParameter.FACE_CONVEYANCE_RATIO.getTypeNumberBytes();
				seventhList.add((float)parameterSet.getSeventhValue().value());
				size += GeometryParameter.LAMINAR_DEPTH.getTypeNumberBytes();
				eighthList.add((float)parameterSet.getEighthValue().value());
				size += GeometryParameter.SPACING_DX.getTypeNumberBytes();
				ninthList.add((float)parameterSet.getNinthValue().value());
				size += GeometryParameter.SPACING_DY.getTypeNumberBytes();
				
				// Convert from a double to a float because it needs to exactly equal Float.MIN_VALUE
				float tenthNumber = (float)parameterSet.getTenthValue().value();
				// A shift of exactly Float.MIN_VALUE after narrowing is stored as NaN; any other
				// value is stored as it is.
				if (tenthNumber == Float.MIN_VALUE) tenthNumber = Float.NaN;
				tenthList.add(tenthNumber);
				size += GeometryParameter.SHIFT_DX.getTypeNumberBytes();
				float eleventhNumber = (float)parameterSet.getEleventhValue().value();
				// Same rule for the y shift.
				if (eleventhNumber == Float.MIN_VALUE) eleventhNumber = Float.NaN;
				eleventhList.add(eleventhNumber);
				size += GeometryParameter.SHIFT_DY.getTypeNumberBytes();
				// The cell count column takes the parameter set's index as an int.
				twelfthList.add(parameterSet.getIndex());
				size += GeometryParameter.CELL_COUNT.getTypeNumberBytes();
				
				// Create the dimensions
				long[] dims = {numberRows};
				long[] maxdims = {this.UNLIMITED_DIM};
				// size is the sum of the thirteen column widths for the single row; with
				// numberRows 1 the chunk row count is capped to 1.
				long[] chunkDims = chunkDimensions(numberRows, numberColumns, size);
				long chunks[] = new long[1];
				chunks[0] = chunkDims[0];
				
				// Create the dataset
				String[] names = new String[numberColumns];
				for (int i = 0; i < numberColumns; i++) {
					names[i] = columnNames.get(i);
				}
				
				Datatype[] datatypes = new Datatype[numberColumns];
				for (int i = 0; i < numberColumns; i++) {
					datatypes[i] = columnDatatypes.get(i);
				}
				
				int[] fillvalues = new int[numberColumns];
				for (int i = 0; i < numberColumns; i++) {
					fillvalues[i] = columnFillValues.get(i);
				}
				
				// Each column has a single dimension of 0
				long[][] columnDims = new long[numberColumns][1];
				for (int i = 0; i < numberColumns; i++) {
					columnDims[i][0] = 0L;
				}
				
				String[] labelValue = new String[labelList.size()];
				for (int i = 0; i < labelList.size(); i++) {
					labelValue[i] = labelList.get(i);
				}
				
				float[] firstValue = new float[firstList.size()];
				for (int i = 0; i < firstList.size(); i++) {
					firstValue[i] = firstList.get(i);
				}
				
				float[] secondValue = new float[secondList.size()];
				for (int i = 0; i < secondList.size(); i++) {
					secondValue[i] = secondList.get(i);
				}
				
				float[] thirdValue = new float[thirdList.size()];
				for (int i = 0; i < thirdList.size(); i++) {
					thirdValue[i] = thirdList.get(i);
				}
				
				float[] fourthValue = new float[fourthList.size()];
				for (int i = 0; i < fourthList.size(); i++) {
					fourthValue[i] = fourthList.get(i);
				}
				
				float[] fifthValue = new float[fifthList.size()];
				for (int i = 0; i < fifthList.size(); i++) {
					fifthValue[i] = fifthList.get(i);
				}
				
				float[] sixthValue = new float[sixthList.size()];
				for (int i = 0; i < sixthList.size(); i++) {
					sixthValue[i] = sixthList.get(i);
				}
				
				float[] seventhValue = new float[seventhList.size()];
				for (int i = 0; i < seventhList.size(); i++) {
					seventhValue[i] = seventhList.get(i);
				}
				
				float[] eighthValue = new float[eighthList.size()];
				for (int i = 0; i < eighthList.size(); i++) {
					eighthValue[i] = eighthList.get(i);
				}
				
				float[] ninthValue = new float[ninthList.size()];
				for (int i = 0; i < ninthList.size(); i++) {
					ninthValue[i] = ninthList.get(i);
				}
				
				float[] tenthValue = new float[tenthList.size()];
				for (int i = 0; i < tenthList.size(); i++) {
					tenthValue[i] = tenthList.get(i);
				}
				
				float[] eleventhValue = new float[eleventhList.size()];
				for (int i = 0; i < eleventhList.size(); i++) {
					eleventhValue[i] = eleventhList.get(i);
				}
				
				int[] twelfthValue = new int[twelfthList.size()];
				for (int i = 0; i < twelfthList.size(); i++) {
					twelfthValue[i] = twelfthList.get(i);
				}
				
				// Each array holds one entry, in the same column order as names and datatypes.
				List<Object> valuesList = Arrays.asList(new Object[]{labelValue, firstValue, secondValue, thirdValue, fourthValue, fifthValue, sixthValue, 
						seventhValue, eighthValue, ninthValue, tenthValue, eleventhValue, twelfthValue});
				
				dataset = H5CompoundDS.create(datasetName, group, dims, maxdims, chunks, 1, names, datatypes, fillvalues, columnDims, valuesList);
				
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * For each key, removes the first existing attribute whose name matches ignoring case, then
	 * writes a one-dimensional fixed-length string attribute holding the key's values.
	 */
	private static void writeStringAttributes(FileFormat file, HObject meta, Map<String, String[]> HDFAttrib) {
		
		
		try {
			
			Set<String> KeySet = HDFAttrib.keySet();
			Iterator<String> iterator = KeySet.iterator();
			
			String attribKey;
			
			// Check if the key value exists.
			// If so then wipe it clean.
			while(iterator.hasNext())
			{
				attribKey = iterator.next();
				
				// Check to see if the key exists
				List metaList = meta.getMetadata();
				if (metaList != null) {
					Iterator metaIterator = metaList.iterator();
					while (metaIterator.hasNext()) {
						Attribute attribute = (Attribute)metaIterator.next();
						if(attribute.getName().equalsIgnoreCase(attribKey)) {
							meta.removeMetadata(attribute);
							break;
						}
					}
				}
				
				String[] attributeValues = HDFAttrib.get(attribKey);
				
				// The string width is the longest value plus one; for {X, Y} that is 2 characters
				// with dims {2}, and an empty array gives width 1 and dims {0}. A null entry
				// throws and ends the loop at the catch, so later keys are not written.
				int maxLength = 0;
				for (String attribute: attributeValues)
				{
					maxLength = Math.max(maxLength, attribute.length());
				}
				
				// Create the filetype
				H5Datatype filetype = new H5Datatype(Datatype.CLASS_STRING, maxLength + 1, -1, -1);
		        long[] dims = new long[1];
		        dims[0] = attributeValues.length;
				
		        Attribute attribute = new Attribute(attribKey, filetype, dims);
		        attribute.setValue(attributeValues);
			
		        // The third argument is the library's attribute-exists flag; false fits because
		        // any same-named attribute was removed above.
		        file.writeAttribute(meta, attribute, false);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes a float array attribute, replacing an existing attribute of the same name.
	 * 
	 * @param file the HDF5 file
	 * @param meta the object that holds the attribute
	 * @param attribute the attribute name
	 * @param values the attribute values
	 */
	private void writeFloatAttribute(FileFormat file, HObject meta, String attribute, float[] values) {
		
		// Passed as the attribute-exists flag; false fits because any same-named attribute is
		// removed first.
		boolean overWriteValue = false;
		
		try {
			
			// Check to see if the key exists
			List metaList = meta.getMetadata();
			if (metaList != null) {
				Iterator metaIterator = metaList.iterator();
				while (metaIterator.hasNext()) {
					Attribute currentAttribute = (Attribute)metaIterator.next();
					if(currentAttribute.getName().equalsIgnoreCase(attribute)) {
						meta.removeMetadata(currentAttribute);
						break;
					}
				}
			}
			
			// Create the filetype
			H5Datatype filetype = new H5Datatype(Datatype.CLASS_FLOAT, -1, -1, -1);
			long[] dims = new long[1];
			// dims is the array length, so an empty array writes a zero-length attribute, while a
			// null array throws after the removal and is printed.
			dims[0] = values.length;
			
			// Write the attribute
			Attribute currentAttribute = new Attribute(attribute, filetype, dims);
			currentAttribute.setValue(values);
	        file.writeAttribute(meta, currentAttribute, overWriteValue);
	        
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes an int array attribute, replacing an existing attribute of the same name.
	 * 
	 * @param file the HDF5 file
	 * @param meta the object that holds the attribute
	 * @param attribute the attribute name
	 * @param values the attribute values
	 */
	private void writeIntAttribute(FileFormat file, HObject meta, String attribute, int[] values) {
		
		boolean overWriteValue = false;
		
		try {
			
			// Check to see if the key exists
			List metaList = meta.getMetadata();
			if (metaList != null) {
				Iterator metaIterator = metaList.iterator();
				while (metaIterator.hasNext()) {
					Attribute currentAttribute = (Attribute)metaIterator.next();
					if(currentAttribute.getName().equalsIgnoreCase(attribute)) {
						meta.removeMetadata(currentAttribute);
						break;
					}
				}
			}
			
			// Create the filetype
			H5Datatype filetype = new H5Datatype(Datatype.CLASS_INTEGER, -1, -1, -1);
			long[] dims = new long[1];
			dims[0] = values.length;
			
			// Write the attribute
			Attribute currentAttribute = new Attribute(attribute, filetype, dims);
			currentAttribute.setValue(values);
	        file.writeAttribute(meta, currentAttribute, overWriteValue);
	        
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes a string attribute, replacing an existing attribute of the same name.
	 * 
	 * @param file the HDF5 file
	 * @param meta the object that holds the attribute
	 * @param attribute the attribute name
	 * @param value the attribute value
	 */
	private void writeStringAttribute(FileFormat file, HObject meta, String attribute, String value) {
		
		boolean overWriteValue = false;
		
		try {
			
			// Check to see if the key exists
			List metaList = meta.getMetadata();
			if (metaList != null) {
				Iterator metaIterator = metaList.iterator();
				while (metaIterator.hasNext()) {
					Attribute currentAttribute = (Attribute)metaIterator.next();
					if(currentAttribute.getName().equalsIgnoreCase(attribute)) {
						meta.removeMetadata(currentAttribute);
						break;
					}
				}
			}
			
			// Create the filetype
			H5Datatype filetype = new H5Datatype(Datatype.CLASS_STRING, value.length() + 1, -1, -1);
			
			// Write the attribute
			Attribute currentAttribute = new Attribute(attribute, filetype, null);
			String[] values = new String[1];
			values[0] = value;
			currentAttribute.setValue(values);
	        file.writeAttribute(meta, currentAttribute, overWriteValue);
	        
		} catch (Exception e){
			e.printStackTrace();
		}
	}

}
