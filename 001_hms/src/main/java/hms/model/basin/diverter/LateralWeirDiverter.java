/*
 * Models a lateral weir that diverts flow from a channel. For each time step it solves the channel
 * stage for the inflow through the diverter stage-flow rating, finds the weir's submergence from
 * that stage, and hands the flow and submergence to the base class. When a tailwater rating is
 * named, it also finds the tailwater stage from the diverted flow. Table names are turned into
 * registry handles when they are set, and into rating holders in initialize, which must run before
 * computeFlow. The three weir parameters are read and written as text properties, and changes to
 * them or to the table names are passed to WeirListener objects.
 */
package hms.model.basin.diverter;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.util.Formatter;
import hms.util.PropertyEntry;
import hms.model.DoubleParameter;
import hms.model.ModelException;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.basin.RatingTableHolder;
import hms.model.basin.RootFinder;
import hms.model.basin.hydraulics.LateralWeirHydraulics;
import hms.model.data.DataComparators;
import hms.model.data.DataElement;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.HmsTimeSeries;
import hms.model.data.MeasuredValue;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.TableData;
import hms.model.data.TimeSeriesRecord;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Represents a lateral weir diverter, implementing weir flow calculations.
 * The data of interest in this object are:
 * <p><UL><LI>Weir Coefficient</LI><LI>Weir Elevation</LI><LI>Weir Length</LI>
 * <LI>Diverter Rating Table Name</LI><LI>Tailwater Rating Table Name</LI></UL></p>
 */
public class LateralWeirDiverter extends BasinElement
{	//	Constants and Class Data
	private static final Logger LOGGER =
		Logger.getLogger(LateralWeirDiverter.class.getName());


	//	Static Class Data
	private static final DoubleParameter coefficientDefinition =
		new DoubleParameter(WeirParameter.WEIR_COEFFICIENT,
		new ParamRange(0, 100, 4, Dimension2.OTHER_DIMENSION, "M^0.5/S",
		               "FT^0.5/S"));
	/**
	 * Shared class-level templates; each instance makes its own copy in the constructor with the
	 * containing element's precision, so instances never change these definitions.
	 */
	private static final DoubleParameter elevationDefinition =
		new DoubleParameter(WeirParameter.WEIR_ELEVATION,
		new ParamRange(-500, 10000, 4, Dimension2.LENGTH_MEDIUM, "M", "FT"));
	private static final DoubleParameter lengthDefinition =
		new DoubleParameter(WeirParameter.WEIR_LENGTH,
		new ParamRange(0, 10000, 4, Dimension2.LENGTH_MEDIUM, "M", "FT"));
	/**
	 * Filled once by the static block in coefficient, elevation, length order; nothing else in
	 * this class adds to it.
	 */
	private static final List<Parameter2<?>> parameterDefinitions =
		new ArrayList<Parameter2<?>>();


	//	Instance Data
	/**
	 * The coefficient of discharge value. Must have a range of 0-100 and a
	 * dimension of other dimension.
	 */
	private final DoubleParameter coefficient;

	/**
	 * The crest length value. Must have a range of 0-10000 and a dimension of
	 * length medium (feet or meters).
	 */
	private final DoubleParameter length;

	/**
	 * The crest elevation value. Must have a range of -500-10000 and a
	 * dimension of length medium (feet or meters).
	 */
	private final DoubleParameter elevation;

	/**
	 * The name of the diverter rating table.
	 */
	private String diverterTableName;

	/**
	 * The name of the tailwater rating table.
	 */
	private String tailwaterTableName;

	/**
	 * The diverter rating table handle.
	 */
	private RatingTableHandle diverterTable;

	/**
	 * The tailwater rating table handle.
	 */
	private RatingTableHandle tailwaterTable;

	/**
	 * The stage-discharge rating table object used for modeling the
	 * diversion stages.
	 */
	private RatingTableHolder diverterRating = null;

	/**
	 * The tailwater rating table object used for modeling tailwater stages.
	 */
	private RatingTableHolder tailwaterRating = null;

	/**
	 * The weir hydraulics object used for modeling flows over a lateral weir.
	 */
	LateralWeirHydraulics hydraulics = null;

	/**
	 * The channel inflow of the step being computed.
	 */
	private double stepInflow;

	/**
	 * The tailwater gage.
	 */
	private TimeSeriesRecord tailwaterSeries;

	/**
	 * The channel gage.
	 */
	private TimeSeriesRecord channelSeries;


	//	Static Code
	static
	{
		parameterDefinitions.add(coefficientDefinition);
		parameterDefinitions.add(elevationDefinition);
		parameterDefinitions.add(lengthDefinition);
	}


	//	Instance Methods
	//	Constructors
	/**
	 * Create a lateral weir diverter for a basin.
	 * @param container The containing basin element.
	 */
	public LateralWeirDiverter(BasinElement2 container)
	{
		super(container);

		// All three parameters take the container's precision; setPrecision later keeps them in
		// step with the element.
		int precision = container.getPrecision();
		coefficient = new DoubleParameter(coefficientDefinition, precision);
		length = new DoubleParameter(lengthDefinition, precision);
		elevation = new DoubleParameter(elevationDefinition, precision);
		// An empty name means no table, and every later check tests for length greater than zero,
		// so empty and null are treated the same.
		diverterTableName = "";
		tailwaterTableName = "";
		diverterTable = null;
		tailwaterTable = null;
	}


	/**
	 * Create a copy of a lateral weir diverter for a different network or
	 * basin context.
	 * @param source The source diverter to be copied.
	 * @param parent The containing basin element.
	 */
	public LateralWeirDiverter(LateralWeirDiverter source,
							   BasinElement2 parent)
	{
		super(source, parent);

		// Each weir parameter is copied into a new DoubleParameter, so later edits to this
		// diverter's parameters do not touch the source's objects.
		coefficient = new DoubleParameter(source.getCoefficient());
		length = new DoubleParameter(source.getLength());
		elevation = new DoubleParameter(source.getElevation());
		diverterTableName = source.diverterTableName;
		diverterTable = null;
		// The table is fetched through the source with load true: the source's attached handle is
		// used if it has one, and otherwise the registry is searched by name.
		if (diverterTableName != null && diverterTableName.length() > 0)
		{	TableData table = source.loadDiverterTable(true);
			// If the name is set but no table is found, the handle stays null while the name is
			// kept; validate later reports the table as missing.
			if (table != null)
			{	diverterTable = new RatingTableHandle(this, table);
			}
		}

		tailwaterTableName = source.tailwaterTableName;
		tailwaterTable = null;
		if (tailwaterTableName != null && tailwaterTableName.length() > 0)
		{	TableData table = source.loadTailwaterTable(true);
			if (table != null)
			{	tailwaterTable = new RatingTableHandle(this, table);
			}
		}
	}


	/**
	 * Obtain the diverter rating table.
	 * @param load Whether the rating table is loaded from the registry if
	 * it is not already attached.
	 * @return The diverter rating table, or null if none is found.
	 */
	private TableData loadDiverterTable(boolean load)
	{	TableData table = null;
		// A null handle makes getData throw NullPointerException, and that is the only path to the
		// registry lookup. A handle that exists but returns null data gives null without a lookup.
		// With load false, a null handle simply yields null.
		try
		{	table = (TableData)diverterTable.getData();
		}
		catch(NullPointerException ex)
		{	//	...	ignore exception, table is null
			// The lookup asks only for a STAGE_FLOW_TABLE under the stored name, so a table of
			// another type with the same name is never returned.
			if (load)
			{	table = ModelRegistry
					.findPointAlt(diverterTableName,
						PairedDataType.STAGE_FLOW_TABLE);
			}
		}
		return table;
	}


	/**
	 * Obtain the tailwater rating table.
	 * @param load Whether the rating table is loaded from the registry if
	 * it is not already attached.
	 * @return The tailwater rating table, or null if none is found.
	 */
	private TableData loadTailwaterTable(boolean load)
	{	TableData table = null;
		// Same lookup rules as loadDiverterTable, applied to the tailwater handle and name.
		try
		{	table = (TableData)tailwaterTable.getData();
		}
		catch(NullPointerException ex)
		{	//	...	ignore exception, table is null
			if (load)
			{	table = ModelRegistry.findPointAlt(
					tailwaterTableName, PairedDataType.STAGE_FLOW_TABLE);
			}
		}
		return table;
	}


	/**
	 * Dispose of resources allocated for the object.
	 */
	@Override
	public void dispose()
	{
		// Registry handles are released first, then the rating holders are detached from their
		// listeners. After this, initialize must run again before computeFlow, which dereferences
		// diverterRating and hydraulics.
		if(diverterTable != null)
		{	diverterTable.release();
			diverterTable = null;
		}

		if(tailwaterTable != null)
		{	tailwaterTable.release();
			tailwaterTable = null;
		}

		if(diverterRating != null)
		{	diverterRating.clearListener();
			diverterRating = null;
		}

		if(tailwaterRating != null)
		{	tailwaterRating.clearListener();
			tailwaterRating = null;
		}

		// The output records are dropped, and the getters rebuild them lazily with empty data on
		// next use.
		hydraulics = null;
		tailwaterSeries = null;
		channelSeries = null;
		// The base class is disposed last so its state is still available while this class
		// releases its own resources.
		super.dispose();
	}


	//	Accessor Methods
	//	Get Methods
	/**
	 * Obtain the weir coefficient.
	 * @return The coefficient of the lateral weir.
	 */
	private DoubleParameter getCoefficient()
	{
		return coefficient;
	}


	/**
	 * Obtain the weir elevation.
	 * @return The elevation of the lateral weir.
	 */
	private DoubleParameter getElevation()
	{
		return elevation;
	}


	/**
	 * Obtain the weir length.
	 * @return The length of the lateral weir.
	 */
	private DoubleParameter getLength()
	{
		return length;
	}


	/**
	 * Obtain the record used to save the channel stage at the lateral weir.
	 * This is the diverter tailwater.
	 * @return The time series record holding the channel stages.
	 */
	private TimeSeriesRecord getChannelSeries()
	{
		// Created on first use. Both stage records get the same data type and the same units and
		// factor, and differ only in the kind set below.
		if (channelSeries == null)
		{	double value = MeasuredValue.getConversionFactor(100, 200);
			channelSeries = new TimeSeriesRecord(DssDataType.INST_VAL, 2,
				new MeasuredValue("M", "FT", value));
			channelSeries.setKind(SeriesKind.CHANNEL_STAGE);
		}
		return channelSeries;
	}


	/**
	 * Obtain the record used to save the tailwater stage at the lateral weir.
	 * @return The time series record holding the tailwater stages.
	 */
	private TimeSeriesRecord getTailwaterSeries()
	{
		if (tailwaterSeries == null)
		{	double value = MeasuredValue.getConversionFactor(100, 200);
			tailwaterSeries = new TimeSeriesRecord(DssDataType.INST_VAL, 2,
				new MeasuredValue("M", "FT", value));
			tailwaterSeries.setKind(SeriesKind.TAILWATER_STAGE);
		}
		return tailwaterSeries;
	}


	//	Set Methods
	/**
	 * Set the precision of this element and any other data.
	 * @param precision the precision to set
	 */
	@Override
	public synchronized void setPrecision(int precision)
	{
		// Keeps the three weir parameters at the same precision as the element itself.
		super.setPrecision(precision);
		getCoefficient().setPrecision(precision);
		getLength().setPrecision(precision);
		getElevation().setPrecision(precision);
	}


	//	Public Methods
	/**
	 * Copy the properties of a lateral weir diverter to this object.
	 * @param element The source object whose properties are copied to
	 * this object.
	 */
	@Override
	public synchronized void copyFrom(BasinElement element)
	{
		// The values pass through the public setters, so the normal parameter handling runs. The
		// table-name setters also redo the registry lookup and notify listeners, unless the name
		// is unchanged under the name comparator.
		super.copyFrom(element);

		// Any other element type only has its base-class properties copied.
		if (element instanceof LateralWeirDiverter)
		{
			LateralWeirDiverter other = (LateralWeirDiverter)element;
			setCoefficientValue(other.getCoefficientRecord().getValue());
			setElevationValue(other.getElevationRecord().getValue());
			setLengthValue(other.getLengthRecord().getValue());
			setDiverterTableName(other.diverterTableName);
			setTailwaterTableName(other.tailwaterTableName);
		}
	}


	/**
	 * Set the pathnames object for the DSS output of this Diverter object.
	 * @param apart the A part of the pathname.
	 * @param fpart the F part of the pathname.
	 */
	@Override
	public void setPathnames(String apart, String fpart)
	{
		super.setPathnames(apart, fpart);
		// Both stage records share the basin element's DSS name with this A and F part, and are
		// told apart only by their parameter names.
		String name = getBasinElement().getDssName();
		getTailwaterSeries().setPathname(apart, name,
			DataComparators.getTailwaterStageName(), fpart);

		getChannelSeries().setPathname(apart, name,
			DataComparators.getChannelStageName(), fpart);
	}


	/**
	 * Set the desired start and end times of the time series that are to be
	 * written to DSS.
	 * @param start the desired start time
	 * @param end the desired end time of the complete window
	 * @param precision the desired precision in time
	 */
	@Override
	public void setTimeWindow(LocalDateTime start, LocalDateTime end, int precision)
	{
		// Both stage records get the same time window as the base class, so their values line up
		// with the other outputs.
		super.setTimeWindow(start, end, precision);
		getTailwaterSeries().setTimeWindow(start, end, precision);
		getChannelSeries().setTimeWindow(start, end, precision);
	}


	/**
	 * Get the list of time series objects for this element.
	 * @return the list of time series objects for this element
	 */
	@Override
	public List<HmsTimeSeries> getTimeSeries()
	{
		// The channel stage is added whenever its record has a series. The tailwater stage is
		// added only when a tailwater rating holder exists, which means initialize ran with a
		// named tailwater table.
		List list = super.getTimeSeries();
		HmsTimeSeries series = getChannelSeries().getTimeSeries();
		if (series != null)
		{	series.setDataElement(DataElement
				.forKind(SeriesKind.CHANNEL_STAGE));
			list.add(series);
		}

		if (tailwaterRating != null)
		{	series = getTailwaterSeries().getTimeSeries();
			if (series != null)
			{	series.setDataElement(DataElement.forKind(
					SeriesKind.TAILWATER_STAGE));
				list.add(series);
			}
		}

		return list;
	}


	/**
	 * Attaches the data used by this diversion to the data set.
	 * @param dataSet The data set to which the diversion data is to be attached.
	 */
	 @Override
	public void attachData(DataSet dataSet)
	{	super.attachData(dataSet);

		// Only an already attached table is passed to the data set (load false). Without one, the
		// reference carries just the name and type.
		DataReference reference;
		if (diverterTableName != null && diverterTableName.length() > 0)
		{	try
			{	TableData table = loadDiverterTable(false);
				if (table != null)
				{	reference = new DataReference(dataSet, diverterTableName,
						PairedDataType.STAGE_FLOW_TABLE, table);
				}
				else
				{	reference = new DataReference(dataSet, diverterTableName,
						PairedDataType.STAGE_FLOW_TABLE);
				}
			}
			catch(NullPointerException ex)
			{	reference = new DataReference(dataSet, diverterTableName,
					PairedDataType.STAGE_FLOW_TABLE);
			}
			// A reference is added only when the name is non-empty; the tailwater branch below
			// follows the same pattern.
			dataSet.addReference(reference);
		}
		if (tailwaterTableName != null && tailwaterTableName.length() > 0)
		{	try
			{	TableData table = loadTailwaterTable(false);
				if (table != null)
				{	reference = new DataReference(dataSet,
						tailwaterTableName, PairedDataType.STAGE_FLOW_TABLE,
						table);
				}
				else
				{	reference = new DataReference(dataSet,
						tailwaterTableName, PairedDataType.STAGE_FLOW_TABLE);
				}
			}
			catch(NullPointerException ex)
			{	reference = new DataReference(dataSet,
					tailwaterTableName, PairedDataType.STAGE_FLOW_TABLE);
			}
			dataSet.addReference(reference);
		}
	}


	/**
	 * Compute flow over the lateral weir.
	 * @param time The time step of interest.
	 */
	@Override
	public void computeFlow(TimeStep time)
	{
		// Requires initialize to have run: diverterRating and hydraulics are dereferenced with no
		// null check.
		BasinElement2 basin = getBasinElement();

		//	Obtain the conveyance solver function for rating table
		RatingSolverFunction rtSolver = new RatingSolverFunction(this);
		//	Define the root finder for the solver function
		RootFinder rfinder = new RootFinder();

		// The stage at zero flow is the lower starting bound for the root finder. The constant it
		// is compared with is the value this method treats as an undefined stage, as its exception
		// messages say.
		double ystart = diverterRating.interpolateX(0, false);
		if(ystart == -3.4028234663852886E38) throw new ModelException(
			"Undefined stage from rating table");

		// The inflow at this step is the channel flow the weir sees; it is called diversion here
		// and is later passed to setDiversion.
		double diversion = getInflow().getValue(time);
		// A missing inflow stops the compute with an error unless the compute options allow
		// missing data. In that case a warning is shown and the flow is taken as zero.
		if (diversion == -3.4028234663852886E38)
		{	if (!getBasinElement().getBasin().allowsMissingInflow())
			{	Object[] args = {getBasinElement().getName(),
					Formatter.formatDateTime(time.getDateTime())};
				ErrorProcessor.notifyError(42853, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
				throw new ModelException(ErrorProcessor.getMessage(
					42853, args));
			}
			else
			{	Object[] args = {getBasinElement().getName(),
					Formatter.formatDateTime(time.getDateTime())};
				ErrorProcessor.notifyError(42854, args, ErrorLevel.WARNING,
					ErrorDestination.DISPLAYLIST);
				diversion = 0;
			}
		}

		stepInflow = diversion;
		//	Check that the flow is within the limits of the diverter
		//	rating table.
		if (diversion < diverterRating.getXValue(getBasin().getUnitSystem()))
		{
			// A flow below the table's flow range is reported with the flow in the project locale,
			// to at most four fraction digits, and the compute stops. Values above the maximum are
			// handled the same way below.
			NumberFormat format = NumberFormat.getNumberInstance(
				DataComparators.getLocale());
			format.setMaximumFractionDigits(4);
			Object[] args = {format.format(diversion), diverterTableName,
				basin.getName()};
			ErrorProcessor.notifyError(42848, args, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			throw new ModelException(ErrorProcessor.getMessage(
				42848, args));
		}
		if (diversion > diverterRating.getYValue(getBasin().getUnitSystem()))
		{
			NumberFormat format = NumberFormat.getNumberInstance(
				DataComparators.getLocale());
			format.setMaximumFractionDigits(4);
			Object[] args = {format.format(diversion), diverterTableName,
				basin.getName()};
			ErrorProcessor.notifyError(42849, args, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			throw new ModelException(ErrorProcessor.getMessage(
				42849, args));
		}

		// The first guess is the stage read straight from the rating. The root finder then refines
		// it against RatingSolverFunction to a tolerance of 1e-5, with ystart as the other bound.
		double yguess = diverterRating.interpolateX(diversion, false);
		if(yguess == -3.4028234663852886E38) throw new ModelException(
			"Undefined stage from rating table");

		// An IllegalStateException from the solver becomes the undefined marker. The finally block
		// then turns that into a ModelException2, so the compute stops instead of continuing with
		// no stage.
		try
		{	yguess = rfinder.findRoot(rtSolver, diversion, yguess, ystart,
				1.e-5);
		}
		catch(IllegalStateException ex)
		{	yguess = -3.4028234663852886E38;
		}
		finally
		{
			// The stage checks and the store of the channel stage sit in finally, so they run only
			// after a stage was found. A stage outside the table's stage range stops the compute,
			// and only a stage inside it is saved.
			if(yguess == -3.4028234663852886E38) throw new ModelException(
				"Undefined stage from solver");
			//	Check that the stage is within the rating table.
			if (yguess < diverterRating.getXMin(getBasin().getUnitSystem()))
			{
				// The message reports the flow, not the stage, together with the table and basin
				// names.
				NumberFormat format = NumberFormat.getNumberInstance(
					DataComparators.getLocale());
				format.setMaximumFractionDigits(4);
				Object[] args = {format.format(diversion), diverterTableName,
					basin.getName()};
				ErrorProcessor.notifyError(42850, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
				throw new ModelException(ErrorProcessor.getMessage(
					42850, args));
			}
			if (yguess > diverterRating.getYMin(getBasin().getUnitSystem()))
			{
				NumberFormat format = NumberFormat.getNumberInstance(
					DataComparators.getLocale());
				format.setMaximumFractionDigits(4);
				Object[] args = {format.format(diversion), diverterTableName,
					basin.getName()};
				ErrorProcessor.notifyError(42851, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
				throw new ModelException(ErrorProcessor.getMessage(
					42851, args));
			}

			//	Store the channel stage (diversion tailwater).
			getChannelSeries().setValue(time, yguess);
		}

		//	Compute the value of the submergence function of the lateral weir.
		double fracSubmergence = computeSubmergence(yguess);
		// The submergence fraction scales the weir result. getDivertedFlow, called below, reads
		// back the flow that setDiversion settled on.
		setDiversion(diversion, fracSubmergence * hydraulics.computeFreeFlow(yguess));

		if (tailwaterRating != null)
		{	//	Compute the stage at the tailwater data point.
			// The tailwater stage comes from the diverted flow, not from the channel inflow.
			diversion = getDivertedFlow();

			double ywater = tailwaterRating.interpolateX(diversion,
				false);

			// Precision and unit system are set again on every step, so a change to the project
			// between steps carries into the stored stages.
			getTailwaterSeries()
				.setPrecision(basin.getPrecision());
			getTailwaterSeries()
				.setUnitSystem(getBasin().getUnitSystem());
			getTailwaterSeries().setValue(time, ywater);
		}

		//	Yield to other threads.
		Thread.yield();
	}


	/**
	 * Compute the fraction of submergence based on a passed in stage value.
	 * @param yvalue The current stage.
	 * @return The fraction of submergence for the given stage.
	 */
	double computeSubmergence(double yvalue)
	{
		double fraction;

		// tailwaterRating is null when no tailwater table is named, and it is passed to the
		// hydraulics as it is. The tailwater stands at the diverted flow: the inflow less the
		// channel flow at the stage.
		fraction = hydraulics.getSubmergence(yvalue, stepInflow - computeStage(yvalue), tailwaterRating);

		return fraction;
	}


	/**
	 * Compute a stage value based on a passed in flow value and the
	 * rating table.
	 * @param discharge The flow value.
	 * @return The compute stage value.
	 */
	double computeStage(double discharge)
	{
		return diverterRating.interpolateY(discharge, true);
	}


	/**
	 * Get the type of diversion.
	 * @return the type of diversion.
	 */
	@Override
	public DiversionType getType()
	{
		return DiversionType.LATERAL_WEIR;
	}


	/**
	 * Validate this element and its subcomponents.
	 * @return the number of invalid items.
	 */
	@Override
	public int validate()
	{
		// Each weir parameter adds at most one error: first a check that it is defined, and only
		// if it is defined, a check on a(). Errors from the base class are counted in as well.
		int result = super.validate();
		BasinElement2 diversion = getBasinElement();
		Object[] args = {diversion.getName()};

		if (!getCoefficientRecord().getValue().isDefined())
		{	reportError(42840,
				args, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			++result;
		}
		else if (getCoefficientRecord().a()
			!= 0)
		{	reportError(42841,
				args, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			++result;
		}

		if (!getElevationRecord().getValue().isDefined())
		{	reportError(42842,
				args, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			++result;
		}
		else if (getElevationRecord().a()
			!= 0)
		{	reportError(42843,
				args, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			++result;
		}

		if (!getLengthRecord().getValue().isDefined())
		{	reportError(42844, args,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++result;
		}
		else if (getLengthRecord().a()
			!= 0)
		{	reportError(42845, args,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++result;
		}

		// A diverter table is required. A missing name, a name not found in the registry, or the
		// table's own validation errors all add to the count.
		if (getDiverterTableName() == null
			|| getDiverterTableName().length() == 0)
		{	reportError(42846, args,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++result;
		}
		else
		{	TableData table = loadDiverterTable(true);
			// With load true, a name that is set but has no attached handle is still found if the
			// registry holds the table.
			if (table == null)
			{
				Object[] args2 = { getDiverterTableName(), diversion.getName() };
				reportError(
					42847,
					args2, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
				++result;
			}
			else
			{	result += table.validate();
			}
		}

		//	Tailwater rating table need not be defined.
		if (getTailwaterTableName() != null
			&& getTailwaterTableName().length() > 0)
		{
			// A tailwater table is checked only when a name is given, and an empty name is not an
			// error.
			TableData table = loadTailwaterTable(true);
			if (table == null)
			{	Object[] args2 = { getTailwaterTableName(), diversion.getName() };
				reportError(
					42852,
					args2, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
				++result;
			}
			else
			{	result += table.validate();
			}
		}
		return result;
	}


	/**
	 * Initialize this diversion for use by the computation engine.
	 * This prepares the output records, the weir hydraulics and the
	 * rating tables.
	 */
	@Override
	public void initialize()
	{
		// Order matters. The output records are set up first, then the hydraulics takes the
		// current parameter ranges before prepare, then the rating holders get their tables.
		super.initialize();

		int precision = getBasinElement().getPrecision();
		getChannelSeries().setPrecision(precision);
		getChannelSeries().setUnitSystem(getBasin().getUnitSystem());
		getTailwaterSeries().setPrecision(precision);
		getTailwaterSeries().setUnitSystem(getBasin().getUnitSystem());

		//	Get the element with which this diversion is associated.
		BasinElement2 diversion = getBasinElement();

		//	Obtain the hydraulics object for this diversion and initialize it.
		if (hydraulics == null)
		{	hydraulics = new LateralWeirHydraulics(precision);
		}
		// The ranges are read each time initialize runs, so edits made since the last run reach
		// the hydraulics before prepare.
		hydraulics.setCoefficient(getCoefficient().getRange());
		hydraulics.setElevation(getElevation().getRange());
		hydraulics.setLength(getLength().getRange());
		hydraulics.prepare();

		// The holder is kept across runs, and its table is refreshed each time. If the table
		// cannot be found, null is passed to setRatingTable.
		if (diverterRating == null)
		{	diverterRating = new RatingTableHolder(diversion);
		}
		diverterRating.setRatingTable(loadDiverterTable(true));

		//	Tailwater rating table need not be defined.
		if (tailwaterRating == null)
		{	if (tailwaterTableName != null && tailwaterTableName.length() > 0)
			{	tailwaterRating = new RatingTableHolder(diversion);
				// A holder is created only when a tailwater name exists. Otherwise tailwaterRating
				// stays null, and both computeSubmergence and getTimeSeries depend on that.
				tailwaterRating.setRatingTable(loadTailwaterTable(true));
			}
		}
		else
		{	if (tailwaterTableName != null
				&& tailwaterTableName.length() != 0)
			{	tailwaterRating.setRatingTable(loadTailwaterTable(true));
			}
			else
			{	tailwaterRating.clearListener();
				// The name was cleared since the last run, so the old holder is detached and
				// dropped, and the tailwater stage is no longer computed or output.
				tailwaterRating = null;
			}
		}
	}


	/**
	 * Check the flow in the diversion and warn when the current type does
	 * not match a lateral weir.
	 * @param time The time step of interest.
	 * @param subCritical Whether the type check is performed.
	 */
	@Override
	public void checkFlow(TimeStep time, boolean subCritical)
	{
		// A warning is raised only when subCritical is true and the type read from the input
		// differs from a lateral weir.
		if (subCritical && getCurrentType() != getType())
		{	Object [] args = {getCurrentType().getName()
				,getBasinElement().getName()};
			reportError(42853,
				args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
	}


	/**
	 * Process the lines assocated with the lateral weir diverter.
	 * @param firstLine The first line used to indicate the lateral
	 * weir diverter.
	 * @param entryList The list that contains the entries for this
	 * lateral weir diverter.
	 * @return The number of errors encountered in the processing.
	 */
	@Override
	public int processLine(String firstLine, List<PropertyEntry> entryList)
	{
		int result = 0;

		// The first line decides the type. If it names a lateral weir, only the first unhandled
		// EndDiverter entry is claimed here. Any other type sends the entries to processEntries.
		setCurrentType(DiversionType.fromName(
			firstLine));
		if(getCurrentType().equals(getType()))
		{	//	Mark the handled field for the EndDiverter entry.
			//	This line is ignored. Any value it might contain is ignored,
			//	also.
			for (PropertyEntry entry : entryList)
			{	if (!entry.handled && entry.key.compareToIgnoreCase(
					"EndDiverter") == 0)
				{	entry.handled = true;
					break;
				}
			}

			// Marked loaded only on the lateral-weir path.
			setLoaded(true);
		}
		else
		{	processEntries(entryList);
		}
		// Always zero: no path in this method counts errors.
		return result;
	}


	/**
	 * Write the end of a diversion to an output stream.
	 * @param writer The output stream to which the end of diversion
	 * data is to be written.
	 * @return The number of errors encountered in the writing process.
	 */
	@Override
	public int writeEndDiverter(PrintWriter writer)
	{
		// Always zero, whatever the base class writes.
		int result = 0;
		//	Chain to ancestor.
		super.writeEndDiverter(writer);

		writer.println("  End Diverter:");
		return result;
	}


	/**
	 * Write an lateral weir diverter to a writer.
	 * @param writer The output writer to which the diversion
	 * data is to be written.
	 */
	@Override
	public synchronized void write(PrintWriter writer)
	{
		//	Chain to ancestor.
		super.write(writer);

		// Output order is coefficient, elevation, length, the diverter table name (always, even
		// when empty), the tailwater name only when non-empty, then the end marker.
		getCoefficient().write(writer);
		getElevation().write(writer);
		getLength().write(writer);

		//	Write the diverter rating table name.
		writer.println("     Diverter Rating Table Name: " + diverterTableName);

		//	Write the tailwater rating table name, if it is defined.
		if(tailwaterTableName != null && tailwaterTableName.length() > 0)
		{	writer.println("     Tailwater Rating Table Name: "
				+ tailwaterTableName);
		}

		writer.println("     End Diverter:");
	}


	/**
	 * Parse a list of PropertyEntry objects into the members of this object.
	 * @param entryList The list of entries to be parsed.
	 */
	@Override
	public void parseProperties(List<PropertyEntry> entryList)
	{
		// Entries already claimed, by the base class or by an earlier match, are skipped, so each
		// entry sets at most one member.
		super.parseProperties(entryList);

		// Parses the literal-key cases below from text, keeping two decimal places.
		ParamRange sampleRecord = new ParamRange();
		sampleRecord.setDecimalPlaces(2);

		for (PropertyEntry entry : entryList)
		{	if (entry.handled)
			{	continue;
			}

			// Keys are matched case-insensitively against the enum's blank-free names. A key that
			// matches nothing gives UNDEFINED and goes on to the literal checks.
			switch (WeirParameter.fromName(entry.key))
			{
				case WEIR_COEFFICIENT:
					setCoefficientValue(DoubleParameter.parse(entry.value));
					entry.handled = true;
					break;
				case WEIR_ELEVATION:
					setElevationValue(DoubleParameter.parse(entry.value));
					entry.handled = true;
					break;
				case WEIR_LENGTH:
					setLengthValue(DoubleParameter.parse(entry.value));
					entry.handled = true;
					break;
				default:
					//	..	Fall through to the rest of processing.
					break;
			}

			// Entries parsed by the switch skip the literal-name checks.
			if (entry.handled)
			{	continue;
			}

			// Literal key names, compared case-insensitively. Unmatched keys stay unhandled for
			// other processing.
			if (entry.key.equalsIgnoreCase("WeirCoefficient"))
			{	entry.handled = true;
				sampleRecord.setText(entry.value);
				setCoefficientValue(sampleRecord.getValue());
			}
			else if (entry.key.equalsIgnoreCase("WeirElevation"))
			{	entry.handled = true;
				sampleRecord.setText(entry.value);
				setElevationValue(sampleRecord.getValue());
			}
			else if (entry.key.equalsIgnoreCase("WeirLength"))
			{	entry.handled = true;
				sampleRecord.setText(entry.value);
				setLengthValue(sampleRecord.getValue());
			}
			else if (entry.key
				.equalsIgnoreCase("DiverterRatingTableName"))
			{	entry.handled = true;
				setDiverterTableName(entry.value);
			}
			else if (entry.key
				.equalsIgnoreCase("TailwaterRatingTableName"))
			{	entry.handled = true;
				setTailwaterTableName(entry.value);
			}
			else if (entry.key.equalsIgnoreCase("EndDiverter"))
			{	entry.handled = true;
				break;
			}
		}
	}


	/**
	 * Sets the coefficient value for the diverter.
	 * @param text The text value to be used for the coefficient parameter.
	 * @return The result of setting the parameter.
	 */
	 public int setCoefficient(String text)
	{
		// Returns whatever setParameter reports for the text. The value and string setters below
		// for all three parameters share this pattern.
		return setParameter(getCoefficient(), text);
	}


	/**
	 * Sets the coefficient for the diverter.
	 * @param newlength  The value to be used for the coefficient parameter.
	 * @return The result of setting the parameter.
	 */
	public int setCoefficientValue(HecDouble newlength)
	{
		return setParameter(getCoefficient(), newlength);
	}


	/**
	 * Returns the coefficient for the diversion.
	 * @return The parameter range that holds the coefficient information.
	 */
	public ParamRange getCoefficientRecord()
	{
		// Built under the lock and returned as a new ParamRange made from the parameter's range,
		// so callers get a snapshot taken while no setter holds the lock.
		lock.lock();
		try
		{	ParamRange result = new ParamRange(getCoefficient().getRange());
			return result;
		}
		finally
		{	lock.unlock();
		}
	}


	/**
	 * Sets the elevation value for the diverter.
	 * @param text The text value to be used for the elevation parameter.
	 * @return The result of setting the parameter.
	 */
	public int setElevation(String text)
	{
		return setParameter(getElevation(), text);
	}


	/**
	 * Sets the elevation for the diverter.
	 * @param newlength  The value to be used for the elevation parameter.
	 * @return The result of setting the parameter.
	 */
	public int setElevationValue(HecDouble newlength)
	{
		return setParameter(getElevation(), newlength);
	}


	/**
	 * Returns the elevation for the diversion.
	 * @return The parameter range that holds the elevation information.
	 */
	public ParamRange getElevationRecord()
	{
		lock.lock();
		try
		{	ParamRange result = new ParamRange(getElevation().getRange());
			return result;
		}
		finally
		{	lock.unlock();
		}
	}


	/**
	 * Sets the length value for the diverter.
	 * @param text The text value to be used for the length parameter.
	 * @return The result of setting the parameter.
	 */
	public int setLength(String text)
	{
		return setParameter(getLength(), text);
	}


	/**
	 * Sets the length for the diverter.
	 * @param newlength  The value to be used for the length parameter.
	 * @return The result of setting the parameter.
	 */
	public int setLengthValue(HecDouble newlength)
	{
		return setParameter(getLength(), newlength);
	}


	/**
	 * Returns the length for the diversion.
	 * @return The parameter range that holds the length information.
	 */
	public ParamRange getLengthRecord()
	{
		lock.lock();
		try
		{	ParamRange result = new ParamRange(getLength().getRange());
			return result;
		}
		finally
		{	lock.unlock();
		}
	}


	/**
	 * Set the diverter table name and look up the table in the Registry.
	 * @param name The name of the diverter table.
	 * @return Always zero.
	 */
	public int setDiverterTableName(String name)
	{
		// The unchanged-name check uses the shared name comparator and needs both names non-null.
		// A matching name returns before any release, lookup or notification.
		boolean notify = false;
		lock.lock();
		try
		{	if (diverterTableName != null && name != null
				&& DataComparators.getNameComparator().compare(
					diverterTableName, name) == 0)
			{	//	The name is unchanged. Just exit okay.
				return 0;
			}

			diverterTableName = name;
			// The rating holder is dropped so the next initialize builds a new one for the new
			// name.
			if(diverterRating != null)
			{	diverterRating.clearListener();
				diverterRating = null;
			}

			if(diverterTable != null)
			{	diverterTable.release();
				diverterTable = null;
			}

			// The handle is replaced only if the registry has a STAGE_FLOW_TABLE under the new
			// name. Otherwise it stays null until validate or initialize looks the name up again.
			if (diverterTableName != null && diverterTableName.length() > 0)
			{	TableData table = ModelRegistry.findPointAlt(
					diverterTableName, PairedDataType.STAGE_FLOW_TABLE);
				if (table != null)
				{	diverterTable = new RatingTableHandle(this, table);
				}
			}
			notify = true;
			return 0;
		}
		finally
		{	lock.unlock();
			// Listeners are notified after the lock is released, so their callbacks run without
			// this object's lock held.
			if(notify)
			{	notifyDiverterTable();
			}
		}
	}


	/**
	 * Returns the IDENT of the diverter table for this object.
	 * @return The ident of the diversion rating table.
	 */
	public String getDiverterTableName()
	{
		lock.lock();
		try
		{	return diverterTableName;
		}
		finally
		{	lock.unlock();
		}
	}


	/**
	 * Set the tailwater table name and look up the table in the Registry.
	 * @param name The name of the tailwater table.
	 * @return Always zero.
	 */
	public int setTailwaterTableName(String name)
	{
		// Same rules as setDiverterTableName, applied to the tailwater name, handle and holder,
		// with notifyTailwaterTable sent after unlock.
		boolean notify = false;
		lock.lock();
		try
		{	if(tailwaterTableName != null && name != null
				&& DataComparators.getNameComparator().compare(
					tailwaterTableName, name) == 0)
			{	//	The name is unchanged. Just exit okay.
				return 0;
			}

			tailwaterTableName = name;

			if(tailwaterRating != null)
			{	tailwaterRating.clearListener();
				tailwaterRating = null;
			}

			if(tailwaterTable != null)
			{	tailwaterTable.release();
				tailwaterTable = null;
			}

			if (tailwaterTableName != null && tailwaterTableName.length() > 0)
			{	TableData table = ModelRegistry.findPointAlt(
					tailwaterTableName, PairedDataType.STAGE_FLOW_TABLE);
				if (table != null)
				{	tailwaterTable = new RatingTableHandle(this, table);
				}
			}
			notify = true;
			return 0;
		}
		finally
		{	lock.unlock();
			if (notify)
			{	notifyTailwaterTable();
			}
		}
	}


	/**
	 * Returns the IDENT of the tailwater table for this object.
	 * @return The ident of the tailwater rating table.
	 */
	public String getTailwaterTableName()
	{
		lock.lock();
		try
		{	return tailwaterTableName;
		}
		finally
		{	lock.unlock();
		}
	}


	/**
	 * Apply a named parameter to this component.
	 * Set the value of the parameter.
	 * @param parameter The parameter to be applied.
	 */
	@Override
	protected void applyParameter(Parameter2<?> parameter)
	{
		// The parameter's kind is used as a WeirParameter. One copy of the value is sent to every
		// WeirListener, and UNDEFINED reaches default and notifies nobody.
		super.updateParameter(parameter);
		List<?> listeners = getListeners();
		ParamRange value = new ParamRange(
			(ParamRange)parameter.getValue());
		WeirParameter weirParam = (WeirParameter)parameter.getKind();

		listeners.stream().filter(WeirListener.class::isInstance)
			.map(WeirListener.class::cast)
			.forEach(listener ->
			{	switch (weirParam)
				{	case WEIR_COEFFICIENT:
						listener.coefficientChanged(value);
						break;
					case WEIR_ELEVATION:
						listener.elevationChanged(value);
						break;
					case WEIR_LENGTH:
						listener.lengthChanged(value);
						break;
					default:
						break;
				}
			});
	}


	/**
	 * Notify any model change listeners that the diverter stage-flow table
	 * name has changed.
	 */
	private void notifyDiverterTable()
	{
		// The element is marked modified before listeners hear of the new name; listeners that are
		// not WeirListeners are skipped.
		markModified();
		getListeners().stream().filter(
			WeirListener.class::isInstance)
			.map(WeirListener.class::cast)
			.forEach(listener -> listener.diverterTableChanged(diverterTableName));
	}


	/**
	 * Notify any model change listeners that the tailwater stage-flow table
	 * name has changed.
	 */
	private void notifyTailwaterTable()
	{
		markModified();
		getListeners().stream()
			.filter(WeirListener.class::isInstance)
			.map(WeirListener.class::cast)
			.forEach(listener -> listener.tailwaterTableChanged(tailwaterTableName));
	}


	/**
	 * Rename the tables associated with this element.
	 * @param oldName The old name of the set.
	 * @param newName The new name to be given to the table.
	 * @param type The type of the table to rename.
	 * @return The number of tables renamed by this call.
	 */
	@Override
	public int renameTable(String oldName, String newName, PairedDataType type)
	{
		// Both names are compared with the same old name, so one call can add 2 when the diverter
		// and tailwater use the same table. Each setter releases the old handle and looks up the
		// new name.
		int result = super.renameTable(oldName, newName, type);

		if(type.equals(PairedDataType.STAGE_FLOW_TABLE))
		{	//	Diverter stage-flow table.
			if(DataComparators.getNameComparator()
				.equals(oldName, this.getDiverterTableName()))
			{	setDiverterTableName(newName);
				++result;
			}

			//	Tailwater stage-flow table.
			if(DataComparators.getNameComparator()
				.equals(oldName, this.getTailwaterTableName()))
			{	setTailwaterTableName(newName);
				++result;
			}
		}
		return result;
	}


	/**
	 * Remove the tables from this element.
	 * @param name The name of the set.
	 * @param type The type of the table set to remove.
	 * @return The number of tables removed.
	 */
	@Override
	public int removeTable(String name, PairedDataType type)
	{
		// The name is set to empty rather than null, which leaves no handle. validate then reports
		// the diverter table as missing, while a missing tailwater table is allowed.
		int result = super.removeTable(name, type);

		if(type.equals(PairedDataType.STAGE_FLOW_TABLE))
		{	//	Diverter stage-flow table.
			if(DataComparators.getNameComparator()
				.equals(name, this.getDiverterTableName()))
			{	setDiverterTableName("");
				++result;
			}

			//	Tailwater stage-flow table.
			if(DataComparators.getNameComparator()
				.equals(name, this.getTailwaterTableName()))
			{	setTailwaterTableName("");
				++result;
			}
		}
		return result;
	}
}  //  LateralWeirDiverter
