package hms.io;

import hec.map.WorldRect;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.VersionInfo;
import hms.core.BasinFiles;
import hms.geometry.GeometryModel;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinOption;
import hms.model.basin.Diversion;
import hms.model.basin.ReachElement;
import hms.model.basin.Reservoir;
import hms.model.basin.RouteMethod;
import hms.model.basin.SnowMethod;
import hms.model.basin.SourceElement;
import hms.model.basin.Subbasin2;
import hms.model.basin.SubbasinElement;
import hms.model.basin.ZoneConfigurationData;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.baseflow.WaterBalanceStore;
import hms.model.basin.erosion.BasinElement;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.interception.InterceptionComponent;
import hms.model.basin.loss.LossRateComponent;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.mesh.BasinComponent;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.mesh.TwoDConnection;
import hms.model.basin.mesh.TwoDModel;
import hms.model.basin.quality.WaterQualityComponent;
import hms.model.basin.surface.SurfaceComponent;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.type.Discretization;
import hms.model.basin.type.FileDiscretization;
import hms.model.basin.type.GdalFileDiscretization;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.model.element.ModelDataSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;
import hms.util.PropertyEntry;
import hms.util.DataTimeUtil;

/**
 * Reads a basin file into the given {@link Basin} object.
 */

public class BasinFileReader extends ParserBase
{
	/** Writes log file. */
	private static final Logger LOG = Logger.getLogger(BasinFileReader.class.getName());

	/** Basin model being read. */
	protected Basin basin;
	/** Element currently being read. */
	protected BasinElement4 element;
	/** Current element's name. */
	protected String elementName;
	/** Data set receiving the method types read from element blocks. */
	protected ModelDataSet simulationData;
	private boolean deficitConstantUsed;
	private boolean greenAmptUsed;
	private boolean modClarkUsed;
	private boolean linearReservoirUsed;
	/**
	 * Passed to every connect and connectDivert call made after the file is read.
	 */
	private boolean validateFlag;
    // downstream connections are collected per element name and connected
    // after the whole file has been read
	/** Downstream connections on all hydrologic elements. */
	protected Map downstreamMap = new HashMap(20);
	/** Divert map for Diversion and Reservoir. */
	protected Map divertMap = new HashMap(5);
    /** Grid cell file path read from the basin header. */
    private String gridCellFilePath;
    /** Grid region name read from the basin header. */
    private String gridRegionName;

    /**
	 * Constructor that takes no arguments.
	 */
	
	public BasinFileReader()
	{
		// connections are not validated unless requested
		validateFlag = false;
	}

	/**
	 * Sets whether connections are validated when they are made.
	 */
	public void setValidateFlag(boolean validateFlag)
	{
		this.validateFlag = validateFlag;
	}

	/**
	 * Reads the global parameters from the basin header.
     * @param baseDirectory directory used to resolve relative paths
	 */	
	private int processBasinHeader(String baseDirectory)
	{
		int tmpNumErrors = 0;

		attachModel(basin);
		
		int numRecords = records.size();

		// process the keywords
		for (int n = 0; n < numRecords; n++)
		{
			currentRecord = (PropertyEntry) records.get(n);
			if (currentRecord.processed == false)
			{
				// skip records without a keyword
				if (currentRecord.keyword == null ||
					currentRecord.keyword.length() < 1)
				{
					currentRecord.processed = true;
					continue;
				}
				// skip records without a value unless the keyword needs none
				if ((currentRecord.value == null ||
					currentRecord.value.length() < 1) &&
					currentRecord.keyword.toLowerCase().compareTo("end") != 0 &&
					currentRecord.keyword.toLowerCase().compareTo(
					"channelaquaticproperties") != 0 &&
					currentRecord.keyword.toLowerCase().compareTo(
					"aquaticproperties") != 0 &&
					currentRecord.keyword.toLowerCase().compareTo(
					"endaquaticproperties") != 0 &&
					currentRecord.keyword.toLowerCase().compareTo(
					"chemicalproperties") != 0 &&
					currentRecord.keyword.toLowerCase().compareTo(
					"endchemicalproperties") != 0 &&
					currentRecord.keyword.toLowerCase().compareTo(
					"sedimentproperties") != 0 &&
					currentRecord.keyword.toLowerCase().compareTo(
					"endsedimentproperties") != 0)

				{
                    currentRecord.processed = true;
					continue;
				}

				// MapFile is accepted and discarded.
				if (currentRecord.keyword.compareToIgnoreCase("MapFile") == 0)
				{
                    currentRecord.processed = true;
				}
                else if (currentRecord.keyword.compareToIgnoreCase("GridCellFile") == 0)
				{
                    // Separators are converted from those the basin was saved with before the path
                    // is resolved against baseDirectory.
                    String gridCellFile = DataTimeUtil.convertSeparators(currentRecord.value,
							basin.savedFilepathSeparator());
                    gridCellFile = DataTimeUtil.resolvePath(baseDirectory, gridCellFile);
                    basin.setGridCellFile(gridCellFile, true);
                    // Kept for resolveModelSource, which subbasin blocks from files older than 4.7
                    // use.
                    this.gridCellFilePath = gridCellFile;
                    currentRecord.processed = true;
                }
                else if (currentRecord.keyword.compareToIgnoreCase("GridRegionName") == 0)
                {
                    // Used as the fallback region name in resolveModelSource when a subbasin block
                    // names none.
                    this.gridRegionName = currentRecord.value;
                    currentRecord.processed = true;
                }
				else if (currentRecord.keyword.compareToIgnoreCase("EnableFlowRatio") == 0)
				{
					// Only "Yes", in any case, enables the option. Any other value, such as "Y" or
					// "true", disables it.
					if (currentRecord.value.compareToIgnoreCase("Yes") == 0)
						basin.setFlowRatioEnabled(true);
					else
						basin.setFlowRatioEnabled(false);
					currentRecord.processed = true;
				}
				else if (currentRecord.keyword.compareToIgnoreCase("ComputeLocalFlowAtJunctions")
					== 0)
				{
					if (currentRecord.value.compareToIgnoreCase("Yes") == 0)
						basin.setComputeLocalFlowAtJunctions(true);
					else
						basin.setComputeLocalFlowAtJunctions(false);
					currentRecord.processed = true;
				}
			   else if (currentRecord.keyword.equalsIgnoreCase("UnregulatedOutputRequired"))
				{
					basin.setUnregulatedOutputRequired("Yes".equalsIgnoreCase(currentRecord.value));
					currentRecord.processed = true;
				}
				// ignored
				else if (currentRecord.keyword.equalsIgnoreCase("Terrain"))
				{
					basin.getTerrainReference().setName(currentRecord.value);
					currentRecord.processed = true;
				}
				else if (currentRecord.keyword.compareToIgnoreCase("AllowBlending") == 0)
				{
                    currentRecord.processed = true;
				}
				else if (currentRecord.keyword.compareToIgnoreCase("MissingFlowToZero") == 0)
				{
					if (currentRecord.value.compareToIgnoreCase("Yes") == 0)
						basin.setMissingFlowToZero(true);
					else
						basin.setMissingFlowToZero(false);
					currentRecord.processed = true;
				}
			}
		}

		// The sediment settings (Enable Sediment Routing, the grade scale and sediment properties)
		// are read from the header block too.
		basin.getModelSettings().getSedimentSettings().readProperties(records);

		// Header data is read from all header records, processed or not, before unused records are
		// checked.
		basin.getHeaderData().read(records);
		checkUnusedRecords(basin);

		// The header counts no errors, so this is always 0.
		return tmpNumErrors;

	}


	/**
	 * Reads in the specified file.
	 * @param pathToDataFile file to read
     * @param basin current basin model
     * @param baseDirectory
     *            base directory for finding included paths
	 * @param checkVersions if true, version based updates of the basin model are applied
	 * @return the number of errors encountered, or -1 if the file could not be read
	 */
    public int readFile(String pathToDataFile, Basin basin, String baseDirectory, boolean checkVersions)
	{
		this.errorCount = 0;

		// clear connections left from a previous read
		downstreamMap.clear();
		divertMap.clear();

		// These flags are filled in while subbasins are read and consulted only after the whole
		// file has been read.
		deficitConstantUsed = false;
		greenAmptUsed = false;
		modClarkUsed = false;
		linearReservoirUsed = false;

		this.basin = basin;
		// Events are suspended and model modification is ignored while reading. Both are restored
		// before the method returns.
		this.basin.getElementManager().suspendEvents();
		this.basin.setAcceptModelModified(false);

		// Method types from subbasin and reach blocks go into whichever data set is current when
		// the read starts.
		simulationData = ModelRegistry.getDataSetManager().getCurrentDataSet();

		// open the file and read the first block
		BufferedReader reader = openFile(pathToDataFile);
		if (reader == null)
		{
			return abortRead(reader);
		}
		// The first block must begin with a Basin record. An empty file or any other first keyword
		// is reported as error 11051, and -1 is returned.
		int numRecords = DataTimeUtil.readRecords(reader, records, false, false);
		if (numRecords == 0)
		{
			Object[] args1 = new Object[1];
			args1[0] = pathToDataFile;
			ErrorProcessor.notifyError(11051, args1,
				ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			return abortRead(reader);
		}
		currentRecord = (PropertyEntry) records.get(0);
		if (currentRecord == null || currentRecord.keyword == null ||
			currentRecord.keyword.compareToIgnoreCase("Basin") != 0)
		{
			Object[] args2 = new Object[1];
			args2[0] = pathToDataFile;
			ErrorProcessor.notifyError(11051, args2,
				ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			return abortRead(reader);
		}
        currentRecord.processed = true;

        // read the global keywords from the header
        processBasinHeader(baseDirectory);

		// read in all of the data from the file
		while (DataTimeUtil.readRecords(reader, records, false, false) != 0)
		{
			numRecords = records.size();

			// only the first keyword identifies the block
			currentRecord = (PropertyEntry) records.get(0);

			// A block whose first record has no keyword is skipped without examining its other
			// records.
			if (currentRecord.keyword == null || currentRecord.keyword.length() < 1)
			{
                currentRecord.processed = true;
				continue;
			}

			if (currentRecord.keyword.compareToIgnoreCase("DefaultAttributes") == 0)
			{
                this.basin.readDefaultAttributes(this.records);
				checkUnusedRecords(this.basin);
			}
			else if (currentRecord.keyword.compareToIgnoreCase("BasinLayerProperties") == 0)
			{
                this.basin.readLayerProperties(this.records, baseDirectory);
			}
			else if (currentRecord.keyword.compareToIgnoreCase("BasinSpatialProperties") == 0)
			{
                this.basin.readSpatialProperties(this.records, baseDirectory);
			}
			else if (currentRecord.keyword.compareToIgnoreCase("BasinSchematicProperties") == 0)
			{
                this.basin.readSchematicProperties(this.records, baseDirectory);
				checkUnusedRecords(basin);

				// With no map view the locations are always read. With a map view they are read
				// when there is more than one layer or the schematic is empty, unless already
				// loaded. With a single layer and a non-empty schematic they are always read.
				if(basin.getMapView() == null)
				{
					this.basin.readElementLocations(this.records, baseDirectory);
				}
				else if(basin.getMapView().getLayerCount() > 1 ||
					basin.getSchematic().getElements(false).size() <= 0)
				{
					if (basin.getLocationStatus().isLoaded())
					{ // already read
					}
					else
						this.basin.readElementLocations(this.records, baseDirectory);
				}
				else
				{
					this.basin.readElementLocations(this.records, baseDirectory);
				}
			}
            else if (currentRecord.keyword.equalsIgnoreCase("BreakPoint"))
            {
                this.basin.readBreakPoint(this.records);
            }
            else if (currentRecord.keyword.equalsIgnoreCase("ComputationPoint"))
            {
                this.groupComputationPoints();
            }
            else if (currentRecord.keyword.equalsIgnoreCase("ZoneConfiguration"))
            {
                this.groupZoneConfigurations();
            }
            else if (currentRecord.keyword.equalsIgnoreCase("Land-SurfacePoint"))
            {
                this.groupLandSurfacePoints();
            }
            else if (currentRecord.keyword.compareToIgnoreCase("SoilMoistureUnit") == 0)
            {
                this.readSoilMoistureUnit();
				checkUnusedRecords(this.basin);
			}
            else if (currentRecord.keyword.compareToIgnoreCase("SmaTime-SeriesTable") == 0)
			{
				// Time-series table blocks are ignored, and only their first record is marked
				// processed.
				currentRecord.processed = true;
			}
			// read the element
			else
			{
				ElementType elementType;
                // A gridded subbasin block is read as an ordinary subbasin.
                if (currentRecord.keyword.equalsIgnoreCase("GriddedSubbasin"))
                {
                    elementType = ElementType.SUBBASIN;
                }
                else
                {
                    // Keywords that name no element type give UNSPECIFIED, which is handled below.
                    elementType = ElementType.fromName(currentRecord.keyword);
                }
				elementName = currentRecord.value;
				// subbasin and reach blocks may carry their own method types
				if (elementType.equals(ElementType.SUBBASIN) ||
					elementType.equals(ElementType.REACH))
				{
                    // Marked before applyMethodParameters so the element's header record is not
                    // examined as a method keyword.
                    currentRecord.processed = true;
					this.applyMethodParameters();
				}
				else if (elementType.equals(ElementType.UNSPECIFIED))
				{
					// An unknown block is reported as a note rather than an error, and no element
					// is created. Its records are still checked for unused keywords.
					Object[] args3 = new Object[2];
					args3[0] = pathToDataFile;
					args3[1] = currentRecord.keyword + ":" + currentRecord.value;
					ErrorProcessor.notifyError(11052, args3,
						ErrorLevel.NOTE,
						ErrorDestination.DISPLAYLIST);
					checkUnusedRecords(this.basin);
					continue;
				}
				else
				{
					currentRecord.processed = true;
				}
				element = this.basin.createElement(elementName, elementType);
				// When no element is created, the block's records are only passed to
				// checkUnusedRecords.
				if (element == null)
				{
					checkUnusedRecords(this.basin);
				}
				else
				{
					element.setPlaced(false);

					attachElement(element);
					element.readCommonProperties(this.records);
					ParamRange mce = new ParamRange();
					// Precision 2 applies to the ReferenceFlow value parsed below.
					mce.setPrecision(2);

					// read in the remaining data from this element
					for (int n = 0; n < numRecords; n++)
					{
						currentRecord = (PropertyEntry) records.get(n);
						if (currentRecord.processed == false)
						{
							// skip records without a keyword
							if (currentRecord.keyword == null ||
								currentRecord.keyword.length() < 1)
							{
                                currentRecord.processed = true;
								continue;
							}
							// Connections are only collected here because the downstream element
							// may be defined later in the file. validateConnections makes them
							// once all elements exist.
							if (currentRecord.keyword.compareToIgnoreCase("Downstream") == 0)
							{
								// multiple connections are allowed so collect
								// them in a list
								List list = (List) this.downstreamMap.get(elementName);
								if (list == null)
									list = new ArrayList(2);

								// add the new connection to the list
								list.add(currentRecord.value);

								// write the list into the map
								this.downstreamMap.put(elementName, list);
                                currentRecord.processed = true;
							}
							else if (currentRecord.keyword.equalsIgnoreCase("ComputationPoint"))
							{
                                element.setComputationPoint(
                                    currentRecord.value.equalsIgnoreCase("Yes"));
                                currentRecord.processed = true;
							}
							else if (currentRecord.keyword.compareToIgnoreCase(
									 "ObservedHydrographGage") == 0)
							{
								element.setObservedFlowGage(currentRecord.value);
                                currentRecord.processed = true;
							}
							else if (currentRecord.keyword.compareToIgnoreCase(
									 "ObservedStageGage") == 0)
							{
								element.setStageGage(currentRecord.value);
                                currentRecord.processed = true;
							}
							else if (currentRecord.keyword.compareToIgnoreCase(
								"ObservedSedimentGage") == 0)
							{
								element.setSedimentGage(currentRecord.value);
                                currentRecord.processed = true;
							}
							else if (currentRecord.keyword.compareToIgnoreCase("ReferenceOutflowGage")
									 == 0)
							{
								element.setReferenceOutflowGage(currentRecord.value);
                                currentRecord.processed = true;
							}
							else if (currentRecord.keyword.compareToIgnoreCase("ReferenceFlow") == 0)
							{
								mce.parse(currentRecord.value);
								element.setReferenceFlow(mce.getValue());
                                currentRecord.processed = true;
							}
							else if (currentRecord.keyword.compareToIgnoreCase("ReferenceFlowLabel") ==
									 0)
							{
								element.setReferenceFlowLabel(currentRecord.value);
                                currentRecord.processed = true;
							}
                            else if (currentRecord.keyword.compareToIgnoreCase("ReferencePicture") == 0)
                            {
                                // resolve the picture path against the base directory
                                String referencePicture = DataTimeUtil.convertSeparators(currentRecord.value,
                                        this.basin.savedFilepathSeparator());
                                referencePicture = DataTimeUtil.resolvePath(baseDirectory, referencePicture);
                                this.element.setReferencePicture(referencePicture, true);
                                currentRecord.processed = true;
                            }
							else if (currentRecord.keyword.compareToIgnoreCase("RatingTableInDSS") == 0)
							{
								// RatingTableInDSS and BlendMethod are accepted and discarded.
								currentRecord.processed = true;
							}
							else if (currentRecord.keyword.compareToIgnoreCase("RatingTableName") == 0)
							{
								element.setStageFlowTable(currentRecord.value);
                                currentRecord.processed = true;
							}
							else if (currentRecord.keyword.compareToIgnoreCase("BlendMethod") == 0)
							{
                                currentRecord.processed = true;
							}

						}
					}

					// read the type specific element data
					if (elementType.equals(ElementType.SUBBASIN))
					{
						this.readSubbasin();
					}
					else if (elementType.equals(ElementType.REACH))
					{
						this.readReach();
					}
					else if (elementType.equals(ElementType.JUNCTION))
					{
						this.readJunction();
					}
					else if (elementType.equals(ElementType.SOURCE))
					{
						this.readSource();
					}
					else if (elementType.equals(ElementType.SINK))
					{
						this.readSink();
					}
					else if (elementType.equals(ElementType.DIVERSION))
					{
						this.readDiversion();
					}
					else if (elementType.equals(ElementType.RESERVOIR))
					{
						this.readReservoir();
					}
					checkUnusedRecords(this.basin);
				}
			}
			// end of loop through elements
		}
        // connect the elements read from the file
        this.validateConnections();

        List unspecifiedElements = basin.getElementsOfType(ElementType.UNSPECIFIED);
        // Unspecified elements are placed first and then flagged as placed.
        basin.placeElements(unspecifiedElements);
        for (BasinElement4 unspecifiedElement : (List<BasinElement4>) unspecifiedElements)
        {
            unspecifiedElement.setPlaced(true);
        }
        // without unspecified elements the extents are left undefined
        if(unspecifiedElements.isEmpty())
        {
            // With no unspecified elements the schematic extents are set to NaN.
            basin.getSchematic().setNativeExtent(new WorldRect(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
            basin.getSchematic().setExtent(new WorldRect(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
        }

		// close the file
		try
		{
			reader.close();
		}
		catch (IOException e)
		{
			System.out.println("File IO Exception: " + reader.toString());
			System.out.println(e.getMessage());
			e.printStackTrace();
		}

		// only apply version updates when no errors were found
		if(this.errorCount == 0)
		{
			// Files saved at 3.0 or earlier also get their schematic refit.
			if(basin.savedModelVersion().length() == 0 || VersionInfo.compare(
				basin.savedModelVersion(), "3.0") <= 0)
			{
				basin.getSchematic().refit();

				basin.setUpdateRequired(true);
			}
			// The deficit constant, GREEN_AMPT and linear reservoir checks need checkVersions, but
			// the 3.0, 4.0 and current version checks do not. The update flag can therefore be set
			// while the file is left unwritten. For example, a file saved at 3.5 that uses
			// GREEN_AMPT needs an update, while one saved at 3.6 does not by this rule.
			if(this.deficitConstantUsed && checkVersions && basin.getDeficitConstantCount() > 0)
			{
				basin.setUpdateRequired(true);
			}
			if(this.greenAmptUsed && checkVersions &&
				(basin.savedModelVersion().length() == 0 ||
				 VersionInfo.compare(
				basin.savedModelVersion(), "3.5") <= 0) &&
				basin.getGreenAmptCount() > 0)
			{
				basin.setUpdateRequired(true);
			}
			if(this.linearReservoirUsed && checkVersions &&
				(basin.savedModelVersion().length() == 0 ||
				VersionInfo.compare(
				basin.savedModelVersion(), "4.3") <= 0) &&
				basin.getLinearReservoirCount() > 0)
			{
				basin.setUpdateRequired(true);
			}
			if((basin.savedModelVersion().length() == 0 ||
				VersionInfo.compare(
				basin.savedModelVersion(), "4.0") <= 0) &&
				basin.getLegacyElementCount() > 0)
			{
				basin.setUpdateRequired(true);
			}
            if(basin.savedModelVersion().length() == 0 ||
                VersionInfo.compare(basin.savedModelVersion(), VersionInfo.currentVersion(3)) 
                < 0)
            {
                basin.setUpdateRequired(true);
            }
			if(checkVersions && basin.isUpdateRequired())
			{
				// The updated model overwrites the file just read.
				basin.write(pathToDataFile);
				ModelRegistry.refresh();
			}

		}

		// Checked after any rewrite and also when errors were found. A file that cannot be written
		// disables saving.
		File test = new File(pathToDataFile);
		if(!test.canWrite())
		{
			basin.setSavePermitted(false);
		}

		basin.getElementManager().resumeEvents();

		basin.setAcceptModelModified(true);
		return this.errorCount;
	}

	/**
	 * Closes the reader, if any, restores events and model modification tracking, and returns -1.
	 */
	private int abortRead(BufferedReader reader)
	{
		if (reader != null)
		{
			try
			{
				reader.close();
			}
			catch (IOException e)
			{
				LOG.log(Level.WARNING, e, e::getMessage);
			}
		}
		this.basin.getElementManager().resumeEvents();
		this.basin.setAcceptModelModified(true);
		return -1;
	}

	/**
	 * Populates the current subbasin data block from a basin file to the model.
	 */
	protected void readSubbasin()
	{
		// for reading area and flow ratio values
		ParamRange mce = new ParamRange();
		mce.setPrecision(2);
		// determines if the canopy method needs to be initialized to none
		boolean hasCanopy = false;
		boolean hasSurface = false;
		boolean hasLossrate = false;
		boolean hasTransform = false;
		boolean hasBaseflow = false;

		// cast the hydrologic element to be the subbasin subclass
        Subbasin2 sub = (Subbasin2) element;
		// resolve the discretization
        Discretization data = null;
		// Files saved at 4.7 or later store their discretization in the subbasin block. Older
		// files derive it from region names or the grid cell file.
		if (VersionInfo.compare(basin.savedModelVersion(), "4.7") >= 0)
        {
            data = Discretization.read(records);
            String path = BasinFiles.getPath(basin).toString();
            if(data instanceof GdalFileDiscretization && !data.getPath().equals(path))
            {
                // Reset an outdated path reference to this basin model's path.
                data =  GdalFileDiscretization.create(BasinFiles.getPath(basin).toString());
            }
            // Otherwise, retain the discretization just read.
        }
        else
        {
            data = resolveModelSource();
        }
        sub.setDiscretization(data);
        // Each subbasin gets an entry keyed by its name in this basin's discretization map. The
        // entry holds the result of Discretization.copy, not the object set on the subbasin.
        ModelRegistry.getDiscretizationMap(basin.name()).put(sub.getName(), Discretization.copy(data));
        
        // read in the parameters specific to this subbasin
        int numRecords = records.size();
		for (int n = 0; n < numRecords; n++)
		{
			currentRecord = (PropertyEntry) records.get(n);
            if (currentRecord.processed == false)
            {
                // Area and FlowRatio are parsed with precision 2.
                if (currentRecord.keyword.compareToIgnoreCase("Area") == 0)
                {
                    mce.parse(currentRecord.value);
                    element.setArea(mce.getValue());
                    currentRecord.processed = true;
                }
                else if (currentRecord.keyword.compareToIgnoreCase("FlowRatio") == 0)
                {
                    // a flow ratio on a subbasin enables flow ratios on the basin
                    basin.setFlowRatioEnabled(true);
                    mce.parse(currentRecord.value);
                    sub.setFlowRatio(mce.value());
                    currentRecord.processed = true;
                }
                else if (currentRecord.keyword.compareToIgnoreCase("ObservedSweGage") == 0)
                {
                    sub.setObservedSweGage(currentRecord.value);
                    currentRecord.processed = true;
                }
                else if (currentRecord.keyword.equalsIgnoreCase("Canopy") ||
                        currentRecord.keyword.equalsIgnoreCase("Canopy1") ||
                        currentRecord.keyword.equalsIgnoreCase("Canopy2"))
                {
                    // an unknown method name (here and in the branches below) is left a keyword
                    // not read, and the method is left as with no keyword
                    if (GriddingMode.fromName(currentRecord.value).equals(GriddingMode.UNSPECIFIED)) continue;
                    currentRecord.processed = true;
                    // Canopy and Canopy1 both fill the first pane; only Canopy2 fills the second.
                    int index = 1;
                    if (currentRecord.keyword.equalsIgnoreCase("Canopy2"))
                    {
                        index = 2;
                    }
                    this.applyCanopy(GriddingMode.fromName(currentRecord.value), index);
                    hasCanopy = true;
                }
                else if (currentRecord.keyword.equalsIgnoreCase("Surface") ||
                        currentRecord.keyword.equalsIgnoreCase("Surface1") ||
                        currentRecord.keyword.equalsIgnoreCase("Surface2"))
                {
                    if (SurfaceMethod.fromName(currentRecord.value).equals(SurfaceMethod.UNSPECIFIED)) continue;
                    currentRecord.processed = true;
                    int index = 1;
                    if (currentRecord.keyword.equalsIgnoreCase("Surface2"))
                    {
                        index = 2;
                    }
                    this.applySurface(SurfaceMethod.fromName(currentRecord.value), index);
                    hasSurface = true;
                }
                else if (currentRecord.keyword.equalsIgnoreCase("lossrate") ||
                        currentRecord.keyword.equalsIgnoreCase("lossrate1") ||
                        currentRecord.keyword.equalsIgnoreCase("lossrate2"))
                {
                    if (LossMethodType.fromName(currentRecord.value).equals(LossMethodType.UNSPECIFIED_LOSS_RATE)) continue;
                    currentRecord.processed = true;
                    // Same pane rule as the canopy and surface keywords.
                    int index = 1;
                    if (currentRecord.keyword.equalsIgnoreCase("lossrate2"))
                    {
                        index = 2;
                    }
                    LossMethodType lossRateMethod = LossMethodType.fromName(currentRecord.value);
                    this.applyLossrate(lossRateMethod, index);
                    hasLossrate = true;
                    // with these loss methods an existing simple canopy or
                    // surface method counts as set
                    if (lossRateMethod.equals(LossMethodType.DEFICIT_CONSTANT))
                    {
                        if (!hasCanopy && sub.getCanopyMethod().equals(GriddingMode.SIMPLE))
                            hasCanopy = true;
                        if (!hasSurface && sub.getSurfaceMethod().equals(SurfaceMethod.SIMPLE))
                            hasSurface = true;
                    }
                    else if (lossRateMethod.equals(LossMethodType.GRIDDED_DEFICIT_CONSTANT))
                    {
                        if (!hasCanopy && sub.getCanopyMethod().equals(GriddingMode.SIMPLE))
                            hasCanopy = true;
                        if (!hasSurface && sub.getSurfaceMethod().equals(SurfaceMethod.SIMPLE))
                            hasSurface = true;
                    }
                    else if (lossRateMethod.equals(LossMethodType.SOIL_MOISTURE_ACCOUNT))
                    {
                        if (!hasCanopy && sub.getCanopyMethod().equals(GriddingMode.SIMPLE))
                            hasCanopy = true;
                        if (!hasSurface && sub.getSurfaceMethod().equals(SurfaceMethod.SIMPLE))
                            hasSurface = true;
                    }
                    else if (lossRateMethod.equals(LossMethodType.GRIDDED_SOIL_MOISTURE_ACCOUNT))
                    {
                        if (!hasCanopy && sub.getCanopyMethod().equals(GriddingMode.GRIDDED_SIMPLE))
                            hasCanopy = true;
                        if (!hasSurface && sub.getSurfaceMethod().equals(SurfaceMethod.GRIDDED_SIMPLE))
                            hasSurface = true;
                    }
                }
                else if (currentRecord.keyword.equalsIgnoreCase("transform"))
                {
                    if (TransformMethod.fromName(currentRecord.value).equals(TransformMethod.UNSPECIFIED_TRANSFORM)) continue;
                    currentRecord.processed = true;
                    TransformMethod transformMethod = TransformMethod.fromName(currentRecord.value);
                    // A null component means the chosen method has no parameters to read.
                    BasinComponent transformComponent = sub.setTransformMethod(transformMethod);
                    if (transformComponent != null)
                    {
                        transformComponent.read(this.records);
                    }
                    if (transformMethod.equals(TransformMethod.MOD_CLARK))
                    {
                        modClarkUsed = true;
                    }
                    hasTransform = true;
                }
                else if (currentRecord.keyword.equalsIgnoreCase("baseflow"))
                {
                    if (BaseflowMethod.fromName(currentRecord.value).equals(BaseflowMethod.UNSPECIFIED_BASEFLOW)) continue;
                    currentRecord.processed = true;
                    BaseflowMethod baseFlowMethod = BaseflowMethod.fromName(currentRecord.value);
                    WaterBalanceStore baseflowComponent = sub.setBaseflowMethod(baseFlowMethod);
                    if (baseflowComponent != null)
                    {
                        baseflowComponent.read(this.records);
                    }
                    if (baseFlowMethod.equals(BaseflowMethod.LINEAR_RESERVOIR))
                    {
                        linearReservoirUsed = true;
                    }
                    hasBaseflow = true;
                }
                else if (currentRecord.keyword.equalsIgnoreCase("waterquality"))
                {
                    if (!BasinOption.fromName(currentRecord.value).name().equalsIgnoreCase(currentRecord.value)) continue;
                    currentRecord.processed = true;
                    WaterQualityComponent qualityComponent = sub.setWaterQualityMethod(BasinOption.fromName(currentRecord.value));
                    if (qualityComponent != null)
                    {
                        qualityComponent.read(this.records);
                    }
                }
                else if (currentRecord.keyword.equalsIgnoreCase("erosion"))
                {
                    if (ErosionMethod.fromName(currentRecord.value).equals(ErosionMethod.UNSPECIFIED)) continue;
                    currentRecord.processed = true;
                    BasinElement erosionComponent = sub.setErosionMethod(ErosionMethod.fromName(currentRecord.value));
                    if (erosionComponent != null)
                    {
                        erosionComponent.read(this.records);
                    }
                }
                else if (currentRecord.keyword.equalsIgnoreCase("snow"))
                {
                    if (Arrays.stream(SnowMethod.values()).noneMatch(m -> m.name().equals(currentRecord.value.trim()))) continue;
                    currentRecord.processed = true;
                    sub.setSnowMethod(SnowMethod.valueOf(currentRecord.value.trim()));
                    if (sub.getRoutingComponent() instanceof SnowMethod.LumpedSnow snow)
                    {
                        snow.read(this.records);
                    }
                }
                else if (currentRecord.keyword.equalsIgnoreCase("beginsnow") && sub instanceof SubbasinElement element)
                {
                    if (Arrays.stream(hms.model.met.snow.SnowMethod.values()).noneMatch(m -> m.name().equals(currentRecord.value.trim()))) continue;
                    // the gridded snow's block (hybrid or energy budget), up to its End Snow line
                    currentRecord.processed = true;
                    hms.model.basin.snow.BasinComponent griddedSnow = element.getGriddedSnow(
                        hms.model.met.snow.SnowMethod.valueOf(currentRecord.value.trim()));
                    if (griddedSnow != null)
                    {
                        griddedSnow.readProperties(this.records);
                        for (Object o : this.records)
                        {
                            if (o instanceof PropertyEntry entry && (entry.consumed
                                    || entry.keyword.equalsIgnoreCase("endsnow")))
                            {
                                entry.processed = true;
                            }
                        }
                    }
                }
            }
		}

		// if no canopy or surface methods were set then
		// assume they are using none methods
		if (!hasCanopy)
		{
			// Second methods are reset only for a kinematic wave transform. The transform tested
			// is the one read or already on the element, because the transform default is applied
			// further down.
			sub.setCanopyMethod(GriddingMode.NONE);
			// kinematic wave also resets the second method
			if (sub.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE))
				sub.setSecondCanopyMethod(GriddingMode.NONE);
		}
		if (!hasSurface)
		{
			sub.setSurfaceMethod(SurfaceMethod.NONE);
			// kinematic wave also resets the second method
			if (sub.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE))
				sub.setSecondSurfaceMethod(SurfaceMethod.NONE);
		}
		if (!hasLossrate)
		{
			sub.setLossRateMethod(LossMethodType.LOSS_RATE_NONE);
			// kinematic wave also resets the second method
			if (sub.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE))
				sub.setSecondLossRateMethod(LossMethodType.LOSS_RATE_NONE);
		}
		if (!hasTransform)
		{
			sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
		}
		if (!hasBaseflow)
		{
			sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
		}
		// A 2D diffusion wave transform with linear reservoir baseflow is switched to the mesh
		// linear reservoir interflow method. linearReservoirUsed stays true for such a subbasin.
		if (sub.getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE)
				&& sub.getBaseflowMethod().equals(BaseflowMethod.LINEAR_RESERVOIR))
		{
			sub.setBaseflowMethod(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW);
		}
	}

    /**
     * Populates the canopy model contents from a basin file
     * 
     * @param index
     *            whether to initialize pane 1 or pane 2
     */
    private void applyCanopy(GriddingMode canopy, int index)
    {
        InterceptionComponent component = null;
        if(index == 1)
        {
            component = ((Subbasin2) element).setCanopyMethod(canopy);
        }
        else if(index == 2)
        {
            component = ((Subbasin2) element).setSecondCanopyMethod(canopy);
        }
        if (component != null)
        {
            component.read(records);
        }
    }
    /**
     * Populates the surface model contents from a basin file
     * 
     * @param index
     *            whether to initialize pane 1 or pane 2
     */
    private void applySurface(SurfaceMethod surface, int index)
    {
        SurfaceComponent component = null;
        if(index == 1)
        {
            component = ((Subbasin2) element).setSurfaceMethod(surface);
        }
        else if(index == 2)
        {
            component = ((Subbasin2) element).setSecondSurfaceMethod(surface);
        }
        if (component != null)
        {
            component.read(records);
        }
    }
    /**
     * Populates the loss rate model contents from a basin file
     * 
     * @param index
     *            whether to initialize pane 1 or pane 2
     */
    private void applyLossrate(LossMethodType loss, int index)
    {
        LossRateComponent component = null;
        // Any index other than 1 or 2 leaves the component null, so nothing is read, but the
        // version flags below are still updated.
        if(index == 1)
        {
            component = ((Subbasin2) element).setLossRateMethod(loss);
        }
        else if(index == 2)
        {
            component = ((Subbasin2) element).setSecondLossRateMethod(loss);
        }
        boolean parameterHasBeenRead = false;
        if (component != null)
        {
            parameterHasBeenRead = component.read(records);
        }
        if (loss.equals(LossMethodType.DEFICIT_CONSTANT))
        {
            // This is assigned rather than combined. After the file is read it reflects only the
            // last DEFICIT_CONSTANT loss method read, and is true when that component reported
            // reading a parameter.
            deficitConstantUsed = parameterHasBeenRead;
        }
        else if (loss.equals(LossMethodType.GREEN_AMPT))
        {
            // Set whenever GREEN_AMPT is chosen, whether or not a parameter was read.
            this.greenAmptUsed = true;
        }
    }

	/**
	 * Populates the reach parameters from a basin file
	 */
	protected void readReach()
	{
		ReachElement reach = (ReachElement) element;
		reach.readRecords(this.records);
	}

	/**
	 * Junctions have no additional parameters to read.
	 */
	protected void readJunction()
	{
	}

	/**
	 * Read source parameters
	 */
	protected void readSource()
	{
		SourceElement source = (SourceElement) element;
		source.readRecords(this.records);
	}

	/**
	 * Sinks have no additional parameters to read.
	 */
	protected void readSink()
	{
	}

	/**
	 * Read diversion parameters
	 */
	protected void readDiversion()
	{
		Diversion diversion = (Diversion) element;
		// read the base data
		diversion.readProperties(this.records);

		// read the DivertTo keyword
		int numRecords = this.records.size();
		for (int n = 0; n < numRecords; n++)
		{
			currentRecord = (PropertyEntry) records.get(n);
			if(currentRecord.processed == false)
			{
				if (currentRecord.keyword.compareToIgnoreCase("DivertTo") == 0)
				{
					// record the divert connection
					this.divertMap.put(this.elementName, currentRecord.value);
                    currentRecord.processed = true;
				}
			}
		}
	}

	/**
	 * Read reservoir parameters
	 */
	protected void readReservoir()
	{
		Reservoir reservoirInfo = (Reservoir) element;
		// read the base data
		reservoirInfo.readProperties(this.records);

		// read the AuxiliaryFlowTo keyword
		int numRecords = records.size();
		for (int n = 0; n < numRecords; n++)
		{
			currentRecord = (PropertyEntry) records.get(n);
			if(currentRecord.processed == false)
			{
				if (currentRecord.keyword.equalsIgnoreCase("AuxiliaryFlowTo"))
				{
					// record the auxiliary flow connection
					this.divertMap.put(this.elementName, currentRecord.value);
                    currentRecord.processed = true;
				}
			}
		}
	}

	/**
	 * Groups the unprocessed records into computation point blocks
	 * and adds each block to the basin model.
	 */
	private void groupComputationPoints()
	{
		List list = new ArrayList();
		for(Object o : this.records)
		{
            // None of the grouped records are marked processed.
            PropertyEntry record = (PropertyEntry) o;
			// only records not processed yet are grouped
			if(record.processed == false)
			{
				// a begin keyword starts a new block, an end keyword completes it
				if(record.keyword.equalsIgnoreCase("ComputationPoint"))
				{
					list.clear();
					list.add(record);
				}
				else if(record.keyword.equalsIgnoreCase("EndComputationPoint") )
				{
					list.add(record);
					this.basin.addComputationPoint(list);
				}
				// just add to list of records
				else
				{
					list.add(record);
				}
			}
		}
	}
	/**
	 * Group zone configurations
	 */
	private void groupZoneConfigurations()
	{
		List list = new ArrayList();
		for(Object o : this.records)
		{
            PropertyEntry record = (PropertyEntry) o;
			// only records not processed yet are grouped
			if(record.processed == false)
			{
				// a begin keyword starts a new block, an end keyword completes it
				if(record.keyword.equalsIgnoreCase("ZoneConfiguration"))
				{
					list.clear();
					list.add(record);
				}
				else if(record.keyword.equalsIgnoreCase("EndZoneConfiguration") )
				{
					list.add(record);
					this.basin.addZoneConfiguration(list);
				}
				// just add to list of records
				else
				{
					list.add(record);
				}
			}
		}
	}

	/**
	 * Group land surface points configurations
	 */
	private void groupLandSurfacePoints()
	{
		List list = new ArrayList();
		for(Object o : this.records)
		{
            PropertyEntry record = (PropertyEntry) o;
			// only records not processed yet are grouped
			if(record.processed == false)
			{
				// a begin keyword starts a new block, an end keyword completes it
				if(record.keyword.equalsIgnoreCase("Land-SurfacePoint"))
				{
					list.clear();
					list.add(record);
				}
				else if(record.keyword.equalsIgnoreCase("EndLand-SurfacePoint") )
				{
					list.add(record);
					this.basin.addLandSurfacePoint(list);
				}
				// just add to list of records
				else
				{
					list.add(record);
				}
			}
		}
	}

	/**
	 * Subbasin and Reach blocks may have their own Transform,
	 * Baseflow, Lossrate or Route method types, which are stored
	 * in the simulation data. The records are not marked as processed.
	 */
	private void applyMethodParameters()
	{
		// Runs before the element-specific readers. It leaves records unprocessed so those readers
		// still apply the same method keywords to the element.
		int numRecords = records.size();

		for (int i = 0; i < numRecords; i++)
		{
			currentRecord = (PropertyEntry) records.get(i);
			// only look at records not processed yet
			if(currentRecord.processed == false)
			{
				// this is used in Reach and Subbasin
				if( currentRecord.keyword.compareToIgnoreCase("Lossrate") == 0 ||
					currentRecord.keyword.compareToIgnoreCase("Lossrate1") == 0)
				{
					// Only Lossrate and Lossrate1 are recorded here. Each match overwrites the
					// current data set's method, so the last subbasin or reach block in the file
					// decides the stored value.
					simulationData.setLossRateMethod(LossMethodType.fromName(currentRecord.value));
				}
				else if(currentRecord.keyword.compareToIgnoreCase("Transform") == 0)
				{
					simulationData.setTransformMethod(TransformMethod.fromName(currentRecord.value));
				}
				else if(currentRecord.keyword.compareToIgnoreCase("Baseflow") == 0)
				{
					simulationData.setBaseflowMethod(BaseflowMethod.fromName(currentRecord.value));
				}
				else if(currentRecord.keyword.compareToIgnoreCase("Route") == 0)
				{
					simulationData.setRouteMethod(RouteMethod.fromName(currentRecord.value));
				}
			}
		}
	}

	/**
	 * Checks whether a keyword names a Transform, Baseflow or Lossrate
	 * method type.
	 * @param keyword check for this keyword
	 * @return true if the keyword names one of these method types
	 */
	public static boolean isMethodKeyword(String keyword)
	{
		// Route is not counted here, although applyMethodParameters handles it. Lossrate2 is
		// counted.
		if( keyword.compareToIgnoreCase("Lossrate") == 0)
		{
			return true;
		}
		else if( keyword.compareToIgnoreCase("Lossrate1") == 0)
		{
			return true;
		}
		else if(keyword.compareToIgnoreCase("Lossrate2") == 0)
		{
			return true;
		}
		else if(keyword.compareToIgnoreCase("Transform") == 0)
		{
			return true;
		}
		else if(keyword.compareToIgnoreCase("Baseflow") == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Makes the downstream, internal 2D and divert connections collected while
	 * reading the file.
	 */
	private void validateConnections()
	{
		List<String> names = this.basin.getElementManager().getElementNames();
		for (String name : names)
		{
			List list = (List) this.downstreamMap.get(name);
			if (list != null)
			{
				for (Object item : list)
				{
					String downElement = (String) item;
					// make the connection
					if (this.basin.connect(name, downElement,validateFlag) != 0)
					{
						ErrorProcessor.notifyError(11059,
							new Object[]
							{
								name, downElement},
							hms.ErrorLevel.ERROR,
							hms.ErrorDestination.DISPLAYLIST);
					}
				}
			}
		}
		// Internal 2D connections come after all downstream connections. One is attempted for each
		// internal name of each 2D connection on subbasins using the 2D diffusion wave transform.
		for (Subbasin2 sb : basin.getElementManager().getSubbasins(TransformMethod.TWO_D_DIFFUSION_WAVE))
		{
			GeometryModel geometryModel = ((TwoDModel) sb.getTransformComponent()).getMesh();
			Map connectionMap = geometryModel != null ? geometryModel.getBasinElements() : null;
			if (connectionMap == null || connectionMap.isEmpty())
				continue;
			for (Object objValue : connectionMap.entrySet())
			{
				Map.Entry<String, TwoDConnection> twoDEntry = (Map.Entry<String, TwoDConnection>) objValue;
				TwoDConnection twoDConnection = twoDEntry.getValue();
				List<String> internalConnections = twoDConnection.getDownstreamLinkNames();
				if (internalConnections != null && !internalConnections.isEmpty())
				{
					for (String internalConnection : internalConnections)
					{
						if (basin.connect(twoDConnection.getName(), internalConnection,
								validateFlag) != 0)
						{
							ErrorProcessor.notifyError(11061,
									new Object[] { twoDConnection.getName(),
											internalConnection },
									hms.ErrorLevel.ERROR,
									hms.ErrorDestination.DISPLAYLIST);
						}
					}
				}
			}
		}
		downstreamMap.clear();

		// do the same with the diversion map
		names = new ArrayList(this.divertMap.keySet());
		for(Object next : names)
		{
			String divert = (String) next;
			String divertTo = (String) this.divertMap.get(next);
			// make the connection
			if(this.basin.connectDivert(divert, divertTo,validateFlag) != 0)
			{
				ErrorProcessor.notifyError(11058,
					new Object[] { divert, divertTo},
					hms.ErrorLevel.ERROR,
					hms.ErrorDestination.DISPLAYLIST);
			}
		}
		divertMap.clear();

		// Runs once, after every downstream, internal and divert connection has been attempted.
		this.basin.finishConnections();
	}

	/**
	 * Reads a soil moisture unit block.
	 */
	private void readSoilMoistureUnit()
	{
		// An unknown unit name leaves the rest of the block unread, and the caller reports those
		// records as unused.
		ZoneConfigurationData bUnit = ModelRegistry.getSoilMoistureUnitManager().get(currentRecord.value);
        currentRecord.processed = true;

		if (bUnit != null)
		{
			// read the data into the tables
			bUnit.read(this.records);
		}
	}

	/**
     * Resolve the model discretization type based on expected conditions
     * defined in the .basin file for HEC-HMS < 4.7
     */
    private Discretization resolveModelSource()
    {
        Discretization modelSource;
        /* Determine if grid region is defined in this file */
        Optional<PropertyEntry> gridRegionKeyword = ((List<PropertyEntry>) records).stream().filter(rec -> rec.keyword.equalsIgnoreCase("GridRegionName")).findAny();

        /* Use a grid file when one can be found, otherwise the GDAL discretization */
        String modelDescription = BasinFiles.getPath(this.basin).toString();
        if (gridRegionKeyword.isPresent())
        {
            String regionName = gridRegionKeyword.get().getValue();
            Map regionMap = this.readRegionFiles();
            String gridFilePath = (String) regionMap.get(regionName);
            // A region that is named but has no existing file falls back to the GDAL
            // discretization, not to the header's grid cell file.
            if (gridFilePath != null && Files.exists(Paths.get(gridFilePath)))
            {
                modelSource = FileDiscretization.builder().setPath(gridFilePath).build();
            }
            else
            {
                modelSource = GdalFileDiscretization.create(modelDescription);
            }
            // Marked processed so it does not remain among the block's unused records.
            gridRegionKeyword.get().setProcessed(true);
        }
        else if (this.gridRegionName != null && !this.gridRegionName.isEmpty())
        {
            Map regionMap = readRegionFiles();
            String gridFilePath = (String) regionMap.get(this.gridRegionName);
            if (gridFilePath != null && Files.exists(Paths.get(gridFilePath)))
            {
                modelSource = FileDiscretization.builder().setPath(gridFilePath).build();
            }
            else
            {
                modelSource = GdalFileDiscretization.create(modelDescription);
            }
        }
        else if (this.gridCellFilePath != null && Files.exists(Paths.get(this.gridCellFilePath)))
        {
            // process the older grid source path
            modelSource = FileDiscretization.builder().setPath(this.gridCellFilePath).build();
        }
        else
        {
            // Use default GDAL discretization if no path available
            modelSource = GdalFileDiscretization.create(modelDescription);
        }
        return modelSource;
    }

    /**
     * Read existing region files to resolve a referenced grid path.
     * Logs warnings if the underlying file does not exist.
     * 
     * @return map of region names and referenced file paths.
     */
	private Map readRegionFiles()
	{
	    Map regionList = new HashMap();
	    Project project = ModelRegistry.getProject();
		String dirName = project.projectDirectory();
        // Whitespace in the project name becomes underscores. For example, project "Upper Creek"
        // in directory D gives D/Upper_Creek.regn.
        String regionFileName = project.name().replaceAll("\\s", "_");
        String regionPath = dirName + File.separator + regionFileName + ".regn";
        Path regionFile = Paths.get(regionPath);
        // Without a region file the returned map is empty.
        if (Files.exists(regionFile))
        {
            try (Scanner scan = new Scanner(regionFile))
            {
                String regionName = null;
                while (scan.hasNext())
                {
                    String line = scan.nextLine();
                    if (line.startsWith("Grid Region:"))
                    {
                        // The region name is the text between the first and second colon, so a
                        // name that itself contains a colon is cut short. "Grid Region:" and
                        // "End:" are matched on the untrimmed line and must start in the first
                        // column. "File Name:" is matched after trimming and may be indented.
                        regionName = line.split(":")[1].trim();
                    }
                    // An "End:" line closes the current region, and "File Name:" lines outside a
                    // region are ignored.
                    if (line.startsWith("End:"))
                    {
                        regionName = null;
                    }
                    line = line.trim();
                    if (regionName != null && line.startsWith("File Name:"))
                    {
                        // split only at the first colon so absolute paths with a drive letter stay whole
                        Path filePath = Paths.get(line.split(":", 2)[1].trim());
                        Path resolvedPath;
                        if (!filePath.isAbsolute())
                        {
                            resolvedPath = Paths.get(dirName).resolve(filePath);
                        }
                        else
                        {
                            resolvedPath = filePath;
                        }
                        if (Files.exists(resolvedPath))
                        {
                            // Only paths that exist are entered. A later existing file for the
                            // same region name replaces an earlier one.
                            regionList.put(regionName, resolvedPath.toString());
                        }
                        else
                        {
                            LOG.warning(() -> "File " + resolvedPath + " does not exist.");
                        }
                    }
                }
            }
            catch (IOException e)
            {
                // A read failure is logged and the regions collected so far are still returned.
                // Any region not found then falls back to the GDAL discretization.
                LOG.log(Level.SEVERE, e, e::getMessage);
            }
        }
        return regionList;
    }
}
