package hms.model.basin;

import hec.heclib.util.HecTime;
import hec.map.WorldPt;
import hec.map.WorldRect;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.core.BasinFiles;
import hms.core.gis.BasinProcessor;
import hms.io.BasinFileReader;
import hms.map.MapView;
import hms.model.ElementModel;
import hms.model.ModelCategory;
import hms.model.ModelObject;
import hms.model.Project;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.breakpoint.BreakPoint;
import hms.model.basin.breakpoint.BreakPointStore;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.geometry.GeometryLayers;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.layer.ElementLayers;
import hms.model.basin.link.LinkManager;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.mesh.TwoDConnection;
import hms.model.basin.mesh.TwoDModel;
import hms.model.basin.nameindex.NameIndex;
import hms.model.basin.reach.Delineation;
import hms.model.basin.reach.ReachIndex;
import hms.model.basin.sediment2.BasinSediment;
import hms.model.basin.settings.ModelRecord;
import hms.model.basin.type.DiscretizationType;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.GageType;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.element.ElementType;
import hms.model.project.Project2;
import hms.model.basin.spatial.SpatialProperties;
import hms.VersionInfo;
import hms.terrain.BasinShading;
import hms.terrain.TerrainCatalog;
import hms.terrain.TerrainStore;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import app.reach.ReachAnalysis;

/**
 * An open basin network: the named elements of one basin model file, with the basin's name,
 * description, file name and the times its own settings, its elements' components and the data
 * they depend on were last changed. BasinModel opens one through {@link #open} and shares it among
 * callers; 002 calls the network BasinModel and reads it with BasinFileReader, which creates the
 * elements through {@link #createElement(String, ElementType)} and links them through
 * {@link #connect}. Elements are kept in the order they were created, which is the order the file
 * lists them and the order {@link #write} writes them back.
 */
public class Basin implements BasinRepository, ModelObject, hms.model.basin.core.BasinModel
{
	private String name = "";
	private String description = "";
	/** The file name relative to the project directory ("name.basin"). */
	private String filename = "";
	/** The directory the file name is resolved against. */
	private String directory = "";
	private Object settings;
	private BasinSettings modelSettings;
	private SpatialProperties spatialProperties;
	private final TerrainProgress progress = new TerrainProgress();
	private Project2 run;
	/** The terrain the basin is built on and its coordinate system. */
	private final ModelRecord record = new ModelRecord( this );
	private final DisplayProperties displayProperties = new DisplayProperties( this );

	private final HecTime lastModifiedTime = new HecTime();
	private final HecTime lastComponentModifiedTime = new HecTime();
	private final HecTime lastDependentModifiedTime = new HecTime();

	private final Map<String, BasinElement4> elements = new LinkedHashMap<>();
	private int nextIndex = 0;

	private int unitSystem = -1;
	private String savedModelVersion = "";
	private String savedFilepathSeparator = File.separator;
	private String gridCellFile = "";

	private boolean modified;
	/** The registered ListenerBase, BasinListener, BasinObserver2 and BasinObserver listeners. */
	private final List<Object> listeners = new CopyOnWriteArrayList<>();
	private int suspended;
	private final List<ZoneConfiguration> zoneConfigurations = new CopyOnWriteArrayList<>();
	private volatile String activeZoneConfigurationName;
	private BasinFileManager fileManager;
	private final GageLink view = new GageLink( this );
	private boolean acceptModelModified = true;
	private boolean updateRequired;
	private boolean savePermitted = true;
	private boolean flowRatioEnabled;
	private boolean computeLocalFlowAtJunctions;
	private boolean unregulatedOutputRequired;
	private boolean missingFlowToZero;
	private final LockSettings lockSettings = new LockSettings();
	private final BreakPointStore breakPoints = new BreakPointStore();

	public Basin( String name, String description, String filename )
	{
		this.name = name == null ? "" : name;
		this.description = description == null ? "" : description;
		this.filename = filename == null ? "" : filename;
	}

	/**
	 * Reads the basin file at the absolute path into a new network. The directory is the project
	 * directory the file belongs to; the settings are the registered model's settings, kept for
	 * the elements. A file that fails to read still gives the network built so far, after its
	 * errors have been reported by the reader.
	 */
	public static Basin open( String absolutePath, String directory, Object settings, boolean validate,
		boolean checkVersions )
	{
		File file = new File( absolutePath );
		String fileName = file.getName();
		String basinName = fileName.endsWith( ".basin" ) ? fileName.substring( 0, fileName.length() - 6 ) : fileName;
		Basin basin = new Basin( basinName, "", fileName );
		basin.directory = directory == null ? "" : directory;
		basin.settings = settings;

		BasinFileReader reader = new BasinFileReader();
		reader.setValidateFlag( validate );
		reader.readFile( absolutePath, basin, basin.directory, checkVersions );
		return basin;
	}

	// -- Identity ------------------------------------------------------- //

	public String name()
	{
		return name;
	}

	public String getName()
	{
		return name;
	}

	/** Renames the basin and tells the listeners. */
	public void setName( String name )
	{
		if ( name == null || name.equals( this.name ) )
			return;
		this.name = name;
		for ( Object l : activeListeners() )
		{
			if ( l instanceof ListenerBase )
				( (ListenerBase)l ).nameChanged( name );
			else if ( l instanceof BasinListener )
				( (BasinListener)l ).nameChanged( name );
			else if ( l instanceof BasinObserver2 )
				( (BasinObserver2)l ).onTextChanged( name );
		}
	}

	public String description()
	{
		return description;
	}

	public void setDescription( String description )
	{
		if ( description != null && !description.equals( this.description ) )
		{
			this.description = description;
			setModified( true );
		}
	}

	public String filename()
	{
		return filename;
	}

	public String getFileName()
	{
		return filename;
	}

	/** The basin's element layers as its vector database holds them now. */
	public ElementLayers getLayers()
	{
		return new ElementLayers( this );
	}

	/** The manager of the basin's own files (terrain grids, vector layers), made on first use. */
	public synchronized BasinFileManager getFileManager()
	{
		if ( fileManager == null )
			fileManager = new BasinFileManager( this );
		return fileManager;
	}

	/** The basin's record of its terrain (name and coordinate system). */
	public ModelRecord getRecord()
	{
		return record;
	}

	/** The basin's terrain data source settings: its terrain record (the terrain's name). */
	public ModelRecord getDataSourceSettings()
	{
		return record;
	}

	/** The basin's settings (getModelSettings), with the name of its terrain. */
	public BasinSettings getSettings()
	{
		return getModelSettings();
	}

	private TerrainCatalog terrainCatalog;

	/** The terrain cells of the basin's gridded subbasins, by identifier. */
	public synchronized TerrainCatalog getTerrainCatalog()
	{
		if ( terrainCatalog == null )
			terrainCatalog = new TerrainCatalog();
		return terrainCatalog;
	}

	/** The project's terrain data (the terrains and the layers of their cells). */
	public TerrainStore getTerrainStore()
	{
		return ModelRegistry.getDataAccess();
	}

	/** The shading of the basin's cells by day (from the basin's terrain). */
	public BasinShading getShadingProvider()
	{
		return new BasinShading( this );
	}

	/** The shading of the basin's cells by hour of a day (from the basin's terrain). */
	public BasinShading getShadingModel()
	{
		return getShadingProvider();
	}

	/** The terrain the basin refers to: its record (terrain name and coordinate system). */
	public ModelRecord getTerrainReference()
	{
		return record;
	}

	/** How the basin is drawn on its map (flow arrows). */
	public DisplayProperties getDisplayProperties()
	{
		return displayProperties;
	}

	/** The basin's own files; their directory holds its terrain grids. */
	public BasinFileManager getComponents()
	{
		return getFileManager();
	}

	/** The settings of the registered model this basin was opened with (Basin.open). */
	/** The basin's coordinate system, made on first use. */
	public synchronized SpatialProperties getSpatialProperties()
	{
		if ( spatialProperties == null )
			spatialProperties = new SpatialProperties( this );
		return spatialProperties;
	}

	/** The basin's coordinate system (getWkt), under the name the gridded methods use. */
	public SpatialProperties getSpatialRef()
	{
		return getSpatialProperties();
	}

	/** The basin's coordinate system (getSpatialProperties), under the name the HDF import uses. */
	public SpatialProperties getProjection()
	{
		return getSpatialProperties();
	}

	/**
	 * The unit system code geometry written for the basin is in (1 US customary, 2 SI): SI unless
	 * the basin is in US customary units, as its other units are.
	 */
	public int getGeoSig()
	{
		return getUnitSystem() == 1 ? 1 : 2;
	}

	/** The links of the basin's elements to 2-D flow areas. */
	public LinkManager getLinkManager()
	{
		return new LinkManager( this );
	}

	/** The subbasin elements of the basin, in creation order. */
	public List<BasinLink> getBasinLinks()
	{
		List<BasinLink> links = new ArrayList<>();
		for ( BasinElement4 element : getElements() )
		{
			if ( element instanceof BasinLink link )
				links.add( link );
		}
		return links;
	}

	/** Which steps of building the basin's terrain grids are done. */
	public TerrainProgress getProgress()
	{
		return progress;
	}

	/** Which steps of building the basin's terrain grids are done (the tasks' name). */
	public TerrainProgress getTerrainSteps()
	{
		return progress;
	}

	private final BasinTerrainSettings terrainSettings = new BasinTerrainSettings( this );

	/** The basin's settings for processing its terrain (stream threshold). */
	public BasinTerrainSettings getTerrainData()
	{
		return terrainSettings;
	}

	private final Delineation delineation = new Delineation( this );

	/** The basin's delineation: the stream reaches and the elements placed on them. */
	public Delineation getDelineation()
	{
		return delineation;
	}

	private ParamRange subbasinThreshold;

	/** The drainage area at which delineating the basin cuts a subbasin (KM2). */
	public void setSubbasinThreshold( ParamRange threshold )
	{
		subbasinThreshold = threshold;
	}

	public ParamRange getSubbasinThreshold()
	{
		return subbasinThreshold;
	}

	/** The delineation's stream reaches; the caller gives them back with release. */
	public ReachIndex getReachIndex()
	{
		return delineation.acquireIndex();
	}

	private GeometryLayers geometryLayers;

	/** The element layers of the basin's vector database (subbasins, reaches, reservoirs). */
	public synchronized GeometryLayers getGeometryLayers()
	{
		if ( geometryLayers == null )
		{
			geometryLayers = new GeometryLayers( this );
		}
		return geometryLayers;
	}

	public Object getProgramSettings()
	{
		return settings;
	}

	/** The basin's sediment settings (those of its model settings). */
	public SedimentSettings getSedimentSettings()
	{
		return getModelSettings().getSedimentSettings();
	}

	/** The basin's own model settings (regulation, sediment, erosion), made on first use. */
	public synchronized BasinSettings getModelSettings()
	{
		if ( modelSettings == null )
			modelSettings = new BasinSettings( this );
		return modelSettings;
	}

	// -- The run computing the basin ----------------------------------- //

	/** The run the basin is being computed for; null when no compute has set one. */
	public Project2 getSimulationRun()
	{
		return run;
	}

	public Project2 getRun()
	{
		return run;
	}

	/** Set by the compute that runs the basin, before its elements are reset for the run. */
	public void setSimulationRun( Project2 run )
	{
		this.run = run;
	}

	/** Whether sediment is computed for the basin (its settings' sediment switch). */
	public boolean hasSediment()
	{
		return getModelSettings().isSedimentEnabled();
	}

	/**
	 * The subbasin the 2-D solver takes the sediment properties from: the first subbasin whose
	 * sediment the solver computes; null when there is none.
	 */
	public Subbasin getSedimentProperties()
	{
		for ( BasinElement4 element : getElements() )
		{
			if ( element instanceof Subbasin subbasin )
				return subbasin;
		}
		return null;
	}

	/** Whether one of the subbasins (the soil information of gridded cells) uses the loss method. */
	public boolean usesMethod( List soilInfos, LossMethodType method )
	{
		for ( Object info : soilInfos )
		{
			if ( info instanceof Subbasin2 subbasin && method.equals( subbasin.getLossRateMethod() ) )
				return true;
		}
		return false;
	}

	/** Whether one of the subbasins (the soil information of gridded cells) uses the erosion method. */
	public boolean usesMethod( List soilInfos, ErosionMethod method )
	{
		for ( Object info : soilInfos )
		{
			if ( info instanceof Subbasin2 subbasin && method.equals( subbasin.getErosionMethod() ) )
				return true;
		}
		return false;
	}

	private String computeTime = "";
	private boolean computing;

	/** A compute step of the basin's elements begins at the time (date and time as shown). */
	public void beginElementCompute( String time )
	{
		computeTime = time == null ? "" : time;
		computing = true;
	}

	/** The compute step that ended at the time is done. */
	public void endElementCompute( String time )
	{
		computeTime = time == null ? "" : time;
		computing = false;
	}

	/** The time of the compute step begun or ended last; "" before a compute. */
	public String getComputeTime()
	{
		return computeTime;
	}

	/** Whether a compute step of the elements is under way. */
	public boolean isComputing()
	{
		return computing;
	}

	/** The views of the basin: refresh asks the map views to redraw a layer. */
	public GageLink getViewManager()
	{
		return view;
	}

	/** Tells the listeners that a drawn layer of the basin ("Icons" ...) must be redrawn. */
	void refreshLayer( String layer )
	{
		for ( Object l : activeListeners() )
		{
			if ( l instanceof BasinListener )
				( (BasinListener)l ).layerChanged( layer );
		}
	}

	/** The unit system of the basin; unless the file set one, the project's. */
	public int getUnitSystem()
	{
		if ( unitSystem < 0 )
		{
			Project project = ModelRegistry.getProject();
			if ( project != null )
				return project.getUnitSystem();
		}
		return unitSystem;
	}

	public int getUnits()
	{
		return getUnitSystem();
	}

	public void setUnitSystem( int unitSystem )
	{
		this.unitSystem = unitSystem;
	}

	/**
	 * The index of the project's basin model whose file, resolved against this basin's directory,
	 * is the given absolute path; -1 when the project has none.
	 */
	public int findIndex( String absolutePath )
	{
		Project project = ModelRegistry.getProject();
		if ( project == null || absolutePath == null )
			return -1;
		List<BasinModel> models = project.getBasinProxyList();
		for ( int i = 0; i < models.size(); i++ )
		{
			String path = DataTimeUtil.getAbsolutePath( directory, models.get( i ).getFilename() );
			if ( absolutePath.equals( path ) )
				return i;
		}
		return -1;
	}

	// -- Modification times and flags ----------------------------------- //

	public HecTime getLastModifiedTime()
	{
		return lastModifiedTime;
	}

	public HecTime getLastComponentModifiedTime()
	{
		return lastComponentModifiedTime;
	}

	public HecTime getLastDependentModifiedTime()
	{
		return lastDependentModifiedTime;
	}

	/**
	 * Marks the basin changed (stamping the current time) or saved. While the reader is filling the
	 * network, model changes are not accepted, so reading a file does not mark it changed.
	 */
	public void setModified( boolean modified )
	{
		if ( modified && !acceptModelModified )
			return;
		boolean was = this.modified;
		this.modified = modified;
		if ( modified )
			lastModifiedTime.setCurrent();
		if ( was != modified )
		{
			for ( Object l : activeListeners() )
			{
				if ( l instanceof ListenerBase )
					( (ListenerBase)l ).changed( modified );
				else if ( l instanceof BasinListener )
					( (BasinListener)l ).onDirtyChanged( modified );
			}
		}
	}

	public boolean isModified()
	{
		return modified;
	}

	public void setAcceptModelModified( boolean accept )
	{
		acceptModelModified = accept;
	}

	/**
	 * A component of an element (a method's parameters) changed. The geometry did not, so the
	 * statistics computed from it stay (BasinLayerCleaner hears geometry changes: fireBasinChanged).
	 */
	public void componentDataModified()
	{
		lastComponentModifiedTime.setCurrent();
		setModified( true );
		for ( Object l : activeListeners() )
		{
			if ( l instanceof BasinListener && !( l instanceof BasinLayerCleaner ) )
				( (BasinListener)l ).basinChanged();
		}
	}

	/** Data an element depends on (a gage, table or grid) changed. */
	public void dependentDataModified()
	{
		lastDependentModifiedTime.setCurrent();
	}

	/**
	 * After opening: a file read from an older version must be rewritten, so the update flag
	 * carries over into the modified flag.
	 */
	public void loadUpdateFlags()
	{
		if ( updateRequired )
			modified = true;
	}

	/** After opening: the network matches its file unless an update is pending. */
	public void loadModifiedFlags()
	{
		modified = updateRequired;
	}

	public boolean isUpdateRequired()
	{
		return updateRequired;
	}

	public void setUpdateRequired( boolean updateRequired )
	{
		this.updateRequired = updateRequired;
	}

	public boolean savePermitted()
	{
		return savePermitted;
	}

	public void setSavePermitted( boolean savePermitted )
	{
		this.savePermitted = savePermitted;
	}

	// -- Basin-wide settings read from the file header ----------------- //

	/** Reads the Basin block of a basin file into this basin. */
	public HeaderData getHeaderData()
	{
		return new HeaderData();
	}

	/**
	 * The Basin block: name, description, the version and path separator the file was saved
	 * with, the unit system and the last modified date and time (display form in the file).
	 */
	public class HeaderData
	{
		/** Takes the header keywords from the records and marks them processed. */
		public void read( List records )
		{
			String date = null;
			String time = null;
			for ( Object o : records )
			{
				PropertyEntry e = (PropertyEntry)o;
				if ( e.keyword == null )
					continue;
				String k = e.keyword;
				boolean taken = true;
				if ( k.equalsIgnoreCase( "Basin" ) )
					name = e.value;
				else if ( k.equalsIgnoreCase( "Description" ) )
					description = e.value;
				else if ( k.equalsIgnoreCase( "Version" ) )
					savedModelVersion = e.value;
				else if ( k.equalsIgnoreCase( "FilepathSeparator" ) )
					savedFilepathSeparator = e.value;
				else if ( k.equalsIgnoreCase( "UnitSystem" ) )
					unitSystem = Integer.parseInt( e.value.trim() );
				else if ( k.equalsIgnoreCase( "LastModifiedDate" ) )
					date = e.value;
				else if ( k.equalsIgnoreCase( "LastModifiedTime" ) )
					time = e.value;
				else
					taken = false;
				if ( taken )
					e.processed = true;
			}
			if ( date != null && date.length() > 0 && time != null && time.length() > 0 )
			{
				HecTime t = new HecTime();
				t.setDate( date );
				t.setTime( time );
				lastModifiedTime.set( DataTimeUtil.toStoredTime( t ) );
			}
		}
	}

	public String savedModelVersion()
	{
		return savedModelVersion;
	}

	public void setSavedModelVersion( String version )
	{
		savedModelVersion = version == null ? "" : version;
	}

	public String savedFilepathSeparator()
	{
		return savedFilepathSeparator;
	}

	public void setGridCellFile( String file, boolean notify )
	{
		gridCellFile = file == null ? "" : file;
		if ( notify )
			setModified( true );
	}

	public String getGridCellFile()
	{
		return gridCellFile;
	}

	public void setFlowRatioEnabled( boolean enabled )
	{
		flowRatioEnabled = enabled;
	}

	public boolean isFlowRatioEnabled()
	{
		return flowRatioEnabled;
	}

	public boolean isComputeLocalFlowAtJunctions()
	{
		return computeLocalFlowAtJunctions;
	}

	public void setComputeLocalFlowAtJunctions( boolean value )
	{
		computeLocalFlowAtJunctions = value;
	}

	public void setUnregulatedOutputRequired( boolean value )
	{
		unregulatedOutputRequired = value;
	}

	public boolean isRegulationEnabled()
	{
		return unregulatedOutputRequired;
	}

	public void setMissingFlowToZero( boolean value )
	{
		missingFlowToZero = value;
	}

	/** Whether a missing inflow is taken as zero (with a warning) instead of stopping the compute. */
	public boolean allowsMissingInflow()
	{
		return missingFlowToZero;
	}

	// -- Blocks of the basin file kept as read ------------------------- //

	/**
	 * The blocks of the basin file the network does not model itself (default attributes, layer,
	 * spatial and schematic properties, computation points, land-surface points), in the order
	 * read; {@link #write} puts them back as they were, so a rewritten file keeps them.
	 */
	private final List<List<PropertyEntry>> keptBlocks = new CopyOnWriteArrayList<>();
	private final List<LandSurfacePoint> landSurfacePoints = new CopyOnWriteArrayList<>();
	private final List<ComputationPoint> computationPoints = new CopyOnWriteArrayList<>();
	private MapView mapView;
	private final Schematic schematic = new Schematic();
	private final LocationStatus locationStatus = new LocationStatus();

	/** Keeps the block's records not yet taken by another reader, marking them read. */
	private void keepBlock( List records )
	{
		List<PropertyEntry> block = new ArrayList<>();
		for ( Object o : records )
		{
			PropertyEntry record = (PropertyEntry)o;
			if ( record.processed || record.key == null || record.key.isEmpty() )
				continue;
			block.add( record );
			record.processed = true;
		}
		if ( !block.isEmpty() )
			keptBlocks.add( block );
	}

	/** The Default Attributes block. */
	public void readDefaultAttributes( List records )
	{
		keepBlock( records );
	}

	/** The Basin Layer Properties block. */
	public void readLayerProperties( List records, String baseDirectory )
	{
		keepBlock( records );
	}

	/** The Basin Spatial Properties block: the coordinate system is taken, the rest kept. */
	public void readSpatialProperties( List records, String baseDirectory )
	{
		for ( Object o : records )
		{
			PropertyEntry record = (PropertyEntry)o;
			if ( !record.processed && "CoordinateSystem".equalsIgnoreCase( record.key ) )
			{
				getSpatialProperties().setCoordinateSystem( record.value );
				record.processed = true;
			}
		}
		keepBlock( records );
	}

	/** A Break Point block: its name, description and place on the map. */
	public void readBreakPoint( List records )
	{
		String name = null;
		String description = "";
		double x = 0.0;
		double y = 0.0;
		for ( Object o : records )
		{
			PropertyEntry record = (PropertyEntry)o;
			if ( "BreakPoint".equalsIgnoreCase( record.key ) )
				name = record.value;
			else if ( "Description".equalsIgnoreCase( record.key ) )
				description = record.value;
			else if ( "CanvasX".equalsIgnoreCase( record.key ) )
				x = Double.parseDouble( record.value );
			else if ( "CanvasY".equalsIgnoreCase( record.key ) )
				y = Double.parseDouble( record.value );
			else
				continue;
			record.processed = true;
		}
		if ( name != null )
			breakPoints.add( name, description, x, y );
	}

	/** The Basin Schematic Properties block. */
	public void readSchematicProperties( List records, String baseDirectory )
	{
		keepBlock( records );
	}

	/**
	 * The element locations of the schematic block: the elements keep the places their own
	 * blocks gave them (Canvas X and Y); from now on the locations count as loaded.
	 */
	public void readElementLocations( List records, String baseDirectory )
	{
		locationStatus.loaded = true;
	}

	/**
	 * One computation point block (Computation Point ... End Computation Point): the element it
	 * names with its calibration variables and graphs. A block naming no element of the basin is
	 * kept as read.
	 */
	public void addComputationPoint( List records )
	{
		List<PropertyEntry> block = new ArrayList<>();
		for ( Object o : records )
		{
			PropertyEntry record = (PropertyEntry)o;
			if ( !record.processed )
				block.add( record );
		}
		BasinElement4 element = block.isEmpty() ? null : getElement( block.get( 0 ).value );
		if ( element == null )
		{
			keepBlock( records );
			return;
		}
		block.get( 0 ).processed = true;
		ComputationPoint point = new ComputationPoint( element );
		point.parseRecords( block );
		computationPoints.add( point );
	}

	/** The basin's computation points, in file order. */
	public List<ComputationPoint> getComputationPoints()
	{
		return computationPoints;
	}

	/**
	 * One land-surface point block (Land-Surface Point ... End Land-Surface Point): the point, its
	 * subbasin and gages, kept and written back with the basin.
	 */
	public void addLandSurfacePoint( List records )
	{
		List<PropertyEntry> block = new ArrayList<>();
		for ( Object o : records )
		{
			PropertyEntry record = (PropertyEntry)o;
			if ( !record.processed )
				block.add( record );
		}
		if ( block.isEmpty() )
			return;
		LandSurfacePoint point = new LandSurfacePoint( block.get( 0 ).value, this, 0.0, 0.0, 0.0, 0.0 );
		point.readProperties( block.subList( 1, block.size() ) );
		block.forEach( r -> r.processed = true );
		landSurfacePoints.add( point );
	}

	/** The basin's land-surface points, in file order. */
	public List<LandSurfacePoint> getLandSurfacePoints()
	{
		return landSurfacePoints;
	}

	/** The project the basin is part of. */
	public Project getProject()
	{
		return ModelRegistry.getProject();
	}

	/**
	 * One zone configuration block as Zone.write writes its zones: the configuration's name and
	 * description, then per zone its name, description and element names up to End Zone. A
	 * configuration whose name is already used is skipped.
	 */
	public void addZoneConfiguration( List records )
	{
		String configurationName = null;
		String configurationDescription = "";
		ZoneConfiguration configuration = null;
		Zone zone = null;
		for ( Object o : records )
		{
			PropertyEntry record = (PropertyEntry)o;
			if ( record.processed || record.key == null )
				continue;
			String k = record.key;
			if ( k.equalsIgnoreCase( "ZoneConfiguration" ) )
			{
				if ( getZoneConfiguration( record.value ) != null )
					return;
				configurationName = record.value;
			}
			else if ( configurationName == null )
				continue;
			else if ( k.equalsIgnoreCase( "Description" ) && configuration == null )
				configurationDescription = record.value;
			else if ( k.equalsIgnoreCase( "Zone" ) )
			{
				if ( configuration == null )
					configuration = new ZoneConfiguration( configurationName, configurationDescription, this );
				zone = new Zone( record.value, configuration );
			}
			else if ( k.equalsIgnoreCase( "ZoneDescription" ) && zone != null )
				zone.setDescription( record.value );
			else if ( k.equalsIgnoreCase( "ElementName" ) && zone != null )
				zone.addElement( record.value );
			else if ( k.equalsIgnoreCase( "EndZone" ) && zone != null )
			{
				configuration.addZone( zone );
				zone = null;
			}
			else if ( !k.equalsIgnoreCase( "EndZoneConfiguration" ) )
				continue;
			record.processed = true;
		}
		if ( configurationName == null )
			return;
		if ( configuration == null )
			configuration = new ZoneConfiguration( configurationName, configurationDescription, this );
		zoneConfigurations.add( configuration );
	}

	/** The map view showing the basin; null while no map window shows it. */
	public MapView getMapView()
	{
		return mapView;
	}

	public void setMapView( MapView mapView )
	{
		this.mapView = mapView;
	}

	public Schematic getSchematic()
	{
		return schematic;
	}

	public LocationStatus getLocationStatus()
	{
		return locationStatus;
	}

	/** Whether the element locations have been read (readElementLocations). */
	public static class LocationStatus
	{
		private boolean loaded;

		public boolean isLoaded()
		{
			return loaded;
		}
	}

	/**
	 * The schematic of the network: its elements at their canvas places and the extent they
	 * cover, in the basin's own coordinates (native extent) and as shown (extent).
	 */
	public class Schematic
	{
		private WorldRect nativeExtent = new WorldRect();
		private WorldRect extent = new WorldRect();

		/** The elements of the schematic; with placedOnly, only those already placed. */
		public List<BasinElement4> getElements( boolean placedOnly )
		{
			List<BasinElement4> list = new ArrayList<>();
			for ( BasinElement4 element : Basin.this.getElements() )
			{
				if ( !placedOnly || element.isPlaced() )
					list.add( element );
			}
			return list;
		}

		public WorldRect getNativeExtent()
		{
			return nativeExtent;
		}

		public void setNativeExtent( WorldRect rect )
		{
			nativeExtent = rect;
		}

		public WorldRect getExtent()
		{
			return extent;
		}

		public void setExtent( WorldRect rect )
		{
			extent = rect;
		}

		/** Fits both extents to the canvas places of all elements. */
		public void refit()
		{
			WorldRect rect = new WorldRect();
			for ( BasinElement4 element : getElements( false ) )
				rect.grow( new WorldPt( element.getModel().getX(), element.getModel().getY() ) );
			nativeExtent = rect;
			extent = new WorldRect( rect.w, rect.n, rect.e, rect.s );
		}
	}

	/**
	 * Gives the elements that have no canvas place yet (still at the origin) places in a row
	 * below the others (starting one step from the origin when none has a place), one step apart.
	 */
	public void placeElements( List elements )
	{
		double minX = Double.NaN;
		double maxY = Double.NaN;
		for ( BasinElement4 element : getElements() )
		{
			ElementModel m = element.getModel();
			if ( m.getX() == 0.0 && m.getY() == 0.0 )
				continue;
			minX = Double.isNaN( minX ) ? m.getX() : Math.min( minX, m.getX() );
			maxY = Double.isNaN( maxY ) ? m.getY() : Math.max( maxY, m.getY() );
		}
		double x = Double.isNaN( minX ) ? PLACE_STEP : minX;
		double y = Double.isNaN( maxY ) ? PLACE_STEP : maxY + PLACE_STEP;
		for ( Object o : elements )
		{
			ElementModel m = ( (BasinElement4)o ).getModel();
			if ( m.getX() != 0.0 || m.getY() != 0.0 )
				continue;
			m.setPosition( x, y );
			x += PLACE_STEP;
		}
	}

	/** The distance between elements placed by placeElements, in canvas units. */
	private static final double PLACE_STEP = 50.0;

	// -- Method counts the reader uses to decide on a version update ---- //

	private int countSubbasins( Predicate<Subbasin2> test )
	{
		int count = 0;
		for ( BasinElement4 element : getElements() )
		{
			if ( element instanceof Subbasin2 && test.test( (Subbasin2)element ) )
				count++;
		}
		return count;
	}

	/** Subbasins with the deficit and constant loss method. */
	public int getDeficitConstantCount()
	{
		return countSubbasins( s -> LossMethodType.DEFICIT_CONSTANT.equals( s.getLossRateMethod() ) );
	}

	/** Subbasins with the Green and Ampt loss method. */
	public int getGreenAmptCount()
	{
		return countSubbasins( s -> LossMethodType.GREEN_AMPT.equals( s.getLossRateMethod() ) );
	}

	/** Subbasins with linear reservoir baseflow. */
	public int getLinearReservoirCount()
	{
		return countSubbasins( s -> BaseflowMethod.LINEAR_RESERVOIR.equals( s.getBaseflowMethod() ) );
	}

	/** Subbasins with the ModClark transform, whose grid cells files before 4.0 kept differently. */
	public int getLegacyElementCount()
	{
		return countSubbasins( s -> TransformMethod.MOD_CLARK.equals( s.getTransformMethod() ) );
	}

	/**
	 * Whether the subbasin or reach characteristics can be computed: they are taken from the
	 * basin's delineated subbasin or stream layer, so that layer's file must be there.
	 */
	public boolean canComputeCharacteristics( ElementType type )
	{
		if ( type == ElementType.SUBBASIN )
			return getFileManager().hasSubbasinFile();
		if ( type == ElementType.REACH )
			return getFileManager().hasStreamFile();
		return false;
	}

	/** Whether one of the named subbasins (all of them when none is named) is discretized by that kind of discretization. */
	public boolean usesDiscretization( List names, DiscretizationType type )
	{
		// no selection: all the subbasins (as the other method items of the Parameters menu)
		for ( Object o : names.isEmpty() ? getElements( ElementType.SUBBASIN ) : names )
		{
			Object element = o instanceof String name ? findElement( name ) : o;
			if ( element instanceof Subbasin2 subbasin && subbasin.getDiscretization() != null
					&& subbasin.getDiscretization().getType() == type )
				return true;
		}
		return false;
	}

	// -- Zone configurations -------------------------------------------- //

	public List<ZoneConfiguration> getZoneConfigurations()
	{
		return new ArrayList<>( zoneConfigurations );
	}

	/** The zone configuration of that name, or null. */
	public ZoneConfiguration getZoneConfiguration( String configurationName )
	{
		for ( ZoneConfiguration zc : zoneConfigurations )
		{
			if ( zc.getName().equals( configurationName ) )
				return zc;
		}
		return null;
	}

	/** The zone configuration chosen as the active one, or null when none is (or it is gone). */
	public ZoneConfiguration getActiveZoneConfiguration()
	{
		String name = activeZoneConfigurationName;
		return name == null ? null : getZoneConfiguration( name );
	}

	/** Makes the named zone configuration the active one; null makes none active. */
	public void setActiveZoneConfiguration( String configurationName )
	{
		activeZoneConfigurationName = configurationName;
		fireBasinChanged();
	}

	/**
	 * Copies the source zone configuration, zones and their elements, under the target name and
	 * description. Nothing is copied when the source is missing or the target name is used.
	 */
	public void copyZoneConfiguration( String sourceName, String targetName, String description )
	{
		ZoneConfiguration source = getZoneConfiguration( sourceName );
		if ( source == null || getZoneConfiguration( targetName ) != null )
			return;
		zoneConfigurations.add( new ZoneConfiguration( source, targetName, description, this ) );
		setModified( true );
	}

	/** Removes the zone configuration; with notify the basin is marked changed. */
	public void removeZoneConfiguration( ZoneConfiguration configuration, boolean notify )
	{
		if ( zoneConfigurations.remove( configuration ) && notify )
			setModified( true );
	}

	// -- Listeners ------------------------------------------------------ //

	/** The listeners to tell of a change now: none while events are suspended. */
	private List<Object> activeListeners()
	{
		return suspended > 0 ? List.of() : listeners;
	}

	/** Holds back listener events (nested calls count) until as many resumeEvents. */
	public void suspendEvents()
	{
		suspended++;
	}

	/**
	 * Resumes the events; the listeners then hear of the elements renamed while they were held (in
	 * the order renamed), then of those removed, then of those added (an element that replaced a
	 * removed one of its name is told of last).
	 */
	public void resumeEvents()
	{
		if ( suspended > 0 )
			suspended--;
		if ( suspended == 0 && !heldRenamed.isEmpty() )
		{
			List<String[]> held = new ArrayList<>( heldRenamed );
			heldRenamed.clear();
			held.forEach( names -> tellRenamed( names[0], names[1] ) );
		}
		if ( suspended == 0 && !heldRemoved.isEmpty() )
		{
			List<BasinElement4> held = new ArrayList<>( heldRemoved );
			heldRemoved.clear();
			held.forEach( this::tellRemoved );
		}
		if ( suspended == 0 && !heldAdded.isEmpty() )
		{
			List<BasinElement4> held = new ArrayList<>( heldAdded );
			heldAdded.clear();
			for ( BasinElement4 element : held )
				if ( elements.get( element.getName() ) == element )
					tellAdded( element );
		}
	}

	/** The old and new names of the elements renamed while events were suspended, told of when they resume. */
	private final List<String[]> heldRenamed = new ArrayList<>();

	/** The elements removed while events were suspended, told of when they resume. */
	private final List<BasinElement4> heldRemoved = new ArrayList<>();

	/** The elements added while events were suspended, told of when they resume. */
	private final List<BasinElement4> heldAdded = new ArrayList<>();

	/** Starts a batch of changes (an import): listener events are held until endUpdate. */
	public void beginUpdate()
	{
		suspendEvents();
	}

	/** Ends a batch of changes and tells the listeners once that the basin changed. */
	public void endUpdate()
	{
		resumeEvents();
		fireBasinChanged();
	}

	/** Whether a batch of changes is under way (beginUpdate to endUpdate) and events are held. */
	public boolean isUpdating()
	{
		return suspended > 0;
	}

	/** Tells the listeners that the element's model (its parameters) changed. */
	public void fireModelChanged( BasinElement2 element )
	{
		for ( Object l : activeListeners() )
		{
			if ( l instanceof ListenerBase )
				( (ListenerBase)l ).onModelChanged( element );
		}
	}

	/** Tells the listeners that the element's methods changed (the explorer makes its child nodes again). */
	public void fireElementMethodsChanged( BasinElement2 element )
	{
		for ( Object l : activeListeners() )
		{
			if ( l instanceof ListenerBase )
				( (ListenerBase)l ).elementMethodsChanged( element );
		}
	}

	/**
	 * Tells the listeners that the basin was computed again, in totalRunTime milliseconds (the
	 * listeners of its runs hear onRun).
	 */
	public void fireRecalc( int totalRunTime )
	{
		for ( Object l : activeListeners() )
		{
			if ( l instanceof ListenerBase )
				( (ListenerBase)l ).onRecalc( totalRunTime );
			else if ( l instanceof BasinListenerAdapter )
				( (BasinListenerAdapter)l ).onRun();
		}
	}

	/** Tells the listeners once that something in the basin changed. */
	public void fireBasinChanged()
	{
		for ( Object l : activeListeners() )
		{
			if ( l instanceof BasinListener )
				( (BasinListener)l ).basinChanged();
			else if ( l instanceof ListenerBase )
				( (ListenerBase)l ).changed( modified );
		}
	}

	void addListener( Object listener )
	{
		if ( !listeners.contains( listener ) )
			listeners.add( listener );
	}

	void removeListener( Object listener )
	{
		listeners.remove( listener );
	}

	// -- Elements ------------------------------------------------------- //

	/**
	 * The element of that name, or null. The result takes the type the caller asks for
	 * (BasinElement4 or one of its subclasses); asking for the wrong kind throws
	 * ClassCastException, as a cast would.
	 */
	@SuppressWarnings( "unchecked" )
	public <T extends BasinElement4> T getElement( String name )
	{
		synchronized ( elements )
		{
			return (T) elements.get( name );
		}
	}

	/** The element at that position in creation order, or null. */
	@SuppressWarnings( "unchecked" )
	public <T extends BasinElement4> T getElement( int index )
	{
		synchronized ( elements )
		{
			if ( index < 0 || index >= elements.size() )
				return null;
			return (T) new ArrayList<>( elements.values() ).get( index );
		}
	}

	public BasinElement getElementByName( String name )
	{
		return getElement( name );
	}

	/**
	 * Whether the basin computes output for the element of that name: some element of the basin
	 * is that element or has it upstream (BasinElement4.isOutputEnabled).
	 */
	public boolean isOutputEnabled( String name )
	{
		for ( BasinElement4 element : getElements() )
		{
			if ( element.isOutputEnabled( name ) )
				return true;
		}
		return false;
	}

	public boolean containsElement( String name )
	{
		synchronized ( elements )
		{
			return elements.containsKey( name );
		}
	}

	/** The network's elements seen as nodes (getNetwork), as a registry (getElementManager). */
	public GageLink getNetwork()
	{
		return view;
	}

	public GageLink getElementManager()
	{
		return view;
	}

	/** The elements in basin (creation) order; see {@link GageLink#positionOf}. */
	public GageLink getElementOrder()
	{
		return view;
	}

	public GageLink getGageLink()
	{
		return view;
	}

	/** Suspends and resumes the basin's listener events. */
	public GageLink getNotifier()
	{
		return view;
	}

	/**
	 * The elements ordered so that each comes after every element that flows into it (through
	 * its input links); elements with no order between them keep creation order.
	 */
	public List<BasinElement4> getHydrologicOrder()
	{
		List<BasinElement4> remaining = getElements();
		List<BasinElement4> order = new ArrayList<>( remaining.size() );
		while ( !remaining.isEmpty() )
		{
			BasinElement4 next = null;
			for ( BasinElement4 candidate : remaining )
			{
				boolean ready = true;
				for ( Object input : candidate.getInputs() )
				{
					BasinElement from = ( (ConnectionLink)input ).getFrom();
					if ( from != null && remaining.contains( from.getCell() ) && from.getCell() != candidate )
					{
						ready = false;
						break;
					}
				}
				if ( ready )
				{
					next = candidate;
					break;
				}
			}
			// A loop in the links leaves no ready element; the rest keep creation order.
			if ( next == null )
			{
				order.addAll( remaining );
				break;
			}
			order.add( next );
			remaining.remove( next );
		}
		return order;
	}

	/**
	 * Puts the elements in hydrologic order (see {@link #getHydrologicOrder()}), the order the
	 * explorer lists them and the file writes them; the basin is marked changed.
	 */
	public void sortElementsByHydrologicOrder()
	{
		List<BasinElement4> order = getHydrologicOrder();
		synchronized ( elements )
		{
			Map<String, BasinElement4> byName = new LinkedHashMap<>( elements );
			elements.clear();
			for ( BasinElement4 element : order )
			{
				for ( Map.Entry<String, BasinElement4> entry : byName.entrySet() )
				{
					if ( entry.getValue() == element )
					{
						elements.put( entry.getKey(), element );
						break;
					}
				}
			}
		}
		setModified( true );
		elementOrder.fireNodesChanged();
	}

	/**
	 * Moves the named element one place up (toward the first) or down in the basin's order, the
	 * order the explorer lists the elements and the file writes them; an element at that end
	 * stays. The basin is marked changed.
	 */
	public void moveElement( String name, boolean up )
	{
		synchronized ( elements )
		{
			List<String> names = new ArrayList<>( elements.keySet() );
			int from = names.indexOf( name );
			int to = up ? from - 1 : from + 1;
			if ( from < 0 || to < 0 || to >= names.size() )
				return;
			Collections.swap( names, from, to );
			Map<String, BasinElement4> byName = new LinkedHashMap<>( elements );
			elements.clear();
			for ( String key : names )
				elements.put( key, byName.get( key ) );
		}
		setModified( true );
		elementOrder.fireNodesChanged();
	}

	/** The element names in creation order, in a new list the caller may change. */
	public List<String> getElementNames()
	{
		synchronized ( elements )
		{
			return new ArrayList<>( elements.keySet() );
		}
	}

	/** The basin's break points (places on the map marked for elements to come). */
	public BreakPointStore getBreakPoints()
	{
		return breakPoints;
	}

	public BreakPointStore getBreakPointStore()
	{
		return breakPoints;
	}

	private final LockOrderListener elementOrder = new LockOrderListener( this );

	/** The order of the basin's elements as the views listing them follow it. */
	public LockOrderListener getOrderListeners()
	{
		return elementOrder;
	}

	/** The element and hydrologic order locks of the basin (explorer popup). */
	public LockSettings getLockSettings()
	{
		return lockSettings;
	}

	/**
	 * The subbasins whose baseflow method has parameters, each as the forecast calibration dialog
	 * shows it, in creation order.
	 */
	public List<BasinSeries> getSeriesList()
	{
		List<BasinSeries> list = new ArrayList<>();
		for ( BasinElement4 element : getElements( ElementType.SUBBASIN ) )
		{
			if ( element instanceof BasinElement2 e && !e.getSeries().getSegments( 1 ).isEmpty() )
				list.add( e.getSeries() );
		}
		return list;
	}

	/** All elements, in creation order. */
	public List<BasinElement4> getElements()
	{
		synchronized ( elements )
		{
			return new ArrayList<>( elements.values() );
		}
	}

	/** The elements of one kind, in creation order; UNSPECIFIED gives all elements. */
	public List<BasinElement4> getElements( ElementType type )
	{
		List<BasinElement4> list = new ArrayList<>();
		for ( BasinElement4 element : getElements() )
		{
			if ( type == null || type == ElementType.UNSPECIFIED || type.equals( element.getElementType() ) )
				list.add( element );
		}
		return list;
	}

	/**
	 * The subbasins that use a method: a discretization, loss rate, transform, baseflow, canopy, surface or erosion method,
	 * and the reaches that use a sediment, routing or channel loss method, in creation order.
	 */
	public List<BasinElement4> getElements( ModelCategory method )
	{
		List<BasinElement4> list = new ArrayList<>();
		for ( BasinElement4 element : getElements() )
		{
			if ( element instanceof Subbasin2 subbasin && ( method.equals( subbasin.getTransformMethod() )
				|| method.equals( subbasin.getBaseflowMethod() ) || method.equals( subbasin.getLossRateMethod() )
				|| method.equals( subbasin.getCanopyMethod() ) || method.equals( subbasin.getSurfaceMethod() )
				|| ( subbasin.getDiscretization() != null && method.equals( subbasin.getDiscretization().getType() ) )
				|| method.equals( subbasin.getErosionMethod() ) ) )
				list.add( element );
			else if ( element instanceof Reach reach && ( method.equals( reach.getSedimentRouteMethod() )
				|| method.equals( reach.getRouteMethod() ) || method.equals( reach.getLossType() ) ) )
				list.add( element );
		}
		return list;
	}

	/** The elements of getElements( method ) whose names are listed, in creation order. */
	@SuppressWarnings( "unchecked" )
	public <T extends BasinElement4> List<T> getElements( List<String> names, ModelCategory method )
	{
		List<T> list = new ArrayList<>();
		for ( BasinElement4 element : getElements( method ) )
		{
			if ( names != null && names.contains( element.getName() ) )
				list.add( (T) element );
		}
		return list;
	}

	public <T extends BasinElement4> List<T> getElementsByName( List<String> names, ModelCategory method )
	{
		return getElements( names, method );
	}

	@SuppressWarnings( "unchecked" )
	public <T extends BasinElement4> List<T> getAllElements( ModelCategory method )
	{
		return (List<T>) (List<?>) getElements( method );
	}

	/** The reaches of getElements( names, method ) (the reach sediment tables' name). */
	public <T extends BasinElement4> List<T> getReaches( List<String> names, ModelCategory method )
	{
		return getElements( names, method );
	}

	public <T extends BasinElement4> List<T> getReaches( ModelCategory method )
	{
		return getAllElements( method );
	}

	private BasinSediment sediment;

	/** The number of grain classes of the basin's sediment grade scale. */
	public int getGrainClassCount()
	{
		return getModelSettings().getSedimentSettings().getGradeScale().getCount();
	}

	/** The basin's sediment (its sediment settings and the grading of its grade scale). */
	public synchronized BasinSediment getSediment()
	{
		if ( sediment == null )
			sediment = new BasinSediment( getModelSettings().getSedimentSettings() );
		return sediment;
	}

	/** The reach of that name; null when the basin has no reach of that name. */
	public ReachElement findReach( String name )
	{
		return getElement( name ) instanceof ReachElement reach ? reach : null;
	}

	public List<BasinElement4> getElementsOfType( ElementType type )
	{
		return getElements( type );
	}

	public Collection<BasinElement4> getElementsByType( ElementType type )
	{
		return getElements( type );
	}

	public int countElements( ElementType type )
	{
		return getElements( type ).size();
	}

	public boolean contains( ElementType type )
	{
		return countElements( type ) > 0;
	}

	public boolean hasElement( String elementName )
	{
		return containsElement( elementName );
	}

	public boolean hasElement( ElementType type )
	{
		return contains( type );
	}

	public boolean isOfType( ElementType type )
	{
		return contains( type );
	}

	/** The named elements among those given that are of the kind; a null kind takes every kind. */
	public List<BasinElement4> getSelectedElements( List<?> names, ElementType type )
	{
		List<BasinElement4> list = new ArrayList<>();
		for ( Object n : names )
		{
			BasinElement4 element = getElement( String.valueOf( n ) );
			if ( element != null && ( type == null || type.equals( element.getElementType() ) ) )
				list.add( element );
		}
		return list;
	}

	/**
	 * A name not yet used by an element, made from the kind's keyword and the first free number
	 * ("Subbasin-1", "Subbasin-2", ...); a proposed name that is free is kept.
	 */
	public String createUniqueName( ElementType type, String proposed )
	{
		if ( proposed != null && proposed.length() > 0 && !containsElement( proposed ) )
			return proposed;
		String base = type == null ? "Element" : type.toString();
		int n = 1;
		while ( containsElement( base + "-" + n ) )
			n++;
		return base + "-" + n;
	}

	/**
	 * Creates an element of the kind with that name and adds it to the network. Returns null when
	 * the name is already used or the kind has no element class; the basin file reader then passes
	 * the block's records on as unused. The element takes the basin's unit system (metric unless
	 * the basin's is English), so the values read into it are held in the basin's units.
	 */
	public BasinElement4 createElement( String name, ElementType type )
	{
		if ( name == null || name.length() == 0 || containsElement( name ) )
			return null;
		BasinElement4 element;
		int index = nextIndex;
		switch ( type )
		{
			case JUNCTION:
				element = new JunctionElement( name, index, 0, this, 0.0, 0.0, 0.0, 0.0 );
				break;
			case RESERVOIR:
				element = new Reservoir( name, index, 0, this, 0.0, 0.0, 0.0, 0.0 );
				break;
			case DIVERSION:
				element = new Diversion( name, index, 0, this, 0.0, 0.0, 0.0, 0.0 );
				break;
			case SUBBASIN:
				element = new SubbasinElement( name, index, 0, this, 0.0, 0.0, 0.0, 0.0 );
				break;
			case REACH:
				element = new Reach( new ReachInput2( name, index, this, 0.0, 0.0, 0.0, 0.0 ) );
				break;
			case SOURCE:
				element = new Source( name, index, 0, this, 0.0, 0.0, 0.0, 0.0 );
				break;
			case SINK:
				element = new Sink( name, index, 0, this, 0.0, 0.0, 0.0, 0.0 );
				break;
			default:
				return null;
		}
		element.setUnitSystem( getUnitSystem() == 1 ? 1 : 2 );
		addElement( element );
		// its methods match the basin's options (a diversion's sediment method with sediment on)
		element.refreshParameters();
		return element;
	}

	/**
	 * The route method a new reach starts with: the one the basin file reader last read from a
	 * reach block ("Route:") into the current data set, UNSPECIFIED_ROUTE when none was read.
	 */
	public RouteMethod getDefaultRouteMethod()
	{
		RouteMethod method = ModelRegistry.getDataSetManager().getCurrentDataSet().getRouteMethod();
		return method == null ? RouteMethod.UNSPECIFIED_ROUTE : method;
	}

	/** Creates the element with a description. */
	public BasinElement4 createElement( String name, String description, ElementType type )
	{
		BasinElement4 element = createElement( name, type );
		if ( element != null && description != null )
			element.setDescription( description );
		return element;
	}

	/**
	 * Creates the element at a point of the map, as the map's create tools do (see createElement):
	 * it is placed at the start point; a reach given an end point (-Float.MAX_VALUE when none)
	 * runs from the start point (its upstream end) to the end point.
	 */
	public BasinElement2 createElement( String name, ElementType type, double startX, double startY, double endX,
		double endY )
	{
		BasinElement2 element = (BasinElement2)createElement( name, type );
		if ( element != null )
		{
			element.getModel().setLocation( startX, startY );
			if ( type == ElementType.REACH && endX != -Float.MAX_VALUE && endY != -Float.MAX_VALUE )
				element.getModel().setEndLocation( endX, endY );
		}
		return element;
	}

	/** 003's name for creating an element with a description (see createElement). */
	public BasinElement4 addBasin( String name, String description, ElementType type )
	{
		return createElement( name, description, type );
	}

	private void addElement( BasinElement4 element )
	{
		synchronized ( elements )
		{
			elements.put( element.getName(), element );
			nextIndex++;
		}
		setModified( true );
		if ( suspended > 0 )
			heldAdded.add( element );
		tellAdded( element );
	}

	/** Tells the listeners (none while events are suspended) that the element joined the basin. */
	private void tellAdded( BasinElement4 element )
	{
		for ( Object l : activeListeners() )
		{
			if ( l instanceof ListenerBase && element instanceof BasinElement2 )
				( (ListenerBase)l ).elementAdded( (BasinElement2)element );
			else if ( l instanceof BasinListener )
				( (BasinListener)l ).onElementAdded( element );
			else if ( l instanceof BasinObserver2 )
				( (BasinObserver2)l ).elementAdded( element );
			else if ( l instanceof BasinObserver )
				( (BasinObserver)l ).elementAdded( element );
		}
	}

	/**
	 * Removes the named elements: each is detached from its downstream element and its inputs,
	 * then disposed. Names that are not elements are skipped; none is removed while the elements
	 * are locked.
	 */
	public void removeElements( List<String> names )
	{
		for ( String n : names )
			removeNamedElement( n, true );
	}

	/** The element of that name, as a basin item; null if the basin has none. */
	@Override
	public BasinItem findItem( String name )
	{
		BasinElement4 element = getElement( name );
		return element instanceof BasinItem ? (BasinItem)element : null;
	}

	/** Removes an element of the basin, as {@link #removeElement} does. */
	@Override
	public void removeItem( BasinItem item, boolean notify )
	{
		if ( item instanceof BasinElement )
			removeElement( (BasinElement)item, notify );
	}

	/** The element of that name; null if the basin has none. */
	public BasinElement findElement( String name )
	{
		return getElement( name );
	}

	/**
	 * Removes an element of the basin, as {@link #removeElements} does; the basin's listeners are
	 * told when notify is true.
	 */
	public void removeElement( BasinElement element, boolean notify )
	{
		String name = null;
		synchronized ( elements )
		{
			for ( Map.Entry<String, BasinElement4> e : elements.entrySet() )
			{
				if ( e.getValue() == element )
				{
					name = e.getKey();
					break;
				}
			}
		}
		if ( name != null )
			removeNamedElement( name, notify );
	}

	private void removeNamedElement( String n, boolean notify )
	{
		BasinElement4 element;
		synchronized ( elements )
		{
			element = lockSettings.isElementsLocked() ? null : elements.remove( n );
		}
		if ( element == null )
			return;
		BasinElement4.detachRecursive( element );
		// The element's own computation point goes with it; the other points drop its variables.
		for ( ComputationPoint point : computationPoints )
		{
			if ( point.getElement() == element )
			{
				computationPoints.remove( point );
				point.clear();
			}
			else
				point.removeElement( element );
		}
		// the zones of its zone configurations drop the element (addZone keeps a zone already there in its place)
		for ( ZoneConfiguration configuration : zoneConfigurations )
			for ( Zone zone : configuration.getZones() )
				if ( zone.getElements().contains( n ) )
				{
					zone.removeElement( n );
					configuration.addZone( zone );
				}
		if ( notify && suspended > 0 )
			heldRemoved.add( element );
		else if ( notify )
			tellRemoved( element );
		element.dispose();
		Project project = ModelRegistry.getProject();
		if ( project != null )
			project.removeSelectedElement( getName(), n );
		setModified( true );
	}

	/** Tells the listeners that the element left the basin. */
	private void tellRemoved( BasinElement4 element )
	{
		for ( Object l : listeners )
		{
			if ( l instanceof ListenerBase && element instanceof BasinElement2 )
				( (ListenerBase)l ).elementRemoved( (BasinElement2)element );
			else if ( l instanceof BasinListener )
				( (BasinListener)l ).onElementRemoved( element );
			else if ( l instanceof BasinObserver2 )
				( (BasinObserver2)l ).elementRemoved( element );
		}
	}

	public void deleteElements( List<String> names )
	{
		removeElements( names );
	}

	/**
	 * Renames an element. The new name is refused (the old one returned) when it is empty or
	 * already used, or the elements are locked; otherwise the new name is returned.
	 */
	public String renameElement( String oldName, String newName )
	{
		synchronized ( elements )
		{
			BasinElement4 element = elements.get( oldName );
			if ( element == null || newName == null || newName.length() == 0 || elements.containsKey( newName )
				|| lockSettings.isElementsLocked() )
				return oldName;
			// Rebuild the map so the element keeps its place in creation order.
			Map<String, BasinElement4> copy = new LinkedHashMap<>( elements );
			elements.clear();
			for ( Map.Entry<String, BasinElement4> e : copy.entrySet() )
				elements.put( e.getKey().equals( oldName ) ? newName : e.getKey(), e.getValue() );
			element.renameElement( oldName, newName );
		}
		// The element's outline in the basin's features database takes the new name (a merge has
		// already replaced the features of the element it renames).
		BasinFiles.renameFeature( this, getElement( newName ).getElementType(), oldName, newName );
		// a subbasin's flow paths and centroid (Subbasin Characteristics) and its Structured cells name it in their "subbasin" field,
		// its row of characteristics in "subbasin_name" (a reach's in "reach_name"), from which the
		// characteristics are then read again
		if ( getElement( newName ).getElementType() == ElementType.SUBBASIN )
		{
			for ( String layer : List.of( "longest_flowpath", "teneightyfive_flowpath", "centroidal_flowpath", "centroid", "discretization" ) )
				BasinFiles.renameFeature( this, layer, "subbasin", oldName, newName );
			BasinFiles.renameFeature( this, "subbasin_statistics", "subbasin_name", oldName, newName );
		}
		if ( getElement( newName ).getElementType() == ElementType.REACH )
			BasinFiles.renameFeature( this, "reach_statistics", "reach_name", oldName, newName );
		setAnalysis( null );
		landSurfacePoints.forEach( p -> p.renameSubbasin( oldName, newName ) );
		// the zones of its zone configurations keep the element (addZone keeps a zone already there in its place)
		for ( ZoneConfiguration configuration : zoneConfigurations )
			for ( Zone zone : configuration.getZones() )
				if ( zone.getElements().contains( oldName ) )
				{
					zone.renameElement( oldName, newName );
					configuration.addZone( zone );
				}
		computationPoints.forEach( p -> p.renameParameter( oldName, newName ) );
		Project project = ModelRegistry.getProject();
		if ( project != null )
		{
			project.renameSelectedElement( getName(), oldName, newName );
			// the trials, uncertainty and depth-area analyses of the basin's runs and its forecasts' blend targets name the element by its new name
			project.getOptimizationManager().getTrials().stream().filter( t -> getName().equals( t.getBasinName() ) )
				.forEach( t -> t.renameElement( oldName, newName ) );
			project.getMonteCarloManager().getAnalyses().stream().filter( a -> getName().equals( a.getBasinName() ) )
				.forEach( a -> a.renameElement( oldName, newName ) );
			project.getDepthAreaAnalysisManager().getAnalyses().stream().filter( a -> getName().equals( a.getBasinName() ) )
				.forEach( a -> a.renameElement( oldName, newName ) );
			project.getForecastManager().getForecasts().stream().filter( f -> getName().equals( f.getBasinName() ) )
				.forEach( f -> f.renameElement( oldName, newName ) );
		}
		// the forecast Results items show the selected elements by their names
		if ( ModelRegistry.fieldNames() != null )
			ModelRegistry.setFieldNames( Arrays.stream( ModelRegistry.fieldNames() ).map( n -> n.equals( oldName ) ? newName : n ).toArray( String[]::new ) );
		setModified( true );
		if ( suspended > 0 )
			heldRenamed.add( new String[] { oldName, newName } );
		tellRenamed( oldName, newName );
		return newName;
	}

	/** Tells the listeners (none while events are suspended) that the element took the new name. */
	private void tellRenamed( String oldName, String newName )
	{
		for ( Object l : activeListeners() )
		{
			if ( l instanceof ListenerBase )
				( (ListenerBase)l ).elementRenamed( oldName, newName );
			else if ( l instanceof BasinListener )
				( (BasinListener)l ).onNameChanged( oldName, newName );
			else if ( l instanceof BasinObserver2 )
			{
				( (BasinObserver2)l ).elementRenamed( oldName, newName );
				( (BasinObserver2)l ).onEntryChanged( oldName, newName );
			}
		}
	}

	/** The element takes the name (merging keeps one element under the merged name). */
	public void replaceElement( BasinElement4 element, String name )
	{
		renameElement( element.getName(), name );
	}

	public String renameComponent( String oldName, String newName )
	{
		return renameElement( oldName, newName );
	}

	/** Renames a component (the component manager's form of renameElement). */
	public String rename( String oldName, String newName )
	{
		return renameElement( oldName, newName );
	}

	/** The basin's element descriptors: its break points. */
	public BreakPointStore descriptors()
	{
		return breakPoints;
	}

	/** Connects the upstream element to the downstream one; 0 on success, -1 if either is missing. */
	public int connect( String upstream, String downstream, boolean reciprocal )
	{
		BasinElement4 up = getElement( upstream );
		BasinElement4 down = getElement( downstream );
		// a 2-D connection (the basin file's Downstream Flow Link) is a boundary line of a 2-D subbasin's mesh;
		// a line named after a subbasin takes the link its own record block names while it has none
		if ( down != null )
			for ( Subbasin2 sb : getElementManager().getSubbasins( TransformMethod.TWO_D_DIFFUSION_WAVE ) )
				if ( ( (TwoDModel)sb.getTransformComponent() ).getMesh() != null
					&& ( (TwoDModel)sb.getTransformComponent() ).getMesh().getBasinElements().get( upstream ) instanceof TwoDConnection c
					&& ( up == null || c.getDownstreamLink() == null && c.getDownstreamLinkNames().contains( downstream ) ) )
				{
					new ConnectionLink( c, down ); // the file's link name is already the connection's
					return 0;
				}
		if ( up == null || down == null )
		{
			ErrorProcessor.notifyError( 10110, new Object[] { upstream, downstream }, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST );
			return -1;
		}
		// linking moves a reach's end to meet the element it joins, as on the map; the file
		// gives each reach its own ends, which are kept
		double[] upEnds = ends( up );
		double[] downEnds = ends( down );
		int status = up.linkTo( down, reciprocal );
		keepEnds( up, upEnds );
		keepEnds( down, downEnds );
		return status;
	}

	private static double[] ends( BasinElement4 element )
	{
		ElementModel m = element.getModel();
		return new double[] { m.getX(), m.getY(), m.getUpstreamX(), m.getUpstreamY() };
	}

	private static void keepEnds( BasinElement4 element, double[] ends )
	{
		if ( element.getElementType() != ElementType.REACH )
			return;
		// an end the file gave no place (still at the origin) meets the element it joins
		if ( ends[0] != 0.0 || ends[1] != 0.0 )
			element.getModel().setPosition( ends[0], ends[1] );
		if ( ends[2] != 0.0 || ends[3] != 0.0 )
			element.getModel().setUpstreamPoint( ends[2], ends[3] );
	}

	/**
	 * Makes the divert connection of a diversion (its diverted flow) or the auxiliary flow of a
	 * reservoir to the named element; with check, the target must accept it. Returns 0 or -1 with
	 * the error reported.
	 */
	public int connectDivert( String from, String to, boolean check )
	{
		BasinElement4 source = getElement( from );
		BasinElement4 target = getElement( to );
		if ( source == null || target == null )
		{
			ErrorProcessor.notifyError( 10110, new Object[] { from, to }, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST );
			return -1;
		}
		if ( source instanceof Diversion )
			return ( (Diversion)source ).connectTo( target, check );
		if ( source instanceof Reservoir )
			return ( (Reservoir)source ).addAuxiliaryFlow( target, check );
		ErrorProcessor.notifyError( 10110, new Object[] { from, to }, ErrorLevel.ERROR,
			ErrorDestination.DISPLAYLIST );
		return -1;
	}

	/**
	 * The connections read from a file are all made: each element's inputs are put in compute
	 * order, largest drainage area first (LinkAreaComparator).
	 */
	public void finishConnections()
	{
		for ( BasinElement4 element : getElements() )
		{
			List inputs = element.getInputs();
			synchronized ( inputs )
			{
				Collections.sort( inputs, new LinkAreaComparator() );
			}
		}
	}

	/** Disposes every element and empties the network; BasinModel calls this when it closes. */
	public void releaseReferences()
	{
		List<BasinElement4> all = getElements();
		synchronized ( elements )
		{
			elements.clear();
		}
		for ( BasinElement4 element : all )
			element.dispose();
		synchronized ( this )
		{
			if ( fileManager != null )
				fileManager.releaseCleanup();
			fileManager = null;
		}
	}

	// -- Data the elements depend on ------------------------------------ //

	/**
	 * The data the elements depend on: each element's observed flow, stage and reference outflow
	 * gages and its stage-flow table, one reference per name and type.
	 */
	public DataSet getDependentData()
	{
		DataSet set = new DataSet();
		List<String> seen = new ArrayList<>();
		for ( BasinElement4 element : getElements() )
		{
			addReference( set, seen, element.getFlowGageName(), GageType.FLOW_GAGE );
			addReference( set, seen, element.getReferenceOutflowGageName(), GageType.FLOW_GAGE );
			addReference( set, seen, element.getStageGageName(), GageType.STAGE_GAGE );
			addReference( set, seen, element.getStageFlowTableName(), PairedDataType.STAGE_FLOW_TABLE );
		}
		return set;
	}

	private static void addReference( DataSet set, List<String> seen, String name, Object type )
	{
		if ( name == null || name.length() == 0 || seen.contains( type + "/" + name ) )
			return;
		seen.add( type + "/" + name );
		set.add( new DataReference( set, name, type ) );
	}


	/** A gage was stored: elements observing it see their dependent data change. */
	public void dataChanged( String gageName, GageType type )
	{
		boolean used = false;
		for ( BasinElement4 element : getElements() )
		{
			if ( gageName.equals( element.getFlowGageName() ) || gageName.equals( element.getStageGageName() )
				|| gageName.equals( element.getReferenceOutflowGageName() ) )
			{
				element.dependentDataChanged();
				used = true;
			}
		}
		if ( used )
			dependentDataModified();
	}

	/** A paired data table was removed: elements using it as stage-flow table see the change, and all its uses (route tables ...) name it no more. */
	public void dataChanged( String tableName, PairedDataType type )
	{
		boolean used = false;
		for ( BasinElement4 element : getElements() )
		{
			if ( tableName.equals( element.getStageFlowTableName() ) )
			{
				element.dependentDataChanged();
				used = true;
			}
			element.clearTableValues( tableName, type );
		}
		if ( used )
			dependentDataModified();
	}

	/** A grid was stored; grids are read by the whole network, so the basin's data changed. */
	public void dataChanged( String gridName, GridType type )
	{
		dependentDataModified();
	}

	/** A gage was renamed from oldName: elements observing it or reading it in their methods (diverters, reservoir routes ...), and sources reading their inflow from it, follow the new name. */
	public void dataRenamed( String oldName, String newName, GageType type )
	{
		for ( BasinElement4 element : getElements() )
		{
			element.setFlowGageValues( oldName, newName, type );
			if ( element instanceof Source source && type == GageType.FLOW_GAGE && oldName.equals( source.getGageName() ) )
				source.setGageName( newName );
		}
	}

	/** A gage was deleted: elements observing it or reading it in their methods name it no more. */
	public void dataRemoved( String name, GageType type )
	{
		for ( BasinElement4 element : getElements() )
			element.clearGageValues( name, type );
	}

	/** A paired data table was renamed from oldName: the elements' uses of it (stage-flow, route tables ...) follow the new name. */
	public void dataRenamed( String oldName, String newName, PairedDataType type )
	{
		for ( BasinElement4 element : getElements() )
		{
			element.setTableValues( oldName, newName, type );
		}
	}

	/** A grid was renamed: the subbasins' gridded losses follow the new name, and the network's grid data changed. */
	public void dataRenamed( String oldName, String newName, GridType type )
	{
		for ( BasinElement4 element : getElements() )
		{
			if ( element instanceof SubbasinElement subbasin )
				subbasin.renameGrid( oldName, newName, type );
		}
		dependentDataModified();
	}

	// -- Messages ------------------------------------------------------- //

	public void reportError( int code, Object[] args, ErrorLevel level, ErrorDestination destination )
	{
		ErrorProcessor.notifyError( code, args, level, destination );
	}

	public void addMessage( int code, Object[] args, ErrorLevel level, ErrorDestination destination )
	{
		reportError( code, args, level, destination );
	}

	public void logError( int code, Object[] args, ErrorLevel level, ErrorDestination destination )
	{
		reportError( code, args, level, destination );
	}

	// -- Writing -------------------------------------------------------- //

	/**
	 * Writes the basin file: the Basin block with the description and the last modified date and
	 * time (and, with sediment on, the sediment settings; with flow ratios on, Enable Flow Ratio), the coordinate system (in the Basin
	 * Spatial Properties block), the kept blocks, one block per break point, then one block per element in creation order, then one per zone configuration. Returns
	 * 0, or -1 when the file cannot be written (reported as an error).
	 */
	public int write( String path )
	{
		try ( PrintWriter writer = new PrintWriter( new FileWriter( path ) ) )
		{
			writer.println( "Basin: " + name );
			if ( description.length() > 0 )
				writer.println( "     Description: " + description );
			writer.println( "     Version: " + VersionInfo.currentVersion( 3 ) );
			writer.println( "     Filepath Separator: " + File.separator );
			if ( unitSystem >= 0 )
				writer.println( "     Unit System: " + unitSystem );
			if ( !record.getName().isEmpty() )
				writer.println( "     Terrain: " + record.getName() );
			if ( lastModifiedTime.isDefined() )
			{
				HecTime time = DataTimeUtil.toDisplayTime( lastModifiedTime );
				writer.println( "     Last Modified Date: " + time.date() );
				writer.println( "     Last Modified Time: " + time.time() );
			}
			if ( hasSediment() )
			{
				writer.println( "     Enable Sediment Routing: Yes" );
				getModelSettings().getSedimentSettings().writeReport( writer );
			}
			if ( flowRatioEnabled )
				writer.println( "     Enable Flow Ratio: Yes" );
			writer.println( "End:" );
			String coordinates = getSpatialProperties().getCoordinateSystem();
			boolean spatialKept = keptBlocks.stream().anyMatch( b -> "BasinSpatialProperties".equalsIgnoreCase( b.get( 0 ).key ) );
			if ( !coordinates.isEmpty() && !spatialKept )
			{
				writer.println();
				writer.println( "Basin Spatial Properties: " );
				writer.println( "     Coordinate System: " + coordinates );
				writer.println( "End:" );
			}
			for ( List<PropertyEntry> block : keptBlocks )
			{
				writer.println();
				for ( int i = 0; i < block.size(); i++ )
				{
					writer.println( ( i == 0 ? "" : "     " ) + block.get( i ) );
					if ( i == 0 && !coordinates.isEmpty() && "BasinSpatialProperties".equalsIgnoreCase( block.get( 0 ).key ) )
						writer.println( "     Coordinate System: " + coordinates );
				}
				writer.println( "End:" );
			}
			for ( BreakPoint point : breakPoints.getElements() )
			{
				writer.println();
				writer.println( "Break Point: " + point.getName() );
				if ( point.getDescription() != null && !point.getDescription().isEmpty() )
					writer.println( "     Description: " + point.getDescription() );
				writer.println( "     Canvas X: " + point.getX() );
				writer.println( "     Canvas Y: " + point.getY() );
				writer.println( "End:" );
			}
			for ( BasinElement4 element : getElements() )
			{
				element.writeHeader( writer );
				element.writeData( writer );
				writer.println( "End:" );
			}
			for ( ComputationPoint point : computationPoints )
			{
				point.print( writer );
				writer.println( "End:" );
			}
			for ( LandSurfacePoint point : landSurfacePoints )
			{
				writer.println();
				writer.println( "Land-Surface Point: " + point.getName() );
				point.writeProperties( writer );
			}
			for ( ZoneConfiguration configuration : zoneConfigurations )
			{
				writer.println();
				writer.println( "Zone Configuration: " + configuration.getName() );
				writer.println( "     Description: " + configuration.getDescription() );
				for ( Zone zone : configuration.getZones() )
					zone.writeZone( writer );
				writer.println( "     End Zone Configuration: " );
				writer.println( "End:" );
			}
			writer.println();
			if ( writer.checkError() )
				throw new IOException( path );
		}
		catch ( IOException e )
		{
			ErrorProcessor.notifyError( 10141, new Object[] { name }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			return -1;
		}
		setModified( false );
		updateRequired = false;
		savedModelVersion = VersionInfo.currentVersion( 3 );
		savedFilepathSeparator = File.separator;
		return 0;
	}

	/** Writes the basin to its file in its directory; see {@link #write(String)}. */
	public int save()
	{
		return write( DataTimeUtil.getAbsolutePath( directory, filename ) );
	}

	/** The GIS characteristics of the basin's subbasins and reaches (null until set). */
	private ReachAnalysis analysis;
	private final PropertyChangeSupport analysisSupport = new PropertyChangeSupport( this );

	public ReachAnalysis getAnalysis()
	{
		if ( analysis == null && getSpatialProperties().hasCoordinateSystem() )
		{
			BasinProcessor processor = new BasinProcessor();
			processor.setBasinModel( this );
			setAnalysis( processor.analysis() );
		}
		return analysis;
	}

	/**
	 * Whether the expression calculator can compute parameters of the elements of the kind: its
	 * fields are the GIS characteristics of subbasins and reaches, read from the basin's analysis,
	 * so only those kinds, and only once the basin has one.
	 */
	public boolean isCalculable( ElementType type )
	{
		return ( type == ElementType.SUBBASIN || type == ElementType.REACH ) && getAnalysis() != null;
	}

	public boolean canCalculate( ElementType type )
	{
		return isCalculable( type );
	}

	/**
	 * The computation (control) points of the basin, in the order of its elements: the place of
	 * each element marked as one.
	 */
	public List<Location> getControlPoints()
	{
		List<Location> points = new ArrayList<>();
		for ( BasinElement4 element : getElements() )
		{
			if ( element.isActive() )
				points.add( new Location( element, element.getModel().getX(), element.getModel().getY() ) );
		}
		return points;
	}

	/** Takes the analysis; its events reach this basin's listeners with the analysis as source. */
	public void setAnalysis( ReachAnalysis analysis )
	{
		this.analysis = analysis;
		if ( analysis != null )
		{
			analysis.addPropertyChangeListener( analysisSupport::firePropertyChange );
		}
	}

	public void addPropertyChangeListener( PropertyChangeListener listener )
	{
		analysisSupport.addPropertyChangeListener( listener );
	}

	public void removePropertyChangeListener( PropertyChangeListener listener )
	{
		analysisSupport.removePropertyChangeListener( listener );
	}

	/** A new index of the element names: for each element, the names of the elements upstream of it. */
	public NameIndex getNameIndex()
	{
		NameIndex index = new NameIndex();
		for ( BasinElement4 element : getElements() )
		{
			List< String > names = new ArrayList<>();
			for ( Object up : element.upstreamListAll() )
			{
				names.add( ( (BasinElement4)up ).getName() );
			}
			index.add( element.getName(), names );
		}
		return index;
	}

	/** The element of that name, or null (getElement under the name BasinElementTask calls). */
	public BasinElement4 getItem( String name )
	{
		return getElement( name );
	}
}
