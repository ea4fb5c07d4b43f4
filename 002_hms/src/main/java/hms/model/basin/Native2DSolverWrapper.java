/*
 * Passes a basin's 2D flow and sediment setup, boundary values, period solves and result reads to
 * the hec.surface.Native2DSolver. It turns Java objects into the arrays, strings and counts the
 * solver takes, and converts meter-based inputs to feet where the code asks for it. A single
 * wrapper, created on the first getInstance call, holds the solver, a flag set by the basin setup
 * calls and an optional message log. release uses that flag to decide whether the solver's
 * subbasins need freeing. Single results come back through one-element arrays the solver fills,
 * and per-cell results through arrays the caller supplies.
 */
package hms.model.basin;

import hms.MessageLog;
import hms.model.ModelException;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment2.SedimentProperties;
import hms.model.basin.sediment2.TransportPotentialMethod;

import java.util.Iterator;

public class Native2DSolverWrapper
{
	/**
	 * Set by either basin setup call and cleared by release; it decides whether release asks the
	 * solver to free its subbasins.
	 */
	private boolean initialized = false;

	private static Native2DSolverWrapper instance = null;

	/**
	 * Taken from the solver's own getInstance when the wrapper is built, so every call here goes
	 * to that one solver object.
	 */
	private hec.surface.Native2DSolver solver = hec.surface.Native2DSolver.getInstance();

	/**
	 * Optional; when it is null, reportError drops the message, but the mesh setup still throws
	 * its ModelException.
	 */
	private MessageLog errorHandler;

	private Native2DSolverWrapper() {}

	/**
	 * Creates the wrapper on the first call and returns the same one afterwards; nothing here
	 * resets the instance, so release only clears its state.
	 */
	public static Native2DSolverWrapper getInstance()
	{
		if (instance == null)
			instance = new Native2DSolverWrapper();
		return instance;
	}

	private hec.surface.Native2DSolver getSolver()
	{
		return solver;
	}

	private boolean isInitialized()
	{
		return initialized;
	}

	private void setInitialized(boolean initialized)
	{
		this.initialized = initialized;
	}

	public void setErrorHandler(MessageLog errorHandler)
	{
		this.errorHandler = errorHandler;
	}

	private void reportError(int errorCode, Object[] args, hms.ErrorLevel level, hms.ErrorDestination destination)
	{
		if (errorHandler != null)
		{
			errorHandler.report(errorCode, args, level, destination);
		}
	}

	/**
	 * Frees the solver's subbasins only after a setup call has marked them initialized, then
	 * always detaches the error handler, so errors go unreported until setErrorHandler is called
	 * again.
	 */
	public void release()
	{
		if (isInitialized())
		{
			getSolver().releaseSubbasins();
			setInitialized(false);
		}
		setErrorHandler(null);
	}

	//--------------------------------------------
	//   subbasin level
	//--------------------------------------------

	public void setFortranLogFile2(String localFilePath)
	{
		this.getSolver().setFortranLogFile(localFilePath);
	}

	/**
	 * Maps the caller's code to the solver's: 2 becomes 1, and every other value, including 1,
	 * becomes 0.
	 */
	public void setUnitSystem2(int unitSystem)
	{
		int nativeUnitSystem = 0;
		if (unitSystem == 2)
		{
			nativeUnitSystem = 1;
		}
		this.getSolver().setUnitSystem(nativeUnitSystem);
	}

	/**
	 * Registers all subbasin names in one call, with the array length as the count; a null array
	 * throws NullPointerException before the solver is reached.
	 */
	public void setupBasinFlow2(String[] subbasinNames)
	{
		getSolver().setupBasinFlow(subbasinNames.length, subbasinNames);
		setInitialized(true);
	}

	/**
	 * Same as the flow setup but for sediment; either call alone marks the wrapper initialized.
	 */
	public void setupBasinSediment2(String[] subbasinNames)
	{
		getSolver().setupBasinSediment(subbasinNames.length, subbasinNames);
		setInitialized(true);
	}

	/**
	 * Loads geometry, then bathymetry, then the boundary conditions for one subbasin; bathymetry
	 * is looked up only after geometry is found, and boundaries only after both are found.
	 */
	public void setupSubbasinMesh(String subbasinName, hms.geometry.GeometryModel geometryModel, double massAdjustmentDepth)
	{
		hec.surface.Native2DSolver solver = getSolver();
		hec.surface.MeshGeometry meshGeometry = geometryModel.getMeshGeometry(subbasinName);
		if (meshGeometry != null)
		{
			solver.initializeSubbasinGeometry(subbasinName, meshGeometry);

			hec.surface.MeshBathymetry meshBathymetry = geometryModel.getMeshBathymetry(subbasinName);
			if (meshBathymetry != null)
			{
				solver.initializeSubbasinBathymetry(subbasinName, meshBathymetry);

				// Every boundary in the geometry model is sent under this subbasin's name; the
				// list is not filtered by subbasin here.
				Iterator it = geometryModel.getBoundaries().iterator();
				while (it.hasNext())
				{
					hec.surface.MeshBoundary boundary = (hec.surface.MeshBoundary)it.next();
					switch (boundary.getBoundaryType())
					{
						case FLOW:
							// Flow boundaries start at a value of 0 and carry the boundary's
							// slope; per-step values go through setBoundaryFlow below.
							solver.setBoundaryFlow(subbasinName, boundary.getBCLineName(), boundary, 0, boundary.getSlope());
							break;

						case NORMAL_DEPTH:
							solver.setBoundaryNormalDepth(subbasinName, boundary.getBCLineName(), boundary, boundary.getSlope());
							break;

						case RATING_CURVE:
							double[] stages = boundary.getRatingCurveStage();
							double[] flows = boundary.getRatingCurveFlow();


							// The table length comes from the stages, so flows must hold at least
							// as many entries or the loop throws ArrayIndexOutOfBoundsException.
							int size = stages.length;
							double[] nativeStages = new double[size];
							double[] nativeFlows = new double[size];

							double feetPerMeter = 3.280839895013123;
							double cubedFeetPerMeter = Math.pow(feetPerMeter, 3.0);

							// Stages are scaled by feet per meter and flows by its cube, whatever
							// unit system is set: a point of 2 m and 10 m³/s becomes about 6.5617
							// ft and 353.147 ft³/s.
							for (int i = 0; i < size; i++)
							{
								nativeStages[i] = stages[i] * feetPerMeter;
								nativeFlows[i] = flows[i] * cubedFeetPerMeter;
							}

							solver.setBoundaryRatingCurve(subbasinName, boundary.getBCLineName(), boundary, size, nativeStages, nativeFlows);
							break;

						case STAGE:
							// Stage boundaries start at 0 and get massAdjustmentDepth as their
							// last argument, the only use of that parameter here.
							solver.setBoundaryStage(subbasinName, boundary.getBCLineName(), boundary, 0, massAdjustmentDepth);
							break;

						// An UNDEFINED type stops the whole mesh setup; boundaries handled before
						// it have already been passed to the solver.
						case UNDEFINED:
							throw new IllegalArgumentException("BoundaryType is undefined");

						default:
							throw new IllegalArgumentException("Unknown boundary type: " + boundary.getBoundaryType());
					}
				}
			}
			else
			{
				// Missing bathymetry is reported with the subbasin name as its only argument, then
				// ModelException aborts after the geometry was already passed to the solver.
				Object[] args = new Object[1];
				args[0] = subbasinName;
				reportError(45702, args, hms.ErrorLevel.ERROR, hms.ErrorDestination.DISPLAYLIST);
				throw new ModelException();
			}
		}
		else
		{
			// Missing mesh geometry is reported the same way under its own code, before anything
			// reaches the solver.
			Object[] args = new Object[1];
			args[0] = subbasinName;
			reportError(45701, args, hms.ErrorLevel.ERROR, hms.ErrorDestination.DISPLAYLIST);
			throw new ModelException();
		}
	}

	public void setSubbasinThreads(String subbasinName, int numberOfThreads)
	{
		getSolver().setSubbasinNumberThreads(subbasinName, numberOfThreads);
	}

	public void initializeSubbasinFlow2(String subbasinName)
	{
		getSolver().initializeSubbasinFlow(subbasinName);
	}

	public void setSubbasinControl(String subbasinName, double timeStep, double dtMax, double dtMin, double conv, int meth)
	{
		getSolver().setSubbasinControlParameters(subbasinName, timeStep, dtMax, dtMin, conv, meth);
	}

	public void setSubbasinPlaceholder(String subbasinName, double dt)
	{
	}

	//--------------------------------------------
	//   boundary level
	//--------------------------------------------

	public void setBoundaryFlow(String subbasinName, String boundaryName, double flow, int unitSystem)
	{
		// The value passes unchanged unless unitSystem is 2; then flow is multiplied by the cube
		// of feet per meter, so 5 m³/s becomes about 176.57 ft³/s.
		double nativeFlow = flow;
		if (unitSystem == 2)
		{
			double feetPerMeter = 3.280839895013123;
			nativeFlow = flow * Math.pow(feetPerMeter, 3.0);
		}
		getSolver().setBoundaryValueFlow(subbasinName, boundaryName, nativeFlow);
	}

	public void setBoundaryStage(String subbasinName, String boundaryName, double stage, int unitSystem)
	{
		// Same rule for stage, scaled linearly: 5 m becomes about 16.404 ft.
		double nativeStage = stage;
		if (unitSystem == 2)
		{
			double feetPerMeter = 3.280839895013123;
			nativeStage = stage * feetPerMeter;
		}
		getSolver().setBoundaryValueStage(subbasinName, boundaryName, nativeStage);
	}

	//---------------------------------------------------
	//   common to setup and compute
	//---------------------------------------------------

	public void initializeSubbasinFlowState2(String subbasinName)
	{
		getSolver().initializeSubbasinFlowState(subbasinName);
	}

	public void initializeSubbasinSediment2(String subbasinName)
	{
		getSolver().initializeSubbasinSediment(subbasinName);
	}

	/**
	 * The solver receives the enum's toString text, so renaming a constant changes what is sent; a
	 * null method throws NullPointerException.
	 */
	public void setFallVelocityMethod2(String subbasinName, FallVelocityMethod fallVelocityMethod)
	{
		getSolver().setFallVelocityMethod(subbasinName, fallVelocityMethod.toString());
	}

	/**
	 * Sent as toString text in the same way as the fall velocity method.
	 */
	public void setTransportPotentialMethod2(String subbasinName, TransportPotentialMethod transportPotentialMethod)
	{
		getSolver().setTransportPotentialMethod(subbasinName, transportPotentialMethod.toString());
	}

	public void setCohesiveTransport(String subbasinName, boolean useCohesive, hms.model.basin.erosion.SedimentBase potentialMethod, int numCohesive, double[] diameters, double[] erosionRates, double[] settles, double[] criticalStresses)
	{
		// The solver gets "KRONE_PARTHENAIDES" only when useCohesive is true and the potential
		// method is a CohesiveTransportPotential; otherwise, including a null method, it gets
		// "NONE". The four arrays and the count are sent in both cases.
		if (useCohesive && potentialMethod instanceof hms.model.basin.erosion.CohesiveTransportPotential)
			getSolver().setCohesiveTransportMethod(subbasinName, "KRONE_PARTHENAIDES", diameters, erosionRates, settles, criticalStresses, numCohesive);
		else
			getSolver().setCohesiveTransportMethod(subbasinName, "NONE", diameters, erosionRates, settles, criticalStresses, numCohesive);
	}

	/**
	 * Sends size class boundaries and bulk sediment properties; unlike the other calls, it passes
	 * no subbasin name to the solver.
	 */
	public void setSedimentProperties2(Subbasin subbasin)
	{
		hms.model.basin.erosion.ComputeSettings nonCohesive = subbasin.getNonCohesiveSettings();
		int numNonCohesive = nonCohesive.getCount();

		// N classes give N+1 boundaries: the start of class 0 followed by each class's end, so
		// classes 0.0625-0.125 and 0.125-0.25 mm give 0.0625, 0.125 and 0.25 mm. Class 0 is read
		// even when the count is zero.
		int numSizeclass = numNonCohesive + 1;
		double[] sizeclassDiameters = new double[numSizeclass];
		// Millimeters to feet: the three boundaries above become about 0.000205, 0.000410 and
		// 0.000820 ft.
		double feetPerMillimeter = 0.0032808398950131233;
		sizeclassDiameters[0] = nonCohesive.getSizeClass(0).getElement().getStart() * feetPerMillimeter;
		for (int i = 0; i < numNonCohesive; ++i)
			sizeclassDiameters[i + 1] = nonCohesive.getSizeClass(i).getElement().getEnd() * feetPerMillimeter;

		SedimentProperties properties = subbasin.getSedimentProperties();
		// Only the numeric value of each quantity is taken, and no unit conversion is applied to
		// these four.
		double bulkDensity = properties.getBulkDensity().getQuantity().value();
		double porosity = properties.getPorosity().getQuantity().value();
		double fC1 = properties.getFirstCoefficient().getQuantity().value();
		double fC2 = properties.getSecondCoefficient().getQuantity().value();

		getSolver().setSedimentProperties(sizeclassDiameters, numSizeclass, bulkDensity, porosity, fC1, fC2);
	}

	/**
	 * The solver takes the arrays before the size class count, the reverse of this method's order.
	 */
	public void setRhemParameters2(String subbasinName, int numSizeclass, double[] rhemParam1, double[] rhemParam2, double theta1, double theta2)
	{
		getSolver().setRhemParameters(subbasinName, rhemParam1, rhemParam2, numSizeclass, theta1, theta2);
	}

	public void setSubbasinMobility(String subbasinName, double subbasinMobilityCoefficient)
	{
		getSolver().setSubbasinMobilityFactor(subbasinName, subbasinMobilityCoefficient);
	}

	/**
	 * Reordered the same way: the fraction array goes first, then the reach and size class counts.
	 */
	public void setGrainSizeFractions2(String subbasinName, int numReaches, int numSizeclasses, double[] fractions)
	{
		getSolver().setGrainSizeFractions(subbasinName, fractions, numReaches, numSizeclasses);
	}

	public void checkSedimentSetup2(String subbasinName)
	{
		getSolver().checkSedimentSetup(subbasinName);
	}

	public void initializeWarmUp2(String subbasinName, double warmupDuration, double warmupTimeStep)
	{
		getSolver().initializeWarmUp(subbasinName, warmupDuration, warmupTimeStep);
	}

	//---------------------------------------------------
	//   execution step level
	//---------------------------------------------------

	public void solvePeriodFlow(String subbasinName, double dt, double lateralAccuracy, double[] boundaryInflows, int method)
	{
		getSolver().subbasinSolvePeriodFlow(subbasinName, dt, lateralAccuracy, boundaryInflows, method);
	}

	/**
	 * Fall velocities, inflows and concentrations are passed as given; their lengths are not
	 * checked here.
	 */
	public void solvePeriodSediment(String subbasinName, double dt, double lateralAccuracy, double[] cellFallVelocity, double[] boundaryInflows, double[] inflowConcentrations, int method)
	{
		getSolver().subbasinSolvePeriodSediment(subbasinName, dt, lateralAccuracy, cellFallVelocity,
				boundaryInflows, inflowConcentrations, method);
	}

	public double getBoundaryOutflow2(String subbasinName, String bcName)
	{
		// The solver writes the result into this one-element array, which is then unwrapped; the
		// stage, total load and total concentration getters work the same way.
		double[] flow = new double[1];
		getSolver().getBoundaryOutflow(subbasinName, bcName, flow);
		return flow[0];
	}

	public double getBoundaryStage2(String subbasinName, String bcName)
	{
		double[] stage = new double[1];
		getSolver().getBoundaryStage(subbasinName, bcName, stage);
		return stage[0];
	}

	public double getBoundaryTotalLoad2(String subbasinName, String bcName)
	{
		double[] load = new double[1];
		getSolver().getBoundaryTotalLoad(subbasinName, bcName, load);
		return load[0];
	}

	public void getSubbasinCellWetArea2(String subbasinName, double[] wetAreas)
	{
		// The array's length is passed as its capacity, so the caller sets how many values are
		// read by how it sizes the array; the other cell and face getters follow the same pattern.
		getSolver().getSubbasinCellWetArea(subbasinName, wetAreas, wetAreas.length);
	}

	public void getSubbasinCellVolume2(String subbasinName, double[] volumes)
	{
		getSolver().getSubbasinCellVolume(subbasinName, volumes, volumes.length);
	}

	public void getSubbasinCellWaterSurface2(String subbasinName, double[] waterSurfaces)
	{
		getSolver().getSubbasinCellWaterSurface(subbasinName, waterSurfaces, waterSurfaces.length);
	}

	public void getSubbasinFaceVelocity2(String subbasinName, double[] faceVelocities)
	{
		getSolver().getSubbasinFaceVelocity(subbasinName, faceVelocities, faceVelocities.length);
	}

	public void getSubbasinCellConcentration2(String subbasinName, double[] concentrations, int sizeClass)
	{
		// sizeClass selects which class is copied into the array, as it does for bed change below.
		getSolver().getSubbasinCellConcentration(subbasinName, concentrations, concentrations.length, sizeClass);
	}

	public void getSubbasinCellTotalConcentration2(String subbasinName, double[] totalConcentrations)
	{
		getSolver().getSubbasinCellTotalConcentration(subbasinName, totalConcentrations, totalConcentrations.length);
	}

	public void getSubbasinCellVelocity2(String subbasinName, double[] velocities)
	{
		getSolver().getSubbasinCellVelocity(subbasinName, velocities, velocities.length);
	}

	public void getSubbasinCellBedChange2(String subbasinName, double[] bedChange, int sizeClass)
	{
		getSolver().getSubbasinCellBedChange(subbasinName, bedChange, bedChange.length, sizeClass);
	}

	public void getSubbasinCellTotalBedChange2(String subbasinName, double[] totalBedChange)
	{
		getSolver().getSubbasinCellTotalBedChange(subbasinName, totalBedChange, totalBedChange.length);
	}

	public double getBoundaryTotalConcentration2(String subbasinName, String bcName)
	{
		double[] concentration = new double[1];
		getSolver().getBoundaryTotalConcentration(subbasinName, bcName, concentration);
		return concentration[0];
	}

}
