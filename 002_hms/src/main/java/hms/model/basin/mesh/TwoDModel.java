/*
 * Runs one subbasin's 2D mesh routing through the shared native solver. It keeps the solver
 * settings as ParamRange values, reads mesh geometry, boundary lines and connections from the
 * discretization file, and checks all of them before a run. Every setter that changes a value
 * fires a change event and pushes the value to each MeshElement child. A run calls initialize to
 * load the mesh and send settings, then calls advanceTimeStep once per interval: boundary values
 * go in, per-cell inflow is solved, and outflow, stage, depth and optional sediment results come
 * back in metric units. finishRun resets the solver's flow state and sends boundary values for the
 * first interval, with an optional warm-up.
 */
package hms.model.basin.mesh;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.surface.MeshBathymetry;
import hec.surface.MeshBoundary;
import hec.surface.MeshBoundaryType;
import hec.surface.MeshGeometry;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.Dimension2;
import hms.attribute.store.FeatureSource;
import hms.geometry.GeometryModel;
import hms.geometry.hdf.GeometryReader;
import hms.io.BasinFileReader;
import hms.io.NameUtil;
import hms.util.PropertyEntry;
import hms.io.UnitConversions;
import hms.model.ModelContext;
import hms.model.ModelException;
import hms.model.ModelResult;
import hms.model.NumericMethodParameter;
import hms.model.basin.BasinElement;
import hms.model.basin.CellElement;
import hms.model.basin.CellGrid;
import hms.model.basin.HydraulicCell;
import hms.model.ModelListener;
import hms.model.basin.Native2DSolverWrapper;
import hms.model.basin.Reservoir;
import hms.model.basin.Subbasin2;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.baseflow.WaterBalanceStore;
import hms.model.basin.erosion.ComputeSettings;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.erosion.ErosionModel;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.ModelVersion;
import hms.model.basin.type.Discretization;
import hms.model.basin.type.DiscretizationType;
import hms.model.basin.type.UnstructuredDiscretization;
import hms.model.data.DataGage;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.SeriesKind;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.data.MeasuredValue;
import hms.model.project.Project2;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Mesh-level routing component: addElement and removeElement throw, and the numeric-parameter,
 * input, output, state and alert hooks return null, zero or new empty values instead of data.
 */
public class TwoDModel extends BasinComponent {

	private static final Logger LOGGER = Logger.getLogger(TwoDModel.class.getName());

	/**
	 * Cached geometry; null until getMesh can read the discretization file, but filled at once by
	 * the copy constructor.
	 */
	private GeometryModel mesh;
	/**
	 * Set by both constructors, though getBasinName reads the subbasin's name instead of this
	 * field.
	 */
	private String basinName;
	private ParamRange slope;
	/**
	 * Starts as ADAPTIVE; changing it through setTimeStepMethod pushes the new method to every
	 * mesh element.
	 */
	private TimeStepMethod timeStepMethod = TimeStepMethod.ADAPTIVE;
	/**
	 * Used only under the adaptive method: validation checks it, and initialize sends it to the
	 * solver only then.
	 */
	private ParamRange courantNumber;
	/**
	 * Upper bound in seconds; initialize lowers it further to the compute interval length when
	 * that is shorter.
	 */
	private ParamRange maximumTimeStep;
	private ParamRange volumeTolerance;
	private ParamRange waterSurfaceTolerance;
	private ParamRange maximumIterations;
	private ParamRange implicitWeightingFactor;
	/**
	 * When false, validation skips both warm-up ranges and finishRun starts no warm-up in the
	 * solver.
	 */
	private boolean useWarmUpPeriod = false;
	private ParamRange warmUpPeriod;
	private ParamRange warmUpPeriodFraction;
	/**
	 * Defaults to the model context's thread count; validation lowers it to the available
	 * processor count when it is higher.
	 */
	private ParamRange numberOfCores;
	/**
	 * Subbasin index captured by the first constructor; initializeOutputs reads the index from the
	 * subbasin again instead.
	 */
	private int index;
	private TimeSeriesRecord outflowSeries;
	/**
	 * 0.3048 cubed, about 0.0283168, turning the solver's cubic feet into cubic metres.
	 */
	private static final double FT3_TO_M3 = Math.pow(0.3048, 3.0);

	/**
	 * finishRun compares the selected transform against this value to decide whether to warn.
	 */
	@Override
	public TransformMethod getRoutingType() {
		return TransformMethod.TWO_D_DIFFUSION_WAVE;
	}

	/**
	 * Creates a new 2D model with default parameters
	 *
	 * @param basin the parent basin for the model
	 */
	public TwoDModel(Subbasin2 basin, ModelContext modelContext) {
		super(basin);

		this.index = basin.getIndex();
		this.basinName = basin.getName();
		// Only the ranges are built here; every parameter except the two warm-up ones is then
		// given a default value below.
		implicitWeightingFactor = new ParamRange(0.5, 1.0, 2,
				Dimension2.NON_DIMENSIONAL, "", "");
		slope = new ParamRange(1e-05, 10.0, 5, Dimension2.NON_DIMENSIONAL, "M/M",
				"FT/FT");

		courantNumber = new ParamRange(0.01, 10.0, 2, Dimension2.NON_DIMENSIONAL, "",
				"");
		maximumTimeStep = new ParamRange(0.01, 3600.0, 1, Dimension2.NON_DIMENSIONAL,
				"SEC", "SEC");
		volumeTolerance = new ParamRange(1e-05, 0.2, 5, Dimension2.LENGTH_MEDIUM,
				"M", "FT");
		waterSurfaceTolerance = new ParamRange(1e-05, 0.2, 5,
				Dimension2.LENGTH_MEDIUM, "M", "FT");
		maximumIterations = new ParamRange(1.0, 40.0, 3, Dimension2.NON_DIMENSIONAL, "",
				"");
		warmUpPeriod = new ParamRange(1.0, 100.0, 0, Dimension2.NON_DIMENSIONAL, "HR",
				"HR");
		warmUpPeriodFraction = new ParamRange(0.0, 1.0, 2, Dimension2.NON_DIMENSIONAL,
				"", "");

		numberOfCores = new ParamRange(0.0, 100.0, 0, Dimension2.NON_DIMENSIONAL, "", "");

		slope.setValue(new HecDouble(0.001, 3));
		courantNumber.setValue(new HecDouble(1.0, 1));
		volumeTolerance.setValue(new HecDouble(0.001, 3));
		waterSurfaceTolerance.setValue(new HecDouble(0.001, 3));
		maximumIterations.setValue(new HecDouble(20.0, 0));
		implicitWeightingFactor.setValue(new HecDouble(1.0, 1));
		// The default core count comes from the model context, not from the machine's processors.
		numberOfCores.setValue(new HecDouble(modelContext.getThreadCount()));
		maximumTimeStep.setValue(new HecDouble(60.0, 0));
	}

	/**
	 * 2D model constructor from a 2D model and subbasin
	 *
	 * @param template a template 2D model
	 * @param basin the parent subbasin for this model
	 */
	public TwoDModel(TwoDModel template, Subbasin2 basin) {
		// Copy constructor: reads a new mesh for the target subbasin, then carries over the
		// template's boundary definitions, connections and solver settings.
		super(template, basin);

		// The mesh is read at once from the new subbasin's discretization file, so the copy gets
		// its own GeometryModel object rather than the template's.
		String fileName = basin.getDiscretization().getPath();
		String meshName = basin.getName();

		GeometryModel mesh = new GeometryModel(meshName);
		
		GeometryReader reader = GeometryReader.createBuilder()
				.withFileName(fileName)
				.withProjectName(meshName)
				.withDescription(basin.getName())
				.withBasin(basin)
				.build();
		
		// Cells are read before faces, both into the same GeometryModel.
		reader.readCells(mesh);
		reader.readFaces(mesh);
		
		// Here the projection comes from the file name through NameUtil, whereas getMesh takes it
		// from the reader's cell attributes.
		String projectVersion = NameUtil.getProjection(fileName);
		mesh.setUnitSystem(fileName);
		mesh.setBasin(basin);
		mesh.setGeometryVersion(basin.getName());
		mesh.setProjectVersion(projectVersion);
		this.mesh = mesh;

		// Map.replace only overwrites names the newly read mesh already has, so template
		// boundaries absent from this file are not added; each kept one becomes a new MeshBoundary
		// built from the template's.
		Map boundaryLines = mesh.getBoundaryMap();
		for (Object o : template.getMesh().getBoundaryMap().values()) {
			MeshBoundary boundary = (MeshBoundary) o;
			boundaryLines.replace(boundary.getBCLineName(), new MeshBoundary(boundary));
		}

		Map connections = mesh.getBasinElements();

		for (Object b : template.getMesh().getBasinElements().values()) {
			TwoDConnection connection = (TwoDConnection) b;
			String connectionName = connection.getName();
			// Connections are keyed by plain name, but boundaries by a composed name: for mesh M
			// and connection C the boundary looked up is "SA: M BCLine: C", and if no such key
			// exists the new connection is built with null.
			String boundaryName = "SA: " + meshName + " BCLine: " + connectionName;
			connections.replace(connectionName,
					new TwoDConnection(connection, mesh, (MeshBoundary) boundaryLines.get(boundaryName)));
		}

		basinName = template.getBasinName();
		slope = new ParamRange(template.getSlope());

		// Any template method other than ADAPTIVE becomes FIXED here.
		if (TimeStepMethod.ADAPTIVE.equals(template.getTimeStepMethod())) {
			timeStepMethod = TimeStepMethod.ADAPTIVE;
		} else {
			timeStepMethod = TimeStepMethod.FIXED;
		}

		// Each range below is a new ParamRange object built from the template's range rather than
		// the same reference.
		courantNumber = new ParamRange(template.getCourantNumber());
		maximumTimeStep = new ParamRange(template.getMaximumTimeStep());
		volumeTolerance = new ParamRange(template.getVolumeTolerance());
		waterSurfaceTolerance = new ParamRange(template.getWaterSurfaceTolerance());
		maximumIterations = new ParamRange(template.getMaximumIterations());
		useWarmUpPeriod = template.isUseWarmUpPeriod();
		warmUpPeriod = new ParamRange(template.getWarmUpPeriod());
		warmUpPeriodFraction = new ParamRange(template.getWarmUpPeriodFraction());
		implicitWeightingFactor = new ParamRange(template.getImplicitWeightingFactor());
		numberOfCores = new ParamRange(template.getNumberOfCores());
	}

	/**
	 * Returns the name of this parent basin
	 *
	 * @return name of parent basin
	 */
	public synchronized String getBasinName() {
		// Reads the subbasin's current name, so a renamed subbasin reports its new name whatever
		// basinName holds.
		return getSubbasin().getName();
	}

	/**
	 * Returns the slope
	 *
	 * @return the slope parameter
	 */
	public synchronized ParamRange getSlope() {
		return slope;
	}

	public synchronized TimeStepMethod getTimeStepMethod() {
		return timeStepMethod;
	}

	public synchronized void setTimeStepMethod(TimeStepMethod timeStepMethod) {
		// An unchanged value returns early and fires nothing; a new value is stored and then
		// pushed to every MeshElement child.
		if (this.timeStepMethod.equals(timeStepMethod)) {
			return;
		}

		this.timeStepMethod = timeStepMethod;
		propagateTimeStepMethod(this.timeStepMethod);
	}

	/**
	 * Getters return the stored ParamRange itself, so editing it directly changes this model but
	 * skips the change event and propagation.
	 */
	public synchronized ParamRange getCourantNumber() {
		return this.courantNumber;
	}

	public synchronized void setCourantNumber(HecDouble value) {
		// HecDouble equality decides whether the value changed.
		if (this.courantNumber.getValue().equals(value)) {
			return;
		}

		this.courantNumber.setValue(value);
		propagateCourantNumber(this.courantNumber);
	}

	public synchronized void setCourantNumber(String value) {
		// The String overloads compare against the range's current text; only differing text is
		// parsed and propagated.
		if (this.courantNumber.toString().equals(value)) {
			return;
		}

		this.courantNumber.parseValue(value);
		propagateCourantNumber(this.courantNumber);
	}

	public synchronized ParamRange getMaximumTimeStep() {
		return this.maximumTimeStep;
	}

	public synchronized void setMaximumTimeStep(HecDouble value) {
		if (this.maximumTimeStep.getValue().equals(value)) {
			return;
		}

		this.maximumTimeStep.setValue(value);
		propagateMaximumTimeStep(this.maximumTimeStep);
	}

	public synchronized void setMaximumTimeStep(String value) {
		if (this.maximumTimeStep.toString().equals(value)) {
			return;
		}

		this.maximumTimeStep.parseValue(value);
		propagateMaximumTimeStep(this.maximumTimeStep);
	}

	public synchronized ParamRange getVolumeTolerance() {
		return this.volumeTolerance;
	}

	public synchronized void setVolumeTolerance(HecDouble value) {
		if (this.volumeTolerance.getValue().equals(value)) {
			return;
		}

		this.volumeTolerance.setValue(value);
		propagateVolumeTolerance(this.volumeTolerance);
	}

	public synchronized void setVolumeTolerance(String value) {
		if (this.volumeTolerance.toString().equals(value)) {
			return;
		}

		this.volumeTolerance.parseValue(value);
		propagateVolumeTolerance(this.volumeTolerance);
	}

	public synchronized ParamRange getWaterSurfaceTolerance() {
		return this.waterSurfaceTolerance;
	}

	public synchronized void setWaterSurfaceTolerance(HecDouble value) {
		if (this.waterSurfaceTolerance.getValue().equals(value)) {
			return;
		}

		this.waterSurfaceTolerance.setValue(value);
		propagateWaterSurfaceTolerance(this.waterSurfaceTolerance);
	}

	public synchronized void setWaterSurfaceTolerance(String value) {
		if (this.waterSurfaceTolerance.toString().equals(value)) {
			return;
		}

		this.waterSurfaceTolerance.parseValue(value);
		propagateWaterSurfaceTolerance(this.waterSurfaceTolerance);
	}

	public synchronized ParamRange getMaximumIterations() {
		return this.maximumIterations;
	}

	public synchronized void setMaximumIterations(int value) {
		// Compared as intValue() and stored as a HecDouble built from the int.
		if (this.maximumIterations.intValue() == value) {
			return;
		}

		this.maximumIterations.setValue(new HecDouble(value));
		// propagateWarmUpFraction is the helper that sends the iteration range to each mesh
		// element.
		propagateWarmUpFraction(this.maximumIterations);
	}

	public synchronized void setMaximumIterations(String value) {
		if (this.maximumIterations.toString().equals(value)) {
			return;
		}

		this.maximumIterations.parseValue(value);
		propagateWarmUpFraction(this.maximumIterations);
	}

	public synchronized boolean isUseWarmUpPeriod() {
		return useWarmUpPeriod;
	}

	public synchronized void setUseWarmUpPeriod(String text) {
		// Null or empty text leaves the flag alone; any other text than "yes", in any letter case,
		// turns warm-up off, and this overload propagates even when the flag stays the same.
		if ((text == null) || text.isEmpty()) {
			return;
		}

		if (text.equalsIgnoreCase("yes")) {
			useWarmUpPeriod = true;
		} else {
			useWarmUpPeriod = false;
		}

		propagateWarmUpUsage(useWarmUpPeriod);
	}

	public synchronized void setUseWarmUpPeriod(boolean useWarmUpPeriod) {
		// Unlike the text overload, this one fires nothing when the flag is unchanged.
		if (this.useWarmUpPeriod == useWarmUpPeriod) {
			return;
		}
		this.useWarmUpPeriod = useWarmUpPeriod;
		propagateWarmUpUsage(useWarmUpPeriod);
	}

	public synchronized ParamRange getWarmUpPeriod() {
		return this.warmUpPeriod;
	}

	public synchronized void setWarmUpPeriod(int value) {
		// Held in hours; applyBoundariesAtNextStep multiplies it by 60 before handing it to the
		// solver.
		if (this.warmUpPeriod.intValue() == value) {
			return;
		}

		this.warmUpPeriod.setValue(new HecDouble(value));
		propagateWarmUpPeriod(this.warmUpPeriod);
	}

	public synchronized void setWarmUpPeriod(String value) {
		if (this.warmUpPeriod.toString().equals(value)) {
			return;
		}

		this.warmUpPeriod.parseValue(value);
		propagateWarmUpPeriod(this.warmUpPeriod);
	}

	public synchronized ParamRange getWarmUpPeriodFraction() {
		return this.warmUpPeriodFraction;
	}

	public synchronized void setWarmUpPeriodFraction(HecDouble value) {
		if (this.warmUpPeriodFraction.getValue().equals(value)) {
			return;
		}

		this.warmUpPeriodFraction.setValue(value);
		propagateWarmUpFractionSetting(this.warmUpPeriodFraction);
	}

	public synchronized void setWarmUpPeriodFraction(String value) {
		if (this.warmUpPeriodFraction.toString().equals(value)) {
			return;
		}

		this.warmUpPeriodFraction.parseValue(value);
		propagateWarmUpFractionSetting(this.warmUpPeriodFraction);
	}

	@Override
	public ModelResult getNumericResult(NumericMethodParameter type) {
		// No numeric results are produced by this component; callers get null.
		return null;
	}

	public Native2DSolverWrapper getSolver() {
		// All models share the single solver instance and name their subbasin in every call.
		return Native2DSolverWrapper.getInstance();
	}

	/**
	 * NONE and STRUCTURED count as not unstructured, FILE_SPECIFIED and UNSTRUCTURED as
	 * unstructured; an unlisted enum constant falls out of the switch and throws.
	 */
	private boolean isUnstructured(DiscretizationType type) {
		switch (type) {
			case NONE:
			case STRUCTURED:
				return false;
			case FILE_SPECIFIED:
			case UNSTRUCTURED:
				return true;
		}
		throw new IllegalArgumentException("Unknown Discretization Method: " + type);
	}

	/**
	 * The four methods returning true pass validation with 2D routing; the five returning false
	 * make countValidationErrors report an error, and an unlisted value throws.
	 */
	private boolean isLinearBaseflow(BaseflowMethod method) {
		switch (method) {
			case BASEFLOW_NONE:
			case LINEAR_RESERVOIR:
			case MESH_LINEAR_RESERVOIR_INTERFLOW:
			case MONTHLY_CONSTANT:
				return true;
			case BOUNDED_RECESSION:
			case NL_BOUSSINESQ:
			case RECESSION:
			case SMA_GROUNDWATER:
			case UNSPECIFIED_BASEFLOW:
				return false;
		}
		throw new IllegalArgumentException("Unknown Baseflow Method: " + method);
	}
	
	public List getBoundaryList() {
		// Returns null, not an empty list, when getMesh yields no mesh; otherwise a new list
		// holding the mesh's boundaries.
		List boundaries = null;
		if (getMesh() != null) {
			boundaries = new ArrayList(getMesh().getBoundaries());
		}
		return boundaries;
	}

	/**
	 * Adds one to the superclass count per error reported; warnings are reported without counting.
	 * All messages share args, whose first slot is reset to the element name before checks that
	 * use it, since the projection check overwrites it with the file name.
	 */
	@Override
	public int countValidationErrors() {
		int errorCount = super.countValidationErrors();
		Subbasin2 be = getSubbasin();
		String elementName = be.getName();
		Object[] args = {elementName};
		Discretization disc = be.getDiscretization();
		String discFileName = disc.getPath();
		BaseflowMethod baseflow = be.getBaseflowMethod();

		// Any operating system whose name lacks "Windows" is counted as an error.
		if (!System.getProperty("os.name").contains("Windows")) {
			reportError(45449, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			++errorCount;
		}

		// Besides warning, this lowers numberOfCores to the processor count, so validation changes
		// the model and fires a change event; 16 requested cores on an 8-processor machine become
		// 8.
		if (getNumberOfCores().exceeds((double) Runtime.getRuntime().availableProcessors())) {
			reportError(45448, args, ErrorLevel.WARNING,
					ErrorDestination.DISPLAYLIST);
			setNumberOfCores(Runtime.getRuntime().availableProcessors());
		}

		if (!isUnstructured(disc.getType())) {
			args[0] = elementName;
			reportError(45450, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			++errorCount;
		}

		if (disc.getType() == DiscretizationType.FILE_SPECIFIED
				&& !discFileName.matches(".*\\.(hdf||h5)$")) {
			args[0] = elementName;
			reportError(45457, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			++errorCount;
		}

		if (isUnstructured(disc.getType())) {

			// The spatial reference is read from the discretization file; a null or empty result
			// reports an error naming the file. The finally block also runs if building the source
			// throws, so the error is reported before that exception leaves this method.
			if (discFileName != null && !discFileName.isEmpty()) {
				String proj = null;
				try {
					proj = FeatureSource.newBuilder().setPath(discFileName).build().getSpatialReferenceWkt();
				} finally {
					if (proj == null || proj.isEmpty()) {
						args[0] = discFileName;
						reportError(45458, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						++errorCount;
					}
				}

			}
		}

		if (!isLinearBaseflow(baseflow)) {
			args[0] = elementName;
			reportError(45451, args,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}

		args[0] = elementName;
		// The Courant number is checked only under the adaptive method. Each range check here
		// reports a missing value first and checks the range only when a value exists, so one
		// range adds at most one error.
		if (TimeStepMethod.ADAPTIVE.equals(getTimeStepMethod())) {
			ParamRange courant = getCourantNumber();
			if (!courant.hasValue()) {
				reportError(45460, args,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			} else if (courant.checkRange() != 0) {
				reportError(45461, args,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
		}
		// event is reused for each remaining range in turn.
		ParamRange event = getMaximumTimeStep();
		if (!event.hasValue()) {
			reportError(45495, args,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		} else if (event.checkRange() != 0) {
			reportError(45496, args,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}
		event = getImplicitWeightingFactor();
		if (!event.hasValue()) {
			reportError(45497, args,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		} else if (event.checkRange() != 0) {
			reportError(45498, args,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}
		
		// The warm-up period and fraction are checked only when warm-up is on.
		if (useWarmUpPeriod) {
			event = getWarmUpPeriod();
			if (!event.hasValue()) {
				reportError(45499, args,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			} else if (event.checkRange() != 0) {
				reportError(45500, args,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			event = getWarmUpPeriodFraction();
			if (!event.hasValue()) {
				reportError(45501, args,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			} else if (event.checkRange() != 0) {
				reportError(45502, args,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
		}
		event = getWaterSurfaceTolerance();
		if (!event.hasValue()) {
			reportError(45462, args,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		} else if (event.checkRange() != 0) {
			reportError(45463, args,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}
		
		event = getVolumeTolerance();
		if (!event.hasValue()) {
			reportError(45464, args,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		} else if (event.checkRange() != 0) {
			reportError(45465, args,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}
		
		event = getMaximumIterations();
		if (!event.hasValue()) {
			reportError(45466, args,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		} else if (event.checkRange() != 0) {
			reportError(45467, args,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errorCount;
		}
		
		// Mesh checks run only for unstructured types with a file name; a mesh that getMesh cannot
		// build is one error.
		if (isUnstructured(disc.getType())) {

			if (discFileName != null && !discFileName.isEmpty()) {

				GeometryModel meshData = getMesh();
				if (meshData == null) {
					reportError(45468, args,
							ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++errorCount;
				} else {
					MeshGeometry meshDef = meshData.getMeshGeometry(meshData.getGeometryName());
					MeshBathymetry mee = meshData.getMeshBathymetry(meshData.getGeometryName());
					Collection bcLines = meshData.getBoundaries();
					// Missing geometry or bathymetry for the mesh's geometry name counts as one
					// error; no boundary lines is only a warning.
					if ((meshDef == null) || (mee == null)) {
						reportError(45485, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						++errorCount;
					}
					if (bcLines.isEmpty()) {
						reportError(45469, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
					Map connections = meshData.getBasinElements();
					// Both helpers take the running count and return it increased by the errors
					// they find.
					errorCount = validateBoundaryConditions(errorCount, be, connections);
					Map boundaries = meshData.getBoundaryMap();
					errorCount = validateMeshBoundaries(errorCount, be, boundaries);
				}

			}
		}

		return errorCount;
	}
	
	/**
	 * Checks each connection by its type and, when the subbasin's baseflow method is not
	 * BASEFLOW_NONE, also checks its baseflow ratio and adds it to flowSum. A null or empty map
	 * checks nothing and skips the sum test.
	 */
	private int validateBoundaryConditions(int errorCount, Subbasin2 be, Map connections) {
		String elementName = be.getName();
		double flowSum = 0.0d;
				
		if ((connections == null) || connections.isEmpty()) {

		} else {

			Iterator it = connections.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairValues = (Map.Entry) it.next();
				TwoDConnection connection = (TwoDConnection) pairValues.getValue();
				switch (connection.getConnectionType()) {
					case STAGE:
						// A stage boundary fed by a Reservoir needs that reservoir to have an
						// observed stage gage; any other stage boundary needs a named stage gage
						// that can be found and validates.
						BasinElement upstreamElement = connection.getUpstream();
						if (upstreamElement != null && upstreamElement instanceof Reservoir) {
							Reservoir res = (Reservoir) upstreamElement;
							if (!res.observedStageGage()) {
								Object[] boundaryErrorArgs = {connection.getConnectionName(), elementName, res.getName()};
								reportError(45472, boundaryErrorArgs, ErrorLevel.ERROR,
										ErrorDestination.DISPLAYLIST);
								errorCount++;

							}
						} else {
							String stageGageName = connection.getStageHydrographName();
							if (stageGageName != null && !stageGageName.isEmpty()) {
								DataGage gage = connection.findStageGage(true);
								if (gage == null) {
									Object[] boundaryErrorArgs = {stageGageName, connection.getConnectionName()};
									reportError(45481, boundaryErrorArgs, ErrorLevel.ERROR,
											ErrorDestination.DISPLAYLIST);
									errorCount++;
								} else {
									Object[] boundaryErrorArgs = {connection.getConnectionName()};
									// The gage's own error count is added, not just one.
									int gageErrorCount = gage.validate();
									if (gageErrorCount > 0) {
										reportError(45479, boundaryErrorArgs, ErrorLevel.ERROR,
												ErrorDestination.DISPLAYLIST);
										errorCount += gageErrorCount;
									}
								}
							} else {
								Object[] boundaryErrorArgs = {connection.getConnectionName()};
								reportError(45480, boundaryErrorArgs, ErrorLevel.ERROR,
										ErrorDestination.DISPLAYLIST);
								errorCount++;
							}
						}
						// The same baseflow-ratio block closes every case, so each connection adds
						// its ratio to flowSum, the total tested against 1.0 after the loop.
						if (!BaseflowMethod.BASEFLOW_NONE.equals(be.getBaseflowMethod())) {
							ParamRange bfRatio = connection.getBaseflowRatio();
							flowSum += bfRatio.doubleValue();
							Object[] baseflowErrorArgs = {connection.getConnectionName(), elementName};
							if (!bfRatio.hasValue()) {
								reportError(45486, baseflowErrorArgs, ErrorLevel.ERROR,
										ErrorDestination.DISPLAYLIST);
								++errorCount;
							} else {
								if (bfRatio.checkRange() != 0) {
									reportError(45487, baseflowErrorArgs, ErrorLevel.ERROR,
											ErrorDestination.DISPLAYLIST);
									++errorCount;
								}
							}
						}

						break;

					case FLOW:
						// A flow boundary needs a slope in range, and when the connection has no
						// inputs it must also name a flow gage that exists and validates.
						ParamRange flowEvent = connection.getFlowSlope();
						Object[] boundaryErrorArgs = {connection.getConnectionName(), elementName};
						if (!flowEvent.hasValue()) {
							reportError(45473, boundaryErrorArgs, ErrorLevel.ERROR,
									ErrorDestination.DISPLAYLIST);
							++errorCount;
						} else {
							if (flowEvent.checkRange() != 0) {
								reportError(45474, boundaryErrorArgs, ErrorLevel.ERROR,
										ErrorDestination.DISPLAYLIST);
								++errorCount;
							}
						}

						// Connected inputs stand in for a flow gage, so the gage checks run only
						// when there are none.
						if (connection.getInputs() == null || connection.getInputs().isEmpty()) {
							String flowGageName = connection.getFlowHydrographName();
							Object[] boundErrArgs = {connection.getConnectionName()};
							if (flowGageName != null && !flowGageName.isEmpty()) {
								DataGage flowGage = connection.findFlowGage(true);
								if (flowGage == null) {
									Object[] boundaryFlowErrorArgs = {flowGageName, connection.getConnectionName()};
									reportError(45478, boundaryFlowErrorArgs, ErrorLevel.ERROR,
											ErrorDestination.DISPLAYLIST);
									errorCount++;
								} else {
									Object[] boundaryGageErrorArgs = {connection.getConnectionName()};
									int flowGageErrorCount = flowGage.validate();

									if (flowGageErrorCount > 0) {
										reportError(45479, boundaryGageErrorArgs, ErrorLevel.ERROR,
												ErrorDestination.DISPLAYLIST);
										errorCount += flowGageErrorCount;
									}
								}
							} else {
								reportError(45477, boundErrArgs, ErrorLevel.ERROR,
										ErrorDestination.DISPLAYLIST);
								errorCount++;
							}
						}
						if (!BaseflowMethod.BASEFLOW_NONE.equals(be.getBaseflowMethod())) {
							ParamRange bfRatio = connection.getBaseflowRatio();
							flowSum += bfRatio.doubleValue();
							Object[] baseflowErrorArgs = {connection.getConnectionName(), elementName};
							if (!bfRatio.hasValue()) {
								reportError(45486, baseflowErrorArgs, ErrorLevel.ERROR,
										ErrorDestination.DISPLAYLIST);
								++errorCount;
							} else {
								if (bfRatio.checkRange() != 0) {
									reportError(45487, baseflowErrorArgs, ErrorLevel.ERROR,
											ErrorDestination.DISPLAYLIST);
									++errorCount;
								}
							}
						}
						break;
					case RATING_CURVE:
						// A rating-curve connection only needs a curve name here; the curve's
						// stage and flow arrays are checked in validateMeshBoundaries.
						String ratingName = connection.getRatingCurveName();
						boundaryErrorArgs = new Object[1];
						boundaryErrorArgs[0] = connection.getConnectionName();

						if (ratingName == null || ratingName.isEmpty()) {
							reportError(45482, boundaryErrorArgs, ErrorLevel.ERROR,
									ErrorDestination.DISPLAYLIST);
							++errorCount;
						}
						if (!BaseflowMethod.BASEFLOW_NONE.equals(be.getBaseflowMethod())) {
							ParamRange bfRatio = connection.getBaseflowRatio();
							flowSum += bfRatio.doubleValue();
							Object[] baseflowErrorArgs = {connection.getConnectionName(), elementName};
							if (!bfRatio.hasValue()) {
								reportError(45486, baseflowErrorArgs, ErrorLevel.ERROR,
										ErrorDestination.DISPLAYLIST);
								errorCount++;
							} else {
								if (bfRatio.checkRange() != 0) {
									reportError(45487, baseflowErrorArgs, ErrorLevel.ERROR,
											ErrorDestination.DISPLAYLIST);
									errorCount++;
								}
							}
						}
						break;
					case NORMAL_DEPTH:

						// This local slope hides the field of the same name; it holds the
						// connection's normal-depth slope.
						ParamRange slope = connection.getNormalDepthSlope();
						Object[] errorArgs = {connection.getConnectionName(), elementName};
						if (!slope.hasValue()) {
							reportError(45470, errorArgs, ErrorLevel.ERROR,
									ErrorDestination.DISPLAYLIST);
							++errorCount;
						} else {
							if (slope.checkRange() != 0) {

								reportError(45471, errorArgs, ErrorLevel.ERROR,
										ErrorDestination.DISPLAYLIST);
								++errorCount;
							}
						}
						if (!BaseflowMethod.BASEFLOW_NONE.equals(be.getBaseflowMethod())) {
							ParamRange bfRatio = connection.getBaseflowRatio();
							flowSum += bfRatio.doubleValue();
							Object[] baseflowErrorArgs = {connection.getConnectionName(), elementName};
							if (!bfRatio.hasValue()) {
								reportError(45486, baseflowErrorArgs, ErrorLevel.ERROR,
										ErrorDestination.DISPLAYLIST);
								++errorCount;
							} else {
								if (bfRatio.checkRange() != 0) {
									reportError(45487, baseflowErrorArgs, ErrorLevel.ERROR,
											ErrorDestination.DISPLAYLIST);
									++errorCount;
								}
							}
						}
						break;
				}
			}
			// The baseflow fractions across all connections must add up to 1.0, allowing only
			// floating-point rounding. For example, 0.6 and 0.4 pass, and 0.6 and 0.3 report an error.
			if (!BaseflowMethod.BASEFLOW_NONE.equals(be.getBaseflowMethod())) {
				Object[] errorArgs = new Object[1];
				errorArgs[0] = elementName;
				// The allowed gap grows with the number of connections: with three it is 3 ×
				// Math.ulp(1.0), about 6.7e-16.
				if (Math.abs(flowSum - 1.0d) > connections.size() * Math.ulp(1.0d)) {
					reportError(45488, errorArgs, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					++errorCount;
				}
			}
		}
		return errorCount;
	}

	/**
	 * Checks boundary values held by the mesh file, keyed by boundary line name. A slope counts as
	 * absent when NaN and invalid when zero or negative; a rating curve fails when either array is
	 * empty or their lengths differ, such as 5 stages with 4 flows.
	 */
	private int validateMeshBoundaries(int errorCount, Subbasin2 be, Map boundaries) {
		String elementName = be.getName();
		if ((boundaries == null) || boundaries.isEmpty()) {

		} else {
			Iterator it = boundaries.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairValues = (Map.Entry) it.next();
				MeshBoundary boundary = (MeshBoundary) pairValues.getValue();
				// STAGE boundaries, and any type not listed, pass through the switch unchecked.
				switch (boundary.getBoundaryType()) {

					case FLOW:

						Double slopeValue = boundary.getSlope();
						Object[] boundaryErrorArgs = {boundary.getBCLineName(), elementName};
						if (slopeValue.isNaN()) {
							reportError(45473, boundaryErrorArgs, ErrorLevel.ERROR,
									ErrorDestination.DISPLAYLIST);
							++errorCount;
						} else {

							if (slopeValue <= 0.0) {
								reportError(45474, boundaryErrorArgs, ErrorLevel.ERROR,
										ErrorDestination.DISPLAYLIST);
								++errorCount;
							}
						}
						
						break;

					case NORMAL_DEPTH:
						slopeValue = boundary.getSlope();
						Object[] errorArgs = {boundary.getBCLineName(), elementName};
						if (slopeValue.isNaN()) {
							reportError(45470, errorArgs, ErrorLevel.ERROR,
									ErrorDestination.DISPLAYLIST);
							++errorCount;
						} else {
							if (slopeValue <= 0.0) {
								reportError(45471, errorArgs, ErrorLevel.ERROR,
										ErrorDestination.DISPLAYLIST);
								++errorCount;
							}
						}
						break;
					case RATING_CURVE:
						double[] stages = boundary.getRatingCurveStage();
						double[] flows = boundary.getRatingCurveFlow();
						errorArgs = new Object[2];
						errorArgs[0] = boundary.getBCLineName();
						errorArgs[1] = elementName;

						if (stages.length <= 0 || flows.length <= 0) {
							reportError(45475, errorArgs, ErrorLevel.ERROR,
									ErrorDestination.DISPLAYLIST);
							++errorCount;
						} else if (stages.length != flows.length) {
							reportError(45476, errorArgs, ErrorLevel.ERROR,
									ErrorDestination.DISPLAYLIST);
							++errorCount;
						}
						break;
				}
			}
		}
		return errorCount;
	}

	/**
	 * Counts the cells in the subbasin's cell grid, not the mesh's cells.
	 */
	public int getElementCount() {
		Subbasin2 sb2 = getSubbasin();
		return sb2.getCellGrid().getCellCount();
	}
	
	/**
	 * Reads the mesh lazily and keeps it once read. If there is no discretization yet, or it is not
	 * unstructured or has no file name, this returns null and tries again on the next call.
	 */
	public GeometryModel getMesh() {
		if (this.mesh == null && getSubbasin().getDiscretization() != null) {
			Subbasin2 sb = getSubbasin();
			String meshFileName = sb.getDiscretization().getPath();
			String meshName = sb.getName();

			GeometryModel mesh = new GeometryModel(meshName);
			Discretization discParams = sb.getDiscretization();
			// Only an UnstructuredDiscretization can yield a mesh; any other type leaves mesh null
			// for this call.
			if (discParams instanceof UnstructuredDiscretization) {
				UnstructuredDiscretization uDiscParams = (UnstructuredDiscretization) discParams;
				Map sbConnections = uDiscParams.getConnections();

				// A missing mesh file is not read (the basin file's reader has warned of it): no mesh.
				if (meshFileName != null && (!meshFileName.isEmpty()) && new File(meshFileName).exists()) {
					GeometryReader reader = GeometryReader.createBuilder()
							.withFileName(meshFileName)
							.withProjectName(meshName)
							.withDescription(sb.getName())
							.withBasin(sb)
							.build();
					
					reader.readCells(mesh);
					reader.readFaces(mesh);
					// The projection is taken from the reader's cell attribute map under
					// "Projection" and cast to String.
					String projectVersion = (String) reader.getCellAttributes().get("Projection");
					mesh.setUnitSystem(meshFileName);
					mesh.setBasin(sb);
					mesh.setGeometryVersion(sb.getName());
					mesh.setProjectVersion(projectVersion);

					// Cached before connections are merged, so later calls return this mesh
					// without reading the file again.
					this.mesh = mesh;

					Map bes = this.mesh.getBasinElements();

					// Settings kept on the discretization's connections are copied onto the mesh
					// connection with the same name: the flow slope value, and each downstream
					// link name appended in order.
					if (sbConnections != null && (!sbConnections.isEmpty())) {
						if ((bes != null) && (!bes.isEmpty())) {

							Iterator it = sbConnections.entrySet().iterator();
							while (it.hasNext()) {
								Map.Entry pairValues = (Map.Entry) it.next();
								TwoDConnection tdc = (TwoDConnection) pairValues.getValue();
								TwoDConnection sbe = (TwoDConnection) bes.get(tdc.getName());
								sbe.setFlowSlopeValue(tdc.getFlowSlope().getHecValue());
								List downstreamLinks = tdc.getDownstreamLinkNames();
								if (downstreamLinks != null && (!downstreamLinks.isEmpty())) {
									for (Object link : downstreamLinks) {
										String linkName = (String) link;
										sbe.addDownstreamLinkName(linkName);
									}
								}
							}
						}
					}
				}
			}
		}
		return this.mesh;
	}

	/**
	 * With no mesh only the superclass initialization runs. Otherwise the mesh is set up and flow
	 * initialized in the solver under the subbasin name before the control settings for that name
	 * are sent.
	 */
	@Override
	public void initialize() {
		super.initialize();

		GeometryModel mesh = getMesh();
		if (mesh == null) {
		} else {
			String name = getSubbasin().getName();
			Native2DSolverWrapper solver = getSolver();
			solver.setupSubbasinMesh(name, mesh, this.getSlope().doubleValue());
			solver.initializeSubbasinFlow2(name);
			// The solver receives -1.0 in place of a Courant number under the fixed method.
			double courantNumber = -1.0;
			if (TimeStepMethod.ADAPTIVE.equals(getTimeStepMethod())) {
				courantNumber = this.getCourantNumber().doubleValue();
			}

			int computeIntervalMinutes = getSubbasin().getRun().getIntervalMinutes();
			// The step cap is the smaller of the compute interval in seconds and the stored
			// maximum: a 15-minute interval gives 900 s, and a stored 60 s is what the solver
			// gets.
			double maximumTimeStep = 60 * computeIntervalMinutes;
			ParamRange maximumTimeStepEvent = getMaximumTimeStep();
			if (maximumTimeStepEvent.hasValue()) {
				maximumTimeStep = Math.min(maximumTimeStep, maximumTimeStepEvent.doubleValue());
			}
			double volumeTolerance = this.getVolumeTolerance().doubleValue();
			double waterSurfaceTolerance = this.getWaterSurfaceTolerance().doubleValue();
			int maxist = this.getMaximumIterations().intValue();
			double theta = this.getImplicitWeightingFactor().doubleValue();
			int threads = this.getNumberOfCores().intValue();

			// The implicit weighting factor theta travels through setSubbasinPlaceholder.
			solver.setSubbasinPlaceholder(name, theta);
			solver.setSubbasinControl(name, courantNumber, maximumTimeStep, volumeTolerance,
					waterSurfaceTolerance, maxist);
			solver.setSubbasinThreads(name, threads);

			initializeOutputs(mesh, computeIntervalMinutes);
		}

	}

	/**
	 * Tags the outflow series and six series on each connection with the subbasin index, sets the
	 * outflow series' run key, then builds spatial outputs sized to the mesh's cells.
	 */
	private void initializeOutputs(GeometryModel geometry, int computeIntervalMinutes) {
		Subbasin2 sb = getSubbasin();
		String name = sb.getName();
		int index = sb.getIndex();

		getOutflowSeries().setIndex(index);
		getOutflowSeries().setRunKey(getSimulationRun().getPathSuffix());

		Map connections = getMesh().getBasinElements();
		if (connections == null || connections.isEmpty()) {
		} else {
			Iterator it = connections.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairValues = (Map.Entry) it.next();
				TwoDConnection connection = (TwoDConnection) pairValues.getValue();
				for (TimeSeriesRecord series : new TimeSeriesRecord[] {connection.getCombinedInflow(), connection.getSurfaceFlow(), connection.getBaseflow(), connection.getOutflow(), connection.getCumulativeOutflow(), connection.getStage()}) series.setIndex(index);
			}
		}

		// Four hydraulic outputs always; TWO_D_ST erosion adds total bed change and total
		// concentration, and SIMPLE_4 adds a bed change and a concentration for each of four grain
		// types, fourteen in all.
		List<SpatialVariable> outputVariables = new ArrayList<>();
		outputVariables.add(new SpatialVariable(SpatialVariableType.HYDRAULIC_DEPTH));
		outputVariables.add(new SpatialVariable(SpatialVariableType.WATER_SURFACE_ELEVATION));
		outputVariables.add(new SpatialVariable(SpatialVariableType.FACE_VELOCITY));
		outputVariables.add(new SpatialVariable(SpatialVariableType.AVERAGE_CELL_VELOCITY));

		ErosionModel be = sb.getErosionModel();
		if (be.getErosionMethod().equals(ErosionMethod.TWO_D_ST)) {
			SpatialVariable totalBedChange = new SpatialVariable(SpatialVariableType.BED_CHANGE);
			totalBedChange.setLabel("Total Bed Change");
			outputVariables.add(totalBedChange);
			SpatialVariable totalConcentration = new SpatialVariable(SpatialVariableType.SEDIMENT_CONCENTRATION);
			totalConcentration.setLabel("Total Sediment Concentration");
			outputVariables.add(totalConcentration);
			if (ModelVersion.SIMPLE_4.equals(be.getComputeSettings().getSedimentMethod())) {
				outputVariables.add(new SpatialVariable(SpatialVariableType.CLAY_BED_CHANGE));
				outputVariables.add(new SpatialVariable(SpatialVariableType.SILT_BED_CHANGE));
				outputVariables.add(new SpatialVariable(SpatialVariableType.SAND_BED_CHANGE));
				outputVariables.add(new SpatialVariable(SpatialVariableType.GRAVEL_BED_CHANGE));
				outputVariables.add(new SpatialVariable(SpatialVariableType.CLAY_SEDIMENT_CONCENTRATION));
				outputVariables.add(new SpatialVariable(SpatialVariableType.SILT_SEDIMENT_CONCENTRATION));
				outputVariables.add(new SpatialVariable(SpatialVariableType.SAND_SEDIMENT_CONCENTRATION));
				outputVariables.add(new SpatialVariable(SpatialVariableType.GRAVEL_SEDIMENT_CONCENTRATION));
			}
		}

		// Each output is allocated for the mesh cell count under this subbasin name and set to
		// write every compute interval.
		for (SpatialVariable output : outputVariables) {
			output.allocate(geometry.getCellCount(name));
			output.setWriteInterval(computeIntervalMinutes);
		}
	}

	/**
	 * Passes the same time index and precipitation depth to every connection's accumulateFlow.
	 */
	public void updateConnections(int timeIndex, double currentPrecipitationDepth) {

		Map connections = getMesh().getBasinElements();
		if (connections == null || connections.isEmpty()) {
		} else {
			Iterator it = connections.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairValues = (Map.Entry) it.next();
				TwoDConnection connection = (TwoDConnection) pairValues.getValue();
				connection.accumulateFlow(timeIndex, currentPrecipitationDepth);
			}
		}
	}
	
	@Override
	public void resetState() {}
	
	/**
	 * Advances one compute interval: boundary values go in, per-cell inflow is solved, and results
	 * go back to the connections, the outflow series and each HydraulicCell in metric units. It
	 * returns 0 whenever it finishes; a missing boundary value throws ModelException instead.
	 */
	@Override
	public int advanceTimeStep(int timeStep, HecTime previousTime, int computeIntervalMinutes) {
		CellGrid cellGrid = getSubbasin().getCellGrid();
		final String name = getSubbasin().getName();
		WaterBalanceStore wb = getSubbasin().getWaterBalance();
		
		// The water balance is cleared first and completed only after every cell has been added
		// below.
		wb.reset();
		
		// Boundary flows and stages must reach the solver before it solves this interval.
		applyBoundariesAtStep(timeStep, previousTime, computeIntervalMinutes);

		HecTime startTime = getSubbasin().getRun().getStartTime();
		// Elapsed time less one interval, in hours, with the value() difference taken in interval
		// minutes: with a 60-minute interval and previousTime 120 after the start, startHours is
		// (120 - 60) / 60 = 1.0.
		double startHours = (previousTime.value() - startTime.value() - computeIntervalMinutes) / 60.0;
		double computeIntervalSeconds = computeIntervalMinutes * 60.0;
		int cellCount = cellGrid.getCellCount();
		double[] currentPrecipitationDepth = new double[cellCount];
		double[] timeOfConcentration = new double[cellCount];
		double[] slope = new double[cellCount];
		double[] wetArea2 = new double[cellCount];
		double[] volume2 = new double[cellCount];
		double[] waterSurfaceElevation2 = new double[cellCount];
		double[] cellVelocity2 = new double[cellCount];
		int index = 0;

		// All cell loops walk getCells() in the same order, so index i names the same cell in
		// every array and in the solver's results. Each cell must be a HydraulicCell, or the cast
		// throws ClassCastException.
		Iterator it = cellGrid.getCells().iterator();
		while (it.hasNext()) {
			CellElement currentElement = (CellElement) it.next();
			
			slope[index] = currentElement.getSlope() * 0.0032808398950131237 / computeIntervalSeconds;
			
			HydraulicCell cell = (HydraulicCell) currentElement;
			
			timeOfConcentration[index] = cell.getTimeOfConcentration() * UnitConversions.factorCode100To200;
			
			// Runoff depth plus inflow depth, times cell area, scaled by a fixed factor and
			// divided by the interval seconds, gives each cell's inflow rate for the solver.
			currentPrecipitationDepth[index] =
					(cell.getRunoffDepth() + cell.getInflowDepth()) * currentElement.getArea() * 35314.66672148859 / computeIntervalSeconds;
			
			index++;
		}

		Native2DSolverWrapper solver = getSolver();

		ErosionModel be = getSubbasin().getErosionModel();
		// TWO_D_ST erosion also sends time of concentration and slope to the sediment solve;
		// otherwise only the inflow goes to the flow solve.
		if (be.getErosionMethod().equals(ErosionMethod.TWO_D_ST)) {
			solver.solvePeriodSediment(name, startHours, computeIntervalSeconds, currentPrecipitationDepth,
					timeOfConcentration, slope, cellCount);
		} else {
			solver.solvePeriodFlow(name, startHours, computeIntervalSeconds, currentPrecipitationDepth, cellCount);
		}

		// Sums, in cubic feet, outflow only from connections whose baseflow ratio is set and above
		// zero: 100 and 50 from two such boundaries give 150, stored as about 4.25 cubic metres.
		double timeStepFlowFT = 0.0d;

		GeometryModel mesh = getMesh();
		Collection boundaries = mesh.getBoundaries();
		Map connections = mesh.getBasinElements();
		Iterator boundaryIt = boundaries.iterator();
		while (boundaryIt.hasNext()) {
			MeshBoundary boundary = (MeshBoundary) boundaryIt.next();
			// Outflow and stage are fetched for every boundary line but stored only when a
			// connection has the line's name.
			double boundaryOutflow = solver.getBoundaryOutflow2(name, boundary.getBCLineName());
			double boundaryStage = solver.getBoundaryStage2(name, boundary.getBCLineName());
			TwoDConnection connection = null;
			if (boundary != null) {
				String boundaryName = boundary.getBCLineName();
				if (connections == null || connections.isEmpty()) {
				} else {
					connection = (TwoDConnection) connections.get(boundaryName);
					if (connection != null) {
						// Outflow goes from cubic feet to cubic metres, stage from feet to metres.
						connection.getOutflow().setValue(timeStep, boundaryOutflow * FT3_TO_M3);
						connection.getStage().setValue(timeStep, boundaryStage * 0.3048);
						if (connection.getBaseflowRatio().hasValue()) {
							if (connection.getBaseflowRatio().exceeds(0.0)) {
								timeStepFlowFT += boundaryOutflow;
							}
						}
					}
				}
			}
		}

		double[] faceVelocity2 = new double[mesh.getFaceCount(name)];
		double baseCompleted = 0.0;

		recordStepValue(timeStep, baseCompleted);
		getOutflowSeries().setValue(timeStep, timeStepFlowFT * FT3_TO_M3);

		solver.getSubbasinCellWetArea2(name, wetArea2);
		solver.getSubbasinCellVolume2(name, volume2);
		solver.getSubbasinCellWaterSurface2(name, waterSurfaceElevation2);
		solver.getSubbasinFaceVelocity2(name, faceVelocity2);
		solver.getSubbasinCellVelocity2(name, cellVelocity2);

		// Converts in place to metric: lengths and velocities by 0.3048, wet area by 0.09290304
		// (0.3048 squared), volume by FT3_TO_M3.
		for (int i = 0; i < cellCount; i++) {
			waterSurfaceElevation2[i] = waterSurfaceElevation2[i] * 0.3048;
			faceVelocity2[i] = faceVelocity2[i] * 0.3048;
			cellVelocity2[i] = cellVelocity2[i] * 0.3048;
			wetArea2[i] = wetArea2[i] * 0.09290304;
			volume2[i] = volume2[i] * FT3_TO_M3;
		}

		index = 0;
		it = cellGrid.getCells().iterator();
		while (it.hasNext()) {
			CellElement currentElement = (CellElement) it.next();
			HydraulicCell cell = (HydraulicCell) currentElement;
			double cellWetArea = wetArea2[index];
			// A NaN wet area counts as dry; otherwise the wet area is divided by 1,000,000 before
			// it is compared with the cell area.
			double elementWetArea = Double.isNaN(cellWetArea) ? 0.0D : cellWetArea / 1000000.0;

			double elementArea = cell.getArea();
			double percentArea = 0.0;
			// A zero or negative cell area leaves percentArea at 0; otherwise the ratio is capped
			// at 1, so a ratio of 1.2 stores 1.0.
			if (elementArea > 0.0) {
				percentArea = Math.min(elementWetArea / elementArea, 1.0);
			}

			cell.setPercentWetArea(percentArea);

			cell.setVolume(volume2[index]);

			// Depth is volume over wet area; a dry cell with both zero gives NaN.
			double elementDepth = volume2[index] / wetArea2[index];
			cell.setDepth(elementDepth);

			// A zero, negative or NaN depth stores -3.4028234663852886E38 as elevation and
			// velocity in place of the solver's values.
			if (elementDepth <= 0.0 || Double.isNaN(elementDepth)) {
				cell.setWaterSurfaceElevation(-3.4028234663852886E38);
				cell.setVelocity(-3.4028234663852886E38);
			} else {
				cell.setWaterSurfaceElevation(waterSurfaceElevation2[index]);
				cell.setVelocity(cellVelocity2[index]);
			}

			wb.addCell(cell);
			index++;
		}

		wb.completeStep(timeStep, previousTime, computeIntervalMinutes);

		// Sediment results are read only for TWO_D_ST erosion, after the flow results are stored.
		if (be.getErosionMethod().equals(ErosionMethod.TWO_D_ST)) {
			double timeStepTotalLoad = 0.0D;
			double timeStepTotalBedLoad = 0.0D;
			TwoDConnection connection = null;
			ComputeSettings computeSettings = be.getComputeSettings();
			it = boundaries.iterator();
			while (it.hasNext()) {
				MeshBoundary boundary = (MeshBoundary) it.next();
				double totalLoad;
				double totalBedLoad;
				if (boundary != null) {
					String boundaryName = boundary.getBCLineName();
					if (connections == null || connections.isEmpty()) {
					} else {
						connection = (TwoDConnection) connections.get(boundaryName);
						if (connection != null) {
							// Each connection's load and concentration are stored for this step
							// and added to the subbasin totals set below.
							totalLoad = solver.getBoundaryTotalLoad2(name, boundaryName);
							totalBedLoad = solver.getBoundaryTotalConcentration2(name, boundaryName);
							connection.getSedimentLoad().getTotal().setValue(timeStep, totalLoad * 0.90718474);
							connection.getSedimentConcentration().setValue(timeStep, totalBedLoad);
							timeStepTotalLoad += totalLoad;
							timeStepTotalBedLoad += totalBedLoad;
						}
					}
				}
			}

			getSubbasin().getSedimentLoad().getTotal().setValue(timeStep, timeStepTotalLoad);
			be.getConcentrationSeries().setValue(timeStep, timeStepTotalBedLoad);

			double[] cellTotalConcentration2 = new double[cellCount];
			double[] cellTotalBedChange2 = new double[cellCount];
			solver.getSubbasinCellTotalConcentration2(name, cellTotalConcentration2);
			solver.getSubbasinCellTotalBedChange2(name, cellTotalBedChange2);

			double[] cellClayConcentration2 = new double[cellCount];
			double[] cellSiltConcentration2 = new double[cellCount];
			double[] cellSandConcentration2 = new double[cellCount];
			double[] cellGravelConcentration2 = new double[cellCount];
			double[] cellClayBedChange2 = new double[cellCount];
			double[] cellSiltBedChange2 = new double[cellCount];
			double[] cellSandBedChange2 = new double[cellCount];
			double[] cellGravelBedChange2 = new double[cellCount];
			// For SIMPLE_4, grain class index i fills the array for its grain type; types with no
			// class keep zeros, and a later class of the same type overwrites an earlier one.
			if (ModelVersion.SIMPLE_4.equals(be.getComputeSettings().getSedimentMethod())) {
				for (int i = 0; i < computeSettings.getClassCount(); i++) {
					GrainType sc = computeSettings.getGrainClass(i).getGrainType();
					switch (sc) {
						case CLAY:
							solver.getSubbasinCellBedChange2(name, cellClayBedChange2, i);
							solver.getSubbasinCellConcentration2(name, cellClayConcentration2, i);
							break;
						case GRAVEL:
							solver.getSubbasinCellBedChange2(name, cellGravelBedChange2, i);
							solver.getSubbasinCellConcentration2(name, cellGravelConcentration2, i);
							break;
						case SAND:
							solver.getSubbasinCellBedChange2(name, cellSandBedChange2, i);
							solver.getSubbasinCellConcentration2(name, cellSandConcentration2, i);
							break;
						case SILT:
							solver.getSubbasinCellBedChange2(name, cellSiltBedChange2, i);
							solver.getSubbasinCellConcentration2(name, cellSiltConcentration2, i);
							break;
					}
				}
			}
			// Bed changes go from feet to metres; concentrations are stored as the solver returns
			// them.
			for (int i = 0; i < cellCount; i++) {
				cellTotalBedChange2[i] = cellTotalBedChange2[i] * 0.3048;
				if (ModelVersion.SIMPLE_4.equals(be.getComputeSettings().getSedimentMethod())) {
					cellClayBedChange2[i] = cellClayBedChange2[i] * 0.3048;
					cellSiltBedChange2[i] = cellSiltBedChange2[i] * 0.3048;
					cellSandBedChange2[i] = cellSandBedChange2[i] * 0.3048;
					cellGravelBedChange2[i] = cellGravelBedChange2[i] * 0.3048;
				}
			}
			index = 0;
			it = cellGrid.getCells().iterator();
			while (it.hasNext()) {
				CellElement currentElement = (CellElement) it.next();
				HydraulicCell cell = (HydraulicCell) currentElement;
				cell.setTotalConcentration(cellTotalConcentration2[index]);
				cell.setTotalBedChange(cellTotalBedChange2[index]);
				// Only the grain types present in the compute settings are written to each cell.
				if (ModelVersion.SIMPLE_4.equals(be.getComputeSettings().getSedimentMethod())) {
					for (int i = 0; i < computeSettings.getClassCount(); i++) {
						GrainType sc = computeSettings.getGrainClass(i).getGrainType();
						switch (sc) {
							case CLAY:
								cell.setClayBedChange(cellClayBedChange2[index]);
								cell.setClayConcentration(cellClayConcentration2[index]);
								break;
							case GRAVEL:
								cell.setGravelBedChange(cellGravelBedChange2[index]);
								cell.setGravelConcentration(cellGravelConcentration2[index]);
								break;
							case SAND:
								cell.setSandBedChange(cellSandBedChange2[index]);
								cell.setSandConcentration(cellSandConcentration2[index]);
								break;
							case SILT:
								cell.setSiltBedChange(cellSiltBedChange2[index]);
								cell.setSiltConcentration(cellSiltConcentration2[index]);
								break;
						}
					}
				}
				index++;
			}
		}

		return 0;
	}

	/**
	 * A successful run whose selected transform is not the 2D one reports a warning naming the
	 * transform and subbasin. Whatever the outcome, the solver's flow state for this subbasin is
	 * reset and the first interval's boundary values are sent.
	 */
	@Override
	public void finishRun(boolean success) {
		String name = getSubbasin().getName();
		if (success && (!this.getSelectedTransform().equals(getRoutingType()))) {
			Object[] args = new Object[2];
			args[0] = this.getSelectedTransform().getName();
			args[1] = name;
			reportError(45456, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		Native2DSolverWrapper.getInstance().initializeSubbasinFlowState2(name);
		applyBoundariesAtNextStep();
	}


	/**
	 * Sends FLOW and STAGE boundary values for the time one interval after the run start, then,
	 * with warm-up on, runs the solver's warm-up and records the resulting outflow and stage at
	 * index 0. NORMAL_DEPTH and RATING_CURVE boundaries send nothing; an unlisted type throws.
	 */
	private void applyBoundariesAtNextStep() {
		Native2DSolverWrapper solver = Native2DSolverWrapper.getInstance();
		String name = getSubbasin().getName();
		GeometryModel mesh = getMesh();
		Collection boundaries = mesh.getBoundaries();
		Map connections = mesh.getBasinElements();

		Project2 s = getSimulationRun();
		HecTime startTime = new HecTime(s.getStartTime());
		HecTime endTime = new HecTime(startTime);
		int computeInterval = s.getIntervalMinutes();
		// endTime is the run start plus one compute interval.
		endTime.addMinutes(computeInterval);

		int i = 2;
		Iterator it = boundaries.iterator();
		while (it.hasNext()) {
			MeshBoundary boundary = (MeshBoundary) it.next();
			String boundaryName = boundary.getBCLineName();

			double boundaryFlow;

			if (connections == null || connections.isEmpty()) {
			} else {
				TwoDConnection connection = (TwoDConnection) connections.get(boundaryName);
				double boundaryStage;
				switch (boundary.getBoundaryType()) {
					case FLOW:
						boundaryFlow = connection.getFlowValue(endTime, computeInterval, i);
						// A returned -3.4028234663852886E38 counts as no value: it is reported and
						// thrown as ModelException, ending the run.
						if (boundaryFlow != -3.4028234663852886E38) {
							solver.setBoundaryFlow(name, boundaryName, boundaryFlow, i);
						} else {
							Object[] errorArgs = new Object[1];
							errorArgs[0] = boundaryName;
							reportError(45490, errorArgs, ErrorLevel.ERROR,
									ErrorDestination.DISPLAYLIST);
							throw new ModelException(ErrorProcessor.getMessage(45490, errorArgs));
						}
						break;
					case NORMAL_DEPTH:
						break;
					case RATING_CURVE:
						break;
					case STAGE:
						// For STAGE the value comes from getFlowSeriesValue, and its error goes
						// through ErrorProcessor directly, naming the connection rather than the
						// boundary line.
						boundaryStage = connection.getFlowSeriesValue(endTime, computeInterval, i);
						if (boundaryStage != -3.4028234663852886E38) {
							solver.setBoundaryStage(name, boundaryName, boundaryStage, i);
						} else {
							Object[] boundaryErrorArgs = new Object[1];
							boundaryErrorArgs[0] = connection.getName();
							ErrorProcessor.notifyError(45492, boundaryErrorArgs, ErrorLevel.ERROR,
									ErrorDestination.DISPLAYLIST);
							throw new ModelException(ErrorProcessor.getMessage(45492, boundaryErrorArgs));
						}
						break;
					default:
						throw new IllegalArgumentException(
								"Unknown boundary type: " + boundary.getBoundaryType());
				}
			}
		}

		if (this.isUseWarmUpPeriod()) {
			double minutesPerHour = 60.0;
			// Warm-up hours become minutes for the solver: a 5-hour period sends 300.0, together
			// with the stored fraction.
			solver.initializeWarmUp2(name, this.getWarmUpPeriod().doubleValue() * minutesPerHour,
					this.getWarmUpPeriodFraction().doubleValue());

			// Outflow after warm-up is summed with the same baseflow-ratio rule as advanceTimeStep
			// and stored at index 0.
			double timeStepFlowFT = 0.0d;
			it = boundaries.iterator();
			while (it.hasNext()) {
				MeshBoundary boundary = (MeshBoundary) it.next();
				double boundaryOutflow = solver.getBoundaryOutflow2(name, boundary.getBCLineName());
				double boundaryStage = solver.getBoundaryStage2(name, boundary.getBCLineName());
				TwoDConnection connection = null;
				if (boundary != null) {
					String boundaryName = boundary.getBCLineName();
					if (connections == null || connections.isEmpty()) {
					} else {
						connection = (TwoDConnection) connections.get(boundaryName);
						if (connection != null) {
							connection.getOutflow().setValue(0, boundaryOutflow * FT3_TO_M3);
							connection.getStage().setValue(0, boundaryStage * 0.3048);
							if (connection.getBaseflowRatio().hasValue()) {
								if (connection.getBaseflowRatio().exceeds(0.0)) {
									timeStepFlowFT += boundaryOutflow;
								}
							}
						}
					}
				}
			}

			double baseCompleted = 0.0;

			recordStepValue(0, baseCompleted);
			getOutflowSeries().setValue(0, timeStepFlowFT * FT3_TO_M3);
		}
	}

	/**
	 * Only FLOW and STAGE connections load time series for the given time; other connection types
	 * are left alone.
	 */
	public void updateBoundaries(HecTime time) {
		Map connections = getMesh().getBasinElements();
		if (connections == null || connections.isEmpty()) {
		} else {
			Iterator it = connections.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairValues = (Map.Entry) it.next();
				TwoDConnection connection = (TwoDConnection) pairValues.getValue();
				if (connection.getConnectionType().equals(MeshBoundaryType.FLOW)
						|| connection.getConnectionType().equals(MeshBoundaryType.STAGE)) {
					connection.initializeTimeSeries(time, getSimulationRun());
				}
			}
		}
	}


	/**
	 * Per-step counterpart of the first-interval setup: FLOW values come from getStageValue and
	 * STAGE values from getStageSeriesValue for the given step and end time. A missing value is
	 * reported with the boundary line name and thrown as ModelException before the solver runs.
	 */
	private void applyBoundariesAtStep(int timeStep, HecTime endTime, int computeIntervalMinutes) {
		Native2DSolverWrapper solver = Native2DSolverWrapper.getInstance();
		String name = getSubbasin().getName();
		GeometryModel mesh = getMesh();
		Collection boundaries = mesh.getBoundaries();
		Map connections = mesh.getBasinElements();

		int i = 2;
		Iterator it = boundaries.iterator();
		while (it.hasNext()) {
			MeshBoundary boundary = (MeshBoundary) it.next();
			String boundaryName = boundary.getBCLineName();
			TwoDConnection connection = null;
			double boundaryFlow;
			if (connections == null || connections.isEmpty()) {
			} else {
				connection = (TwoDConnection) connections.get(boundaryName);
				double boundaryStage;
				switch (boundary.getBoundaryType()) {
					case FLOW:
						boundaryFlow = connection.getStageValue(timeStep, endTime, computeIntervalMinutes);
						if (boundaryFlow != -3.4028234663852886E38) {
							solver.setBoundaryFlow(name, boundaryName, boundaryFlow, i);
						} else {
							Object[] errorArgs = new Object[1];
							errorArgs[0] = boundaryName;
							reportError(45490, errorArgs, ErrorLevel.ERROR,
									ErrorDestination.DISPLAYLIST);
							throw new ModelException(ErrorProcessor.getMessage(45490, errorArgs));
						}
						break;
					case NORMAL_DEPTH:
						break;
					case RATING_CURVE:
						break;
					case STAGE:
						boundaryStage = connection.getStageSeriesValue(timeStep, endTime, computeIntervalMinutes);
						if (boundaryStage != -3.4028234663852886E38) {
							solver.setBoundaryStage(name, boundaryName, boundaryStage, i);
						} else {
							Object[] errorArgs = new Object[1];
							errorArgs[0] = boundaryName;
							reportError(45492, errorArgs, ErrorLevel.ERROR,
									ErrorDestination.DISPLAYLIST);
							throw new ModelException(ErrorProcessor.getMessage(45492, errorArgs));
						}
						break;
					default:
						throw new IllegalArgumentException(
								"Unknown boundary type: " + boundary.getBoundaryType());
				}
			}
		}
	}

	/**
	 * Volume error is not computed here; 0.0 is returned.
	 */
	@Override
	public double getVolumeError() {
		return 0.0D;
	}

	/**
	 * Children are not attached through this method.
	 */
	@Override
	public void attachChild(BasinComponent childIn) {}
	
	@Override
	protected void resetParameter(NumericMethodParameter parameter) {}

	/**
	 * Starts from the superclass list and appends each connection's non-empty time-series data;
	 * with no connections the superclass list is returned as it came.
	 */
	@Override
	public List getBoundaryRecords() {
		List boundaryRecords = super.getBoundaryRecords();
		Map connections = getMesh().getBasinElements();
		if (connections == null || connections.isEmpty()) {
		} else {
			Iterator it = connections.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairValues = (Map.Entry) it.next();
				TwoDConnection connection = (TwoDConnection) pairValues.getValue();
				List twoDBoundaryRecords = connection.getTimeSeriesData();
				if (twoDBoundaryRecords != null && (!twoDBoundaryRecords.isEmpty())) {
					boundaryRecords.addAll(twoDBoundaryRecords);
				}
			}
		}
		return boundaryRecords;
	}

	/**
	 * Same pattern as getBoundaryRecords, appending each connection's getAllTimeSeries list.
	 */
	@Override
	public List getBoundaryWarnings() {
		List boundaryWarnings = super.getBoundaryWarnings();
		Map connections = getMesh().getBasinElements();
		if (connections == null || connections.isEmpty()) {
		} else {
			Iterator it = connections.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairValues = (Map.Entry) it.next();
				TwoDConnection connection = (TwoDConnection) pairValues.getValue();
				List boundaryRecords = connection.getAllTimeSeries();
				if (boundaryRecords != null && (!boundaryRecords.isEmpty())) {
					boundaryWarnings.addAll(boundaryRecords);
				}
			}
		}
		return boundaryWarnings;
	}

	/**
	 * No tables are handled; 0 is returned.
	 */
	@Override
	public int processTable(String tableKey, List tableData) {
		return 0;
	}
	
	/**
	 * Reads entries in order, matching keys without regard to letter case and routing values
	 * through the setters so changes propagate; matched entries are marked handled. Entries
	 * already handled are skipped, and unknown keys that are not method keywords are passed over.
	 */
	@Override
	public void applyConfiguration(List parameters) {
		// One ParamRange with format 2 parses every numeric value, and its HecDouble or intValue
		// goes to the matching setter.
		ParamRange event = new ParamRange();
		event.setFormat(2);
		Iterator paramIt = parameters.iterator();
		while (true) {
			if (!paramIt.hasNext()) {
				break;
			}
			PropertyEntry param = (PropertyEntry) paramIt.next();
			if (param.handled) {
				continue;
			}
			if (param.key.equalsIgnoreCase("ImplicitWeightingFactor")) {
				event.parseValue(param.value);
				setImplicitWeightingFactor(event.getValue());
				param.handled = true;
				continue;
			}
			if (param.key.equalsIgnoreCase("WaterSurfaceTolerance")) {
				event.parseValue(param.value);
				setWaterSurfaceTolerance(event.getValue());
				param.handled = true;
				continue;
			}
			if (param.key.equalsIgnoreCase("VolumeTolerance")) {
				event.parseValue(param.value);
				setVolumeTolerance(event.getValue());
				param.handled = true;
				continue;
			}
			if (param.key.equalsIgnoreCase("MaximumNumberIterations")) {
				event.parseValue(param.value);
				// Iterations, warm-up period and core count are handed over as intValue.
				setMaximumIterations(event.intValue());
				param.handled = true;
				continue;
			}
			if (param.key.equalsIgnoreCase("TimeStepMethod")) {
				// Any value other than the adaptive method's name, in any letter case, selects
				// FIXED.
				if (TimeStepMethod.ADAPTIVE.getName().equalsIgnoreCase(param.value)) {
					setTimeStepMethod(TimeStepMethod.ADAPTIVE);
				} else {
					setTimeStepMethod(TimeStepMethod.FIXED);
				}
				param.handled = true;
				continue;
			}
			if (param.key.equalsIgnoreCase("MaximumCourantNumber")) {
				event.parseValue(param.value);
				setCourantNumber(event.getValue());
				param.handled = true;
				continue;
			}
			if (param.key.equalsIgnoreCase("MaximumTimeStep")) {
				event.parseValue(param.value);
				setMaximumTimeStep(event.getValue());
				param.handled = true;
				continue;
			}
			if (param.key.equalsIgnoreCase("UseWarmUpPeriod")) {
				setUseWarmUpPeriod(param.value);
				param.handled = true;
				continue;
			}
			if (param.key.equalsIgnoreCase("WarmUpPeriod")) {
				event.parseValue(param.value);
				setWarmUpPeriod(event.intValue());
				param.handled = true;
				continue;
			}
			if (param.key.equalsIgnoreCase("WarmUpPeriodFraction")) {
				event.parseValue(param.value);
				setWarmUpPeriodFraction(event.getValue());
				param.handled = true;
				continue;
			}
			if (param.key.equalsIgnoreCase("NumberOfCores")) {
				event.parseValue(param.value);
				setNumberOfCores(event.intValue());
				param.handled = true;
				continue;
			}
			// Reading stops at the first method keyword not yet read (the methods before it, this
			// transform's own among them, are), so records after it are left for the next method.
			if (!param.processed && BasinFileReader.isMethodKeyword(param.key)) {
				break;
			}
		}
	}
	
	/**
	 * Writes one indented line per parameter that has a value; the Courant number appears only
	 * under the adaptive method and the warm-up values only when warm-up is on.
	 */
	@Override
	public synchronized void printSummary(PrintWriter writer) {
		writer.println();
		writer.println("     Transform: " + getRoutingType().toString());


		ParamRange implicitWeightingFactor = getImplicitWeightingFactor();
		if (implicitWeightingFactor.hasValue()) {
			writer.println("     Implicit Weighting Factor: " + implicitWeightingFactor);
		}
		
		ParamRange waterSurfaceTolerance = getWaterSurfaceTolerance();
		if (waterSurfaceTolerance.hasValue()) {
			writer.println("     Water Surface Tolerance: " + waterSurfaceTolerance);
		}
		
		ParamRange volumeTolerance = getVolumeTolerance();
		if (volumeTolerance.hasValue()) {
			writer.println("     Volume Tolerance: " + volumeTolerance);
		}
		
		ParamRange maximumIterations = getMaximumIterations();
		if (maximumIterations.hasValue()) {
			writer.println("     Maximum Number Iterations: " + maximumIterations.intValue());
		}
	
		writer.println("     Time Step Method: " + getTimeStepMethod().getName());
		
		if (TimeStepMethod.ADAPTIVE.equals(getTimeStepMethod())) {
			ParamRange courantNumber = getCourantNumber();
			if (courantNumber.hasValue()) {
				writer.println("     Maximum Courant Number: " + courantNumber);
			}
		}
		ParamRange maximumTimeStep = getMaximumTimeStep();
		if (maximumTimeStep.hasValue()) {
			// Values below 1.0 print through the range's own text so the fraction shows; 1.0 and
			// above print as intValue, so 60 prints as 60.
			if (maximumTimeStep.isBelow(1.0)) {
				writer.println("     Maximum Time Step: " + maximumTimeStep);
			} else {
				writer.println("     Maximum Time Step: " + maximumTimeStep.intValue());
			}
			
		}
		if (isUseWarmUpPeriod()) {
			writer.println("     Use Warm Up Period: Yes");
			ParamRange warmUpPeriod = getWarmUpPeriod();
			if (warmUpPeriod.hasValue()) {
				if (warmUpPeriod.isBelow(1.0)) {
					writer.println("     Warm Up Period: " + warmUpPeriod);
				} else {
					writer.println("     Warm Up Period: " + warmUpPeriod.intValue());
				}
			}
			ParamRange warmUpPeriodFraction = getWarmUpPeriodFraction();
			if (warmUpPeriodFraction.hasValue()) {
				writer.println("     Warm Up Period Fraction: " + warmUpPeriodFraction);
			}
		} else {
			writer.println("     Use Warm Up Period: No");
		}
		ParamRange numberOfCores = getNumberOfCores();
		if (numberOfCores.hasValue()) {
			writer.println("     Number Of Cores: " + numberOfCores.intValue());
		}
	
	}
	
	/**
	 * Elements cannot be added or removed on this component.
	 */
	@Override
	public void addElement(ModelListener elementIn) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeElement(ModelListener elementIn) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Copies the MeshElement children while holding the children lock, so the propagate helpers
	 * call into elements without holding it.
	 */
	private List<MeshElement> getMeshElements() {
		List<MeshElement> elements = new ArrayList<>();
		synchronized (children) {
			for (ModelNode node : (List<ModelNode>) children) {
				if (node instanceof MeshElement) {
					elements.add((MeshElement) node);
				}
			}
		}
		return elements;
	}
	
	private void propagateTimeStepMethod(TimeStepMethod timeStepMethod) {
		// Each propagate helper fires the change event first, then hands the same value or
		// ParamRange to every current MeshElement child.
		super.fireChanged();

		for (MeshElement element : getMeshElements()) {
			element.setTimeStepMethod(timeStepMethod);
		}
	}
	
	private void propagateCourantNumber(ParamRange courantNumberIn) {
		super.fireChanged();

		for (MeshElement element : getMeshElements()) {
			element.setCourantNumber(courantNumberIn);
		}
	}
	
	private void propagateMaximumTimeStep(ParamRange maximumTimeStepIn) {
		super.fireChanged();

		for (MeshElement element : getMeshElements()) {
			element.setMaximumTimeStep(maximumTimeStepIn);
		}
	}
	
	private void propagateVolumeTolerance(ParamRange volumeToleranceIn) {
		super.fireChanged();

		for (MeshElement element : getMeshElements()) {
			element.setVolumeTolerance(volumeToleranceIn);
		}
	}
	
	private void propagateWaterSurfaceTolerance(ParamRange waterSurfaceToleranceIn) {
		super.fireChanged();

		for (MeshElement element : getMeshElements()) {
			element.setWaterSurfaceTolerance(waterSurfaceToleranceIn);
		}
	}
	
	/**
	 * Sends the iteration range to each element through setMaximumIterations.
	 */
	private void propagateWarmUpFraction(ParamRange maximumIterationsIn) {
		super.fireChanged();

		for (MeshElement element : getMeshElements()) {
			element.setMaximumIterations(maximumIterationsIn);
		}
	}
	
	private void propagateWarmUpUsage(boolean useWarmUpPeriod) {
		super.fireChanged();

		for (MeshElement element : getMeshElements()) {
			element.setUseWarmUpPeriod(useWarmUpPeriod);
		}
	}
	
	private void propagateWarmUpPeriod(ParamRange warmUpPeriod) {
		super.fireChanged();

		for (MeshElement element : getMeshElements()) {
			element.setWarmUpPeriod(warmUpPeriod);
		}
	}
	
	private void propagateWarmUpFractionSetting(ParamRange warmUpFraction) {
		super.fireChanged();
	
		for (MeshElement element : getMeshElements()) {
			element.setWarmUpPeriodFraction(warmUpFraction);
		}
	}
	
	private void propagateImplicitWeighting(ParamRange implicitWeighting) {
		super.fireChanged();
	
		for (MeshElement element : getMeshElements()) {
			element.setImplicitWeightingFactor(implicitWeighting);
		}
	}
	
	private void propagateNumberOfCores(ParamRange numberOfCoresIn) {
		super.fireChanged();
		for (MeshElement element : getMeshElements()) {
			element.setNumberOfCores(numberOfCoresIn);
		}
	}

	/**
	 * Numeric parameters are not set through this interface; nothing changes and 0 is returned.
	 */
	@Override
	public int setNumericValue(NumericMethodParameter numericType, HecDouble value) {
		return 0;
	}
	
	/**
	 * Every parameter type gets a new empty ParamRange.
	 */
	@Override
	public ParamRange getParameterValue(NumericMethodParameter numericType) {
		return new ParamRange();
	}

	/**
	 * Inputs, outputs, states and alerts each return a new empty list.
	 */
	@Override
	public List getInputs() {
		return new ArrayList();
	}

	@Override
	public List getOutputs() {
		return new ArrayList();
	}
	
	@Override
	public List getStates() {
		return new ArrayList();
	}

	@Override
	public List getAlerts() {
		return new ArrayList();
	}

	public synchronized ParamRange getImplicitWeightingFactor() {
		return this.implicitWeightingFactor;
	}

	public synchronized void setImplicitWeightingFactor(HecDouble value) {
		if (this.implicitWeightingFactor.getValue().equals(value)) {
			return;
		}

		this.implicitWeightingFactor.setValue(value);
		propagateImplicitWeighting(this.implicitWeightingFactor);
	}

	public synchronized void setImplicitWeightingFactor(String value) {
		if (this.implicitWeightingFactor.toString().equals(value)) {
			return;
		}

		this.implicitWeightingFactor.parseValue(value);
		propagateImplicitWeighting(this.implicitWeightingFactor);
	}

	public synchronized ParamRange getNumberOfCores() {
		return this.numberOfCores;
	}

	public synchronized void setNumberOfCores(int value) {
		// Compared and stored as an integer; countValidationErrors also calls this with the
		// processor count.
		if (this.numberOfCores.intValue() == value) {
			return;
		}

		this.numberOfCores.setValue(new HecDouble(value));
		propagateNumberOfCores(this.numberOfCores);
	}

	public synchronized void setNumberOfCores(String value) {
		if (this.numberOfCores.toString().equals(value)) {
			return;
		}

		this.numberOfCores.parseValue(value);
		propagateNumberOfCores(this.numberOfCores);
	}

	public int getIndex() {
		return this.index;
	}
	
	/**
	 * Built on first use with metric and English units and the 2D surface flow kind; later calls
	 * return the same series.
	 */
	public TimeSeriesRecord getOutflowSeries() {
		if (this.outflowSeries == null) {
			double outflowConversionFactor = MeasuredValue.getFactor(120, 220);
			this.outflowSeries = new TimeSeriesRecord(DssDataType.INST_VAL, 2,
					new MeasuredValue("M3/S", "CFS", outflowConversionFactor));
			this.outflowSeries.setKind(SeriesKind.TWO_D_SURFACE_FLOW);
		}
		return this.outflowSeries;
	}

}
