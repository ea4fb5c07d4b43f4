package hms.model.met.frequency;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecTime;

import hms.model.Locatable;
import hms.model.TimeStep;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinLink;
import hms.model.data.DataContext;
import hms.model.data.grid.DataItem;
import hms.model.data.GageType;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.SeriesKind;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.ValidationIssue;
import hms.model.met.gage.GageMethodSource;
import hms.model.met.gage.GridSource;
import hms.model.met.gage.PrecipGageSet;
import hms.model.met.gage.PrecipSource;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;
import java.util.function.Function;

/**
 * Precipitation method that interpolates gage or grid data onto subbasins by handing the work to a
 * GridInterpolator or a PointInterpolator chosen in prepare. prepare must run before any
 * computation, because it creates the delegate, switches every subbasin's InterpolatedPrecip to
 * the matching mode, and stores the grid preparation result in ready. The ready flag then decides
 * whether grids are refreshed during computation and whether the method counts as valid. dispose
 * releases the grid source.
 */
public class InterpolatedPrecipController extends BasePrecipMethod implements 
	GageMethodSource
{

	private final GridSource gridSource;
	
	private final GridRecord precipData;

	/**
	 * Null until prepare runs, and the forwarding methods below call it directly, so prepare must
	 * come first.
	 */
	private BasePrecipMethod delegate;

	/**
	 * Set only in prepare from the grid preparation result; false means grids are refreshed while
	 * computing.
	 */
	private boolean ready = false;

	public InterpolatedPrecipController(MetModel parent)
	{
		super(parent);
		this.gridSource = new GridSource(GageType.PRECIP_GAGE);
		precipData = new GridRecord("INTERPOLATED_Precip",
									GridType.PRECIPITATION,	null);
		// Uses getModel(), so the base constructor must already have attached the model.
		precipData.initialize(getModel().getCatalog(), true, getDataContext());
	}

	/**
	 * Creates a copy of the specified controller with its own gage source 
	 * instance that is initialized using the specified source.
	 * @param source the gage source to duplicate.
	 * @param original the controller to copy.
	 * @param parent the parent model to which the copy is attached.
	 */
	InterpolatedPrecipController(GridSource source, BasePrecipMethod original, MetModel parent)
	{
		super(original, parent);
		// The copy gets its own GridSource built from the given one and a fresh grid record; the
		// original's record is not reused.
		this.gridSource = new GridSource(source);
		precipData = new GridRecord("INTERPOLATED_Precip",
									GridType.PRECIPITATION,	null);
		precipData.initialize(getModel().getCatalog(), true, getDataContext());
	}
	
	/**
	 * Attaches the specified data item to this controller.
	 * @param newData the item to attach.
	 */
	@Override
	public void addDataItem(DataItem newData)
	{
		// Unlike applyDataItem, this does not pass the item on to the base class.
		attachDataItem(newData);
	}

	/**
	 * Returns the {@link GageType#PRECIP_GAGE} identifying precipitation interpolation.
	 * @return {@link GageType#PRECIP_GAGE}
	 */
	@Override
	public GageType getDataType()
	{
		return GageType.PRECIP_GAGE;
	}

	/**
	 * Retrieves the {@link SeriesKind#INCREMENTAL_PRECIP incremental precip} value.
	 * @return {@link SeriesKind#INCREMENTAL_PRECIP}.
	 */
	@Override
	public SeriesKind getIncrementType()
	{
		return SeriesKind.INCREMENTAL_PRECIP;
	}

	/**
	 * The precipitation grid record used to interpolate precipitation. 
	 */
	public GridRecord getPrecipData()
	{
		return precipData;
	}

	/**
	 * Counts the number of gage data items used to interpolate precipitation.
	 * @return the number of gage data items required to interpolate precipitation.
	 */
	@Override
	public int countGages(List<MetDataset> subbasins)
	{
		return super.countGages(subbasins) + countForModel(getModel(), subbasins);
	}

	/**
	 * {@inheritDoc} 
	 */
	@Override
	public void setTimeStep(int newStep)
	{
		if(delegate != null)
		{
			delegate.setTimeStep(newStep);
		}
		// The delegate, if any, receives the step before the base does.
		super.setTimeStep(newStep);
	}

	/**
	 * This precipitation method is never boundless.
	 * @return {@code false}
	 */
	@Override
	public boolean isBoundless()
	{
		return false;
	}

	/**
	 * Retrieves the category {@link PrecipMethod#INTERPOLATED}.
	 * @return the {@link PrecipMethod#INTERPOLATED}
	 */
	@Override
	public PrecipMethod getMethodType()
	{
		return PrecipMethod.INTERPOLATED;
	}

	/**
	 * Create a new metric of the appropriate type.
	 * @param parent the basin element owning the result.
	 * @return the new instance of the derived class.
	 */
	@Override
	public Computation createMetric(MetDataset parent)
	{
		Computation ret = new InterpolatedPrecip(getIndex(), parent);
		// New metrics start at the data start time; prepare chooses their mode later.
		ret.setTime(getDataStartTime());
		return ret;
	}

	/**
	 * Creates a new subbasin precipitation instance 
	 * by calling the interpolated precip copy constructor.
	 * @param source the instance from which to create a copy.
	 * @param parent the basin element associated with the copy.
	 * @param context the data context, not used.
	 */
	@Override
	public Computation createFromMetric(Computation source, MetDataset parent, 
		DataContext context)
	{
		return new InterpolatedPrecip(source, parent);
	}

	/**
	 * Attaches the specified item and passes it to the base class.
	 * @param item the item to be added.
	 */
	@Override
	public void applyDataItem(DataItem item)
	{
		attachDataItem(item);
		super.applyDataItem(item);
	}

	@Override
	public void prepare(List<MetDataset> entries)
	{
		// If every entry is instantaneous, the grid interpolator and gridded subbasin metrics are
		// used; otherwise the point interpolator and array metrics are used. Both choices come
		// from the same flag, so the delegate and the metrics agree.
		boolean instant = GageMethodSource.isAllInstantaneous(entries);
		selectMode(instant);
		applyInterpolated(entries, instant);
		// The lambda's cast to PrecipSource holds because applyInterpolated has already thrown for
		// any computation that is not an InterpolatedPrecip.
		ready = gridSource.prepareGrids(entries, getModel(), getDataContext(), 
				getGriddedPrecip(), collectFrom(entries,
						(Function<MetDataset, PrecipSource>) q -> (PrecipSource) q.getComputation()));
		if(!ready)
		{
			// When grids could not be prepared, the start time falls back to the time settings
			// before base preparation runs.
			setStartTime(new HecTime(getTimeSettings().getStartString()));
		}
		super.prepare(entries);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HecTime getStartTime()
	{
		HecTime ret = super.getStartTime();
		// Clamps to the data start: an undefined start, or 06:00 against a data start of 08:00,
		// yields 08:00.
		if(!ret.isDefined() || ret.lessThan(getDataStartTime()))
		{
			ret.set(getDataStartTime());
		}
		return ret;
	}

	/**
	 * Counts the grid records of the gage source plus those of the delegate, 
	 * if any.
	 */
	@Override
	public int countRecords(List<BasinElement4> entries)
	{
		int retval = this.gridSource.countGridRecords(getGriddedPrecip());
		if(delegate != null)
		{
			retval += delegate.countRecords(entries);
		}
		return retval;
	}

	@Override
	public boolean isValid(Project2 project, List<ValidationIssue> issues)
	{
		// Never valid when not ready. When ready but the gage source is unusable, it is valid
		// without the base checks.
		boolean retval = this.ready;
		if(getGageSource().isUsable() && this.ready)
		{
			retval &= super.isValid(project, issues);
		}

		return retval;
	}

	/**
	 * Switches the underlying precipitation metrics for each of 
	 * the listed interpolated precipitation metrics.
	 * @param entries the event metrics to update.
	 * @param newValue the mode shared by the metrics.
	 */
	private void applyInterpolated(List<MetDataset> entries, boolean newValue)
	{
		Computation metric;
		
		for(MetDataset q : entries)
		{
			metric = q.getComputation();
			if(metric instanceof InterpolatedPrecip)
			{
				((InterpolatedPrecip)metric).switchMode(newValue);
			}
			else
			{
				// Any other metric type stops prepare before grids are prepared.
				throw new IllegalStateException(
						"SubbasinPrecip in InterpolatedPrecipController type "
						+ metric.getClass().getName() + " is not InterpolatedPrecip");
			}
		}
	}

	/**
	 * Creates the appropriate interpolator type.
	 * @param isActual flag selecting the grid interpolator when {@code true}
	 * and the point interpolator otherwise.
	 */
	private void selectMode(boolean isActual)
	{
		if(isActual)
		{
			// The grid interpolator receives this controller and the model; the point interpolator
			// gets the model and the data context from MetSettings.
			delegate = new GridInterpolator(this, getModel());
		}
		else
		{
			delegate = new PointInterpolator(getModel(), MetSettings.getDataContext());
		}
	}

	/**
	 * Determines whether the window start of the gridded precipitation is 
	 * defined and later than the latest time of the entries.
	 * @param entries the subbasins for which computations are performed.
	 * @return true if the window start is past the latest entry time.
	 */
	private boolean isPastEnd(List<MetDataset> entries)
	{
		HecTime end = getGriddedPrecip().getWindowStart();
		boolean retval = end.isDefined() && 
			end.greaterThan(getLatestTime(entries));
		return retval;
	}
	/**
	 * {@inheritDoc} 
	 */
	@Override
	public int computeAll(List<MetDataset> entries, String context)
	{
		int retval = 0;

		// Returns 0 without computing when the gridded window start is defined and later than
		// every entry's latest time.
		if(isPastEnd(entries))
		{
			return retval;
		}

		// Grids are refreshed here only when prepare could not prepare them.
		if(!ready) this.gridSource.updateFor(getGriddedPrecip());

		if(!getGriddedPrecip().isDisabled())
		{
			if(delegate instanceof GridInterpolator)
			{
				// The grid interpolator always computes, after which the grid record's index is
				// reset. The point interpolator computes only when not ready, so a prepared point
				// run does nothing here.
				retval = delegate.computeAll(entries, context);
				getPrecipData().resetIndex();
			}
			else
			{
				if(!ready)
				{
					retval = delegate.computeAll(entries, context);
				}
			}
		}
		return retval;
	}
	
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public int computeFor(List<MetDataset> entries, TimeStep step)
	{
		// Grids are refreshed only for steps of kind 1 while not ready; the delegate is called for
		// every step.
		if(step.getKind() == 1 && !ready)
		{
			this.gridSource.updateFor(getGriddedPrecip());
		}
		int retval = delegate.computeFor(entries,step);
		if (delegate instanceof GridInterpolator)
			getPrecipData().resetIndex();
		return retval;
	}

	@Override
	public double getValueAt(Locatable item, TimeStep step)
	{
		return delegate.getValueAt(item, step);
	}
	
	@Override
	public int countCells(List<MetDataset> subbasins)
	{
		return delegate.countCells(subbasins);
	}

	@Override
	public int applyTo(List<BasinLink> links, TimeStep now)
	{
		return delegate.applyTo(links, now);
	}
	@Override
	public GridInfo getGridInfo()
	{
		GridInfo gridInfo = this.gridSource.getGridInfo();
		// The gage source's grid info takes precedence; the delegate's is used only when the
		// source has none.
		if (gridInfo == null)
			gridInfo = delegate.getGridInfo();
		return gridInfo;
	}

	@Override
	public GridSource getGageSource()
	{
		return gridSource;
	}

	/**
	 * Applies the properties to set the precip gage source 
	 * and marks any unused "End" entries as used.
	 * @param props defines the source properties to set.
	 */
    public void applyEvents(List<PropertyEntry> props) 
    {
    	// Base properties are applied first. The gage set is then built from the same list and
    	// stamped with the data start time as its last-modified time. Leftover End entries are
    	// marked used at the end.
    	applyProperties(props);
        PrecipGageSet grids = PrecipGageSet.fromProperties(props);
        setGageSet(grids);
        grids.setLastModified(this.getDataStartTime());
        for(PropertyEntry p : props)
        {
            if(!p.used && p.name.equalsIgnoreCase("End"))
            {
                p.used = true;
            }
        }
    }

	/**
	 * Writes the method parameters and time settings.
	 * @param fo the writer to write to.
	 * @return the status from writing the time settings.
	 */
    @Override
    public int writeTo(PrintWriter fo) 
    {
        fo.println();
        fo.println("Precip Method Parameters: " + getMethodType().toString());
        this.writeBaseParameters(fo);
        // The returned status comes from the time settings writer, and the base writeTo result is
        // ignored. Output order is header, base parameters, time settings, "End:", then the base
        // output.
        int retval = this.getTimeSettings().writeTo(fo);
        fo.println("End:");
        super.writeTo(fo);
        return retval;
    }

	@Override
	public boolean isPointMode()
	{
		// True only when the delegate is a PointInterpolator but not its GridInterpolator
		// subclass, so it is false before prepare.
		return ( (delegate instanceof PointInterpolator) && !(delegate instanceof GridInterpolator) );
	}
	
	@Override
	public void dispose()
	{
		if ( gridSource != null ) gridSource.release();
	}
}
