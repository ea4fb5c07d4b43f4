/*
 * Connects basin elements to one boundary line of a 2D mesh. It collects outflow from upstream
 * elements into a combined inflow, splits the flow into surface flow and a baseflow share, and
 * supplies flow or stage for the boundary from gages, a stage-flow table or a downstream
 * simulation context. Connect and add methods build the links. Setters for gage names, slopes and
 * the rating curve register data listeners and tell every PairedDataTable listener about each
 * change. During a run, compute pulls upstream results into the combined inflow, and prepareStep
 * loads one day of gage values for elements with no upstream links. getFlowAt, getStageAt and the
 * accumulated variants then read those values by offset from startMinute, while lazily created
 * records hold the results and are windowed, re-intervalled and cleared together.
 */
package hms.model.basin.clark;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.doubleContainer;
import hec.surface.MeshBoundary;
import hec.surface.MeshBoundaryType;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.Dimension2;
import hms.Messages;
import hms.util.PropertyEntry;
import hms.util.TimeConverter;
import hms.model.AbortFlag;
import hms.model.ModelListener;
import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.basin.BasinComponent;
import hms.model.basin.ConnectionLink;
import hms.model.basin.SimulationContext;
import hms.model.basin.LinkUtil;
import hms.model.basin.BasinLink;
import hms.model.basin.BasinElement4;
import hms.model.basin.LinkBase;
import hms.model.basin.PinnedLink;
import hms.model.basin.sediment2.ProjectTemperatureMethod;
import hms.model.basin.sediment2.SedimentComponent;
import hms.model.basin.sediment2.BasinSediment;
import hms.model.basin.sediment2.SedimentHelper;
import hms.model.basin.sediment2.ElementListener;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.data.HmsTimeSeries;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.DataElement;
import hms.model.data.SeriesKind;
import hms.model.data.ModelRegistry;
import hms.model.data.MeasuredValue;
import hms.model.data.DataComparators;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.element.ElementType;
import hms.geometry.GeometryModel;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

/**Connects basin elements to a 2D mesh boundary line, driven by a flow or stage hydrograph, a rating curve or normal depth*/

public class TwoDConnection extends AbortFlag implements BasinComponent
{
	/**
	 * Labels come from the message bundle. toLabel and parseBoundaryType map between them and
	 * MeshBoundaryType, loadProperties parses them, and write prints them, so a saved label must
	 * match the bundle text exactly to read back as the same type.
	 */
	public static final String NORMAL_DEPTH_LABEL = Messages.getString("TDW_ConnectionTypeMethod_NormalDepth");
	public static final String RATING_CURVE_LABEL = Messages.getString("TDW_ConnectionTypeMethod_RatingCurve");
	public static final String FLOW_LABEL = Messages.getString("TDW_ConnectionTypeMethod_Flow");
	public static final String STAGE_LABEL = Messages.getString("TDW_ConnectionTypeMethod_Stage");
	public static final String NONE_LABEL = Messages.getString("TDW_ConnectionTypeMethod_None");

	private GeometryModel terrainProject;
	private MeshBoundary boundary;
	private Geometry geometry;
	/**
	 * Returned by getBasin and used to reach the sediment set. The name-only constructors leave it
	 * null, and hasSediment then reports false.
	 */
	private BasinLink basinLink;
	private String name = "";
	/**
	 * Upstream links. getUpstreamLinks hands out this same list, so compute, accumulateFlow and
	 * getDirectionSign all see changes made through it.
	 */
	private List<LinkBase> links = new Vector<LinkBase>();
	/**
	 * Only one downstream link is held. setDownstreamLink and connectDownstream refuse a second
	 * one while this is non-null.
	 */
	private LinkBase downstreamLink;
	/**
	 * Names of downstream elements recorded by connectDownstream, loadProperties and
	 * addDownstreamLinkName. write prints them only when no downstreamLink object exists.
	 */
	private List<String> downstreamLinkNames = new Vector<String>();
	private boolean enabled;
	/**
	 * Cached stage gage, set by setStageGageName when the registry finds the name, or lazily by
	 * getStageGage().
	 */
	private DataGage stageGage;
	private String stageGageName = "";
	private boolean useInitialStage = true;
	/**
	 * Stage values for one day, filled by prepareStep and indexed by getStageAt as (minute of day
	 * - startMinute) / interval.
	 */
	private double[] stageValues;
	private DataGage flowGage;
	private String flowGageName = "";
	private ParamRange flowSlope;
	/**
	 * Flow values filled by prepareStep for a flow boundary with no upstream links. getFlowAt
	 * indexes them the same way as stageValues.
	 */
	private double[] flowValues;
	/**
	 * Minute of day at which prepareStep started its read window. It is shared by getFlowAt and
	 * getStageAt to turn a step time into an array offset.
	 */
	private int startMinute;
	private String ratingCurveName = "";
	/**
	 * Slope for a normal-depth boundary, bounded to 1e-5..10 by the constructors.
	 * setNormalDepthSlope(HecDouble) ignores null or non-positive values.
	 */
	private ParamRange normalDepthSlope;
	private MeshBoundaryType boundaryType = MeshBoundaryType.NONE;
	private TimeSeriesRecord inflowSeries;
	private TimeSeriesRecord unregulatedInflowSeries;
	private TimeSeriesRecord twoDSurfaceFlowSeries;
	private TimeSeriesRecord baseflowSeries;
	/**
	 * Share of inflow that becomes baseflow, bounded to 0..1. accumulateInflow and
	 * accumulateInflowAt multiply it by the inflow and by getDirectionSign.
	 */
	private ParamRange baseflowRatio;
	private TimeSeriesRecord outflowSeries;
	private TimeSeriesRecord cumulativeOutflowSeries;
	private TimeSeriesRecord unregulatedOutflowSeries;
	private TimeSeriesRecord cumulativeUnregulatedOutflowSeries;
	private TimeSeriesRecord stageSeries;
	private SedimentComponent sedimentLoadSeries; 
	private TimeSeriesRecord sedimentConcentrationSeries;
	private DataListener flowGageListener;
	private DataListener stageGageListener;
	private TableListener tableListener;

	/**
	 * Single-permit semaphore, so only one compute call runs on this element at a time, even if
	 * several downstream paths reach it concurrently.
	 */
	protected Semaphore semaphore = new Semaphore(1);
	
	public TwoDConnection(String name, 
	    int precision,
	    double timeMaxRain,
	    double minute,
	    double flowAtHydrographAddition, 
	    double stageAtHydrographAddition)
	{
	  super(name, precision, timeMaxRain, minute, flowAtHydrographAddition, stageAtHydrographAddition);
	}
	
	/**
	 * Chains with precision 2, then builds the two slope ranges and the ratio range, because the
	 * primary constructor leaves them null.
	 */
	public TwoDConnection(String name, 
	    double timeMaxRain,
	    double minute,
	    double flowAtHydrographAddition, 
	    double stageAtHydrographAddition)
	{
	  this(name, 2, timeMaxRain, minute, flowAtHydrographAddition, stageAtHydrographAddition);		
		this.name = name;
		this.flowSlope = new ParamRange(1e-5, 10, 1, Dimension2.NON_DIMENSIONAL, "M/M", "FT/FT");
		this.normalDepthSlope = new ParamRange(1e-5, 10, 1, Dimension2.NON_DIMENSIONAL, "M/M", "FT/FT");
		this.baseflowRatio = new ParamRange(0.0, 1.0, 1, Dimension2.NON_DIMENSIONAL, "", "");
	}

	
	/**
	 * Takes its name and boundary type from the mesh boundary. It must build the ParamRanges
	 * itself, because the constructor it chains to creates none.
	 */
	public TwoDConnection(GeometryModel project, MeshBoundary boundary, int precision, double timeMaxRain, double minute,
	    double flowAtHydrographAddition, double stageAtHydrographAddition)
	{
		this(boundary.getBCLineName(), precision, timeMaxRain, minute, flowAtHydrographAddition, stageAtHydrographAddition);
		this.terrainProject = project;
    this.basinLink = project.getBasin();
    this.boundary = boundary;
    this.name = boundary.getBCLineName();
    this.boundaryType = boundary.getBoundaryType();


    this.flowSlope = new ParamRange(1.0E-5, 10.0, 1, Dimension2.NON_DIMENSIONAL, "M/M", "FT/FT");
    this.normalDepthSlope = new ParamRange(1.0E-5, 10.0, 1, Dimension2.NON_DIMENSIONAL, "M/M", "FT/FT");
    this.baseflowRatio = new ParamRange(0.0, 1.0, 1, Dimension2.NON_DIMENSIONAL, "", "");
    // Only the slope that matches the boundary type is loaded from the boundary; the other keeps
    // its default from ParamRange.
    if (this.boundary.getBoundaryType() == MeshBoundaryType.NORMAL_DEPTH)
    {
			this.normalDepthSlope.setValue(
			    boundary.getSlope(), 5);
    }
    if (this.boundary.getBoundaryType() == MeshBoundaryType.FLOW)
    {
			this.flowSlope.setValue(
			    boundary.getSlope(), 5);
    }
		// The baseflow ratio is loaded for every boundary type, because write prints it for all
		// types except NONE.
		this.baseflowRatio.setValue(
		    boundary.getRatioOfSubbasinBaseflow(), 3);
	}

	/**
	 * Copies the settings of another connection onto a new project and boundary. Links are not
	 * copied, and the boundary type comes from the new boundary rather than the source. The source
	 * must have a geometry, since its coordinates are read unconditionally.
	 */
	public TwoDConnection(TwoDConnection twoDConnection, GeometryModel terrainProject, MeshBoundary boundary)
	{
		super(twoDConnection);
		this.terrainProject = terrainProject;
		this.basinLink = terrainProject.getBasin();
		this.boundary = boundary;

		this.name = twoDConnection.getName();

		// Any MeshBoundaryType constant outside these five throws, so adding a constant requires a
		// case here. NONE keeps the field's initial NONE value.
		switch (boundary.getBoundaryType())
		{
		case FLOW:
			boundaryType = MeshBoundaryType.FLOW;
			break;
		case STAGE:
			boundaryType = MeshBoundaryType.STAGE;
			break;
		case NORMAL_DEPTH:
			boundaryType = MeshBoundaryType.NORMAL_DEPTH;
			break;
		case RATING_CURVE:
			boundaryType = MeshBoundaryType.RATING_CURVE;
			break;
		case NONE:
			break;
		default:
			throw new IllegalArgumentException("Unknown Boundary Type");
		}

		// New ParamRange objects are made from the source ones, so changes on one connection do
		// not show up on the other.
		this.flowSlope = new ParamRange(twoDConnection.getFlowSlope());
		this.normalDepthSlope = new ParamRange(twoDConnection.getNormalDepthSlope());
		this.baseflowRatio = new ParamRange(twoDConnection.getBaseflowRatio());

		// Builds a fresh LineString from the source coordinates rather than reusing the source
		// Geometry object.
		this.geometry = new GeometryFactory().createLineString(twoDConnection.getGeometry().getCoordinates());

		// Gage names are copied through the setters only when the source resolved a gage. The
		// setters look the name up again in the registry, attach a new DataListener and notify
		// listeners.
		if (twoDConnection.getFlowGage() != null) {
		  setFlowGageName(twoDConnection.getFlowGageName());
		}
		this.useInitialStage = twoDConnection.isUseInitialStage();
		if (twoDConnection.getStageGage() != null) {
		  setStageGageName(twoDConnection.getStageGageName());
	  }

		if(twoDConnection.getRatingCurveName() != null && !twoDConnection.getRatingCurveName().isEmpty())
		  setRatingCurveName(twoDConnection.getRatingCurveName());

		// A fresh Vector keeps the downstream name list separate from the source connection's
		// list.
		this.downstreamLinkNames = new Vector<String>();
		for (String downstreamLinkName : twoDConnection.getDownstreamLinkNames())
		{
			downstreamLinkNames.add(downstreamLinkName);
		}

	}
	/**Releases the gage and table listeners*/
	
	@Override
	public void dispose()
	{
		// Each listener is disposed and cleared before super.dispose, so a second dispose call
		// skips them.
		if(flowGageListener != null)
		{
			flowGageListener.dispose();
			flowGageListener = null;
		}
		if(stageGageListener != null)
		{
			stageGageListener.dispose();
			stageGageListener = null;
		}
		if(tableListener != null)
		{
			tableListener.dispose();
			tableListener = null;
		}
		super.dispose();
	}

	@Override
	public boolean hasStorage()
	{
		return false;
	}

	/**gets the BasinComponent this component is connected to. @return the component or null if not connected to one*/

	@Override
	public BasinComponent getDownstreamComponent()
	{
		// Returns null while no downstream link is set. getOutflowTo and getOutflowAt call equals
		// on this result directly.
		if (downstreamLink != null)
		  return downstreamLink.getDownstream();
		else 
			return null;
	}

	@Override
	public ElementType getElementType()
	{
		return ElementType.TWO_D_CONNECTION;
	}

	@Override
	public BasinElement4 getBasin()
	{
		return basinLink;
	}

	@Override
	public BasinComponent getComputeComponent()
	{
		return this;
	}

  public synchronized ParamRange getBaseflowRatio()
	{
		return baseflowRatio;
}
  
  /**
   * Blank input and input equal (ignoring case) to the current text are ignored, so
   * PairedDataTable listeners hear only real changes. Example: the value 0.5 and the string "0.5"
   * would not notify, if 0.5 prints as "0.5".
   */
  public synchronized void setBaseflowRatio(String baseflowRatioString)
	{
		if (baseflowRatioString == null || baseflowRatioString.isEmpty())
			return;

		if (baseflowRatio.toString().equalsIgnoreCase(baseflowRatioString))
			return;
		
  	baseflowRatio.setValue(new HecDouble (baseflowRatioString));
    notifyBaseflowRatio(baseflowRatio);
	}

	/** Returns the list of links upstream of this component */

	@Override
	public List<LinkBase> getUpstreamLinks()
	{
		return links;
	}

	public LinkBase getDownstreamLink()
	{
	  return downstreamLink;
	}
	
	/**
	 * A link already present, by equals, is left alone. The method returns 0 in both cases, and
	 * only a real addition fires upstreamLinksChanged.
	 */
	@Override
	public int addUpstreamLink(LinkBase link)
	{
		for (LinkBase l : links)
		{
			if (link.equals(l))
			{
				return 0;
			}
		}
		links.add(link);
	    fireUpstreamLinksChanged(links);
		return 0;
	}

	/**
	 * Only one downstream link is allowed. A second call reports error 40006, naming this element
	 * and the current downstream element, and returns -1 without replacing the existing link.
	 */
	@Override
	public int setDownstreamLink(LinkBase link)
	{
		if (downstreamLink != null)
		{
			Object[] args = new Object[2];
			args[0] = this.getElementName();
			args[1] = downstreamLink.getDownstream().getElementName();
			ErrorProcessor.notifyError(40006, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		} else
		{
			downstreamLink = link;
			fireDownstreamLinkChanged(downstreamLink);
		}
		return 0;
	}

	/**
	 * Returns 0 and fires a change only when the link was in the list; otherwise it reports error
	 * 40007 and returns -1.
	 */
	@Override
	public int removeUpstreamLink(LinkBase link)
	{
		if (links.remove(link))
		{
			fireChanged();
			return 0;
		}

		Object[] args = new Object[2];
		args[0] = this.getElementName();
		args[1] = link.getUpstream().getElementName();
		ErrorProcessor.notifyError(40007, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		return -1;
	}

	@Override
	public int removeDownstreamLink(LinkBase link)
	{
		int result = 0;
		// The link is removed only if it is the current downstream link. remove() is called before
		// the field is cleared, so the link object can detach itself while still referenced.
		if (link != null && downstreamLink != null && link.equals(downstreamLink))
		{
			downstreamLink.remove();
			downstreamLink = null;
			fireChanged();
		}
		else
		{
  		Object[] args = new Object[2];
  		args[0] = this.getElementName();
  		args[1] = link.getDownstream().getElementName();
  		ErrorProcessor.notifyError(40007, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			result = -1;
		}
		return result;
	}

	@Override
	public int addConnectionLink(ConnectionLink link)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Connecting twice to the same upstream element returns 0 without making a second link. When
	 * noConnector is true, LinkUtil must also allow the pairing. The link objects created below
	 * are not kept by this method.
	 */
	@Override
	public int connectUpstream(BasinComponent upstreamBasinComponent, boolean noConnector)
	{
		for (LinkBase link : links)
		{
			if (upstreamBasinComponent.equals(link.getUpstream()))	// already connected
				return 0;
		}

		if (noConnector && !canConnectUpstream(upstreamBasinComponent))
			return -1;

		BasinComponent upstream = upstreamBasinComponent;
		ElementType upstreamType = upstream.getElementType();

		// reaches, and elements other than subbasins and sources feeding a reach, get a pinned link
		if (upstreamType.equals(ElementType.REACH)
				|| (this.getElementType().equals(ElementType.REACH)
				    && !(upstreamType.equals(ElementType.SUBBASIN) || upstreamType.equals(ElementType.SOURCE))))
		{
			// An upstream reach first gets its routing time window set to this element's
			// timeWindow, so both share the same run period before being pinned together.
			if (upstreamType.equals(ElementType.REACH))
			{
				upstream.getRouting().setTimeWindow(timeWindow.getStart(), timeWindow.getEnd());
			}
			PinnedLink pl = new PinnedLink(upstream, this);
			// The pinned link is told at once that this end changed, rather than waiting for a
			// later change event.
			pl.onEndpointChanged(this);
		}
		else
		{
			new LinkBase(upstream, this);
		}

	    fireUpstreamLinksChanged(links);
		return 0;
	}	// connectUpstream(BasinComponent, boolean)

	@Override
	public int connectDownstream(BasinComponent downstream, boolean noConnector)
	{
		// The downstream element's name is added to downstreamLinkNames; downstreamLink itself is
		// not assigned here. When a link already exists, this reports error 40006 and returns -1.
		if (downstreamLink == null)
		{
			if (noConnector && !canConnectDownstream(downstream))
				return -1;

			new LinkBase(this, downstream);
	        downstreamLinkNames.add(downstream.getElementName());
			return 0;
		}

		Object[] args = new Object[2];
		args[0] = this.getElementName();
		args[1] = downstreamLink.getDownstream().getElementName();
		ErrorProcessor.notifyError(40006, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		return -1;
	}

	/**
	 * Used only when noConnector is set. It refuses when a downstream link exists and otherwise
	 * lets the downstream element decide.
	 */
	private boolean canConnectDownstream(BasinComponent downstream)
	{
		if (downstreamLink != null)
            return false;
        return downstream.canConnectUpstream(this);
	}

	@Override
	public boolean canConnectUpstream(BasinComponent upstream)
	{
		return LinkUtil.canConnect(this, upstream);
	}

	@Override
	public boolean canConnectUpstreamName(String upstreamName)
	{
		return LinkUtil.canConnect(this, upstreamName);
	}

	/**
	 * Despite its parameter name, this looks for the component first among upstream links and then
	 * as the downstream element. It fires change events on both sides so both ends refresh, and
	 * returns -1 with error 40007 when neither side matches.
	 */
	@Override
	public int disconnect(BasinComponent upstream)
	{
		Iterator<LinkBase> itr = getUpstreamLinks().iterator();
		while (itr.hasNext())
		{
			LinkBase link = itr.next();
			if (upstream.equals(link.getUpstream()))
			{
			    List<LinkBase> linkList = getUpstreamLinks();
				link.remove();
				upstream.fireDownstreamLinkChanged(null);
				fireUpstreamLinksChanged(linkList);
				return 0;
			}
		}

		if (downstreamLink != null && upstream.equals(downstreamLink.getDownstream()))
		{
			downstreamLink.remove();
			downstreamLink = null;
			upstream.fireUpstreamLinksChanged(upstream.getUpstreamLinks());	// Unlink it from the downstream side
			fireDownstreamLinkChanged(downstreamLink);
			return 0;
		}

		Object[] args = new Object[2];
		args[0] = this.getElementName();
		args[1] = upstream.getElementName();
		ErrorProcessor.notifyError(40007, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		return -1;
	}	// disconnect(BasinComponent)

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	@Override
	public boolean hasValidConnections()
	{
	    return LinkUtil.isConnected(this);
	}

	/**
	 * Returns the first outflow value only to the downstream component; any other component gets
	 * the undefined marker -3.4028234663852886E38.
	 */
	@Override
	public double getOutflowTo(BasinComponent component)
	{
		double result = -3.4028234663852886E38;
		if (getDownstreamComponent().equals(component))
		  result = getOutflowRecord().getValue(0);

		return result;
	}

	/**
	 * Same rule as getOutflowTo, but it reads the outflow at the given time step instead of offset
	 * 0.
	 */
	@Override
	public double getOutflowAt(BasinComponent component, TimeStep ts)
	{
		double result = -3.4028234663852886E38;
		if (getDownstreamComponent().equals(component))
		  result = getOutflowRecord().getValueAt(ts);

		return result;
	}

	/** Sets the baseflow and the outflow at the given offset from the 2D surface
	 * flow and the share of the given inflow set by the baseflow ratio.
	 * @param offset
	 * @param inflowValue
	 */

	void accumulateInflow(int offset, double inflowValue)
	{
		double surfaceFlow = getSurfaceFlowRecord().getValue(offset);
		double baseflow = 0.0;
		
		if (inflowValue > 0)
		{
			baseflow = getDirectionSign() * baseflowRatio.doubleValue() * inflowValue;
		}
		double outflow = surfaceFlow + baseflow;
		
		getBaseflowRecord().setValue(offset, baseflow);
		getOutflowRecord().setValue(offset, outflow);
	}

	/** Returns the main time series record for this object */

	public TimeSeriesRecord getActiveInflowRecord()
	{
		// Unregulated inflow is used only when the basin is computing unregulated and already has
		// unregulated results; otherwise the combined inflow is used.
		BasinElement4 be = getBasin();
		if (be.isUnregulatedCompute() && be.hasUnregulatedResults())
			return getUnregulatedInflowRecord();
		return getCombinedInflowRecord();
	}	// getActiveInflowRecord

	/**
	 * The record is created on first use with metric M3/S and CFS for English units, using the
	 * factor from getConversionFactor. The other flow records below use the same pattern.
	 */
	public TimeSeriesRecord getCombinedInflowRecord()
	{
		if (inflowSeries == null)
		{
			double vf = MeasuredValue.getConversionFactor(120, 220);
			inflowSeries = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("M3/S", "CFS", vf));
      inflowSeries.setKind(SeriesKind.COMBINED_INFLOW);
		}

		return inflowSeries;
	}	// getCombinedInflowRecord

	public HmsTimeSeries getCombinedInflowSeries()
  {
      return getCombinedInflowRecord().getTimeSeries();
  }

	/** Retrieves the unregulated inflow into this element (i.e. the inflow that
	 * would result if the user specified storage controls were removed).
	 */

	public TimeSeriesRecord getUnregulatedInflowRecord()
  {
	if (unregulatedInflowSeries == null)
	    {
	        double vf = MeasuredValue.getConversionFactor(120, 220);
	        unregulatedInflowSeries = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("M3/S", "CFS", vf));
	        unregulatedInflowSeries.setKind(SeriesKind.COMBINED_UNREGULATED_INFLOW);
	    }

	    return unregulatedInflowSeries;
	}	// getUnregulatedInflowRecord

	public TimeSeriesRecord getSurfaceFlowRecord()
	{
		if (twoDSurfaceFlowSeries == null)
		{
			double vf = MeasuredValue.getConversionFactor(120, 220);
			twoDSurfaceFlowSeries = new TimeSeriesRecord(DssDataType.INST_VAL, 2, 
					new MeasuredValue("M3/S", "CFS", vf));
			twoDSurfaceFlowSeries.setKind(SeriesKind.TWO_D_SURFACE_FLOW);
		}
		
		return twoDSurfaceFlowSeries;
	}	
	
	private HmsTimeSeries getSurfaceFlowSeries()
	{
		return getSurfaceFlowRecord().getTimeSeries();
	}

	/** Includes only the baseflow part of inflow */

	public TimeSeriesRecord getBaseflowRecord()
	{
		if (baseflowSeries == null)
		{
			double vf = MeasuredValue.getConversionFactor(120, 220);
			baseflowSeries = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("M3/S", "CFS", vf));
			baseflowSeries.setKind(SeriesKind.BASEFLOW);
		}

		return baseflowSeries;
	}

	private HmsTimeSeries getBaseflowSeries()
  {
      return getBaseflowRecord().getTimeSeries();
  }
	
	/**
	 * Written by accumulateInflow and accumulateInflowAt, read by getOutflowTo and getOutflowAt,
	 * and integrated by updateCumulativeOutflow.
	 */
	public TimeSeriesRecord getOutflowRecord()
    {
        if (outflowSeries == null)
        {
    				double vf = MeasuredValue.getConversionFactor(120, 220);
    		    outflowSeries = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("M3/S", "CFS", vf));
            outflowSeries.setKind(SeriesKind.OUTFLOW);
        }

        return outflowSeries;
    }	// getOutflowRecord

	public TimeSeriesRecord getUnregulatedOutflowRecord()
    {
        if (unregulatedOutflowSeries == null)
        {
    				double vf = MeasuredValue.getConversionFactor(120, 220);
    		    unregulatedOutflowSeries = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("M3/S", "CFS", vf));
            unregulatedOutflowSeries.setKind(SeriesKind.UNREGULATED_OUTFLOW);
        }

        return unregulatedOutflowSeries;
    }

	@Override
	public TimeSeriesRecord getActiveOutflowRecord()
    {
        BasinElement4 be = getBasin();
        if (be.isUnregulatedCompute() && be.hasUnregulatedResults())
            return getUnregulatedOutflowRecord();
        return getOutflowRecord();
    }	// getActiveOutflowRecord()

	/**
	 * Cumulative volumes use 1000 M3 and AC-FT, matching the divide by 1000 in
	 * updateCumulativeOutflow.
	 */
	public TimeSeriesRecord getCumulativeOutflowRecord()
    {
        if (cumulativeOutflowSeries == null)
        {
    				double vf = MeasuredValue.getConversionFactor(122, 222);
    		    cumulativeOutflowSeries = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("1000 M3", "AC-FT", vf));
            cumulativeOutflowSeries.setKind(SeriesKind.CUMULATIVE_OUTFLOW);
        }

        return cumulativeOutflowSeries;
    }

	private HmsTimeSeries getCumulativeOutflowSeries()
  {
      return getCumulativeOutflowRecord().getTimeSeries();
  }

	public TimeSeriesRecord getCumulativeUnregulatedOutflowRecord()
    {
        if (cumulativeUnregulatedOutflowSeries == null)
        {
    				double vf = MeasuredValue.getConversionFactor(122, 222);
    		    cumulativeUnregulatedOutflowSeries = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("1000 M3", "AC-FT", vf));
            cumulativeUnregulatedOutflowSeries.setKind(SeriesKind.CUMULATIVE_UNREGULATED_OUTFLOW);
        }

        return cumulativeUnregulatedOutflowSeries;
    }	// getCumulativeUnregulatedOutflowRecord

	public TimeSeriesRecord getStageRecord()
    {
        if (stageSeries == null)
        {
    				double vf = MeasuredValue.getConversionFactor(100, 200);
    		    stageSeries = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("M", "FT", vf));
            stageSeries.setKind(SeriesKind.STAGE);
        }

        return stageSeries;
    }	// getStageRecord

	private HmsTimeSeries getStageSeries()
  {
      return getStageRecord().getTimeSeries();
  }

	
	@Override
	public SedimentComponent getSedimentLoad()
	  {

	  return getSedimentLoadRecord();
	  }
	  
	  /**
	   * Created on first request using the sediment set's temperature method, so basinLink must be
	   * set before this is called.
	   */
	  public SedimentComponent getSedimentLoadRecord()
    {
        if (sedimentLoadSeries == null)
          sedimentLoadSeries = new SedimentComponent(getTemperatureMethod(), DataElement.of(SeriesKind.SEDIMENT_LOAD),
              DssDataType.PER_CUM);

        return sedimentLoadSeries;
    }

    /**
     * Concentration is stored as a period average in MG/L for both unit systems, so its conversion
     * factor is 1.0.
     */
    public TimeSeriesRecord getSedimentConcentrationRecord()
    {
        if (sedimentConcentrationSeries == null)
        {
            sedimentConcentrationSeries = new TimeSeriesRecord(DssDataType.PER_AVER, 2, new MeasuredValue("MG/L", "MG/L", 1.0));

            sedimentConcentrationSeries.setKind(SeriesKind.SEDIMENT_CONCENTRATION);
        }

        return sedimentConcentrationSeries;
    }	// getSedimentConcentrationRecord

    private HmsTimeSeries getSedimentConcentrationSeries()
    {
        return getSedimentConcentrationRecord().getTimeSeries();
    }    

    /**
     * All sediment lookups go through basinLink, which is null for elements built without a
     * terrain project.
     */
    private BasinSediment getSedimentSet() {
        return basinLink.getSedimentSet();
    }
    
    private ProjectTemperatureMethod getTemperatureMethod() {
        return getSedimentSet().getTemperatureMethod();
    }
    
    private ElementListener getElementListener() {
      return getSedimentSet().getElementListener();
    }
	
	/**
	 * Blank or unchanged names are ignored, so listeners are told only about a real rename.
	 */
	public synchronized void setName(String connectionNameString)
	{
		if (connectionNameString == null || connectionNameString.isEmpty())
			return;
		
		if (Objects.equals(this.name, connectionNameString))
			return;

		name = connectionNameString;
	  notifyConnectionName(this.name);
	}
	
	public synchronized void setBoundaryType(MeshBoundaryType connectionTypeString)
	{
		if (boundaryType == connectionTypeString)
			return;

		this.boundaryType = connectionTypeString;
		notifyBoundaryType(boundaryType);
	}
	
	public void setGeometry(Geometry transformedPolygons)
	{
		this.geometry = transformedPolygons;
	}

	/**
	 * The finally block notifies listeners with the current name on every call, including blank or
	 * unchanged input. A name the registry cannot find still replaces stageGageName, but leaves
	 * stageGage at its previous value and attaches no listener.
	 */
	public synchronized void setStageGageName(String stageGageNameString)
	{
		try
		{
			if (stageGageNameString == null || stageGageNameString.isEmpty())
				return;
			
			if (stageGageName.equals(stageGageNameString))
			  return;
			
			stageGageName = stageGageNameString;
				
			if (stageGageListener != null)
	        {
				stageGageListener.dispose();
				stageGageListener = null;
	        }
	        
			if (stageGageName != null && !stageGageName.isEmpty())
			{
	        	DataGage gage = ModelRegistry.findGage(stageGageName, GageType.STAGE_GAGE);
				if (gage != null)
				{
					stageGage = gage;
					stageGageListener = new DataListener(this, gage);
				}		
			}
		}
		finally
		{
	      notifyStageGageName(stageGageName);
		}
	}
	/**
	 * Any value other than "true" (ignoring case) sets the flag false. Input whose text already
	 * matches the current flag is ignored.
	 */
	public synchronized void setUseInitialStage(String stageAtHydrographConversionString)
	{
		if (stageAtHydrographConversionString == null || stageAtHydrographConversionString.isEmpty())
			return;

		if (String.valueOf(useInitialStage).equalsIgnoreCase(stageAtHydrographConversionString))
			return;
		
    	if (stageAtHydrographConversionString.equalsIgnoreCase("true"))
    	{
    		useInitialStage = true;
    	}
    	else
    		useInitialStage = false;

    	notifyUseInitialStage(useInitialStage);
	}
	
	/**
	 * Works like setStageGageName. The old listener is disposed before the lookup, and listeners
	 * are notified from finally even when the method returns early.
	 */
	public synchronized void setFlowGageName(String flowGageNameString)
	{
		try
		{
  		if (flowGageNameString == null   || flowGageNameString.isEmpty())
  			return;
  
			if (flowGageName.equals(flowGageNameString))
				return;
	
			flowGageName = flowGageNameString;
				
			if (flowGageListener != null)
			{
				flowGageListener.dispose();
				flowGageListener = null;
			}
	        
			if (flowGageName != null && !flowGageName.isEmpty())
			{
				DataGage gage = ModelRegistry.findGage(flowGageName, GageType.FLOW_GAGE);
				if (gage != null)
				{
					flowGage = gage;
					flowGageListener = new DataListener(this, gage);
				}		
			}
		}
		finally
		{
		  notifyFlowGageName(flowGageName);
		}
	}

	/**
	 * Change detection compares the displayed text, so "1" and "1.0" count as different if
	 * ParamRange prints 1 as "1.0", and are then parsed and notified.
	 */
	public synchronized void setFlowSlope(String flowHydrographConversionString)
	{
		if (flowHydrographConversionString == null || flowHydrographConversionString.isEmpty())
			return;
		
		if (flowSlope.toString().equals(flowHydrographConversionString))
			return;
		
		flowSlope.parseValue(flowHydrographConversionString);
		notifyFlowSlope(flowSlope);
	}
	
  /**
   * Skips only a positive value equal to the current one. Any other value is passed to setValue
   * and notified.
   */
  public synchronized void setFlowSlope(HecDouble hecDouble)
  {
		if (hecDouble != null &&
				hecDouble.value() > 0.0 &&
				flowSlope.getHecValue().equals(hecDouble))
			return;
		
	  this.flowSlope.setValue(hecDouble);
	  notifyFlowSlope(flowSlope);
  }

	/**
	 * The previous table listener is dropped before the new name is looked up as a stage-flow
	 * table. If no table is found, no listener remains and the new name is still kept and
	 * announced.
	 */
	public synchronized void setRatingCurveName(String ratingCurveNameString)
	{
		if (ratingCurveNameString == null || ratingCurveNameString.isEmpty())
			return;

		if (Objects.equals(ratingCurveName, ratingCurveNameString))
			return;

		ratingCurveName = ratingCurveNameString;
 
		if (tableListener != null)
		{
			tableListener.dispose();
			tableListener = null;
		}

		if (ratingCurveName != null && !ratingCurveName.isEmpty())
		{
			TableData td = ModelRegistry.findPairedData(this.ratingCurveName,
					PairedDataType.STAGE_FLOW_TABLE);
			if (td != null)
				tableListener = new TableListener(this, td);
		}
		notifyRatingCurveName(ratingCurveName);
	}

	
	public synchronized void setNormalDepthSlope(String normalDepthConversionString)
	{
		if (normalDepthConversionString == null || normalDepthConversionString.isEmpty())
			return;
		
		if (normalDepthSlope.toString().equals(normalDepthConversionString))
			return;
		
		normalDepthSlope.parseValue(normalDepthConversionString);
		notifyNormalDepthSlope(normalDepthSlope);
	}
	
  /**
   * Null and non-positive slopes are ignored, so loadProperties cannot set a zero slope this way.
   */
  public synchronized void setNormalDepthSlope(HecDouble hecDouble)
  {
    if (hecDouble == null ||
        hecDouble.value() <= 0.0)
      return;
    
    if (normalDepthSlope.getHecValue().equals(hecDouble))
      return;
    
    this.normalDepthSlope.setValue(hecDouble);
    notifyNormalDepthSlope(normalDepthSlope);
  }
	
  /**
   * Each notify method walks a copy from getPairedDataListeners, so the listeners lock is not held
   * while the callbacks run.
   */
  private void notifyConnectionName(String toId)
  {
      List<PairedDataTable> list = getPairedDataListeners();
      Iterator<PairedDataTable> itr = list.iterator();
      while (itr.hasNext())
      {
          PairedDataTable pdt = itr.next();
          pdt.connectionNameChanged(toId);
      }
  }
	
  private void notifyBoundaryType(MeshBoundaryType boundaryType)
  {
      List<PairedDataTable> list = getPairedDataListeners();
      Iterator<PairedDataTable> itr = list.iterator();
      while (itr.hasNext())
      {
          PairedDataTable pdt = itr.next();
          pdt.boundaryTypeChanged(boundaryType);
      }
  }

  private void notifyStageGageName(String stageGageNameString)
	{
		List<PairedDataTable> list = getPairedDataListeners();
		Iterator<PairedDataTable> itr = list.iterator();
		while (itr.hasNext())
		{
			PairedDataTable pdt = itr.next();
			pdt.stageGageChanged(stageGageNameString);
		}
	}

  private void notifyUseInitialStage(Boolean useInitialStage)
  {
      List<PairedDataTable> list = getPairedDataListeners();
      Iterator<PairedDataTable> itr = list.iterator();
      while (itr.hasNext())
      {
          PairedDataTable pdt = itr.next();
          pdt.useInitialStageChanged(useInitialStage);
      }
  }
	
  private void notifyFlowGageName(String flowGageNameString)
	{
		List<PairedDataTable> list = getPairedDataListeners();
		Iterator<PairedDataTable> itr = list.iterator();
		while (itr.hasNext())
		{
			PairedDataTable pdt = itr.next();
			pdt.flowGageChanged(flowGageNameString);
		}
	}

  private void notifyFlowSlope(ParamRange  fDEVal)
  {
     List<PairedDataTable> list = getPairedDataListeners();
      Iterator<PairedDataTable> itr = list.iterator();
      while (itr.hasNext())
      {
          PairedDataTable pdt = itr.next();
          pdt.flowSlopeChanged(fDEVal);
      }
  }

  private void notifyRatingCurveName(String ratingCurveString)
	{
		List<PairedDataTable> list = getPairedDataListeners();
		Iterator<PairedDataTable> itr = list.iterator();
		while (itr.hasNext())
		{
			PairedDataTable pdt = itr.next();
			pdt.ratingCurveChanged(ratingCurveString);
		}
	}

  private void notifyNormalDepthSlope(ParamRange normDepthSlope)
	{
		List<PairedDataTable> list = getPairedDataListeners();
		Iterator<PairedDataTable> itr = list.iterator();
		while (itr.hasNext())
		{
			PairedDataTable pdt = itr.next();
			pdt.normalDepthSlopeChanged(normDepthSlope);
		}
	}

	/**
	 * Only PairedDataTable listeners are told about link changes; other ModelListeners in
	 * listeners are skipped.
	 */
	@Override
	public void fireUpstreamLinksChanged(List<LinkBase> links)
	{
		List<PairedDataTable> list = getPairedDataListeners();
		Iterator<PairedDataTable> itr = list.iterator();
		while (itr.hasNext())
		{
			PairedDataTable pdt = itr.next();
			pdt.upstreamLinksChanged(links);
		}
	}

	@Override
	public void fireDownstreamLinkChanged(LinkBase downstreamLink)
	{
		List<PairedDataTable> list = getPairedDataListeners();
		Iterator<PairedDataTable> itr = list.iterator();
		while (itr.hasNext())
		{
			PairedDataTable pdt = itr.next();
			pdt.downstreamLinkChanged(downstreamLink);
		}
	}

  public void notifyBaseflowRatio(ParamRange  baseflowRatioString)
	{
		List<PairedDataTable> list = getPairedDataListeners();
		Iterator<PairedDataTable> itr = list.iterator();
		while (itr.hasNext())
		{
			PairedDataTable pdt = itr.next();
			pdt.baseflowRatioChanged(baseflowRatioString);
		}
	}
  
	/**
	 * Keys match case-insensitively, and entries already marked handled are skipped so other
	 * readers can share the list. fDEval is one reusable parser with precision 2 for both slope
	 * keys.
	 */
	public void loadProperties(List<PropertyEntry> props)
	{
		Iterator<PropertyEntry> itr = props.iterator();

		ParamRange  fDEval = new ParamRange ();
		fDEval.setPrecision(2);
		
		while (itr.hasNext())
		{
		
			PropertyEntry pe = (PropertyEntry) itr.next();
			if(pe.handled)
				continue;
			if (pe.key.equalsIgnoreCase("2DConnectionName"))
			{
				setName(pe.value);
				pe.handled = true;
			} 
			else if (pe.key.equalsIgnoreCase("2DConnectionDescription"))
			{
				setDescription(pe.value);
				pe.handled = true;
			} 				
			else if (pe.key.equalsIgnoreCase("DownstreamFlowLink"))
			{
				// The localized "no downstream" placeholder is not stored as a name, so write does
				// not echo it back as a link.
				if(!pe.value.equalsIgnoreCase(Messages.getString("Element_No_Downstream_Name")))
			        downstreamLinkNames.add(pe.value);
				pe.handled = true;
			} 
			else if (pe.key.equalsIgnoreCase("BoundaryType"))
			{
				// Unknown labels parse to NONE.
				setBoundaryType(parseBoundaryType(pe.value));
				pe.handled = true;
			} 
			else if (pe.key.equalsIgnoreCase("NormalDepthFrictionSlope"))
			{
				fDEval.parseValue(pe.value);
				setNormalDepthSlope(fDEval.getHecValue());
				pe.handled = true;
			}
			else if (pe.key.equalsIgnoreCase("RatioofSubbasinBaseflow"))
			{
				setBaseflowRatio(pe.value);
				pe.handled = true;
				break;
			}			
			else if (pe.key.equalsIgnoreCase("RatingCurveName"))
			{
				setRatingCurveName(pe.value);
				pe.handled = true;
			} 
			else if (pe.key.equalsIgnoreCase("FlowHydrographName"))
			{
				setFlowGageName(pe.value);
				pe.handled = true;
			}
			else if (pe.key.equalsIgnoreCase("FlowHydrographEnergyGradeSlope"))
			{
				fDEval.parseValue(pe.value);
				setFlowSlope(fDEval.getHecValue());
				pe.handled = true;
			} 
			else if (pe.key.equalsIgnoreCase("StageHydrographName"))
			{
				setStageGageName(pe.value);
				pe.handled = true;
			}
		    else if (pe.key.equalsIgnoreCase("UseInitialStage"))
		    {
		    	setUseInitialStage(pe.value);
				pe.handled = true;
		    } 
		}
	}


	/**
	 * Prints a blank line, then the name, description and downstream links, then only the settings
	 * that belong to the current boundary type. A live downstream link wins over the stored name
	 * list, so stale names are not printed next to it.
	 */
	@Override
	public synchronized void write(PrintWriter outputWriter)
	{
		String name = this.getName();
		String desc = this.getDescription();
		MeshBoundaryType boundaryType = this.getBoundaryType();

		outputWriter.println("");

		if (!name.isEmpty())
			outputWriter.println("     2D Connection Name: " + name);

		if (!desc.isEmpty())
			outputWriter.println("     2D Connection Description: " + desc);
		
		if (this.downstreamLink != null)
			outputWriter.println("     Downstream Flow Link: " + this.downstreamLink.getDownstreamName());
		else if (downstreamLinkNames != null
		    && !downstreamLinkNames.isEmpty())
		{
			Iterator<String> itr = downstreamLinkNames.iterator();
			while (itr.hasNext())
			{
				String elem = itr.next();
				outputWriter.println("     Downstream Flow Link: " + elem);
			}			
		}

		if (boundaryType == MeshBoundaryType.NORMAL_DEPTH)
		{
			outputWriter.println("     Boundary Type: " + NORMAL_DEPTH_LABEL);
			outputWriter.println("     Normal Depth Friction Slope: " + normalDepthSlope.toString());
			outputWriter.println("     Ratio of Subbasin Baseflow: " + baseflowRatio.toString());
		}
		else if (boundaryType == MeshBoundaryType.RATING_CURVE)
		{
			outputWriter.println("     Boundary Type: " + RATING_CURVE_LABEL);
			outputWriter.println("     Rating Curve Name: " + ratingCurveName);
			outputWriter.println("     Ratio of Subbasin Baseflow: " + baseflowRatio.toString());
		
		}
		else if (boundaryType == MeshBoundaryType.FLOW)
		{
			outputWriter.println("     Boundary Type: " + FLOW_LABEL);
			outputWriter.println("     Flow Hydrograph Name: " + flowGageName);
			outputWriter.println("     Flow Hydrograph Energy Grade Slope: " + flowSlope.toString());
			outputWriter.println("     Ratio of Subbasin Baseflow: " + baseflowRatio.toString());
					
		}
		else if (boundaryType == MeshBoundaryType.STAGE)
		{
			outputWriter.println("     Boundary Type: " + STAGE_LABEL);
			outputWriter.println("     Stage Hydrograph Name: " + stageGageName);
			outputWriter.println("     Use Initial Stage: " + useInitialStage);
			outputWriter.println("     Ratio of Subbasin Baseflow: " + baseflowRatio.toString());
		
		}
	    else if (boundaryType == MeshBoundaryType.NONE)
        {
            outputWriter.println("     Boundary Type: " + NONE_LABEL);
        }
		

	}	// write(PrintWriter outputWriter)


	/**
	 * Copies matching listeners while synchronized on listeners, so callers can iterate without
	 * the lock and a listener removed during a callback does not disturb the loop.
	 */
	private List<PairedDataTable> getPairedDataListeners()
    {
        List<PairedDataTable> list = new ArrayList<PairedDataTable>();
        synchronized (listeners)
        {
            Iterator<ModelListener> itr = listeners.iterator();
            while (itr.hasNext())
            {
                ModelListener ml = (ModelListener) itr.next();
                if (ml instanceof PairedDataTable)
                {
                    PairedDataTable pdt = (PairedDataTable) ml;
                    list.add(pdt);
                }
            }
        }
        return list;
    }

	
	public ParamRange  getNormalDepthSlope()
	{
		return this.normalDepthSlope;
	}

	public String getFlowGageName()
	{
		return this.flowGageName;
	}

	public String getStageGageName()
	{
		return this.stageGageName;
	}

	public String getRatingCurveName()
	{
		return this.ratingCurveName;
	}

	public ParamRange  getFlowSlope()
	{
		return this.flowSlope;
	}

	public boolean isUseInitialStage()
	{
		return this.useInitialStage;
	}

  public MeshBoundaryType getBoundaryType()
	{
		return this.boundaryType;
	}

	public String getName()
	{
		return this.name;
	}

	public Geometry getGeometry()
	{
		return this.geometry;
	}

	public List<String> getDownstreamLinkNames()
	{
		return this.downstreamLinkNames;
	}

	/**
	 * Null, empty and duplicate names are ignored, so the list holds each name at most once when
	 * filled through this method.
	 */
	public void addDownstreamLinkName(String downstreamConnectionName)
  {
      if (downstreamConnectionName != null && 
          !downstreamConnectionName.isEmpty() &&
          !downstreamLinkNames.contains(downstreamConnectionName))
      {
        downstreamLinkNames.add(downstreamConnectionName);
      }
  }

	public void removeDownstreamLinkName(String twoDConnectionName)
	{
	    if (twoDConnectionName != null && 
	        !twoDConnectionName.isEmpty() &&
	        downstreamLinkNames.contains(twoDConnectionName))
	    {
	      downstreamLinkNames.remove(twoDConnectionName);
	    }
	}
	
	/**Gets the flow gage from its listener, or looks it up by name if there is no listener*/
	
	public DataGage getFlowGage(boolean g)
	{
	    DataGage fg = null;

	    try
	    {
	        fg = flowGageListener.getGage();
	    }
	    catch (NullPointerException npe)
	    {
	        if (g)
	          fg = ModelRegistry.findGage(flowGageName, GageType.FLOW_GAGE);
	    }
	    return fg;	    
	}	
	
	/**
	 * The first non-null result is cached in flowGage and reused afterward. setFlowGageName
	 * replaces it when a new name resolves.
	 */
	public DataGage getFlowGage()
	{
	    if (flowGage == null)
	    {
	        flowGage = getFlowGage(true);
	    }
	    return flowGage;	    
	} 


 	/**Computes the upstream elements and accumulates their outflow into the combined inflow.
	 * @param ts
	 * @param preprocess
	 * @return the result of the last upstream compute, or a negative value on failure
	 */	
 	
	@Override
	public int compute(TimeStep ts, boolean preprocess) 
	{
		boolean acquired = false;
		try
		{
			// One permit, so a second caller waits here until the running compute releases in
			// finally.
			semaphore.acquire();
			acquired = true;
	 
			int result = 0;
			double inflow = 0.0;
			Iterator<LinkBase> itr = getUpstreamLinks().iterator();
	
			while (itr.hasNext())
			{
				LinkBase link = itr.next();
		
				BasinComponent component = link.getUpstream().getComputeComponent();	 
		 
				// Upstream elements are computed before their outflow is read, so the value read
				// belongs to this step. The first negative result is returned at once and the
				// combined inflow is left unchanged.
				result = component.compute(ts, preprocess);
		
				if (result < 0)
					return result;
	     
				double q = component.getOutflowTo(this);
		
				// Once any upstream value is undefined, the sum stays undefined. Example: outflows
				// 3, undefined, 4 give an undefined inflow rather than 7.
				if (inflow == -3.4028234663852886E38 ||
					q == -3.4028234663852886E38 )//Undefined to Undefined
				{
					inflow = -3.4028234663852886E38;
				}
				else
				{
					inflow += q;
				}
			}	// while (itr.hasNext())
	        
			// save the accumulated flow
			getCombinedInflowRecord().setValue(0, inflow);
			return result;
		}
		catch (java.lang.InterruptedException e)
		{
			return -1;
		}
		finally
		{
			if (acquired)
				semaphore.release();
		}
	}
 
 
	 /**
	  * -1 when the element has upstream links and 1 when it has none. accumulateInflow and
	  * accumulateInflowAt multiply baseflow by this sign, and accumulateInflowAt also multiplies
	  * the combined inflow by it.
	  */
	 private int getDirectionSign()
	 {
		 return !getUpstreamLinks().isEmpty() ? -1:1;
		 
	 }
	 
	 
		/**
		 * Sets the baseflow from the given inflow and adds it to the combined
		 * inflow to get the outflow at the first offset.
		 */
	  void accumulateInflowAt(double inflowAt)
     {
	       // Example: one upstream link gives sign -1; with ratio 0.2 and inflowAt 50 the baseflow
	       // is -10. A combined inflow of 30 then gives outflow -30 + -10 = -40. An undefined
	       // combined inflow is stored as outflow unchanged.
	       int sign = getDirectionSign();
         double baseflow = sign * baseflowRatio.doubleValue() * inflowAt;
         getBaseflowRecord().setValue(0, baseflow);
         double q = getCombinedInflowRecord().getValue(0);
         double inflow = q;
         if (inflow != -3.4028234663852886E38)
        	 inflow = sign * q + baseflow;
         getOutflowRecord().setValue(0, inflow);
	 }	// accumulateInflowAt

	/**
	 * Only elements without upstream links read gages here. The read window runs from the step
	 * start to the next midnight, so one day's values are loaded. Example: a start at 06:00 gives
	 * startMinute 360 and adds 1080 minutes.
	 */
	public void prepareStep(TimeStep ts)
	{
		HecTime begin = TimeConverter.toHecTime(ts.getStartTime());
		int interval = ts.getIntervalMinutes();

		if(getUpstreamLinks() == null || getUpstreamLinks().isEmpty())
		{
		    //Only for inflowless two D connections
		    if (getBoundaryType().equals(MeshBoundaryType.FLOW))
		    {
		        startMinute = begin.minutesSinceMidnight();
		        HecTime end2 = new HecTime(begin);
		        end2.addMinutes(1440 - startMinute);
		        
		        doubleArrayContainer dac = new doubleArrayContainer();

		        getFlowGage().getIntervalValues(begin, end2, interval, 2, 0, dac);
		        flowValues = dac.array;
		    }
		    else if (getBoundaryType().equals(MeshBoundaryType.STAGE) && 
		        !(getDownstreamComponent() != null && getDownstreamComponent() instanceof SimulationContext))
		    {
		        startMinute = begin.minutesSinceMidnight();
		        HecTime end2 = new HecTime(begin);
		        end2.addMinutes(1440 - startMinute);

		        doubleArrayContainer dac = new doubleArrayContainer();

		        getStageGage().getIntervalValues(begin, end2, interval, 2, 0, dac);
		        stageValues = dac.array;
		    }
		}
 	}	

	public double getFlowAt(TimeStep ts)		
	{
		// Refreshes the combined inflow at ts from upstream outflows before reading it.
		accumulateFlow(ts);
	    double result = -3.4028234663852886E38;
	    if(getUpstreamLinks() != null && !getUpstreamLinks().isEmpty())
            result = (double) getCombinedInflowRecord().getValueAt(ts);
        else
        {
            // Example: startMinute 360, a step at minute 420 and a 15-minute interval give offset
            // 4. prepareStep must have run for the same day and interval, or flowValues is null or
            // too short.
            int offset = (ts.getMinuteOfDay() - startMinute) / ts.getIntervalMinutes();
            result = (double) flowValues[offset];
            
            // An undefined gage value reports error 49037 with the gage and element names and
            // stops the compute with ModelException2.
            if (result == -3.4028234663852886E38)
            {
                Object args[] = new Object[2];
                args[0] = flowGageName;  
                args[1] = this.getElementName();
                
                ErrorProcessor.notifyError(49037, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException(ErrorProcessor.getMessage(49037, args));
            }
	    }
		
		return result;			
	}

	public double getAccumulatedFlow(LocalDateTime time, int minutesTimeInterval, int intervalCount)
	{
    // Refreshes the combined inflow at offset 0 from each upstream element's current outflow
    // before reading it.
    updateInflowFromLinks();
    double result = -3.4028234663852886E38;
    if (getUpstreamLinks() != null && !getUpstreamLinks().isEmpty())
      result = getCombinedInflowRecord().getValue(0);
    else
    {
            // The gage window ends at time and starts minutesTimeInterval earlier, so the value
            // covers the interval just finished.
            LocalDateTime local = time.minusMinutes(minutesTimeInterval);

            doubleContainer dc = new doubleContainer();

            getFlowGage().getIntervalValue(local, time, intervalCount, 0, dc);

            result = dc.value;

            if (result == -3.4028234663852886E38)
            {
                Object args[] = new Object[2];
                args[0] = flowGageName;
                args[1] = this.getElementName();

                ErrorProcessor.notifyError(49037, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException(ErrorProcessor.getMessage(49037, args));
            }
    }
    return result;
	}	

	/**
	 * Works like getFlowGage(boolean). A missing listener raises the caught NullPointerException,
	 * and the registry lookup happens only when g is true.
	 */
	public DataGage getStageGage(boolean g)
    {
        DataGage gage = null;

        try
        {
            gage = stageGageListener.getGage();
        }
        catch (NullPointerException npe)
        {
            if (g)
            {
              gage = ModelRegistry.findGage(stageGageName, GageType.STAGE_GAGE);
            }
        }
        return gage;
    }

public DataGage getStageGage()
  {
      if (stageGage == null)
      {
          stageGage = getStageGage(true);
      }
      return stageGage;
  }

	

	public double getStageAt(TimeStep ts)		
	{
		
    	double result = -3.4028234663852886E38;
		// With a SimulationContext downstream, stage comes from the context's stage record; when
		// it has no stage, the undefined marker is returned without an error.
		if (getDownstreamComponent() != null && getDownstreamComponent() instanceof SimulationContext)
		{
			SimulationContext ctxt = (SimulationContext) getDownstreamComponent();
			if (ctxt.hasStage())
			{
				// Reads the previous step's stage and clamps at 0 for the first step. Example:
				// step index 5 reads position 4, and step index 0 reads position 0.
				int pos = Math.max(0, ts.getStepIndex() - 1);
				TimeSeriesRecord tsr = ctxt.getStageSource().getStageRecord();
				result = tsr.getValue(pos);
				if (tsr.getUnitSystem() == 1)
				{
					// feet to meters
					result *= 0.3048;
				}
			}
		}
		else
		{
			// Uses the same offset as getFlowAt, so prepareStep must have filled stageValues for
			// this day.
			int offset = (ts.getMinuteOfDay() - startMinute) / ts.getIntervalMinutes();
			result = stageValues[offset];
			
			if (result == -3.4028234663852886E38)
			{
				Object args[] = new Object[2];
				args[0] = stageGageName;
				args[1] = this.getElementName();
				
				ErrorProcessor.notifyError(49039, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException(ErrorProcessor.getMessage(49039, args));
			}
		}
        return result;
    }

	/**
	 * Unlike getAccumulatedFlow, the gage window starts at time and runs minutesTimeInterval
	 * forward. An undefined value reports error 49039 and throws.
	 */
	public double getAccumulatedStage(LocalDateTime time, int minutesTimeInterval, int intervalCount)
	{
		double result = -3.4028234663852886E38;
		
		if (getDownstreamComponent() != null && getDownstreamComponent() instanceof SimulationContext)
		{
			SimulationContext ctxt = (SimulationContext) getDownstreamComponent();
			if (ctxt.hasStage())
			{
				result = ctxt.getCurrentStage();
			}
		}
		else
		{
			DataGage  gageData = getStageGage();
			LocalDateTime local = time.plusMinutes(minutesTimeInterval);
					
			doubleContainer dc = new doubleContainer();

			gageData.getAccumulatedValue(time, local, intervalCount, 0, dc);
		    
			result = dc.value;
			if (result == -3.4028234663852886E38)
			{
				Object args[] = new Object[2];
				args[0] = stageGageName;
				args[1] = this.getElementName();
					
				ErrorProcessor.notifyError(49039, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException(ErrorProcessor.getMessage(49039, args));
			}
		}		
		return result;
	}	

	
	/**
	 * Registers each record under this element's identifier as suffix; unregulated records are not
	 * registered here. Sediment records are registered only when sediment is active.
	 */
	public void writeSeriesEntries(String compId, String stationName)
  {
      String svSuffix = getIdentifier();
      getCombinedInflowRecord().addSeriesEntry(compId, svSuffix, DataComparators.combinedInflow(), stationName);
      getSurfaceFlowRecord().addSeriesEntry(compId, svSuffix, DataComparators.surfaceFlow(), stationName);
      getBaseflowRecord().addSeriesEntry(compId, svSuffix, DataComparators.baseflow(), stationName);
      getOutflowRecord().addSeriesEntry(compId, svSuffix, DataComparators.outflow(), stationName);
      getCumulativeOutflowRecord().addSeriesEntry(compId, svSuffix, DataComparators.cumulativeOutflow(), stationName);
      getStageRecord().addSeriesEntry(compId, svSuffix, DataComparators.stage(), stationName);
      if (hasSediment())
      {
          getSedimentConcentrationRecord().addSeriesEntry(compId, svSuffix, DataComparators.sedimentConcentration(), stationName);
          getSedimentLoadRecord().addSeriesEntry(compId, svSuffix, DataComparators.sedimentLoad(), stationName);
      }
  }

	/**
	 * Each series is tagged with its DataElement before it is returned, so getDataElements can
	 * read the tags. Unregulated series are added without tagging, and only when the basin has
	 * unregulated results.
	 */
	public List<HmsTimeSeries> getTimeSeriesList()
 {
     List<HmsTimeSeries> list = new ArrayList<HmsTimeSeries>();

     HmsTimeSeries hmc = getCombinedInflowSeries();
     if (hmc != null)
     {
         DataElement de = DataElement.of(SeriesKind.COMBINED_INFLOW);
         hmc.setDataElement(de);
         list.add(hmc);
     }
     
     hmc = getSurfaceFlowSeries();
     if (hmc != null)
     {
         DataElement de = DataElement.of(SeriesKind.TWO_D_SURFACE_FLOW);
         hmc.setDataElement(de);
         list.add(hmc);
     }
     
     hmc = getBaseflowSeries();
     if (hmc != null)
     {
         DataElement de = DataElement.of(SeriesKind.BASEFLOW);
         hmc.setDataElement(de);
         list.add(hmc);
     }

     hmc = getOutflowRecord().getTimeSeries();
     if (hmc != null)
     {
			 DataElement de = DataElement.of(SeriesKind.OUTFLOW);
          hmc.setDataElement(de);
         list.add(hmc);
     }
     
     hmc = getCumulativeOutflowSeries();
     if (hmc != null)
     {
			 DataElement de = DataElement.of(SeriesKind.CUMULATIVE_OUTFLOW);
          hmc.setDataElement(de);
         list.add(hmc);
     }
     
     if (getBasin() != null && getBasin().hasUnregulatedResults())
     {
         hmc = getUnregulatedInflowRecord().getTimeSeries();
         if (hmc != null)
         {
             list.add(hmc);
         }
         
         hmc = getUnregulatedOutflowRecord().getTimeSeries();
         if (hmc != null)
         {
             list.add(hmc);
         }

         hmc = getCumulativeUnregulatedOutflowRecord().getTimeSeries();
         if (hmc != null)
         {
             list.add(hmc);
         }
     }
     
     hmc = getStageSeries();
     if (hmc != null)
     {
     		DataElement de = DataElement.of(SeriesKind.STAGE);
         hmc.setDataElement(de);
         list.add(hmc);
     }
     
     if (hasSediment())
     {
         hmc = getSedimentConcentrationSeries();
         if (hmc != null)
         {
         		DataElement de = DataElement.of(SeriesKind.SEDIMENT_CONCENTRATION);
             hmc.setDataElement(de);
             list.add(hmc);
         }
         
         // The sediment load component contributes its own list of series rather than a single
         // one.
         list.addAll(getSedimentLoadRecord().getTimeSeriesList());
     }
     
     return list;    
 }	// getTimeSeriesList()


	 /**
	  * Builds the whole series list just to collect its DataElements, so the two lists have the
	  * same order and size.
	  */
	 public List<DataElement> getDataElements()
	  {
       List<DataElement> dataElements = new ArrayList<DataElement>();
      List<HmsTimeSeries> seriesList = getTimeSeriesList();
      Iterator<HmsTimeSeries> itr = seriesList.iterator();
      while (itr.hasNext())
      {
          HmsTimeSeries series = itr.next();
          dataElements.add(series.getDataElement());
      }
      return dataElements;



   }	
	 
  
 
  /**
   * Sums current outflows into offset 0 without checking for the undefined marker, so an undefined
   * upstream value enters the sum as a very large negative number.
   */
  private void updateInflowFromLinks()
  {
      double inf = 0.0;
      Iterator<LinkBase> linkIter = getUpstreamLinks().iterator();
      while (linkIter.hasNext())
      {
          LinkBase link = linkIter.next();
          BasinComponent component = link.getUpstream().getComputeComponent();
          
          inf += component.getOutflowTo(this);
      }
      getCombinedInflowRecord().setValue(0, inf);

  }
	 
	 /**
	  * Same summation as updateInflowFromLinks, but it reads each upstream outflow at ts and
	  * stores the sum at ts.
	  */
	 private void accumulateFlow(TimeStep ts)
	 {
	     double inf = 0.0;
	     Iterator<LinkBase> linkIter = getUpstreamLinks().iterator();
	     while (linkIter.hasNext())
	     {
	         LinkBase link = linkIter.next();
	         BasinComponent component = link.getUpstream().getComputeComponent();
	         
	         inf += component.getOutflowAt(this, ts);
	     }
	     getCombinedInflowRecord().setValue(ts, inf);
	 }	 

	 /**
	  * Every record gets the same interval and the run control's time zone. The sediment records
	  * are included only when sediment is active.
	  */
	 public void applyInterval(int timeInterval)
	 {
	     getCombinedInflowRecord().applyInterval(timeInterval);
	     getCombinedInflowRecord().setTimeZone(getBasin().getRun().getControl().getTimeZone());
		
	     getSurfaceFlowRecord().applyInterval(timeInterval);
	     getSurfaceFlowRecord().setTimeZone(getBasin().getRun().getControl().getTimeZone());
	     
	     getBaseflowRecord().applyInterval(timeInterval);
	     getBaseflowRecord().setTimeZone(getBasin().getRun().getControl().getTimeZone());
	     
	     getOutflowRecord().applyInterval(timeInterval);
	     getOutflowRecord().setTimeZone(getBasin().getRun().getControl().getTimeZone());
	     
	     getCumulativeOutflowRecord().applyInterval(timeInterval);
	     getCumulativeOutflowRecord().setTimeZone(getBasin().getRun().getControl().getTimeZone());
	     
	     getStageRecord().applyInterval(timeInterval);
	     getStageRecord().setTimeZone(getBasin().getRun().getControl().getTimeZone());
	
	     if (hasSediment())
	     {
	         getSedimentConcentrationRecord().applyInterval(timeInterval);        
	         getSedimentConcentrationRecord().setTimeZone(getBasin().getRun().getControl().getTimeZone());
	         
	         getSedimentLoadRecord().applyInterval(timeInterval);
	         getSedimentLoadRecord().setTimeZone(getBasin().getRun().getControl().getTimeZone());
	     }
	 }	
	 

	 
	 /**
	  * Cumulative outflow is recomputed after the outflow interval is set and before its own
	  * interval is set. Sediment load is recomputed between the concentration and load interval
	  * changes.
	  */
	 public void setInterval(int timeInterval)
	 {
	     getCombinedInflowRecord().setInterval(timeInterval);
	     
	     getSurfaceFlowRecord().setInterval(timeInterval);

	     getBaseflowRecord().setInterval(timeInterval);
	     
	     getOutflowRecord().setInterval(timeInterval);
	     
	     updateCumulativeOutflow();
	     getCumulativeOutflowRecord().setInterval(timeInterval);
	     
	     getStageRecord().setInterval(timeInterval);
	     
	     if (hasSediment())
	     {
	         getSedimentConcentrationRecord().setInterval(timeInterval);
	         updateSediment();
	         getSedimentLoadRecord().setInterval(timeInterval);
	     }
	 }	

	 
	 /**
	  * The active inflow and outflow records depend on the unregulated mode, so this clears the
	  * unregulated records in that mode and the regulated ones otherwise. Sediment load is cleared
	  * without a flush.
	  */
	 public void clearSeries()
	 {
	     getActiveInflowRecord().flush();
	     getActiveInflowRecord().clear();
	     
	     getSurfaceFlowRecord().flush();
	     getSurfaceFlowRecord().clear();        
	     
	     getBaseflowRecord().flush();
	     getBaseflowRecord().clear();        
	     
	     getActiveOutflowRecord().flush();
	     getActiveOutflowRecord().clear();
	     
	     getCumulativeOutflowRecord().flush();
	     getCumulativeOutflowRecord().clear();
	     
	     getStageRecord().flush();
	     getStageRecord().clear();

	     if (hasSediment())
	     {
	         getSedimentConcentrationRecord().flush();
	         getSedimentConcentrationRecord().clear();
	         getSedimentLoadRecord().clear();
	     }
	 }	

	 
	 /**
	  * Every record gets the same window and interval so their offsets line up.
	  */
	 public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int interval)
	 {
	     getCombinedInflowRecord().setTimeWindow(startTime, endTime, interval);
		    
	     getSurfaceFlowRecord().setTimeWindow(startTime, endTime, interval);
	     
	     getBaseflowRecord().setTimeWindow(startTime, endTime, interval);
	     
	     getOutflowRecord().setTimeWindow(startTime, endTime, interval);
	     
	     getCumulativeOutflowRecord().setTimeWindow(startTime, endTime, interval);
	     
	     getStageRecord().setTimeWindow(startTime, endTime, interval);
	
	     if (hasSediment())
	     {
	         getSedimentConcentrationRecord().setTimeWindow(startTime, endTime, interval);
	         getSedimentLoadRecord().setTimeWindow(startTime, endTime, interval);
	     }
	 }	
	 

	 /**
	  * Integrates the active outflow by the trapezoid rule into the matching cumulative record.
	  * The step length is always taken from the regulated outflow record's interval.
	  */
	 public synchronized void updateCumulativeOutflow()
	 {
		 int rv = 0;
		 TimeSeriesRecord inTsr;
		 TimeSeriesRecord outTsr;
		 
		 if (getBasin().isUnregulatedCompute())
		 {
			 inTsr = getUnregulatedOutflowRecord();
			 outTsr = getCumulativeUnregulatedOutflowRecord();
			 outTsr.setTimeZone(getBasin().getRun().getControl().getTimeZone());
		 }
		 else
		 {
			 inTsr = getOutflowRecord();
			 outTsr = getCumulativeOutflowRecord();
			 outTsr.setTimeZone(getBasin().getRun().getControl().getTimeZone());
		 }
		 
		 int offset = inTsr.getLastIndex();
		 inTsr.setMode(2);
		 double cumulative = 0.0;
		 double last = 0.0;
		 int failureCount = 0;

		int step = getOutflowRecord().getIntervalMinutes();
		
		// Pick up cumulative from before the time window
		LocalDateTime time = getOutflowRecord().getStartTime();
		// When the cumulative record starts after the outflow record, its first value is taken as
		// the running total so far; an undefined first value is ignored.
		if (outTsr.getStartTime().isAfter(time))
		{
			double prevSum = outTsr.getValue(0);
			if( prevSum != -3.4028234663852886E38)
				cumulative = prevSum;
		}
	
		for (int i = 1; i <= offset; i++)
		{
			double flow1 = inTsr.getValue(i - 1);
			double flow2 = inTsr.getValue(i);
			double value;
					
			if (flow1 != -3.4028234663852886E38 && flow2 != -3.4028234663852886E38)
			{
			    // Example: flows of 10 and 20 M3/S over a 15-minute step add 15 × 60 × 15 / 1000 =
			    // 13.5 thousand M3. A pair with an undefined value stores undefined and leaves the
			    // running total unchanged.
			    value = cumulative + (flow1 + flow2) / 2.0 * 60.0 * step / 1000.0;
			    cumulative = value;
			}
			else
			{
			    value = -3.4028234663852886E38;
			    failureCount++;
			}
			outTsr.setValue(i, value);
		}
		
		// The warning fires when every step failed. A series with no steps after the first (offset
		// 0) also meets this test.
		if (failureCount >= offset )
			rv = -2;
		
		if (rv < 0)
		{
			Object[] args = new Object[1];
			args[0] = this.getElementName();
			ErrorProcessor.notifyError(40027, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		outTsr.flush();
	 }	// updateCumulativeOutflow


	 /**
	  * Sediment results exist only when basinLink is set and the sediment set's flow option is
	  * TWO_D_ST; all sediment branches above depend on this.
	  */
	 private boolean hasSediment()
	 {   
	   if (basinLink != null)
	     return basinLink.getSedimentSet().getFlowOption().equals(ErosionMethod.TWO_D_ST);
	   else
	    return false;
	 }
	 

	 /**
	  * Recomputes the load from the load record's own current values, the sediment set's element
	  * listener and the temperature method.
	  */
	 protected void updateSediment()
	 {
	      SedimentHelper.computeLoad(getSedimentLoadRecord().getRecord().getValues(), getElementListener(), getTemperatureMethod(), getSedimentLoadRecord());	     
	 }

	 public GeometryModel getTerrainProject()
   {
     return terrainProject;
   }
   
   public MeshBoundary getBoundary()
   {
     return boundary;
   }
   
   /**@return true, this element is always a compute node*/
   @Override
   public boolean isComputeNode()
   {
     return true;
   }
   
   @Override
   public List<BasinComponent> getComponents()
   {
     return List.of(this);
   }
   

  /**
   * Any value not matched here, NONE included, maps to the NONE label.
   */
  public static String toLabel(MeshBoundaryType boundaryType)
  {
      switch (boundaryType)
      {
          case FLOW:
              return FLOW_LABEL;
          case STAGE:
              return STAGE_LABEL;
          case NORMAL_DEPTH:
              return NORMAL_DEPTH_LABEL;
          case RATING_CURVE:
            return RATING_CURVE_LABEL;
          default:
              return NONE_LABEL;

      }
  }

  /**
   * Matching is exact and case-sensitive. Null or an unmatched label returns NONE, so toLabel
   * followed by parseBoundaryType gives back the original type.
   */
  public static MeshBoundaryType parseBoundaryType(String label)
  {
      if (Objects.equals(label, NORMAL_DEPTH_LABEL))
      {
        return MeshBoundaryType.NORMAL_DEPTH;
      }
      if (Objects.equals(label, RATING_CURVE_LABEL))
      {
        return MeshBoundaryType.RATING_CURVE;
      }
      if (Objects.equals(label, FLOW_LABEL))
      {
        return MeshBoundaryType.FLOW;
      }
      if (Objects.equals(label, STAGE_LABEL))
      {
        return MeshBoundaryType.STAGE;
      }
      
      
      return MeshBoundaryType.NONE;
  }
  
  /**
   * A new array is returned on each call, in the same order as the labels are checked in
   * parseBoundaryType, with NONE last.
   */
  public static String[] getTypeLabels()
  {
      return new String[]{NORMAL_DEPTH_LABEL, RATING_CURVE_LABEL,
          FLOW_LABEL, STAGE_LABEL, NONE_LABEL};
  }
}	// class TwoDConnection
