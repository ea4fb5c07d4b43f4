/*
 * Reads a two-dimensional flow area and its boundary conditions out of an HDF5 file through the
 * hdf.object library and loads them into a GeometryModel. readCells takes the unit system from the
 * root attributes, picks the flow area named by getProjectName, and stores its parameter set, mesh
 * geometry and bathymetry under the getDescription name. readFaces reads the boundary condition
 * line polylines, then walks four boundary condition groups, turning each matching dataset into a
 * MeshBoundary, a polyline found through the line attributes table, and a TwoDConnection; rating
 * curves and flow or stage series may also be registered with the paired-data and gage managers.
 * The reading entry points open their own read-only file instance, close it in a finally block,
 * and print and swallow exceptions, so callers get an empty or partly filled result rather than an
 * error. The helpers that take a FileFormat work on a file their caller has already opened and
 * leave it open.
 */
package hms.geometry.hdf;

import hdf.object.Attribute;
import hdf.object.CompoundDS;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.HObject;
import hdf.object.ScalarDS;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.surface.MeshBathymetry;
import hec.surface.MeshBoundary;
import hec.surface.MeshBoundaryType;
import hec.surface.MeshGeometry;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.geometry.GeometryMetadata;
import hms.geometry.GeometryModel;
import hms.geometry.GridArrays;
import hms.geometry.ParameterSet;
import hms.model.basin.mesh.TwoDConnection;
import hms.model.data.ModelRegistry;
import hms.model.data.GageManager;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.FieldLimits;
import hms.model.data.paired.PairedDataManager;
import hms.model.data.TableData;
import hms.model.data.PairedDataType;
import hms.model.data.GridEntryType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;

/**
 * The file path, flow area name (getProjectName), mesh name (getDescription), basin and
 * output-bounds flag all come from GeometryReader getters, so they must be in place before any
 * read method here is called.
 */
public class GeometryHdfReader extends GeometryReader {

	/**
	 * Cubic feet to cubic metres as 0.3048³, which is 0.028316846592.
	 */
	private static final double FT3_TO_M3 = Math.pow(0.3048, 3.0);
	
	/**
	 * Unit code from the last readCells or readFaces: 0 when the root group has no "Units System"
	 * attribute, 1 for "US Customary", 2 for any other value.
	 */
	private int unitSystem2 = 0;
	
	/**
	 * Holds the last non-empty "Projection" root attribute seen by readCells or readFaces; it
	 * stays null if none was read.
	 */
	private String projection;

	private void setUnitSystem(int unitSystem) {
        this.unitSystem2 = unitSystem;
    }

    private void setProjection(String projection) {
        this.projection = projection;
    }
    
	/**
	 * Both managers are fetched once, in the constructor; gageManager may be null, which
	 * registerGageSeries checks before storing any series.
	 */
	private GageManager gageManager;
	private PairedDataManager pairedDataManager;
	
	public GeometryHdfReader(GeometryReaderBuilder builder) {
		super(builder);
		gageManager = ModelRegistry.getSeriesStore();
        pairedDataManager = ModelRegistry.getPairedDataManager();
	}

	@Override
	public Map getFaceAttributes() {

		Map returnMap = new HashMap();

		String filename = getFilePath();
		// getFileFormat gives null when the library has no HDF5 format registered; that case is
		// reported as 17952 and an empty map is returned.
		FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		if (fileFormat == null) {			
			Object[] args = {
					filename
			};
			ErrorProcessor.notifyError(17952, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		else {
			
			//  Create and open the HDF file.
			FileFormat fileLoc = null;
			try {
				// Opened read-only; the instance is kept in fileLoc so the finally block can close
				// it even when open or a later read fails.
				fileLoc = fileFormat.createInstance(filename, FileFormat.READ);
				//  Open the file and retrieve the file structure.
				fileLoc.open();
				
				// read the 2D flow area attributes table
				HObject flowAreaObj = fileLoc.get("/Geometry/2D Flow Areas/Attributes");
				// A file without the attributes table is reported as 17955 and yields an empty
				// map; no exception is raised.
				if (flowAreaObj == null) {
					Object[] args = {
							filename
					};					
					ErrorProcessor.notifyError(17955, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				} else {			
					// If the object at this path is not a compound dataset, the ClassCastException
					// is caught below and the map stays empty.
					CompoundDS attrGageDS = (CompoundDS) flowAreaObj;
					// read() gives one array per compound member, in the same order as
					// getMemberNames, so index i pairs each column name with its data.
					List dataList=(List) attrGageDS.read();
					long[] dims = attrGageDS.getDims();
					// The table is one-dimensional; each row describes one flow area, so rows is
					// the number of flow areas.
					int rows = (int) dims[0];
					
					// All sets are created up front because each column loop below writes one
					// field into every row, and the columns arrive in any order.
					ParameterSet[] parameterSets = new ParameterSet[rows];
					
					for (int i=0; i<rows; i++) {
						parameterSets[i] = new ParameterSet();
					}
						
					String[] names = attrGageDS.getMemberNames();

					for (int i = 0; i < dataList.size(); i++) {
						String name = names[i];
						Object data = dataList.get(i);
						
						// sample names:
						//		Name, Mann, Cell Count, Cell Vol Tol, Cell Min Area Fraction, Face Profile Tol,
						//		Face Area Tol, Face Conv Ratio, Laminar Depth, Spacing dx, Spacing dy, Shift dx, Shift dy
						if (name.equals("Name")) {
							String[] values = (String[]) data;
							for (int j=0; j<rows; j++) {
								parameterSets[j].setLabel(values[j]);
							}
						}
						else if (name.equals("Mann")) {
							float[] values = (float[]) data;
							for (int j=0; j<rows; j++) {
								parameterSets[j].setFirstValue(this.toHecDouble(values[j]));
							}
						}
						else if (name.equals("Cell Vol Tol")) {
							float[] values = (float[]) data;
							for (int j=0; j<rows; j++) {
								parameterSets[j].setSecondValue(this.toHecDouble(values[j]));
							}
						}
						else if (name.equals("Cell Min Area Fraction")) {
							float[] values = (float[]) data;
							for (int j=0; j<rows; j++) {
								parameterSets[j].setThirdValue(this.toHecDouble(values[j]));
							}
						}
						else if (name.equals("Face Profile Tol")) {
							float[] values = (float[]) data;
							for (int j=0; j<rows; j++) {
								parameterSets[j].setFourthValue(this.toHecDouble(values[j]));
							}
						}
						else if (name.equals("Face Area Tol")) {
							float[] values = (float[]) data;
							for (int j=0; j<rows; j++) {
								parameterSets[j].setFifthValue(this.toHecDouble(values[j]));
							}
						}
						else if (name.equals("Face Conv Ratio")) {
							float[] values = (float[]) data;
							for (int j=0; j<rows; j++) {
								parameterSets[j].setSixthValue(this.toHecDouble(values[j]));
							}
						}
						else if (name.equals("Laminar Depth")) {
							float[] values = (float[]) data;
							for (int j=0; j<rows; j++) {
								parameterSets[j].setSeventhValue(this.toHecDouble(values[j]));
							}
						}
						else if (name.equals("Spacing dx")) {
							float[] values = (float[]) data;
							for (int j=0; j<rows; j++) {
								parameterSets[j].setEighthValue(this.toHecDouble(values[j]));
							}
						}
						else if (name.equals("Spacing dy")) {
							float[] values = (float[]) data;
							for (int j=0; j<rows; j++) {
								parameterSets[j].setNinthValue(this.toHecDouble(values[j]));
							}
						}
						else if (name.equals("Shift dx")) {
							float[] values = (float[]) data;
							for (int j=0; j<rows; j++) {
								float f = values[j];
								// A NaN shift is replaced by Float.MIN_VALUE, the smallest
								// positive float (about 1.4e-45), so the stored value is a tiny
								// finite number and never NaN.
								if (Float.isNaN(f)) {
									f = Float.MIN_VALUE;
								}
								parameterSets[j].setTenthValue(this.toHecDouble(f));
							}
						}
						else if (name.equals("Shift dy")) {
							float[] values = (float[]) data;
							for (int j=0; j<rows; j++) {
								float f = values[j];
								if (Float.isNaN(f)) {
									f = Float.MIN_VALUE;
								}
								parameterSets[j].setEleventhValue(this.toHecDouble(f));
							}
						}
						else if (name.equals("Cell Count")) {
							// The cell count column is the only integer column; it goes into the
							// set's index rather than one of the numbered value slots.
							int[] values = (int[]) data;
							for (int j=0; j<rows; j++) {
								parameterSets[j].setIndex(values[j]);
							}
						}
						else {
							// Any column not named above is reported as 17958 with the column name
							// and then aborts the whole table; the throw is caught by the outer
							// catch, so nothing is returned for any row.
							Object[] args = {
									filename,
									name
							};
							ErrorProcessor.notifyError(17958, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							throw new IllegalArgumentException("Unknown member name in Compound Dataset: " + name);							
						}
					}
					
					// Keyed by the Name column; if two rows share a name the later row replaces
					// the earlier, and with no Name column every row lands on the null key.
					for (int i=0; i<rows; i++) {
						returnMap.put(parameterSets[i].getLabel(), parameterSets[i]);	
					}	
				}

			}
			catch (Exception e) {
				System.out.println("An exception occurred while reading data from HDF5 file: " + filename);
				e.printStackTrace();
			}
			finally {
				// Closing happens in finally so a failed read still releases the file; an error
				// while closing is ignored.
				if (fileLoc != null) {
					try {
						fileLoc.close();
					} catch (Exception e) {}
				}
			}		
		}
		return returnMap;
	}
	 /**
	  * Same parse as getFaceAttributes, but on a file the caller has already opened and still
	  * owns; this method neither opens nor closes it. Errors are caught here, so readCells carries
	  * on with an empty map when the table cannot be read.
	  */
	 public Map readFlowAreaAttributes(String filename, FileFormat fileFormat) {

        Map returnMap = new HashMap();
        FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
        try {
            // read the 2D flow area attributes table from the already open file
            HObject flowAreaObj = fileFormat
                    .get("/Geometry/2D Flow Areas/Attributes");
            // A missing table is reported as 17955 with only the file name, then an empty map is
            // returned.
            if (flowAreaObj == null) {
                Object[] args = { filename };
                ErrorProcessor.notifyError(
                        17955, args,
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else {
                CompoundDS attrGageDS = (CompoundDS) flowAreaObj;
                List dataList = (List) attrGageDS.read();
                long[] dims = attrGageDS.getDims();
                int rows = (int) dims[0];

                ParameterSet[] parameterSets = new ParameterSet[rows];

                for (int i = 0; i < rows; i++) {
                    parameterSets[i] = new ParameterSet();
                }

                String[] names = attrGageDS.getMemberNames();

                // Columns are matched by name, so their order in the file does not matter; an
                // unknown name still aborts the table through the throw below.
                for (int i = 0; i < dataList.size(); i++) {
                    String name = names[i];
                    Object data = dataList.get(i);

                    // sample names:
                    // Name, Mann, Cell Count, Cell Vol Tol, Cell Min Area
                    // Fraction, Face Profile Tol,
                    // Face Area Tol, Face Conv Ratio, Laminar Depth, Spacing
                    // dx, Spacing dy, Shift dx, Shift dy
                    if (name.equals("Name")) {
                        String[] values = (String[]) data;
                        for (int j = 0; j < rows; j++) {
                            parameterSets[j].setLabel(values[j]);
                        }
                    } else if (name.equals("Mann")) {
                        float[] values = (float[]) data;
                        for (int j = 0; j < rows; j++) {
                            parameterSets[j].setFirstValue(this
                                    .toHecDouble(values[j]));
                        }
                    } else if (name.equals("Cell Vol Tol")) {
                        float[] values = (float[]) data;
                        for (int j = 0; j < rows; j++) {
                            parameterSets[j].setSecondValue(this
                                    .toHecDouble(values[j]));
                        }
                    } else if (name
                            .equals("Cell Min Area Fraction")) {
                        float[] values = (float[]) data;
                        for (int j = 0; j < rows; j++) {
                            parameterSets[j].setThirdValue(this
                                    .toHecDouble(values[j]));
                        }
                    } else if (name
                            .equals("Face Profile Tol")) {
                        float[] values = (float[]) data;
                        for (int j = 0; j < rows; j++) {
                            parameterSets[j].setFourthValue(this
                                    .toHecDouble(values[j]));
                        }
                    } else if (name.equals("Face Area Tol")) {
                        float[] values = (float[]) data;
                        for (int j = 0; j < rows; j++) {
                            parameterSets[j].setFifthValue(this
                                    .toHecDouble(values[j]));
                        }
                    } else if (name.equals("Face Conv Ratio")) {
                        float[] values = (float[]) data;
                        for (int j = 0; j < rows; j++) {
                            parameterSets[j].setSixthValue(this
                                    .toHecDouble(values[j]));
                        }
                    } else if (name.equals("Laminar Depth")) {
                        float[] values = (float[]) data;
                        for (int j = 0; j < rows; j++) {
                            parameterSets[j].setSeventhValue(this
                                    .toHecDouble(values[j]));
                        }
                    } else if (name.equals("Spacing dx")) {
                        float[] values = (float[]) data;
                        for (int j = 0; j < rows; j++) {
                            parameterSets[j].setEighthValue(this
                                    .toHecDouble(values[j]));
                        }
                    } else if (name.equals("Spacing dy")) {
                        float[] values = (float[]) data;
                        for (int j = 0; j < rows; j++) {
                            parameterSets[j].setNinthValue(this
                                    .toHecDouble(values[j]));
                        }
                    } else if (name.equals("Shift dx")) {
                        float[] values = (float[]) data;
                        for (int j = 0; j < rows; j++) {
                            float f = values[j];
                            if (Float.isNaN(f)) {
                                f = Float.MIN_VALUE;
                            }
                            // NaN shifts are stored as Float.MIN_VALUE, as in getFaceAttributes,
                            // so both readers give the same values for one file.
                            parameterSets[j].setTenthValue(this.toHecDouble(f));
                        }
                    } else if (name.equals("Shift dy")) {
                        float[] values = (float[]) data;
                        for (int j = 0; j < rows; j++) {
                            float f = values[j];
                            if (Float.isNaN(f)) {
                                f = Float.MIN_VALUE;
                            }
                            parameterSets[j]
                                    .setEleventhValue(this.toHecDouble(f));
                        }
                    } else if (name.equals("Cell Count")) {
                        int[] values = (int[]) data;
                        for (int j = 0; j < rows; j++) {
                            parameterSets[j].setIndex(values[j]);
                        }
                    } else {
                        Object[] args = { filename, name };
                        ErrorProcessor
                                .notifyError(
                                        17958,
                                        args, ErrorLevel.ERROR,
                                        ErrorDestination.DISPLAYLIST);
                        throw new IllegalArgumentException(
                                "Unknown member name in Compound Dataset: "
                                        + name);
                    }
                }

                // Built only after every column has been read, so a failure part-way through
                // leaves the returned map empty.
                for (int i = 0; i < rows; i++) {
                    returnMap.put(parameterSets[i].getLabel(), parameterSets[i]);
                }
            }
        }

        catch (Exception e) {
            System.out
                    .println("An exception occurred while reading data from HDF5 file: "
                            + filename);
            e.printStackTrace();
        }

        return returnMap;
    }

	

	@Override
	public Map getNodeAttributes() {
		// The reporting variant: a file lacking the whole boundary condition lines group is
		// reported as 17953 before an empty map is returned.
		return readNodeAttributes(true);
	}

	/** The boundary condition lines listed, with no report for a file that has none. */
	@Override
	public Map getMetadata() {
		return readNodeAttributes(false);
	}

	/**
	 * With report, a file without a boundary condition lines group is reported (17953); the
	 * program's own files keep the group, with no attributes table, for a mesh without lines.
	 */
	private Map readNodeAttributes(boolean report) {

		// Filled only once every column has been parsed; on any failure the map is returned empty.
		Map returnMap = new HashMap();

		String filename = getFilePath();
		FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		if (fileFormat == null) {			
			Object[] args = {
					filename
			};
			ErrorProcessor.notifyError(17952, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		else {
			
			//  Create and open the HDF file.
			FileFormat fileLoc = null;
			try {
				fileLoc = fileFormat.createInstance(filename, FileFormat.READ);
				//  Open the file and retrieve the file structure.
				fileLoc.open();
				
				// read the boundary condition line attributes table
				HObject bcLineObj = fileLoc.get("/Geometry/Boundary Condition Lines/Attributes");
				if (bcLineObj == null) {
					// The report is made only when the group itself is absent; a group with no
					// Attributes table gives an empty map without any message.
					if (report && fileLoc.get("/Geometry/Boundary Condition Lines") == null) {
						Object[] args = {
								filename
						};
						ErrorProcessor.notifyError(17953, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					}
				} else {			
					// A non-compound object at this path makes the cast fail; the exception is
					// caught below and the map stays empty.
					CompoundDS attrGageDS = (CompoundDS) bcLineObj;
					List dataList=(List) attrGageDS.read();
					long[] dims = attrGageDS.getDims();
					int rows = (int) dims[0];
					
					GeometryMetadata[] nodes = new GeometryMetadata[rows];
					
					for (int i=0; i<rows; i++) {
						nodes[i] = new GeometryMetadata();
					}
						
					String[] names = attrGageDS.getMemberNames();

					for (int i = 0; i < dataList.size(); i++) {
						String name = names[i];
						Object data = dataList.get(i);
						
						if (name.equals("Name")) {
							String[] values = (String[]) data;
							for (int j=0; j<rows; j++) {
								// The row index goes into the unitSystem field, and findLineIndex
								// reads it back as the line's row in the polyline index table, so
								// rows here must line up with rows there.
								nodes[j].setUnitSystem(j); // row index
								nodes[j].setName(values[j]);
							}
						}
						else if (name.equals("SA-2D")) {
							String[] values = (String[]) data;
							for (int j=0; j<rows; j++) {
								nodes[j].setVersion(values[j]);
							}
						}
						else if (name.equals("Type")) {
							String[] values = (String[]) data;
							for (int j=0; j<rows; j++) {
								nodes[j].setDescription(values[j]);
							}
						}
						else if (name.equals("Length")) {
							float[] values = (float[]) data;
							for (int j=0; j<rows; j++) {
								nodes[j].setElevationDatum(this.toHecDouble(values[j]));
							}
						}
						else {
							// An unexpected column is reported as 17958 and stops the whole table,
							// as in the flow area reader.
							Object[] args = {
									filename,
									name
							};
							ErrorProcessor.notifyError(17958, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							throw new IllegalArgumentException("Unknown member name in Compound Dataset: " + name);							
						}
					}
					
					for (int i=0; i<rows; i++) {
						// Keyed by line name; a repeated name keeps only the later row, and its
						// index then points at the later polyline.
						returnMap.put(nodes[i].getName(), nodes[i]);	
					}	
				}

			}
			catch (Exception e) {
				System.out.println("An exception occurred while reading data from HDF5 file: " + filename);
				e.printStackTrace();
			}
			finally {
				if (fileLoc != null) {
					try {
						fileLoc.close();
					} catch (Exception e) {}
				}
			}		
		}
		return returnMap;
	}
	
	  /**
	   * Scans the map for a name equal to lineName ignoring case and returns the row index stored
	   * in that entry's unitSystem field. HashMap order is unspecified, so when two names differ
	   * only in case the one found is not fixed. 999 comes back for an empty map or no match; with
	   * an index table of 999 rows or fewer, buildLine turns that into a null line.
	   */
	  public int findLineIndex(Map nodesMap, String lineName) {
	        GeometryMetadata currentNode;
	        int lineIndex = 999;// if not found, return 999
	        if (nodesMap.size() > 0) {
	            for (Map.Entry entry : (Set<Map.Entry>) nodesMap.entrySet()) {
	                currentNode = (GeometryMetadata) entry.getValue();
	                if (currentNode.getName().equalsIgnoreCase(lineName)) {
	                    lineIndex = currentNode.getUnitSystem();
	                    break;
	                }
	            }
	        }
	        return lineIndex;
	    }

	@Override
	public void readCells(GeometryModel model) {

		String filename = getFilePath();
		FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		if (fileFormat == null) {			
			Object[] args = {
					filename
			};
			ErrorProcessor.notifyError(17952, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		else {
			
			//  Create and open the HDF file.
			FileFormat fileLoc = null;
			try {
				fileLoc = fileFormat.createInstance(filename, FileFormat.READ);
				//  Open the file and retrieve the file structure.
				fileLoc.open();
				
				// open the root folder and read metadata	
				Group rootFolder = (Group) fileLoc.get("/");
				// Root-level attributes hold the projection and the units system used for every
				// later conversion in this read.
				List metadataList = rootFolder.getMetadata();				
				
				int unitSystem = 0;
				Iterator iterator = metadataList.iterator();
				Attribute metadata;
				
				
	               // The loop breaks at "Units System", so a "Projection" attribute listed after
	               // it is never read; with no such attribute unitSystem stays 0 and no conversion
	               // runs.
	               while (iterator.hasNext()) {									
	                    metadata = (Attribute) iterator.next();	                    
	                    if (metadata.getName().equalsIgnoreCase("Projection")) {	
	                        String[] value = (String[]) metadata.getValue();
	                        if (!value[0].isEmpty()) {	                        	
	                            this.setProjection(value[0]);
	                        }
	                    }
	                    if (metadata.getName().equalsIgnoreCase("Units System")) {
	                        String[] value = (String[]) metadata.getValue();
							// Only "US Customary", in any case, gives 1; any other text gives 2,
							// which is the one value that switches on the conversions in
							// readMeshGeometry and readBathymetry.
							if ("US Customary".equalsIgnoreCase(value[0])) {
	                            unitSystem = 1;
	                        } else {
	                            unitSystem = 2;
	                        }                        
	                        break;
	                    }
	                }
				
				this.setUnitSystem(unitSystem);
				
				// The flow area name chosen by getProjectName selects both the attributes row and
				// the geometry group under /Geometry/2D Flow Areas; the throw is caught below, so
				// readCells returns without touching the geometry.
				String subbasinName = this.getProjectName();
				if (subbasinName == null || subbasinName.isBlank()) {					
					Object[] args = {
							filename
					};			
					ErrorProcessor.notifyError(17956, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					throw new IllegalArgumentException("2D mesh name is required");					
				}
				
				// The basin is set before the mesh name check, so it stays in the model even when
				// that check fails.
				model.setBasin(this.getBasin());
				
				String meshName = this.getDescription();
				if (meshName == null || meshName.isBlank()) {					
					Object[] args = {
							filename
					};			
					ErrorProcessor.notifyError(17957, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					throw new IllegalArgumentException("Subbasin name is required");					
				}
				
	            // The already open fileLoc is passed, so the attributes table is read without
	            // opening the file a second time.
	            Map flowAreaMap = this.readFlowAreaAttributes(filename, fileLoc);
	            ParameterSet parameterSet = (ParameterSet) flowAreaMap.get(subbasinName);
	            if (parameterSet == null) {	               
	                Object[] args = {
	                        filename,
	                        subbasinName
	                };
	                ErrorProcessor.notifyError(17955, args,
	                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	            } else {
	                // The stored set is relabelled with the mesh name, so it no longer carries the
	                // flow area name it was looked up by. Without a set, the geometry is still read.
	                parameterSet.setLabel(meshName);
	                model.putParameterSet(meshName, parameterSet);
	            }
				
				// read mesh geometry	        
				String dataPath = "/Geometry/2D Flow Areas/" + subbasinName;
				Object obj = fileLoc.get(dataPath);
				// A missing flow area group is reported as 17950 and nothing more is read; the
				// parameter set put above stays in the model.
				if (obj == null) {					
					Object[] args = {
							subbasinName,
							filename
					};			
					ErrorProcessor.notifyError(17950, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				}
				else {
					// The geometry is put into the model before the bathymetry is read, so an
					// exception in readBathymetry leaves a model that has geometry but no
					// bathymetry.
					MeshGeometry geom = this.readMeshGeometry(fileLoc, dataPath, unitSystem);
					geom.setName(meshName);
					model.putMeshGeometry(meshName, geom);		
					
					MeshBathymetry bathy = this.readBathymetry(fileLoc, dataPath, unitSystem);
					bathy.setName(meshName);
					model.putMeshBathymetry(meshName, bathy);				
				}
	        }
			catch (Exception e) {
				System.out.println("An exception occurred while reading data from HDF5 file: " + filename);
				e.printStackTrace();
			}
			finally {
				if (fileLoc != null) {
					try {
						fileLoc.close();
					} catch (Exception e) {}
				}
			}		
		}

	}

	 @Override
	 public void readFaces(GeometryModel model) {
	       
		 String filename = getFilePath();
		 FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		 if (fileFormat == null) {			
			 Object[] args = {
					 filename
			 };
			 ErrorProcessor.notifyError(17952, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		 }
		 else {

			 //  Create and open the HDF file.
			 FileFormat fileLoc = null;
			 try {
	                 fileLoc = fileFormat.createInstance(filename, FileFormat.READ);
	                 //  Open the file and retrieve the file structure.
	                 fileLoc.open();

	                 // open the root folder and read metadata             
	                 Group rootFolder = (Group) fileLoc.get("/");
	                 List metadataList = rootFolder.getMetadata(); 

	                 int unitSystem = 0;
	                 // number of columns in the polyline info table
	                 int fileType = 2;
	                 Iterator iterator = metadataList.iterator();
	                 Attribute metadata;           
	                 while (iterator.hasNext()) {                                                                   
	                     metadata = (Attribute) iterator.next();
	                     if (metadata.getName().equalsIgnoreCase("File Type")) {
	                         String[] value = (String[]) metadata.getValue();
	                         // Only a File Type attribute equal to this string, ignoring case,
	                         // widens the index rows from 2 to 4 integers.
	                         if ("HEC-RAS Geometry".equalsIgnoreCase(value[0])) {
	                             fileType = 4;
	                         }
	                     }
	                     if (metadata.getName().equalsIgnoreCase("Projection")) {                     
	                         String[] value = (String[]) metadata.getValue();
	                         if (!value[0].isEmpty()) {
	                             this.setProjection(value[0]);
	                         }
	                     }
	                     if (metadata.getName().equalsIgnoreCase("Units System")) {
	                         String[] value = (String[]) metadata.getValue();               
	                         if ("US Customary".equalsIgnoreCase(value[0])) {
	                             unitSystem = 1;
	                         } else {
	                             unitSystem = 2;
	                         }                        
	                         // Breaking here means a "File Type" or "Projection" attribute listed
	                         // after "Units System" is never seen, so fileType keeps its default
	                         // of 2.
	                         break;                  
	                     }
	                 }                
	                 this.setUnitSystem(unitSystem);                
	                 String subbasinName = this.getProjectName();
	                 if (subbasinName == null || subbasinName.isBlank()) {                    
	                     Object[] args = {
	                             filename
	                     };
	                     ErrorProcessor.notifyError(17956, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	                     throw new IllegalArgumentException("2D mesh name is required");
	                 }                
	       
	                 // Without this group ga stays null, buildLine then returns null for every
	                 // boundary, and the loops below skip them all through continue.
	                 HObject bcLineObj = fileLoc.get("/Geometry/Boundary Condition Lines/");
	                 GridArrays ga = null;
	                 if (bcLineObj == null) {                    
	                     Object[] args = {filename};
	                     ErrorProcessor.notifyError(17954, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	                 } else {
	                    // The polyline tables are read once here and shared by every buildLine
	                    // call below.
	                    ga = this.openGeometry(fileLoc, unitSystem, fileType);                
	                    if (ga != null) {
	                    	model.setGridArrays(ga);
	                    }
	                 }       
	                
	                 // getNodeAttributes opens its own instance of the same file while fileLoc is
	                 // still open, and may report 17953 when the lines group is absent.
	                 Map bcLinesMap = this.getNodeAttributes();
					 // read normal depths			
					 String dataPath = "/Event Conditions/Unsteady/Boundary Conditions/Normal Depths/";
					 Group normDepthGroup = (Group) fileLoc.get(dataPath);
					 if (normDepthGroup != null) {						 
						 List nDlist = normDepthGroup.getMemberList();
						 @SuppressWarnings("unchecked")
						Iterator<HObject> nDiterator = nDlist.iterator();
						 HObject obj;
						 String name;
						 while (nDiterator.hasNext()) {
							 obj = nDiterator.next();
							 name = obj.getName();
						   
							// The flow area name must occur in the dataset name at a position
							// after 0: "BC: Area1" holds "Area1" at 4 and is read, while "Area1
							// BC" holds it at 0 and is skipped, as is any name that does not
							// contain it.
							if (name.indexOf(subbasinName) > 0) {								
								MeshBoundary mesh = this.readBoundary(fileLoc, dataPath + name, unitSystem, MeshBoundaryType.NORMAL_DEPTH);   
							    
								// The line is looked up by the "BC Line" attribute that
								// readBoundary copied into the boundary.
								LineString line = this.buildLine(ga, mesh.getBCLineName(), bcLinesMap);                             
			                    if (line == null) {
			                        continue;
			                    }
			                    // The middle vertex by index: 5 vertices give index 2, the third
			                    // point, and 4 vertices also give index 2.
			                    Coordinate c = line.getCoordinateN(line.getCoordinates().length / 2);
			                    double x = c.getX();
			                    double y = c.getY();	
			                    // The same point is passed for both coordinate pairs, so the
			                    // connection's two positions coincide at the line's middle vertex.
			                    TwoDConnection conn = new TwoDConnection(model, mesh,unitSystem, x, y, x, y);	
			                    conn.setLineGeometry(line);
								// The boundary is keyed by the dataset name, not the BC line name.
								model.addBoundary(name, mesh, conn);
							}
						 }						  
					 }					 

					 // read flow hydrographs			
					 dataPath = "/Event Conditions/Unsteady/Boundary Conditions/Flow Hydrographs/";
					 Group flowHydroGroup = (Group) fileLoc.get(dataPath);
					 if (flowHydroGroup != null) {						 
						 List nDlist = flowHydroGroup.getMemberList();
						 @SuppressWarnings("unchecked")
						Iterator<HObject> nDiterator = nDlist.iterator();
						 HObject obj;
						 String name;					 
						 while (nDiterator.hasNext()) {
							obj = nDiterator.next();
							name = obj.getName();
							if (name.indexOf(subbasinName) > 0) {								
								// With output bounds on, readBoundary also registers the series as
								// a flow gage and records the gage name it gets back.
								MeshBoundary mesh = this.readBoundary(fileLoc, dataPath + name, unitSystem, MeshBoundaryType.FLOW);
								
								LineString line = this.buildLine(ga, mesh.getBCLineName(), bcLinesMap);									
								if (line == null) {
									continue;
								}
								Coordinate c = line.getCoordinateN(line.getCoordinates().length / 2);
			                    double x = c.getX();
			                    double y = c.getY();
							    TwoDConnection conn = new TwoDConnection(model, mesh,unitSystem, x, y, x, y);
							    conn.setLineGeometry(line);
			                    // The hydrograph name is set only when readBoundary left a
			                    // non-empty gage name, taken either from the file attribute or
			                    // from the registered gage.
			                    if ( mesh.getFlowGageName() != null && ! mesh.getFlowGageName().isEmpty()) {
								    conn.setFlowHydrographName(mesh.getFlowGageName());
							    }	
								model.addBoundary(name, mesh, conn);
							}
						 }						  
					 }					 
					 
					 // read stage hydrographs			
					 dataPath = "/Event Conditions/Unsteady/Boundary Conditions/Stage Hydrographs/";
					 Group stageHydroGroup = (Group) fileLoc.get(dataPath);
					 if (stageHydroGroup != null) {						 
						 List nDlist = stageHydroGroup.getMemberList();
						 @SuppressWarnings("unchecked")
						Iterator<HObject> nDiterator = nDlist.iterator();
						 HObject obj;
						 String name;					 
						 while (nDiterator.hasNext()) {
							obj = nDiterator.next();
							name = obj.getName();
							if (name.indexOf(subbasinName) > 0) {								
								// With output bounds on, the series is registered as a stage gage,
								// following the same path as flow hydrographs.
								MeshBoundary mesh = this.readBoundary(fileLoc, dataPath + name, unitSystem, MeshBoundaryType.STAGE);
								
								LineString line = this.buildLine(ga, mesh.getBCLineName(), bcLinesMap);
								if (line == null) {
									continue;
								}
								Coordinate c = line.getCoordinateN(line.getCoordinates().length / 2);
			                    double x = c.getX();
			                    double y = c.getY();				                    										
							    TwoDConnection conn = new TwoDConnection(model, mesh,unitSystem, x, y, x, y);
							    conn.setLineGeometry(line);
							    // The flag is passed as the text "true" or "false"; readBoundary
							    // sets it only when the dataset has a "Use Initial Stage"
							    // attribute.
							    conn.setUseInitialStage(String.valueOf(mesh.isUseInitialStage()));						    
							    if ( mesh.getStageGageName() != null && ! mesh.getStageGageName().isEmpty()) {
								    conn.setStageHydrographName(mesh.getStageGageName());
							    }
								
								model.addBoundary(name, mesh, conn);
							}
						 }						  
					 }					 
					 
					 // read rating curves			
					 dataPath = "/Event Conditions/Unsteady/Boundary Conditions/Rating Curves/";
					 Group curveGroup = (Group) fileLoc.get(dataPath);
					 if (curveGroup != null) {						 
						 List nDlist = curveGroup.getMemberList();
						 @SuppressWarnings("unchecked")
						Iterator<HObject> nDiterator = nDlist.iterator();
						 HObject obj;
						 String name;
						 while (nDiterator.hasNext()) {
							 obj = nDiterator.next();
							 name = obj.getName();
						   
							if (name.indexOf(subbasinName) > 0) {								
								// Rating curve data is always parsed into the boundary; it is
								// stored as a paired-data table only when output bounds are on.
								MeshBoundary mesh = this.readBoundary(fileLoc, dataPath + name, unitSystem, MeshBoundaryType.RATING_CURVE);   
							    
								LineString line = this.buildLine(ga, mesh.getBCLineName(), bcLinesMap);
			                    if (line == null) {
			                        continue;
			                    }
			                    Coordinate c = line.getCoordinateN(line.getCoordinates().length / 2);
			                    double x = c.getX();
			                    double y = c.getY();	
			                    TwoDConnection conn = new TwoDConnection(model, mesh,unitSystem, x, y, x, y);	
			                    conn.setLineGeometry(line);
								
		                        // The rating curve name comes from the dataset attribute, or from
		                        // the table stored by storeRatingCurve when one was created.
		                        if ( mesh.getRatingCurveName() != null && ! mesh.getRatingCurveName().isEmpty()) {
								    conn.setRatingCurveName(mesh.getRatingCurveName());
							    }
								model.addBoundary(name, mesh, conn);
							}
						 }						  
					 }					 					 					
	        }
			catch (Exception e) {
				System.out.println("An exception occurred while reading data from HDF5 file: " + filename);
				e.printStackTrace();
			}
			finally {
				// fileLoc is closed even after an exception; the second instance opened by
				// getNodeAttributes was already closed by its own finally block.
				if (fileLoc != null) {
					try {
						fileLoc.close();
					} catch (Exception e) {}
				}
			}		 }
	 }

	/**
	 * Builds the polyline for a BC line from the index table row [start, count]. Start 10 with
	 * count 4 takes points 10 to 13. Returns null when ga is null or when the line's row is not in
	 * the index table.
	 */
	@Override
	public LineString buildLine(GridArrays ga, String lineName, Map bcLinesMap) {
        int lineIndex = findLineIndex(bcLinesMap, lineName);
        LineString line;
        // lineIndex is not checked below 0; the row indexes stored by readNodeAttributes start at
        // 0.
        if (ga != null) {            
           int[][] geomIndexTable = ga.getIndexTable();
           if (lineIndex >= geomIndexTable.length) {
               return null;
           }
			
           int lineIndexBegin = geomIndexTable[lineIndex][0];			
           // The end index is inclusive: begin + count − 1, so a count of 1 gives a one-point
           // range and a count of 0 gives no points.
           int lineIndexEnd = lineIndexBegin + geomIndexTable[lineIndex][1] - 1;
			
           Coordinate coord;
           List<Coordinate> coordList=new ArrayList<Coordinate>();
           double[][] geoValueTable = ga.getValueTable();
           // The x and y values come from the Polyline Points rows as read by openGeometry, with
           // no unit conversion.
           for (int s = lineIndexBegin; s <= lineIndexEnd; s++) {
               double x = geoValueTable[s][0];
               double y = geoValueTable[s][1]; 
               coord = new Coordinate(x, y);
               coordList.add(coord);
           }            
           // A default JTS factory uses a floating precision model and SRID 0, so the line carries
           // no spatial reference.
           GeometryFactory geomFactory = new GeometryFactory();
           line=geomFactory.createLineString(coordList.toArray(new Coordinate[] {}));
           return line;
        }
        return null;
    }

	
	/**
	 * Reads the mesh topology datasets under dataPath, turning each flat interleaved array into
	 * rows and handing them to a new MeshGeometry. Each dataset that is absent at the data stage
	 * is reported with its own error code and the rest are still read. Only cell areas and face
	 * lengths are scaled, and only for unit system 2; coordinates are copied as read.
	 */
	MeshGeometry readMeshGeometry(FileFormat fileLoc, String dataPath, int unitSystem) throws OutOfMemoryError, Exception {
		ScalarDS scalarDS;
		float[] f1Data;
		double cX, cY;


		MeshGeometry meshGeometry = new MeshGeometry();
		
		// The unit code of the file is kept on the geometry, so later code can tell which system
		// the numbers came from.
		meshGeometry.setOriginalUnitSystem(unitSystem);

		// Cell areas and center coordinates

		String dataObjPath =  dataPath + "/Cells Surface Area";
		scalarDS = (ScalarDS) fileLoc.get(dataObjPath);
		f1Data= (float[]) scalarDS.getData();
		// rows starts as the cell count and is reused for the cell orientation info and cell face
		// point indexes below, which must therefore have one row per cell before rows is
		// reassigned.
		int rows = f1Data.length;
		int numberInternalCells = 0;

		dataObjPath =  dataPath + "/Cells Center Coordinate";
		scalarDS = (ScalarDS) fileLoc.get(dataObjPath);
		double[] centerData = (double[]) scalarDS.getData();

		if (f1Data != null) {
			// Only unit system 2 converts the areas; codes 110 and 210 are handed to
			// HecDataConversion as given, and the cell centres below are copied unscaled either
			// way.
			if(unitSystem==2){
				HecDataConversion.convertUnits(f1Data, f1Data.length, 110, 210);
			}

			double[] cellAreas = new double[rows];
			double[][] cellCoordinates=new double[rows][2];
			for (int j=0; j<rows; j++) {
				cellAreas[j] = f1Data[j];
				// Cells with area above 1e-10 count as internal: areas 12.5, 0 and 3.1 give a
				// count of 2.
				if (cellAreas[j] > 1.0E-10) {
					numberInternalCells++;
				}
				// Centres are stored as x,y pairs, so cell j reads its values from positions 2j
				// and 2j+1.
				cX = centerData[j * 2];
				cY = centerData[j * 2 + 1];
				cellCoordinates[j][0] = cX;
				cellCoordinates[j][1] = cY;
			}
			meshGeometry.setCellAreas(cellAreas);
			meshGeometry.setCellCoordinates(cellCoordinates);
			meshGeometry.setNumberInternalCells(numberInternalCells);
		}
		else {
			Object[] args = {
					this.getFilePath()
			};			
			ErrorProcessor.notifyError(17963, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}



		// Cell face orientation info array
		dataObjPath =  dataPath + "/Cells Face and Orientation Info";
		scalarDS = (ScalarDS) fileLoc.get(dataObjPath);
		if (scalarDS != null){
			int[] cellFaceOrientationInfo = (int[]) scalarDS.getData();
			int columns=2;
			int[][] cellOrientationInfo = new int[rows][columns];
			// The flat info array must hold at least 2 × rows integers; pair j becomes row j, so
			// [4,0, 7,3] gives rows [4,0] and [7,3].
			for (int j=0; j<rows; j++) {
				for (int k=0;k<columns;k++){
					cellOrientationInfo[j][k]= cellFaceOrientationInfo[j * columns + k];
				}
			}
			meshGeometry.setCellFaceOrientationInfo(cellOrientationInfo);
		}
		else {
			Object[] args = {
					this.getFilePath()
			};			
			ErrorProcessor.notifyError(17964, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}


		// Cell face orientation values array
		dataObjPath =  dataPath + "/Cells Face and Orientation Values";
		scalarDS = (ScalarDS) fileLoc.get(dataObjPath);
		int [] cellFaceIndexValues = (int[]) scalarDS.getData();

		if (cellFaceIndexValues != null) {
			// The row count comes from this array's own length, so an odd trailing value is
			// dropped: 7 integers give 3 rows.
			int valueRows =  cellFaceIndexValues.length/2;
			int[][]intValues = new int[valueRows][2];
			for (int j=0; j<valueRows; j++) {
				intValues[j][0] = cellFaceIndexValues[j * 2];
				intValues[j][1] = cellFaceIndexValues[j * 2 + 1];

			}
			meshGeometry.setCellFaceOrientationValues(intValues);
		}
		else {
			Object[] args = {
					this.getFilePath()
			};			
			ErrorProcessor.notifyError(17965, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}



		// Cells face point index array

		dataObjPath =  dataPath + "/Cells FacePoint Indexes";
		scalarDS = (ScalarDS) fileLoc.get(dataObjPath);
		int[] cellFacePointInfoArray = (int[]) scalarDS.getData();
		if (cellFacePointInfoArray != null) {
			// The column count is derived from the cell count: 400 integers for 50 cells give 8
			// columns, which also becomes the maximum number of nodes per cell. Zero cells make
			// this division throw an ArithmeticException, which readCells catches.
			int mcols = cellFacePointInfoArray.length/rows;
			int [][]cellFaceValues=new int[rows][mcols];
			for (int m=0;m<rows;m++){
				for (int n=0;n<mcols;n++){
					cellFaceValues[m][n]=cellFacePointInfoArray[m*mcols+n];                           
				}
			}
			meshGeometry.setMaxNumberNodesPerCell(mcols);
			meshGeometry.setCellNodeIndices(cellFaceValues);
		}
		else {
			Object[] args = {
					this.getFilePath()
			};			
			ErrorProcessor.notifyError(17966, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}


		// Face Point Cell Info Array
		dataObjPath =  dataPath + "/FacePoints Cell Info";
		scalarDS = (ScalarDS) fileLoc.get(dataObjPath);
		int[] facePointCellInfoArray = (int []) scalarDS.getData();

		if (facePointCellInfoArray != null) {
			rows = facePointCellInfoArray.length / 2;
			int [][] facePointCellInfo = new int[rows][2];

			for (int m = 0; m < rows; m++) {
				facePointCellInfo[m][0] = facePointCellInfoArray[m * 2];
				facePointCellInfo[m][1] = facePointCellInfoArray[m * 2 + 1];
			}
			// The index values are read only when the cell info array exists, and they are passed
			// on flat, with no reshaping into rows.
			meshGeometry.setNodeCellInfo(facePointCellInfo);

			// Face Point Cell Values Info Array
			scalarDS = (ScalarDS) fileLoc.get(dataPath + "/FacePoints Cell Index Values");
			int[] facePointCellIndexValuesArray = (int []) scalarDS.getData();
			meshGeometry.setNodeCellValues(facePointCellIndexValuesArray);
		}
		else {
			Object[] args = {
					this.getFilePath()
			};			
			ErrorProcessor.notifyError(17967, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}


		// Face Point Coordinate Array
		dataObjPath =  dataPath + "/FacePoints Coordinate";
		scalarDS = (ScalarDS) fileLoc.get(dataObjPath);
		double[] facePointCoordArray = (double []) scalarDS.getData();

		if (facePointCoordArray != null) {
			// Face point coordinates are x,y pairs and are not scaled in any unit system.
			rows = facePointCoordArray.length / 2;
			double [][] facePointCoord = new double[rows][2];

			for (int m = 0; m < rows; m++) {
				facePointCoord[m][0] = facePointCoordArray[m * 2];
				facePointCoord[m][1] = facePointCoordArray[m * 2 + 1];
			}
			meshGeometry.setNodeCoordinates(facePointCoord);

		}
		else {
			Object[] args = {
					this.getFilePath()
			};
			ErrorProcessor.notifyError(17968, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}


		// Face Point Face and Orientation Info array

		dataObjPath =  dataPath + "/FacePoints Face and Orientation Info";
		scalarDS = (ScalarDS) fileLoc.get(dataObjPath);
		int[] facePointFaceOrientationInfoArray = (int []) scalarDS.getData();

		if (facePointFaceOrientationInfoArray != null) {
			rows = facePointFaceOrientationInfoArray.length / 2;
			int [][] facePointFaceOrientationInfo = new int[rows][2];

			for (int m = 0; m < rows; m++) {
				facePointFaceOrientationInfo[m][0] = facePointFaceOrientationInfoArray[m * 2];
				facePointFaceOrientationInfo[m][1] = facePointFaceOrientationInfoArray[m * 2 + 1];
			}
			meshGeometry.setNodeFaceOrientationInfo(facePointFaceOrientationInfo);
		}
		else {
			Object[] args = {
					this.getFilePath()
			};
			ErrorProcessor.notifyError(17969, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}

		// Face Point Face and Orientation Values
		dataObjPath =  dataPath + "/FacePoints Face and Orientation Values";
		scalarDS = (ScalarDS) fileLoc.get(dataObjPath);
		int[] facePointFaceIndexValuesInfoArray = (int []) scalarDS.getData();
		if (facePointFaceIndexValuesInfoArray != null) {
			rows = facePointFaceIndexValuesInfoArray.length / 2;
			int[][] facePointCellFaceIndexValuesInfo = new int[rows][2];


			for (int m = 0; m < rows; m++) {
				facePointCellFaceIndexValuesInfo[m][0] = facePointFaceIndexValuesInfoArray[m * 2];
				facePointCellFaceIndexValuesInfo[m][1] = facePointFaceIndexValuesInfoArray[m * 2 + 1];
			}

			meshGeometry.setNodeFaceOrientationValues(facePointCellFaceIndexValuesInfo);

		}
		else {
			Object[] args = {
					this.getFilePath()
			};
			ErrorProcessor.notifyError(17970, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}


		// Face FacePoint Index values
		dataObjPath =  dataPath + "/Faces FacePoint Indexes";
		scalarDS = (ScalarDS) fileLoc.get(dataObjPath);
		int[] faceFacePointIndexValues = (int []) scalarDS.getData();

		if (faceFacePointIndexValues != null) {
			// Each face holds two face point indices, its two end points, so 2n integers give n
			// faces.
			rows = faceFacePointIndexValues.length / 2;
			int[][] faceFacePointIndexValuesInfo = new int[rows][2];


			for (int m = 0; m < rows; m++) {
				faceFacePointIndexValuesInfo[m][0] = faceFacePointIndexValues[m * 2];
				faceFacePointIndexValuesInfo[m][1] = faceFacePointIndexValues[m * 2 + 1];
			}
			meshGeometry.setFaceNodeIndices(faceFacePointIndexValuesInfo);
		}
		else {
			Object[] args = {
					this.getFilePath()
			};			
			ErrorProcessor.notifyError(17971, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}


		// Faces NormalUnitVector and Length array

		dataObjPath =  dataPath + "/Faces NormalUnitVector and Length";
		scalarDS = (ScalarDS) fileLoc.get(dataObjPath);
		float[] faceVectorAndLength = (float[]) scalarDS.getData();

		if (faceVectorAndLength != null){
			// The factor stays 1.0 unless the unit system is 2; the codes 100 and 200 are passed
			// as given.
			double lengthFactor = 1.0f;
			if(unitSystem==2){
				lengthFactor = HecDataConversion.conversionFactor(100, 200);
			}			
			// Each face is a triple of normal x, normal y and length; only the length is scaled,
			// so (0.6, 0.8, 100) gives vector (0.6, 0.8) and length 100 × lengthFactor.
			rows = faceVectorAndLength.length / 3;            
			double[][] faceUnitVector = new double [rows][2];
			double[] faceLengthArray=new double[rows];
			for (int m = 0; m < rows; m++) {
				faceUnitVector[m][0]=faceVectorAndLength[m*3];
				faceUnitVector[m][1]=faceVectorAndLength[m*3+1];
				faceLengthArray[m]=faceVectorAndLength[m*3+2]*lengthFactor;
			}
			meshGeometry.setFaceNormalVector(faceUnitVector);
			meshGeometry.setFaceVectorLength(faceLengthArray);			
		}
		else {
			Object[] args = {
					this.getFilePath()
			};
			ErrorProcessor.notifyError(17972, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}

		return meshGeometry;
	}


	/**
	 * Reads the cell volume–elevation and face area–elevation tables under dataPath into a new
	 * MeshBathymetry. Info arrays are index pairs copied as integers; value arrays are scaled
	 * column by column with length, area or volume factors that differ from 1 only for unit system
	 * 2.
	 */
	MeshBathymetry readBathymetry(FileFormat fileLoc, String dataPath, int unitSystem) throws OutOfMemoryError, Exception {	
		ScalarDS scalarDS;		

		MeshBathymetry meshBathymetry = new MeshBathymetry();
		meshBathymetry.setOriginalUnitSystem(unitSystem);



		double lengthConv = 1.0f;
		double areaConv = 1.0f;
		double volConv = 1.0f;
		double depthConv = 1.0f;
		// Codes 100/200, 110/210 and 120/220 go to HecDataConversion as given; outside unit system
		// 2 every factor stays 1.0.
		if(unitSystem==2){
			lengthConv = HecDataConversion.conversionFactor(100, 200);
			areaConv = HecDataConversion.conversionFactor(110, 210);
			volConv = HecDataConversion.conversionFactor(120, 220);

		}


		// Cell Volume Elevation Info Array
		scalarDS = (ScalarDS) fileLoc.get(dataPath + "/Cells Volume Elevation Info");
		int[] cellVolumeElevationInfo = (int[]) scalarDS.getData();
		// rows is reset by each table below from that table's own length, so the tables may differ
		// in size.
		int rows=0;		
		if(cellVolumeElevationInfo!=null){
			rows =  cellVolumeElevationInfo.length/2;
			int[][]cellVolumeElevationInfoArray = new int[rows][2];
			for (int m=0;m<rows;m++){                        
				cellVolumeElevationInfoArray[m][0]=cellVolumeElevationInfo[m*2];
				cellVolumeElevationInfoArray[m][1]=cellVolumeElevationInfo[m*2+1];
			}
			meshBathymetry.setCellVolumeElevationInfo(cellVolumeElevationInfoArray);
		}
		else {
			Object[] args = {
					this.getFilePath()
			};
			ErrorProcessor.notifyError(17973, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}


		scalarDS = (ScalarDS) fileLoc.get(dataPath + "/Cells Volume Elevation Values");
		float [] cellVolumeElevationValues = (float[]) scalarDS.getData();
		if(cellVolumeElevationValues != null){			
			// Pairs of (first, second) values: the first is scaled by the length factor and the
			// second by the volume factor, so (10, 500) becomes (10 × lengthConv, 500 × volConv).
			rows = cellVolumeElevationValues.length/2;
			double[][]cellVolElevation = new double [rows][2];
			for(int q=0;q<rows;q++){
				cellVolElevation[q][0]=cellVolumeElevationValues[q*2]*lengthConv;
				cellVolElevation[q][1]=cellVolumeElevationValues[q*2+1]*volConv;
			}
			meshBathymetry.setCellVolumeElevationValues(cellVolElevation);
		}
		else {
			Object[] args = {
					this.getFilePath()					
			};
			ErrorProcessor.notifyError(17959, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}


		// areas and elevation values arrays

		scalarDS = (ScalarDS) fileLoc.get(dataPath + "/Faces Area Elevation Info");
		int[] faceAreaElevationInfo = (int[]) scalarDS.getData();

		if(faceAreaElevationInfo!=null){
			rows = faceAreaElevationInfo.length/2;
			int[][]faceAreaElevationInfoArray = new int[rows][2];
			for (int m=0;m<rows;m++){                        
				faceAreaElevationInfoArray[m][0]=faceAreaElevationInfo[m*2];
				faceAreaElevationInfoArray[m][1]=faceAreaElevationInfo[m*2+1];
			}
			meshBathymetry.setFaceAreaElevationInfo(faceAreaElevationInfoArray);
		}
		else {
			Object[] args = {
					this.getFilePath()					
			};
			ErrorProcessor.notifyError(17961, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}

		float[] faceAreaElevationValues;
		scalarDS = (ScalarDS) fileLoc.get(dataPath + "/Faces Area Elevation Values");
		faceAreaElevationValues = (float[]) scalarDS.getData();

		if(faceAreaElevationValues != null){
			// Four values per row: columns 0 and 2 use the length factor, column 1 the area
			// factor, and column 3 is multiplied by depthConv, which stays 1.0 in every unit
			// system, so it is copied as read.
			rows = faceAreaElevationValues.length/4;
			double [][]faceArea=new double[rows][4];
			for(int y=0;y<rows;y++){
				faceArea[y][0]=(double) faceAreaElevationValues[y*4]*lengthConv;
				faceArea[y][1]=faceAreaElevationValues[y*4+1]*areaConv;
				faceArea[y][2]=faceAreaElevationValues[y*4+2]*lengthConv;
				faceArea[y][3]=faceAreaElevationValues[y*4+3]*depthConv;

			}
			meshBathymetry.setFaceAreaElevationValues(faceArea);
		}
		else {
			Object[] args = {
					this.getFilePath()					
			};
			ErrorProcessor.notifyError(17962, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}

		return meshBathymetry;
	}

	/**
	 * Builds a MeshBoundary from one boundary dataset: attributes fill its names, indexes and
	 * flags, then the data is read according to the boundary type. Rating curves, and flow or
	 * stage series, are also stored in the managers when output bounds are on, and the stored
	 * names replace the ones read from the attributes.
	 */
	MeshBoundary readBoundary(FileFormat fileLoc, String dataPath, int unitSystem, MeshBoundaryType boundaryType) throws OutOfMemoryError, Exception {	
		MeshBoundary mesh = new MeshBoundary();
		mesh.setBoundaryType(boundaryType);		
		
		ScalarDS scalarDS = (ScalarDS) fileLoc.get(dataPath);	
		
		int timeInterval = 0;
		String startDate = "";
		// Stays as instantaneous values unless a "Data Type" attribute names another type.
		String dataType = DssDataType.INST_VAL.toString(); // assume default to DssDataType.INST_VAL;
		
		List metadataList = scalarDS.getMetadata();
        Attribute metadata;
        String name;
        String[] value;        
        Iterator metaIt = metadataList.iterator();
		// Attribute names are matched ignoring case; unrecognised attributes are skipped, unlike
		// the attributes tables, which reject unknown columns.
		while (metaIt.hasNext()) {
			metadata = (Attribute) metaIt.next();
			name = metadata.getName();
			if ("2D Flow Area".equalsIgnoreCase(name)) {
				value = (String[]) metadata.getValue();
				mesh.setFlowAreaName(value[0]);
			} else if ("BC Line".equalsIgnoreCase(name)) {
				value = (String[]) metadata.getValue();
				mesh.setBCLineName(value[0]);
			} else if ("Data Type".equalsIgnoreCase(name)) {
				value = (String[]) metadata.getValue();
				dataType = value[0];
			} else if ("Face Fraction".equalsIgnoreCase(name)) {
				mesh.setFaceFractions((float[]) metadata.getValue());
			} else if ("Face Indexes".equalsIgnoreCase(name)) {
				mesh.setFaceIndexes((int[]) metadata.getValue());
			} else if ("Face Point Indexes".equalsIgnoreCase(name)) {
				mesh.setNodeIndexes((int[]) metadata.getValue());
			} else if ("EG Slope For Distributing Flow".equalsIgnoreCase(name)) {				
				float[] slope = (float[]) metadata.getValue();
				mesh.setSlope(slope[0]);
			} else if ("Interval".equalsIgnoreCase(name)) {
				// Interval is counted in minutes: Minutes 1, Hours 60, Days 1440; any other text
				// leaves 0, and readTimeSeries then computes a step of 0.
				value = (String[]) metadata.getValue();
				if (value[0].equalsIgnoreCase("Minutes")) {
					timeInterval = 1;
				} else if (value[0].equalsIgnoreCase("Hours")) {
					timeInterval = 60;
				} else if (value[0].equalsIgnoreCase("Days")) {
					timeInterval = 24 * 60;
				}
			} else if ("Start Date".equalsIgnoreCase(name)) {
				value = (String[]) metadata.getValue();
				startDate = value[0];
			} else if ("Use Initial Stage".equalsIgnoreCase(name)) {	    	 
				value = (String[]) metadata.getValue();
				// Only "false", in any case, clears the flag; any other text sets it.
				if (value[0].equalsIgnoreCase("false")) {
					mesh.setUseInitialStage(false);
				}
				else {
					mesh.setUseInitialStage(true);
				}						
			} else if ("Flow Gage Name".equalsIgnoreCase(name)) {					
				value = (String[]) metadata.getValue();
				mesh.setFlowGageName(value[0]);
			} else if ("Stage Gage Name".equalsIgnoreCase(name)) {					
				value = (String[]) metadata.getValue();
				mesh.setStageGageName(value[0]);
			} else if ("Rating Curve Name".equalsIgnoreCase(name)) {					
				value = (String[]) metadata.getValue();
				mesh.setRatingCurveName(value[0]);
			} else if ("Ratio of Subbasin Baseflow".equalsIgnoreCase(name)) {					
				float[] flowValue = (float[]) metadata.getValue();
				mesh.setRatioOfSubbasinBaseflow(flowValue[0]);
			}
		}
				
		if (boundaryType.equals(MeshBoundaryType.NORMAL_DEPTH)) {			
			// The data's first value is set after the attribute loop, so for normal depth
			// boundaries it replaces any slope taken from "EG Slope For Distributing Flow".
			float[] f1Data = (float[]) scalarDS.getData();
			if (f1Data.length > 0) {
				mesh.setSlope(f1Data[0]); // boundary slope is the 1st item in the data matrix
			}
		}
		else if (boundaryType.equals(MeshBoundaryType.RATING_CURVE)) {			
			float[] f1Data = (float[]) scalarDS.getData();
			// The data holds (stage, flow) pairs: [1, 10, 2, 25] gives stage [1, 2] and flow [10,
			// 25]; an odd trailing value is dropped.
			int rows = f1Data.length / 2;
			double[] stage = new double[rows];
			double[] flow = new double[rows];
			for (int i=0; i<rows; i++) {
				stage[i] = f1Data[i * 2];
				flow[i] = f1Data[i * 2 + 1];
			}
			mesh.setRatingCurve(stage, flow);
			
			if (this.isDoOutputBounds()) {
				// A null name, returned when the table name is already taken, leaves the
				// attribute's rating curve name unchanged.
				String ratingCurveName = this.storeRatingCurve(stage, flow, mesh.getBCLineName(), unitSystem);
				if (ratingCurveName != null && !ratingCurveName.isEmpty()) {
					mesh.setRatingCurveName(ratingCurveName);
				}
			}			
		}
		else {		
			// Without output bounds, flow and stage datasets are not read as series; only their
			// attributes, including any gage names, are kept.
			if (this.isDoOutputBounds()) { // read time series
				if (boundaryType.equals(MeshBoundaryType.FLOW)) {			
					TimeSeriesContainer timeSeries = this.readTimeSeries(scalarDS, startDate, dataType, timeInterval);					
					// The series is registered under the BC line name, and the returned name,
					// which may be a generated one, replaces the attribute's flow gage name.
					String flowGageName = this.registerGageSeries(unitSystem, mesh, timeSeries, GageType.FLOW_GAGE);	    			
	    			if (flowGageName != null && !flowGageName.isEmpty()) {
	    				mesh.setFlowGageName(flowGageName);
	    			}		
				}
				else if (boundaryType.equals(MeshBoundaryType.STAGE)) {
					TimeSeriesContainer timeSeries = this.readTimeSeries(scalarDS, startDate, dataType, timeInterval);
	            			
	    			String stageGageName = this.registerGageSeries(unitSystem, mesh, timeSeries, GageType.STAGE_GAGE);	    			
	    			if (stageGageName != null && !stageGageName.isEmpty()) {
	    				mesh.setStageGageName(stageGageName);
	    			}	
				}
								
			}			
		}		
		
		return mesh;
	}	

	/**
	 * Reads the boundary condition line polylines from an open HDF5 file.
	 * @param fileLoc - an open HDF5 file.
	 * @throws Exception If the data can not be read.
	 */
	@Override
	public GridArrays openGeometry(FileFormat fileLoc, int unitSystem, int fileType)
	throws Exception{
		GridArrays ga=new GridArrays();	
		// The unit code is stored as the grid arrays' level index.
		ga.setLevelIndex(unitSystem);

		String bcLinesPath = "/Geometry/Boundary Condition Lines/";

		// polyline index table: each row holds fileType columns, the first two being
		// the start point index and the point count
		HObject bcLineObj;

		bcLineObj = fileLoc.get(bcLinesPath + "/Polyline Info");
		ScalarDS indxDS=null;
		if (bcLineObj != null) {
			indxDS = (ScalarDS) bcLineObj;
			int[] tableData=(int[]) indxDS.getData();
			// Only the first two integers of each row are kept, as start and count: with fileType
			// 4, [0,5,a,b, 5,3,c,d] gives rows [0,5] and [5,3].
			int rows = tableData.length/fileType;			
			int[][] geoIndexTable=new int[rows][2];
			for (int i=0; i<rows; i++) {
				geoIndexTable[i][0]=tableData[fileType * i];
				geoIndexTable[i][1]=tableData[fileType * i + 1];

			}
			// A missing index or points dataset leaves that table unset on ga; no error is
			// reported here.
			ga.setIndexTable(geoIndexTable);
		}

		// points table containing x and y coordinates
		bcLineObj = fileLoc.get(bcLinesPath + "/Polyline Points");
		ScalarDS pointDS=null;
		if (bcLineObj != null) {
			pointDS = (ScalarDS) bcLineObj;
			double[] tableData=(double[]) pointDS.getData();
			// Points are x,y pairs in the order the index table's start values point into.
			int rows = tableData.length/2;
			double[][]valueArray=new double[rows][2];
			for (int y=0;y<rows;y++){
				valueArray[y][0]=tableData[2*y];
				valueArray[y][1]=tableData[2*y+1];
			}

			ga.setValueTable(valueArray);
		}

		return ga;
	}

	/**
	 * Stores a stage–flow paired-data table for a rating curve and returns the table's name. It
	 * returns null, after warning 10532, when the BC line name is already used; this check runs on
	 * the original name, before any long-name replacement.
	 */
	private String storeRatingCurve(double[] stage, double[] flow, String boundaryName, int unitSystem) {	
				
		HecDoubleArray stageList = new HecDoubleArray(stage);
		HecDoubleArray flowList = new HecDoubleArray(flow);		
		
		String name = boundaryName;
		
		boolean rc = pairedDataManager.isNameUnused(PairedDataType.STAGE_FLOW_TABLE, name);
		if (!rc) {	
			Object[] args = {
					name					
			};
			ErrorProcessor.notifyError(10532, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return null;
		}
        // A name longer than the field limit is swapped for a generated unique name and warning
        // 10542 is shown with the old name, the limit and the new name.
        if (name.length() > FieldLimits.NAME.maxLength()) {
            String generatedName = pairedDataManager.uniqueName(PairedDataType.STAGE_FLOW_TABLE, null);
			Object[] args = {
					name,
					Integer.toString(FieldLimits.NAME.maxLength()),
					generatedName
			};
			ErrorProcessor.notifyError(10542, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            name = generatedName;
        }

		TableData pdt = pairedDataManager.createTable(name, PairedDataType.STAGE_FLOW_TABLE);
		// If creation fails, a second unique name is generated and the table is created once more
		// under it.
		if (pdt == null) {
			name = pairedDataManager.uniqueName(PairedDataType.STAGE_FLOW_TABLE, "");
			pdt = pairedDataManager.createTable(name, PairedDataType.STAGE_FLOW_TABLE);		
		}		
		// Only unit system 2 gives metric units; 0 and 1 both give feet and cubic feet per second.
		if (unitSystem == 2) {
			pdt.setUnits("M", "M3/S", false); // Metric units
		}
		else {
			pdt.setUnits("FT", "CFS", false); // English units
		}
		pdt.setDirty(false);
		pdt.setValues(stageList, flowList);

		return name;
	}
	
    /**
     * Turns a dataset of (time offset, value) pairs into a TimeSeriesContainer. Offsets are used
     * only for the step, taken from the second offset; the values are read in order from the start
     * time given by the Start Date attribute.
     */
    private TimeSeriesContainer readTimeSeries(ScalarDS scalarDS, String startDate, String dataType, int timeInterval) throws Exception {    	
    	float[] values = (float[]) scalarDS.getData();                
        // Values alternate offset and value, so 2n floats give n points and an odd trailing float
        // is dropped.
        int size = values.length / 2;          
        TimeSeriesContainer tsc = new TimeSeriesContainer();        
        if (startDate != null || timeInterval > 0) {
        	// The start time is parsed from the Start Date attribute text exactly as read.
        	HecTime startTime = new HecTime(startDate);        	
        	
        	double[] dateSeries = new double[size];
        	double[] valueSeries = new double[size];        	
        	for (int i=0;i<size;i++) {
        		dateSeries[i] = values[i * 2];
        		valueSeries[i] = values[i * 2 + 1];
        	}        	
        	
	        // The step is the second row's time offset times minutes per interval unit, rounded to
	        // whole minutes. Offsets 0, 1, 2 in "Hours" give 1 × 60 = 60 minutes. This equals
	        // the real step only when the first offset is 0; a single row gives 0.
	        if ((dateSeries.length > 0) && (valueSeries.length > 0) ) {
	            // The time interval in minute unit
	    	    int interval = (dateSeries.length > 1) ? (int) Math.round(dateSeries[1] * timeInterval) : 0;
	    	    
	    	    tsc.setStartTime(startTime);
	            tsc.numberValues = size;
	            tsc.values = new double[size];	            
	            tsc.setType(dataType);
	            tsc.interval = interval;	            
	            
	            ParamRange modelChangeEvent = new ParamRange();
	            
				int precision = 0;
	            for (int i = 0; i < size; i++) {
	            	String v = String.valueOf(valueSeries[i]);
	                // For cumulative or average period data the first value is copied raw and left
	                // out of the precision count; every other value goes through ParamRange.
	                if (dataType.equalsIgnoreCase(DssDataType.PER_CUM.toString()) && i == 0) {                   
                        tsc.values[i] = valueSeries[i];
                    }
                    else if (dataType.equalsIgnoreCase(DssDataType.PER_AVER.toString()) && i == 0) {                    	
                         tsc.values[i] = valueSeries[i];
                    }
                    else if (v != null && v.length() > 0) {
						// Each value is parsed from its text form; the container's precision
						// becomes the largest format precision seen across the parsed values.
						modelChangeEvent.parse(v);
						if (modelChangeEvent.getFormat().precision() > precision) {
							precision = modelChangeEvent.getFormat().precision();
						}
						tsc.values[i] = modelChangeEvent.getValue().value();
					}
					else {
						tsc.values[i] = -Float.MAX_VALUE;					
					}
	            }
	            
	            tsc.precision = precision;
	        }	        
        }
        return tsc;	        
    }	
	
	/**
	 * Registers a flow or stage series as a gage named after the BC line and returns the gage
	 * name. Nothing is stored when the series is empty or there is no gage manager, and the BC
	 * line name is still returned. A name already in use gives warning 10402 and null.
	 */
	private String registerGageSeries(int unitSystem, MeshBoundary mesh, TimeSeriesContainer timeSeries, GageType gageType) {	
			
		// This holds the number of values, not a step; registration is skipped when it is 0.
		int timeStepMinutes = timeSeries.getNumberValues();	
		int interval = timeSeries.interval;		
		String boundaryName = mesh.getBCLineName();
		
		
		if (timeStepMinutes>0) {
			// if flow or stage time series, data not empty, then store the time series	as either flow or stage Gage Manager.
			if(gageManager!=null){
				boolean rc = gageManager.isNameAvailable(gageType, boundaryName);
				if (!rc) {
					Object[] args = {
							boundaryName							
					};
					ErrorProcessor.notifyError(10402, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					return null;
				}
		        // A name over the field limit is replaced by a generated unique name, with warning
		        // 10417 showing the old name, the limit and the new name.
		        if (boundaryName.length() > FieldLimits.NAME.maxLength()) {
		            String generatedName = gageManager.makeUniqueName(gageType, null);
					Object[] args = {
							boundaryName, 
            				Integer.toString(FieldLimits.NAME.maxLength()),
							generatedName
					};
		            ErrorProcessor.notifyError(10417, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		            boundaryName = generatedName;
		        }
				
				DataGage gage = gageManager.addGage(boundaryName, "", gageType);
				// When addGage fails, warning 13217 is shown, yet the name is still returned and
				// ends up on the boundary.
				if(gage==null){
					Object[] args = {
							mesh.getBCLineName(),							
					};
					ErrorProcessor.notifyError(13217, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
				else{					
					// Only unit system 1 gives US units; 0 and 2 both give metric, which is not
					// the same rule as storeRatingCurve uses.
					if (unitSystem==1) {
						if (gageType == GageType.FLOW_GAGE) {
							timeSeries.units = "CFS";//English							
							gage.setUnitsAndSystem("CFS", false, DataGage.UNIT_KEEP);
						}
						else if (gageType == GageType.STAGE_GAGE) {
							timeSeries.units = "FT";//English							
							gage.setUnitsAndSystem("FT", false, DataGage.UNIT_KEEP);
						}    					
					}
					else {
						if (gageType == GageType.FLOW_GAGE) {
							timeSeries.units = "M3/S";//SI
							gage.setUnitsAndSystem("M3/S", false, DataGage.UNIT_KEEP);
						}
						else if (gageType == GageType.STAGE_GAGE) {
							timeSeries.units = "M";//SI
							gage.setUnitsAndSystem("M", false, DataGage.UNIT_KEEP);
						}								
					}					
					gage.setDssPathname(timeSeries.getFullName(), false);
					gage.setDssFileName(gage.getSourceDssName(), false, false);					
					gage.setIntervalValue(interval, false);	
					
					// The interval is in minutes, so only steps longer than one day (1440) are
					// treated as external DSS records: an hourly step of 60 gives manual entry, a
					// 2-day step of 2880 gives external.
					if (interval > 1440) { // set source type to external DSS record
						gage.setSourceType(GridEntryType.EXTERNAL_DSS);
						gage.writeContainerValues(timeSeries, false);	
					}	
					else { // set source type to manual entry
						gage.setSourceType(GridEntryType.MANUAL_ENTRY); 						
						gage.writeContainerValues(timeSeries, true);    		
					}						
				}
			}
		}
		return boundaryName;
	}

	@Override
	public Map getCellAttributes() {

		String filename = getFilePath();
		Map returnMap = new HashMap();

		FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
		if (fileFormat == null) {			
			Object[] args = {
					filename
			};
			ErrorProcessor.notifyError(17952, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		else { 
			
			//  Create and open the HDF file.
			FileFormat fileLoc = null;
			try {
				fileLoc = fileFormat.createInstance(filename, FileFormat.READ);
				//  Open the file and retrieve the file structure.
				fileLoc.open();
				
				// open the root folder and read metadata	
				Group rootFolder = (Group) fileLoc.get("/");
				List metadataList = rootFolder.getMetadata();

				Iterator iterator = metadataList.iterator();
				Attribute metadata;
								
				while (iterator.hasNext()) {		
					metadata = (Attribute) iterator.next();
					String[] value = (String[]) metadata.getValue();
					// A later attribute with the same name replaces the earlier value.
					returnMap.put(metadata.getName(), value[0]);					
				} 

				// A file without a /Geometry group returns only the root attributes.
				rootFolder = (Group) fileLoc.get("/Geometry");
				if (rootFolder != null) {
					metadataList = rootFolder.getMetadata();

					iterator = metadataList.iterator();
		
					while (iterator.hasNext()) {		
						metadata = (Attribute) iterator.next();
						if (metadata.getName().equalsIgnoreCase("Version")) {
							String[] value = (String[]) metadata.getValue();
							returnMap.put("Geometry Version", value[0]);
						}
					} 
				}
			}
			catch (Exception e) {
				System.out.println("An exception occurred while reading data from HDF5 file: " + filename);
				e.printStackTrace();
			}
			finally {
				if (fileLoc != null) {
					try {
						fileLoc.close();
					} catch (Exception e) {}
				}
			}		
		}
		return returnMap;
	}
}
