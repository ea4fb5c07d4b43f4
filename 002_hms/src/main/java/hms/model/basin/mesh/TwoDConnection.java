/*
 * Represents one boundary line of a 2D mesh as a basin element. It holds the boundary settings: a
 * flow hydrograph with energy slope, a stage hydrograph, a normal depth slope, a rating curve, or
 * none, plus a share of subbasin baseflow. It also holds links to upstream inputs and one
 * downstream element, along with the result series. Setters change a value only when it differs
 * and then notify every PairedDataListener, and loadProperties and writeProperties move the same
 * settings to and from text. For a run, initializeSeries or fillSeries sizes the series, and
 * initializeTimeSeries reads a day of gage values for connections without inputs. computeAt,
 * updateCombinedInflow and accumulateFlow fill inflow and outflow, the get...Value methods supply
 * boundary values, and trimSeries and flushSeries finish and write the results.
 */
package hms.model.basin.mesh;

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
import hms.Messages;
import hms.ParamRange;
import hms.Dimension2;
import hms.geometry.GeometryModel;
import hms.util.PropertyEntry;
import hms.model.BasinChangeListener;
import hms.model.ModelElement;
import hms.model.ModelException;
import hms.model.basin.BasinConnection;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;
import hms.model.basin.ConnectionLink;
import hms.model.basin.ConnectionValidator;
import hms.model.basin.ReachLink;
import hms.model.basin.Reservoir;
import hms.model.basin.Subbasin2;
import hms.model.basin.erosion.ComputeSettings;
import hms.model.basin.erosion.ElementSelectionContext;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.erosion.ErosionProperties;
import hms.model.basin.erosion.SedimentLoadSeries;
import hms.model.basin.erosion.SedimentRouting;
import hms.model.data.ModelRegistry;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.HmsTimeSeries;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.TableData;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.DataComparators;
import hms.model.data.MeasuredValue;
import hms.model.element.ElementType;
import hms.model.project.Project2;
import hms.util.TimeConverter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Most behaviour is driven by connectionType, the link fields and the lazily created
 * TimeSeriesRecord fields below. Each series getter creates its record on first use and returns
 * that same record afterwards.
 */
public class TwoDConnection extends ModelElement implements BasinElement {

   /**
    * Set only by the two constructors that take a mesh boundary; those constructors also read the
    * basin from it.
    */
   private GeometryModel geometryModel;

   /**
    * The mesh boundary this connection mirrors. Its type, slope and baseflow ratio seed the
    * settings at construction.
    */
   private MeshBoundary meshBoundary;

   /**
    * Line geometry of the boundary. The copy constructor builds a new LineString from the source's
    * coordinates, so the source must already have one.
    */
   private Geometry geometry;

   /**
    * Owning subbasin, returned by getCell and used for erosion settings. It stays null for a
    * connection made by name only, and in that case isTwoDimensional returns false.
    */
   private Subbasin2 basin;

   private String name = "";

   /**
    * Incoming links. prepareStep and linkFrom add to it without duplicates, computeStep removes
    * from it, and compareOrder searches it.
    */
   private List flowLinks;

   /**
    * The single outgoing link. finishStep refuses a second one while this is set, and validateStep
    * or compareOrder dispose and clear it.
    */
   private ConnectionLink downstreamLink;

   /**
    * Downstream element names kept as text, filled from properties, the copy constructor, linkTo
    * or the editor. writeProperties uses them only when no live downstream link exists.
    */
   private List downstreamLinkNames;

   /**
    * Only read back by isGridded.
    */
   private boolean enabled;

   /**
    * Cached stage gage. It is replaced when a name lookup succeeds and is kept as it is when a
    * later lookup finds nothing.
    */
   private DataGage stageGage;

   private String stageHydrographName = "";

   private boolean useInitialStage = true;

   /**
    * One stage value per run interval from the start time to the following midnight, read by
    * initializeTimeSeries and indexed by getStageSeriesValue.
    */
   private double[] stageValues;

   private DataGage flowGage;

   private String flowHydrographName = "";

   private ParamRange flowSlope;

   /**
    * One flow value per run interval from the start time to the following midnight, read by
    * initializeTimeSeries and indexed by getStageValue.
    */
   private double[] flowValues;

   /**
    * Minutes since midnight of the time given to initializeTimeSeries. It is the base for turning
    * a later time into an index into flowValues or stageValues.
    */
   private int startMinutes;

   private String ratingCurveName = "";

   private ParamRange normalDepthSlope;

   /**
    * Boundary kind that decides which settings writeProperties emits and which gage
    * initializeTimeSeries reads.
    */
   private MeshBoundaryType connectionType;

   /**
    * Sum of all input flows per step, written by computeAt and updateCombinedInflow.
    */
   private TimeSeriesRecord combinedInflow;

   private TimeSeriesRecord unregulatedInflow;

   /**
    * Surface flow that accumulateFlow reads and adds baseflow to.
    */
   private TimeSeriesRecord surfaceFlow;

   private TimeSeriesRecord baseflow;

   /**
    * Fraction of subbasin baseflow that accumulateFlow adds to the surface flow.
    */
   private ParamRange baseflowRatio;

   private TimeSeriesRecord outflow;

   private TimeSeriesRecord cumulativeOutflow;

   private TimeSeriesRecord unregulatedOutflow;

   private TimeSeriesRecord cumulativeUnregulatedOutflow;

   private TimeSeriesRecord stage;

   private SedimentLoadSeries sedimentLoad;

   private TimeSeriesRecord sedimentConcentration;

   /**
    * Links to the chosen gage or rating table. Each is disposed and replaced whenever its name
    * changes, and dispose releases all three.
    */
   private GageLink flowGageLink;

   private GageLink stageGageLink;

   private RatingCurveLink ratingCurveLink;

   /**
    * One-permit semaphore, so only one thread at a time runs computeAt on this connection.
    */
   protected Semaphore lock;

   /**
    * Base constructor: it creates empty link lists, an UNDEFINED type and the lock. It leaves
    * flowSlope, normalDepthSlope and baseflowRatio null, and the two constructors that chain here
    * create them.
    */
   public TwoDConnection(String name, int dimension, double x, double y, double width, double height) {
      super(name, dimension, x, y, width, height);
      this.flowLinks = new Vector();
      this.downstreamLinkNames = new Vector();
      this.connectionType = MeshBoundaryType.UNDEFINED;
      this.lock = new Semaphore(1);
   }

   /**
    * Connection known only by name, with no geometry model, mesh boundary or basin. So getCell
    * returns null and isTwoDimensional is false.
    */
   public TwoDConnection(String name, double x, double y, double width, double height) {
      this(name, 2, x, y, width, height);
      this.name = name;
      this.flowSlope = new ParamRange(1.0E-5D, 10.0D, 1, Dimension2.NON_DIMENSIONAL, "M/M", "FT/FT");
      this.normalDepthSlope = new ParamRange(1.0E-5D, 10.0D, 1, Dimension2.NON_DIMENSIONAL, "M/M", "FT/FT");
      this.baseflowRatio = new ParamRange(0.0D, 1.0D, 1, Dimension2.NON_DIMENSIONAL, "", "");
   }

   /**
    * Builds the connection from a mesh boundary, taking its name and type from the boundary. The
    * boundary slope seeds only the slope of the matching type: a NORMAL_DEPTH boundary sets
    * normalDepthSlope, while flowSlope keeps its freshly built range. The baseflow ratio always
    * comes from the boundary.
    */
   public TwoDConnection(GeometryModel geometryModel, MeshBoundary meshBoundary, int dimension, double x, double y, double width, double height) {
      this(meshBoundary.getBCLineName(), dimension, x, y, width, height);
      this.geometryModel = geometryModel;
      this.basin = geometryModel.getBasin();
      this.meshBoundary = meshBoundary;
      this.name = meshBoundary.getBCLineName();
      this.connectionType = meshBoundary.getBoundaryType();
      this.flowSlope = new ParamRange(1.0E-5D, 10.0D, 1, Dimension2.NON_DIMENSIONAL, "M/M", "FT/FT");
      this.normalDepthSlope = new ParamRange(1.0E-5D, 10.0D, 1, Dimension2.NON_DIMENSIONAL, "M/M", "FT/FT");
      this.baseflowRatio = new ParamRange(0.0D, 1.0D, 1, Dimension2.NON_DIMENSIONAL, "", "");
      if(this.meshBoundary.getBoundaryType() == MeshBoundaryType.NORMAL_DEPTH) {
         this.normalDepthSlope.setValue(meshBoundary.getSlope(), 5);
      }

      if(this.meshBoundary.getBoundaryType() == MeshBoundaryType.FLOW) {
         this.flowSlope.setValue(meshBoundary.getSlope(), 5);
      }

      this.baseflowRatio.setValue(meshBoundary.getRatioOfSubbasinBaseflow(), 3);
   }

   /**
    * Copies a connection onto a new mesh boundary. The type is taken from the boundary, not from
    * source, and an UNDEFINED or any other type throws IllegalArgumentException. Gage and rating
    * curve names go through the setters, so this connection looks up and links its own gages and
    * table by name.
    */
   public TwoDConnection(TwoDConnection source, GeometryModel geometryModel, MeshBoundary meshBoundary) {
      super(source);
      this.flowLinks = new Vector();
      this.connectionType = MeshBoundaryType.UNDEFINED;
      this.lock = new Semaphore(1);
      this.geometryModel = geometryModel;
      this.basin = geometryModel.getBasin();
      this.meshBoundary = meshBoundary;
      this.name = source.getConnectionName();
      switch(meshBoundary.getBoundaryType()) {
      case FLOW:
         this.connectionType = MeshBoundaryType.FLOW;
         break;
      case STAGE:
         this.connectionType = MeshBoundaryType.STAGE;
         break;
      case NORMAL_DEPTH:
         this.connectionType = MeshBoundaryType.NORMAL_DEPTH;
         break;
      case RATING_CURVE:
         this.connectionType = MeshBoundaryType.RATING_CURVE;
         break;
      default:
         throw new IllegalArgumentException("Unknown Boundary Type");
      }

      this.flowSlope = new ParamRange(source.getFlowSlope());
      this.normalDepthSlope = new ParamRange(source.getNormalDepthSlope());
      this.baseflowRatio = new ParamRange(source.getBaseflowRatio());
      GeometryFactory factory = new GeometryFactory();
      this.geometry = factory.createLineString(source.getGeometry().getCoordinates());
      // The flow name is copied only when source resolves a flow gage. getFlowGage may search by
      // name, and the setter then builds a new link for this connection.
      if(source.getFlowGage() != null) {
         this.setFlowHydrographName(source.getFlowHydrographName());
      }

      this.useInitialStage = source.isUseInitialStage();
      if(source.getStageGage() != null) {
         this.setStageHydrographName(source.getStageHydrographName());
      }

      // A rating curve name is copied only when it is non-empty.
      if(source.getRatingCurveName() != null && !source.getRatingCurveName().isEmpty()) {
         this.setRatingCurveName(source.getRatingCurveName());
      }

      this.downstreamLinkNames = new Vector();
      List sourceLinkNames = source.getDownstreamLinkNames();
      Iterator iterator = sourceLinkNames.iterator();

      // copies every downstream link name; the constructor returns once all are added
      while(true) {
         String linkName;
         do {
            if(!iterator.hasNext()) {
               return;
            }

            Object next = iterator.next();
            linkName = (String)next;
         } while(this.downstreamLinkNames.add(linkName));
      }
   }

   /**
    * Disposes and nulls each gage or curve link that exists before the base class cleans up. The
    * downstream link and inputs are not touched here.
    */
   @Override
   public void dispose() {
      if(this.flowGageLink != null) {
         this.flowGageLink.dispose();
         this.flowGageLink = null;
      }

      if(this.stageGageLink != null) {
         this.stageGageLink.dispose();
         this.stageGageLink = null;
      }

      if(this.ratingCurveLink != null) {
         this.ratingCurveLink.dispose();
         this.ratingCurveLink = null;
      }

      super.dispose();
   }

   @Override
   public boolean isActive() {
      return false;
   }

   /**
    * Returns the target of the downstream link, or null when there is none. getFlowTo,
    * initializeTimeSeries and the stage and flow series methods use it to decide whether that
    * target is a Reservoir.
    */
   @Override
   public BasinElement getUpstream() {
      return this.downstreamLink != null?this.downstreamLink.getTarget():null;
   }

   @Override
   public ElementType getElementType() {
      return ElementType.TWO_D_CONNECTION;
   }

   @Override
   public BasinElement4 getCell() {
      return this.basin;
   }

   /**
    * Returns this connection itself. computeAt and updateCombinedInflow call getDownstream on each
    * input's source to reach the element whose flow they read.
    */
   @Override
   public BasinElement getDownstream() {
      return this;
   }

   public synchronized ParamRange getBaseflowRatio() {
      return this.baseflowRatio;
   }

   /**
    * Ignores null or empty text, and text equal, ignoring case, to the current display. Any other
    * text is parsed into the range and listeners are told.
    */
   public synchronized void setBaseflowRatio(String ratio) {
      if(ratio != null && !ratio.isEmpty()) {
         if(!this.baseflowRatio.toString().equalsIgnoreCase(ratio)) {
            this.baseflowRatio.setHecValue(new HecDouble(ratio));
            this.notifyBaseflowRatioChanged(this.baseflowRatio);
         }
      }
   }

   @Override
   public List getInputs() {
      return this.flowLinks;
   }

   public ConnectionLink getDownstreamLink() {
      return this.downstreamLink;
   }

   /**
    * Adds link to the inputs unless an equal link is already there, and notifies listeners only
    * when it is added. Both paths return 0.
    */
   @Override
   public int prepareStep(ConnectionLink link) {
      Iterator iterator = this.flowLinks.iterator();

      ConnectionLink existing;
      do {
         if(!iterator.hasNext()) {
            this.flowLinks.add(link);
            this.setInputs(this.flowLinks);
            return 0;
         }

         existing = (ConnectionLink)iterator.next();
      } while(!link.equals(existing));

      return 0;
   }

   /**
    * Accepts link as the downstream link only while none is set and tells listeners through
    * resetState. A second link reports error 40006 naming the current target and returns -1.
    */
   @Override
   public int finishStep(ConnectionLink link) {
      if(this.downstreamLink != null) {
         ErrorProcessor.notifyError(40006, new Object[]{this.getName(), this.downstreamLink.getTarget().getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         return -1;
      } else {
         this.downstreamLink = link;
         this.resetState(this.downstreamLink);
         return 0;
      }
   }

   /**
    * Removes link from the inputs and notifies listeners. A link that is not an input reports
    * error 40007 and returns -1.
    */
   @Override
   public int computeStep(ConnectionLink link) {
      if(this.flowLinks.remove(link)) {
         this.setInputs(this.flowLinks);
         return 0;
      } else {
         ErrorProcessor.notifyError(40007, new Object[]{this.getName(), link.getSource().getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         return -1;
      }
   }

   /**
    * Clears the downstream link when link equals it: it is disposed, nulled, and listeners receive
    * resetState(null). Any other link reports error 40007 and returns -1.
    */
   @Override
   public int validateStep(ConnectionLink link) {
      int status = 0;
      if(link != null && this.downstreamLink != null && link.equals(this.downstreamLink)) {
         this.downstreamLink.dispose();
         this.downstreamLink = null;
         this.resetState(this.downstreamLink);
      } else {
         ErrorProcessor.notifyError(40007, new Object[]{this.getName(), link.getTarget().getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         status = -1;
      }

      return status;
   }

   /**
    * Not supported for this element; any call throws UnsupportedOperationException.
    */
   @Override
   public int applyConfig(BasinConnection connection) {
      throw new UnsupportedOperationException();
   }

   /**
    * Returns 0 at once when source already feeds this connection. Otherwise, with validate set, it
    * requires this connection to be upstream of source, then creates the link and notifies
    * listeners with flowLinks. The new link object is not stored by this method.
    */
   @Override
   public int linkFrom(BasinElement source, boolean validate) {
      Iterator iterator = this.flowLinks.iterator();

      ConnectionLink link;
      do {
         if(!iterator.hasNext()) {
            if(validate && !this.isUpstreamOf(source)) {
               return -1;
            }

            ElementType sourceType = source.getElementType();
            // getElementType always returns TWO_D_CONNECTION, so this test reduces to whether
            // source is a reach. A non-reach source gets a plain ConnectionLink. A reach gets a
            // ReachLink registered here, and its model is first moved to this connection's
            // location.
            if(!sourceType.equals(ElementType.REACH) && (!this.getElementType().equals(ElementType.REACH) || sourceType.equals(ElementType.SUBBASIN) || sourceType.equals(ElementType.SOURCE))) {
               new ConnectionLink(source, this);
            } else {
               if(sourceType.equals(ElementType.REACH)) {
                  source.getModel().setLocation(this.location.getX(), this.location.getY());
               }

               (new ReachLink(source, this)).register(this);
            }

            this.setInputs(this.flowLinks);
            return 0;
         }

         link = (ConnectionLink)iterator.next();
      } while(!source.equals(link.getSource()));

      return 0;
   }

   /**
    * Allowed only while no downstream link exists. With validate set, canConnect must also pass.
    * On success it records the target name, and the downstreamLink field is not assigned in this
    * method.
    */
   @Override
   public int linkTo(BasinElement target, boolean validate) {
      if(this.downstreamLink == null) {
         if(validate && !this.canConnect(target)) {
            return -1;
         } else {
            new ConnectionLink(this, target);
            this.downstreamLinkNames.add(target.getName());
            return 0;
         }
      } else {
         ErrorProcessor.notifyError(40006, new Object[]{this.getName(), this.downstreamLink.getTarget().getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         return -1;
      }
   }

   /**
    * The connection is possible only if there is no downstream link and the target reports itself
    * upstream of this connection.
    */
   private boolean canConnect(BasinElement target) {
      if(this.downstreamLink != null) {
         return false;
      } else {
         return target.isUpstreamOf(this);
      }
   }

   @Override
   public boolean isUpstreamOf(BasinElement element) {
      return ConnectionValidator.isUpstreamOf(this, element);
   }

   @Override
   public boolean isOutputEnabled(String elementName) {
      return ConnectionValidator.isOutputEnabled(this, elementName);
   }

   /**
    * Removes the link between this connection and element in either direction, checking the inputs
    * first and then the downstream target. An input link is disposed and element is reset. A
    * downstream link is disposed and nulled, element re-announces its inputs, and listeners here
    * get a null link. Neither case gives error 40007 and -1.
    */
   @Override
   public int compareOrder(BasinElement element) {
      List inputs = this.getInputs();
      Iterator iterator = inputs.iterator();

      while(iterator.hasNext()) {
         ConnectionLink link = (ConnectionLink)iterator.next();
         if(element.equals(link.getSource())) {
            link.dispose();
            element.resetState((ConnectionLink)null);
            this.setInputs(inputs);
            return 0;
         }
      }

      if(this.downstreamLink != null && element.equals(this.downstreamLink.getTarget())) {
         this.downstreamLink.dispose();
         this.downstreamLink = null;
         element.setInputs(element.getInputs());
         this.resetState(this.downstreamLink);
         return 0;
      } else {
         ErrorProcessor.notifyError(40007, new Object[]{this.getName(), element.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         return -1;
      }
   }

   /**
    * Returns the flag stored by setEnabled.
    */
   @Override
   public boolean isGridded() {
      return this.enabled;
   }

   @Override
   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   @Override
   public boolean isRouted() {
      return ConnectionValidator.isRouted(this);
   }

   /**
    * Gives the outflow at step only to the element getUpstream returns, which is the downstream
    * target. Any other element receives the missing-value marker.
    */
   @Override
   public double getFlowTo(BasinElement element, int step) {
      double flow = -3.4028234663852886E38D;
      if(this.getUpstream().equals(element)) {
         flow = this.getOutflow().getValue(step);
      }

      return flow;
   }

   /**
    * Adds the ratio's share of positive subbasin baseflow to surface flow. For example, ratio
    * 0.25, baseflow 8 and surface 12 store baseflow 2 and outflow 14. A zero or negative baseflow,
    * including the missing marker, adds nothing.
    */
   public void accumulateFlow(int step, double subbasinBaseflow) {
      double surface = this.getSurfaceFlow().getValue(step);
      double baseflowPart = 0.0D;
      if(subbasinBaseflow > 0.0D) {
         baseflowPart = this.baseflowRatio.doubleValue() * subbasinBaseflow;
      }

      double total = surface + baseflowPart;
      this.getBaseflow().setValue(step, baseflowPart);
      this.getOutflow().setValue(step, total);
   }

   /**
    * Picks the unregulated inflow only while the cell is both regulated and regulated now, and the
    * combined inflow otherwise.
    */
   public TimeSeriesRecord getInflowSeries() {
      BasinElement4 cell = this.getCell();
      return cell.isRegulated() && cell.isRegulatedNow()?this.getUnregulatedInflow():this.getCombinedInflow();
   }

   /**
    * Created on first call as instantaneous values in M3/S or CFS and reused afterwards. The other
    * series getters follow the same pattern with their own units and kind.
    */
   public TimeSeriesRecord getCombinedInflow() {
      if(this.combinedInflow == null) {
         double factor = MeasuredValue.factor(120, 220);
         this.combinedInflow = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("M3/S", "CFS", factor));
         this.combinedInflow.setKind(SeriesKind.COMBINED_INFLOW);
      }

      return this.combinedInflow;
   }

   public HmsTimeSeries getCombinedInflowTimeSeries() {
      return this.getCombinedInflow().toTimeSeries();
   }

   public TimeSeriesRecord getUnregulatedInflow() {
      if(this.unregulatedInflow == null) {
         double factor = MeasuredValue.factor(120, 220);
         this.unregulatedInflow = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("M3/S", "CFS", factor));
         this.unregulatedInflow.setKind(SeriesKind.COMBINED_UNREGULATED_INFLOW);
      }

      return this.unregulatedInflow;
   }

   public TimeSeriesRecord getSurfaceFlow() {
      if(this.surfaceFlow == null) {
         double factor = MeasuredValue.factor(120, 220);
         this.surfaceFlow = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("M3/S", "CFS", factor));
         this.surfaceFlow.setKind(SeriesKind.TWO_D_SURFACE_FLOW);
      }

      return this.surfaceFlow;
   }

   private HmsTimeSeries getSurfaceFlowTimeSeries() {
      return this.getSurfaceFlow().toTimeSeries();
   }

   public TimeSeriesRecord getBaseflow() {
      if(this.baseflow == null) {
         double factor = MeasuredValue.factor(120, 220);
         this.baseflow = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("M3/S", "CFS", factor));
         this.baseflow.setKind(SeriesKind.BASEFLOW);
      }

      return this.baseflow;
   }

   private HmsTimeSeries getBaseflowTimeSeries() {
      return this.getBaseflow().toTimeSeries();
   }

   public TimeSeriesRecord getOutflow() {
      if(this.outflow == null) {
         double factor = MeasuredValue.factor(120, 220);
         this.outflow = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("M3/S", "CFS", factor));
         this.outflow.setKind(SeriesKind.OUTFLOW);
      }

      return this.outflow;
   }

   public TimeSeriesRecord getUnregulatedOutflow() {
      if(this.unregulatedOutflow == null) {
         double factor = MeasuredValue.factor(120, 220);
         this.unregulatedOutflow = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("M3/S", "CFS", factor));
         this.unregulatedOutflow.setKind(SeriesKind.UNREGULATED_OUTFLOW);
      }

      return this.unregulatedOutflow;
   }

   /**
    * Same regulation test as getInflowSeries, choosing between unregulated outflow and outflow.
    */
   @Override
   public TimeSeriesRecord getTimeSeries() {
      BasinElement4 cell = this.getCell();
      return cell.isRegulated() && cell.isRegulatedNow()?this.getUnregulatedOutflow():this.getOutflow();
   }

   /**
    * Volumes in 1000 M3 or AC-FT, filled by computeCumulativeOutflow.
    */
   public TimeSeriesRecord getCumulativeOutflow() {
      if(this.cumulativeOutflow == null) {
         double factor = MeasuredValue.factor(122, 222);
         this.cumulativeOutflow = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("1000 M3", "AC-FT", factor));
         this.cumulativeOutflow.setKind(SeriesKind.CUMULATIVE_OUTFLOW);
      }

      return this.cumulativeOutflow;
   }

   private HmsTimeSeries getCumulativeOutflowTimeSeries() {
      return this.getCumulativeOutflow().toTimeSeries();
   }

   public TimeSeriesRecord getCumulativeUnregulatedOutflow() {
      if(this.cumulativeUnregulatedOutflow == null) {
         double factor = MeasuredValue.factor(122, 222);
         this.cumulativeUnregulatedOutflow = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("1000 M3", "AC-FT", factor));
         this.cumulativeUnregulatedOutflow.setKind(SeriesKind.CUMULATIVE_UNREGULATED_OUTFLOW);
      }

      return this.cumulativeUnregulatedOutflow;
   }

   /**
    * Stage in M or FT.
    */
   public TimeSeriesRecord getStage() {
      if(this.stage == null) {
         double factor = MeasuredValue.factor(100, 200);
         this.stage = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("M", "FT", factor));
         this.stage.setKind(SeriesKind.STAGE);
      }

      return this.stage;
   }

   private HmsTimeSeries getStageTimeSeries() {
      return this.getStage().toTimeSeries();
   }

   /**
    * Creating the series reads the basin's erosion compute settings. Every call inside this class
    * is guarded by isTwoDimensional, which also requires basin to be set.
    */
   public SedimentLoadSeries getSedimentLoad() {
      if(this.sedimentLoad == null) {
         this.sedimentLoad = new SedimentLoadSeries(this.getBasinSettings(), SeriesTag.forKind(SeriesKind.SEDIMENT_LOAD), DssDataType.PER_CUM);
      }

      return this.sedimentLoad;
   }

   /**
    * Period-average concentration in MG/L, with a conversion factor of 1.
    */
   public TimeSeriesRecord getSedimentConcentration() {
      if(this.sedimentConcentration == null) {
         this.sedimentConcentration = new TimeSeriesRecord(DssDataType.PER_AVER, 2, new MeasuredValue("MG/L", "MG/L", 1.0D));
         this.sedimentConcentration.setKind(SeriesKind.SEDIMENT_CONCENTRATION);
      }

      return this.sedimentConcentration;
   }

   private HmsTimeSeries getSedimentConcentrationTimeSeries() {
      return this.getSedimentConcentration().toTimeSeries();
   }

   private ErosionProperties getErosionProperties() {
      return this.basin.getErosionProperties();
   }

   private ComputeSettings getBasinSettings() {
      return this.getErosionProperties().getComputeSettings();
   }

   private ElementSelectionContext getLossSettings() {
      return this.getErosionProperties().getSelectionContext();
   }

   /**
    * Ignores null or empty names and notifies listeners when the name changes.
    */
   public synchronized void setName(String newName) {
      if(newName != null && !newName.isEmpty()) {
         if(this.name != newName) {
            this.name = newName;
            this.notifyNameChanged(this.name);
         }
      }
   }

   /**
    * typeName is matched against the localized labels that writeProperties also writes. A label
    * that matches none leaves the type unchanged, but listeners are still notified.
    */
   public synchronized void setConnectionType(String typeName) {
      if(typeName != null && !typeName.isEmpty()) {
         if(!this.connectionType.toString().equals(typeName)) {
            if(typeName.compareTo(Messages.getString("TDW_ConnectionTypeMethod_NormalDepth")) == 0) {
               this.connectionType = MeshBoundaryType.NORMAL_DEPTH;
            } else if(typeName.compareTo(Messages.getString("TDW_ConnectionTypeMethod_RatingCurve")) == 0) {
               this.connectionType = MeshBoundaryType.RATING_CURVE;
            } else if(typeName.compareTo(Messages.getString("TDW_ConnectionTypeMethod_Flow")) == 0) {
               this.connectionType = MeshBoundaryType.FLOW;
            } else if(typeName.compareTo(Messages.getString("TDW_ConnectionTypeMethod_Stage")) == 0) {
               this.connectionType = MeshBoundaryType.STAGE;
            } else if(typeName.compareTo(Messages.getString("TDW_ConnectionTypeMethod_None")) == 0) {
               this.connectionType = MeshBoundaryType.UNDEFINED;
            }

            this.notifyConnectionTypeChanged(this.connectionType);
         }
      }
   }

   public void setLineGeometry(Geometry geometry) {
      this.geometry = geometry;
   }

   /**
    * The finally block notifies listeners on every call, including the early return for a null,
    * empty or unchanged name. A new name disposes the old link. If the gage is found, stageGage
    * and a new link are set; otherwise stageGage keeps its previous gage and no link remains.
    */
   public synchronized void setStageHydrographName(String gageName) {
      try {
         if(gageName == null || gageName.isEmpty() || this.stageHydrographName.equals(gageName)) {
            return;
         }

         this.stageHydrographName = gageName;
         DataGage gage;
         if(this.stageGageLink != null) {
            this.stageGageLink.dispose();
            this.stageGageLink = null;
         }

         if(this.stageHydrographName != null && !this.stageHydrographName.isEmpty()) {
            gage = ModelRegistry.findGage(this.stageHydrographName, GageType.STAGE_GAGE);
            if(gage != null) {
               this.stageGage = gage;
               this.stageGageLink = new GageLink(this, gage);
            }
         }
      } finally {
         this.notifyStageGageChanged(this.stageHydrographName);
      }

   }

   /**
    * Any non-empty text other than "true", ignoring case, means false; for example "yes" sets
    * false. Text matching the current value returns without notifying.
    */
   public synchronized void setUseInitialStage(String useInitial) {
      if(useInitial != null && !useInitial.isEmpty()) {
         if(String.valueOf(this.useInitialStage).equalsIgnoreCase(useInitial)) {
            return;
         }

         if(useInitial.equalsIgnoreCase("true")) {
            this.useInitialStage = true;
         } else {
            this.useInitialStage = false;
         }

         this.notifyUseInitialStageChanged(Boolean.valueOf(this.useInitialStage));
      }

   }

   /**
    * Same flow as setStageHydrographName but for flow gages. Listeners are notified on every call,
    * and a failed lookup leaves flowGage as it was with no link.
    */
   public synchronized void setFlowHydrographName(String gageName) {
      try {
         if(gageName == null || gageName.isEmpty() || this.flowHydrographName.equals(gageName)) {
            return;
         }

         this.flowHydrographName = gageName;
         DataGage gage;
         if(this.flowGageLink != null) {
            this.flowGageLink.dispose();
            this.flowGageLink = null;
         }

         if(this.flowHydrographName != null && !this.flowHydrographName.isEmpty()) {
            gage = ModelRegistry.findGage(this.flowHydrographName, GageType.FLOW_GAGE);
            if(gage != null) {
               this.flowGage = gage;
               this.flowGageLink = new GageLink(this, gage);
            }
         }
      } finally {
         this.notifyFlowGageChanged(this.flowHydrographName);
      }

   }

   /**
    * Text equal to the current display is ignored. Otherwise the text is parsed into the range and
    * listeners are told.
    */
   public synchronized void setFlowSlope(String slope) {
      if(slope != null && !slope.isEmpty()) {
         if(!this.flowSlope.toString().equals(slope)) {
            this.flowSlope.parseValue(slope);
            this.notifyFlowSlopeChanged(this.flowSlope);
         }
      }
   }

   /**
    * Called by loadProperties. Null, zero or negative slopes and values equal to the current one
    * are ignored without notifying.
    */
   public synchronized void setFlowSlopeValue(HecDouble slope) {
      if(slope == null || slope.value() <= 0.0D || this.flowSlope.getHecValue().equals(slope)) {
         return;
      }

      this.flowSlope.setHecValue(slope);
      this.notifyFlowSlopeChanged(this.flowSlope);
   }

   /**
    * A new name disposes the old link and searches for a stage-flow paired data table. A link is
    * created only if the table is found, and listeners are told in either case.
    */
   public synchronized void setRatingCurveName(String curveName) {
      if(curveName != null && !curveName.isEmpty()) {
         if(this.ratingCurveName != curveName) {
            this.ratingCurveName = curveName;
            if(this.ratingCurveLink != null) {
               this.ratingCurveLink.dispose();
               this.ratingCurveLink = null;
            }

            if(this.ratingCurveName != null && !this.ratingCurveName.isEmpty()) {
               TableData table = ModelRegistry.findPairedData(this.ratingCurveName, PairedDataType.STAGE_FLOW_TABLE);
               if(table != null) {
                  this.ratingCurveLink = new RatingCurveLink(this, table);
               }
            }

            this.notifyRatingCurveChanged(this.ratingCurveName);
         }
      }
   }

   public synchronized void setNormalDepthSlope(String slope) {
      if(slope != null && !slope.isEmpty()) {
         if(!this.normalDepthSlope.toString().equals(slope)) {
            this.normalDepthSlope.parseValue(slope);
            this.notifyNormalDepthSlopeChanged(this.normalDepthSlope);
         }
      }
   }

   /**
    * Same rules as setFlowSlopeValue: null, non-positive or unchanged slopes are ignored.
    */
   public synchronized void setNormalDepthSlopeValue(HecDouble slope) {
      if(slope != null && slope.value() > 0.0D) {
         if(!this.normalDepthSlope.getHecValue().equals(slope)) {
            this.normalDepthSlope.setHecValue(slope);
            this.notifyNormalDepthSlopeChanged(this.normalDepthSlope);
         }
      }

   }

   /**
    * Each notify method walks the snapshot from getListeners, so a listener may add or remove
    * listeners during its callback without disturbing the loop.
    */
   private void notifyNameChanged(String newName) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         PairedDataListener listener = (PairedDataListener)iterator.next();
         listener.nameChanged(newName);
      }

   }

   private void notifyConnectionTypeChanged(MeshBoundaryType type) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         PairedDataListener listener = (PairedDataListener)iterator.next();
         listener.connectionTypeChanged(type);
      }

   }

   private void notifyStageGageChanged(String gageName) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         PairedDataListener listener = (PairedDataListener)iterator.next();
         listener.stageHydrographChanged(gageName);
      }

   }

   private void notifyUseInitialStageChanged(Boolean useInitial) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         PairedDataListener listener = (PairedDataListener)iterator.next();
         listener.useInitialStageChanged(useInitial);
      }

   }

   private void notifyFlowGageChanged(String gageName) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         PairedDataListener listener = (PairedDataListener)iterator.next();
         listener.flowHydrographChanged(gageName);
      }

   }

   private void notifyFlowSlopeChanged(ParamRange slope) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         PairedDataListener listener = (PairedDataListener)iterator.next();
         listener.flowSlopeChanged(slope);
      }

   }

   private void notifyRatingCurveChanged(String curveName) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         PairedDataListener listener = (PairedDataListener)iterator.next();
         listener.ratingCurveChanged(curveName);
      }

   }

   private void notifyNormalDepthSlopeChanged(ParamRange slope) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         PairedDataListener listener = (PairedDataListener)iterator.next();
         listener.normalDepthSlopeChanged(slope);
      }

   }

   /**
    * Only notifies listeners of the input list and stores nothing; callers in this class pass
    * flowLinks itself.
    */
   @Override
   public void setInputs(List inputs) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         PairedDataListener listener = (PairedDataListener)iterator.next();
         listener.inputsChanged(inputs);
      }

   }

   /**
    * Only notifies listeners of the downstream link, which is null after a disconnect.
    */
   @Override
   public void resetState(ConnectionLink link) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         PairedDataListener listener = (PairedDataListener)iterator.next();
         listener.downstreamLinkChanged(link);
      }

   }

   public void notifyBaseflowRatioChanged(ParamRange ratio) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         PairedDataListener listener = (PairedDataListener)iterator.next();
         listener.baseflowRatioChanged(ratio);
      }

   }

   /**
    * Applies each unprocessed record with a known key through its setter and marks it processed.
    * Records with other keys stay unprocessed for other readers. Slopes go through a two-decimal
    * ParamRange and the HecDouble setters, which drop zero or negative values.
    */
   public void loadProperties(List records) {
      PropertyEntry record = null;
      ParamRange parser = new ParamRange();
      parser.setDecimalPlaces(2);
      Iterator iterator = records.iterator();

      while(iterator.hasNext()) {
         record = (PropertyEntry)iterator.next();
         if(!record.processed) {
            if(record.key.equalsIgnoreCase("2DConnectionName")) {
               this.setName(record.value);
               record.processed = true;
            } else if(record.key.equalsIgnoreCase("Description")) {
               this.setDescription(record.value);
               record.processed = true;
            } else if(record.key.equalsIgnoreCase("DownstreamFlowLink")) {
               // The localized no-downstream label stands for no link, so it is not stored; the
               // record is still marked processed.
               if(!record.value.equalsIgnoreCase(Messages.getString("Element_No_Downstream_Name"))) {
                  this.downstreamLinkNames.add(record.value);
               }

               record.processed = true;
            } else if(record.key.equalsIgnoreCase("BoundaryType")) {
               this.setConnectionType(record.value);
               record.processed = true;
            } else if(record.key.equalsIgnoreCase("NormalDepthFrictionSlope")) {
               parser.parseValue(record.value);
               this.setNormalDepthSlopeValue(parser.getHecValue());
               record.processed = true;
            } else if(record.key.equalsIgnoreCase("RatioofSubbasinBaseflow")) {
               this.setBaseflowRatio(record.value);
               record.processed = true;
               // the baseflow ratio is the last property written for a connection
               break;
            } else if(record.key.equalsIgnoreCase("RatingCurveName")) {
               this.setRatingCurveName(record.value);
               record.processed = true;
            } else if(record.key.equalsIgnoreCase("FlowHydrographName")) {
               this.setFlowHydrographName(record.value);
               record.processed = true;
            } else if(record.key.equalsIgnoreCase("FlowHydrographEnergyGradeSlope")) {
               parser.parseValue(record.value);
               this.setFlowSlopeValue(parser.getHecValue());
               record.processed = true;
            } else if(record.key.equalsIgnoreCase("StageHydrographName")) {
               this.setStageHydrographName(record.value);
               record.processed = true;
            } else if(record.key.equalsIgnoreCase("UseInitialStage")) {
               this.setUseInitialStage(record.value);
               record.processed = true;
            }
         }
      }

   }

   /**
    * Writes a blank line and then indented "key: value" lines. After the boundary type come only
    * the settings that type uses. Every type except UNDEFINED ends with the baseflow ratio, which
    * loadProperties stops at.
    */
   @Override
   public synchronized void writeProperties(PrintWriter writer) {
      String connectionName = this.getConnectionName();
      String description = this.getDescription();
      MeshBoundaryType type = this.getConnectionType();
      writer.println();
      if(!connectionName.isEmpty()) {
         writer.println("     2D Connection Name: " + connectionName);
      }

      if(!description.isEmpty()) {
         writer.println("     Description: " + description);
      }

      // A live link takes precedence. Stored names are written, one line each, only when there is
      // no live link.
      if(this.downstreamLink != null) {
         writer.println("     Downstream Flow Link: " + this.downstreamLink.getTargetName());
      } else if(this.downstreamLinkNames != null && !this.downstreamLinkNames.isEmpty()) {
         Iterator iterator = this.downstreamLinkNames.iterator();

         while(iterator.hasNext()) {
            String linkName = (String)iterator.next();
            writer.println("     Downstream Flow Link: " + linkName);
         }
      }

      if(type == MeshBoundaryType.NORMAL_DEPTH) {
         writer.println("     Boundary Type: " + Messages.getString("TDW_ConnectionTypeMethod_NormalDepth"));
         writer.println("     Normal Depth Friction Slope: " + this.normalDepthSlope.toString());
         writer.println("     Ratio of Subbasin Baseflow: " + this.baseflowRatio.toString());
      } else if(type == MeshBoundaryType.RATING_CURVE) {
         writer.println("     Boundary Type: " + Messages.getString("TDW_ConnectionTypeMethod_RatingCurve"));
         writer.println("     Rating Curve Name: " + this.ratingCurveName);
         writer.println("     Ratio of Subbasin Baseflow: " + this.baseflowRatio.toString());
      } else if(type == MeshBoundaryType.FLOW) {
         writer.println("     Boundary Type: " + Messages.getString("TDW_ConnectionTypeMethod_Flow"));
         writer.println("     Flow Hydrograph Name: " + this.flowHydrographName);
         writer.println("     Flow Hydrograph Energy Grade Slope: " + this.flowSlope.toString());
         writer.println("     Ratio of Subbasin Baseflow: " + this.baseflowRatio.toString());
      } else if(type == MeshBoundaryType.STAGE) {
         writer.println("     Boundary Type: " + Messages.getString("TDW_ConnectionTypeMethod_Stage"));
         writer.println("     Stage Hydrograph Name: " + this.stageHydrographName);
         writer.println("     Use Initial Stage: " + this.useInitialStage);
         writer.println("     Ratio of Subbasin Baseflow: " + this.baseflowRatio.toString());
      } else if(type == MeshBoundaryType.UNDEFINED) {
         writer.println("     Boundary Type: " + Messages.getString("TDW_ConnectionTypeMethod_None"));
      }

   }

   /**
    * Copies the PairedDataListener entries of the inherited listeners list while holding its
    * monitor. Notifications then iterate this private list outside the lock.
    */
   private List getListeners() {
      ArrayList result = new ArrayList();
      List allListeners = listeners;
      synchronized(allListeners) {
         Iterator iterator = listeners.iterator();

         while(iterator.hasNext()) {
            BasinChangeListener listener = (BasinChangeListener)iterator.next();
            if(listener instanceof PairedDataListener) {
               result.add((PairedDataListener)listener);
            }
         }

         return result;
      }
   }

   public ParamRange getNormalDepthSlope() {
      return this.normalDepthSlope;
   }

   public String getFlowHydrographName() {
      return this.flowHydrographName;
   }

   public String getStageHydrographName() {
      return this.stageHydrographName;
   }

   public String getRatingCurveName() {
      return this.ratingCurveName;
   }

   public ParamRange getFlowSlope() {
      return this.flowSlope;
   }

   public boolean isUseInitialStage() {
      return this.useInitialStage;
   }

   public MeshBoundaryType getConnectionType() {
      return this.connectionType;
   }

   public String getConnectionName() {
      return this.name;
   }

   public Geometry getGeometry() {
      return this.geometry;
   }

   /**
    * Returns the stored list itself, so changes made by the caller change this connection.
    */
   public List getDownstreamLinkNames() {
      return this.downstreamLinkNames;
   }

   /**
    * Ignores null, empty and duplicate names.
    */
   public void addDownstreamLinkName(String linkName) {
      if(linkName != null && !linkName.isEmpty() && !this.downstreamLinkNames.contains(linkName)) {
         this.downstreamLinkNames.add(linkName);
      }

   }

   public void removeDownstreamLinkName(String linkName) {
      if(linkName != null && !linkName.isEmpty() && this.downstreamLinkNames.contains(linkName)) {
         this.downstreamLinkNames.remove(linkName);
      }

   }

   /**
    * Prefers the gage held by the current link. When there is none, lookup permits a search by
    * flowHydrographName; otherwise the result is null.
    */
   public DataGage findFlowGage(boolean lookup) {
      DataGage gage = null;

      try {
         gage = this.flowGageLink.getGage();
      } catch (NullPointerException e) {
         // no gage link yet; fall back to a lookup by name
         if(lookup) {
            gage = ModelRegistry.findGage(this.flowHydrographName, GageType.FLOW_GAGE);
         }
      }

      return gage;
   }

   /**
    * Caches the first gage found. Later calls return it until setFlowHydrographName replaces it.
    */
   public DataGage getFlowGage() {
      if(this.flowGage == null) {
         this.flowGage = this.findFlowGage(true);
      }

      return this.flowGage;
   }

   /**
    * Holds the lock for the whole computation and computes each input's source first. A negative
    * status is returned at once, and the finally block still releases the permit. The inputs'
    * flows at index 0 are summed into combined inflow, which is copied to outflow. Being
    * interrupted while waiting for the lock returns -1 without a release.
    */
   @Override
   public int computeAt(HecTime time, boolean recompute) {
      int status;
      boolean acquired = false;
      try {
         this.lock.acquire();
         acquired = true;
         status = 0;
         double inflow = 0.0D;
         Iterator iterator = this.getInputs().iterator();

         while(iterator.hasNext()) {
            ConnectionLink link = (ConnectionLink)iterator.next();
            BasinElement upstream = link.getSource().getDownstream();
            status = upstream.computeAt(time, recompute);
            if(status < 0) {
               return status;
            }

            double flow = upstream.getFlowTo(this, 0);
            if(flow != -3.4028234663852886E38D && inflow != -3.4028234663852886E38D) {
               inflow += flow;
               continue;
            }

            // a missing upstream value makes the combined inflow missing
            inflow = -3.4028234663852886E38D;
         }

         // Reading the stored value back means outflow gets whatever the combined inflow series
         // holds for index 0.
         this.getCombinedInflow().setValue(0, inflow);
         double combined = this.getCombinedInflow().getValue(0);
         this.getOutflow().setValue(0, combined);
      } catch (InterruptedException e) {
         return -1;
      } finally {
         if(acquired) {
            this.lock.release();
         }
      }

      return status;
   }

   /**
    * Only connections without inputs read gage data here. A FLOW boundary fills flowValues from
    * the flow gage. A STAGE boundary fills stageValues from the stage gage unless its downstream
    * target is a Reservoir. Other types read nothing.
    */
   public void initializeTimeSeries(HecTime time, Project2 run) {
      int interval = run.getIntervalMinutes();
      if(this.getInputs() == null || this.getInputs().isEmpty()) {
         HecTime endTime;
         doubleArrayContainer container;
         if(this.getConnectionType().equals(MeshBoundaryType.FLOW)) {
            this.startMinutes = time.minutesSinceMidnight();
            // read through the end of the current day
            endTime = new HecTime(time);
            // Adding 1440 minus the minutes already past midnight reaches the next midnight. For
            // example, 06:00 gives startMinutes 360 and adds 1080 minutes.
            endTime.addMinutes(1440 - this.startMinutes);
            container = new doubleArrayContainer();
            this.getFlowGage().getIntervalValues(time, endTime, interval, 2, 0, container);
            this.flowValues = container.array;
         } else if(this.getConnectionType().equals(MeshBoundaryType.STAGE) && (this.getUpstream() == null || !(this.getUpstream() instanceof Reservoir))) {
            this.startMinutes = time.minutesSinceMidnight();
            endTime = new HecTime(time);
            endTime.addMinutes(1440 - this.startMinutes);
            container = new doubleArrayContainer();
            this.getStageGage().getIntervalValues(time, endTime, interval, 2, 0, container);
            this.stageValues = container.array;
         }
      }

   }

   /**
    * Refreshes combined inflow at step first. With inputs, that combined inflow is the result.
    * Otherwise flowValues is read, and a missing value reports error 45489 and throws
    * ModelException.
    */
   public double getStageValue(int step, HecTime time, int interval) {
      this.updateCombinedInflow(step);
      double value;
      if(this.getInputs() != null && !this.getInputs().isEmpty()) {
         value = this.getCombinedInflow().getValue(step);
      } else {
         // Example: 09:00 with start 06:00 and interval 15 gives index (540 − 360) / 15 = 12. The
         // index assumes time falls on the same day as the time given to initializeTimeSeries.
         int index = (time.minutesSinceMidnight() - this.startMinutes) / interval;
         value = this.flowValues[index];
         if(value == -3.4028234663852886E38D) {
            ErrorProcessor.notifyError(45489, new Object[]{this.flowHydrographName, this.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException(ErrorProcessor.getMessage(45489, new Object[]{this.flowHydrographName, this.getName()}));
         }
      }

      return value;
   }

   /**
    * Same choice as getStageValue, but at step 0. Without inputs, the value is the flow gage's
    * accumulated value from lookbackMinutes before time up to time; for example, lookback 60 at
    * 09:00 covers 08:00 to 09:00.
    */
   public double getFlowValue(HecTime time, int lookbackMinutes, int interval) {
      this.updateCombinedInflow(0);
      double value;
      if(this.getInputs() != null && !this.getInputs().isEmpty()) {
         value = this.getCombinedInflow().getValue(0);
      } else {
         HecTime startTime = new HecTime(time);
         startTime.subtractMinutes(lookbackMinutes);
         HecTime endTime = new HecTime(time);
         doubleContainer container = new doubleContainer();
         this.getFlowGage().getAccumulatedValue(startTime.getLocalDateTime(), endTime.getLocalDateTime(), 2, 0, container);
         value = container.value;
         if(value == -3.4028234663852886E38D) {
            ErrorProcessor.notifyError(45489, new Object[]{this.flowHydrographName, this.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException(ErrorProcessor.getMessage(45489, new Object[]{this.flowHydrographName, this.getName()}));
         }
      }

      return value;
   }

   /**
    * Same fallback as findFlowGage, for the stage gage and stageHydrographName.
    */
   public DataGage findStageGage(boolean lookup) {
      DataGage gage = null;

      try {
         gage = this.stageGageLink.getGage();
      } catch (NullPointerException e) {
         // no gage link yet; fall back to a lookup by name
         if(lookup) {
            gage = ModelRegistry.findGage(this.stageHydrographName, GageType.STAGE_GAGE);
         }
      }

      return gage;
   }

   public DataGage getStageGage() {
      if(this.stageGage == null) {
         this.stageGage = this.findStageGage(true);
      }

      return this.stageGage;
   }

   /**
    * When the downstream target is a Reservoir with an observed stage gage, the value is taken
    * from its computation ancestor's stage series at the previous step, with step 0 using index 0.
    * A Reservoir without such a gage leaves the missing marker. Otherwise stageValues is indexed
    * as in getStageValue, and a missing value raises error 45491 and ModelException.
    */
   public double getStageSeriesValue(int step, HecTime time, int interval) {
      double value = -3.4028234663852886E38D;
      if(this.getUpstream() != null && this.getUpstream() instanceof Reservoir) {
         Reservoir reservoir = (Reservoir)this.getUpstream();
         if(reservoir.observedStageGage()) {
            int index = Math.max(0, step - 1);
            TimeSeriesRecord series = reservoir.findComputationAncestor().getStageSeries();
            value = series.getValue(index);
            if(series.getUnitSystem() == 1) {
               // feet to meters
               value *= 0.3048D;
            }
         }
      } else {
         int index = (time.minutesSinceMidnight() - this.startMinutes) / interval;
         value = this.stageValues[index];
         if(value == -3.4028234663852886E38D) {
            ErrorProcessor.notifyError(45491, new Object[]{this.stageHydrographName, this.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException(ErrorProcessor.getMessage(45491, new Object[]{this.stageHydrographName, this.getName()}));
         }
      }

      return value;
   }

   /**
    * A Reservoir target with an observed stage gage supplies its unregulatedStageSeries value, and
    * one without such a gage leaves the missing marker. Otherwise the stage gage's accumulated
    * value over the lookback window is used, and a missing value raises error 45491 and
    * ModelException.
    */
   public double getFlowSeriesValue(HecTime time, int lookbackMinutes, int interval) {
      double value = -3.4028234663852886E38D;
      if(this.getUpstream() != null && this.getUpstream() instanceof Reservoir) {
         Reservoir reservoir = (Reservoir)this.getUpstream();
         if(reservoir.observedStageGage()) {
            value = reservoir.unregulatedStageSeries();
         }
      } else {
         DataGage gage = this.getStageGage();
         HecTime startTime = new HecTime(time);
         startTime.subtractMinutes(lookbackMinutes);
         HecTime endTime = new HecTime(time);
         doubleContainer container = new doubleContainer();
         gage.getAccumulatedValue(startTime.getLocalDateTime(), endTime.getLocalDateTime(), 2, 0, container);
         value = container.value;
         if(value == -3.4028234663852886E38D) {
            ErrorProcessor.notifyError(45491, new Object[]{this.stageHydrographName, this.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException(ErrorProcessor.getMessage(45491, new Object[]{this.stageHydrographName, this.getName()}));
         }
      }

      return value;
   }

   /**
    * Stores six series under this element's DSS location. Sediment concentration and load are
    * added only when the basin uses the TWO_D_ST erosion method.
    */
   public void storeToDss(String fileName, String runName) {
      String location = this.getDssName();
      this.getCombinedInflow().storeRecord(fileName, location, DataComparators.combinedInflowParameter(), runName);
      this.getSurfaceFlow().storeRecord(fileName, location, DataComparators.surfaceFlowParameter(), runName);
      this.getBaseflow().storeRecord(fileName, location, DataComparators.baseflowParameter(), runName);
      this.getOutflow().storeRecord(fileName, location, DataComparators.outflowParameter(), runName);
      this.getCumulativeOutflow().storeRecord(fileName, location, DataComparators.cumulativeOutflowParameter(), runName);
      this.getStage().storeRecord(fileName, location, DataComparators.stageParameter(), runName);
      if(this.isTwoDimensional()) {
         this.getSedimentConcentration().storeRecord(fileName, location, DataComparators.sedimentConcentrationParameter(), runName);
         this.getSedimentLoad().storeRecord(fileName, location, DataComparators.sedimentLoadParameter(), runName);
      }

   }

   /**
    * Collects labelled series in a fixed order: inflow, surface flow, baseflow, outflow,
    * cumulative outflow, then stage. The three unregulated series are added, unlabelled, only
    * while the cell is regulated now. Sediment series are added only for TWO_D_ST.
    */
   public List getAllTimeSeries() {
      ArrayList result = new ArrayList();
      HmsTimeSeries combined = this.getCombinedInflowTimeSeries();
      if(combined != null) {
         combined.setLabel(SeriesTag.forKind(SeriesKind.COMBINED_INFLOW));
         result.add(combined);
      }

      HmsTimeSeries surface = this.getSurfaceFlowTimeSeries();
      if(surface != null) {
         surface.setLabel(SeriesTag.forKind(SeriesKind.TWO_D_SURFACE_FLOW));
         result.add(surface);
      }

      HmsTimeSeries base = this.getBaseflowTimeSeries();
      if(base != null) {
         base.setLabel(SeriesTag.forKind(SeriesKind.BASEFLOW));
         result.add(base);
      }

      HmsTimeSeries out = this.getOutflow().toTimeSeries();
      if(out != null) {
         out.setLabel(SeriesTag.forKind(SeriesKind.OUTFLOW));
         result.add(out);
      }

      HmsTimeSeries cumulative = this.getCumulativeOutflowTimeSeries();
      if(cumulative != null) {
         cumulative.setLabel(SeriesTag.forKind(SeriesKind.CUMULATIVE_OUTFLOW));
         result.add(cumulative);
      }

      HmsTimeSeries series;
      if(this.getCell() != null && this.getCell().isRegulatedNow()) {
         series = this.getUnregulatedInflow().toTimeSeries();
         if(series != null) {
            result.add(series);
         }

         series = this.getUnregulatedOutflow().toTimeSeries();
         if(series != null) {
            result.add(series);
         }

         series = this.getCumulativeUnregulatedOutflow().toTimeSeries();
         if(series != null) {
            result.add(series);
         }
      }

      series = this.getStageTimeSeries();
      if(series != null) {
         series.setLabel(SeriesTag.forKind(SeriesKind.STAGE));
         result.add(series);
      }

      if(this.isTwoDimensional()) {
         series = this.getSedimentConcentrationTimeSeries();
         if(series != null) {
            series.setLabel(SeriesTag.forKind(SeriesKind.SEDIMENT_CONCENTRATION));
            result.add(series);
         }

         result.addAll(this.getSedimentLoad().getSeriesList());
      }

      return result;
   }

   /**
    * Returns the tag of each series from getAllTimeSeries, in the same order.
    */
   public List getTimeSeriesData() {
      List allSeries = this.getAllTimeSeries();
      ArrayList result = new ArrayList();
      Iterator iterator = allSeries.iterator();

      while(iterator.hasNext()) {
         HmsTimeSeries series = (HmsTimeSeries)iterator.next();
         result.add(series.getTag());
      }

      return result;
   }

   public void updateCombinedInflow(int step) {
      double inflow = 0.0D;

      ConnectionLink link;
      // The flows from each input are summed at the given step; a missing upstream value makes the
      // combined inflow missing. With no inputs, 0 is stored.
      for(Iterator iterator = this.getInputs().iterator(); iterator.hasNext(); ) {
         link = (ConnectionLink)iterator.next();
         double flow = link.getSource().getDownstream().getFlowTo(this, step);
         // Example: inputs of 3 and 4 give 7, while 3 followed by a missing value gives missing,
         // and it stays missing for any later input.
         if(flow == -3.4028234663852886E38D || inflow == -3.4028234663852886E38D) {
            inflow = -3.4028234663852886E38D;
         } else {
            inflow += flow;
         }
      }

      this.getCombinedInflow().setValue(step, inflow);
   }

   /**
    * Sizes each series to count values starting at the run's time window start, so getCell must
    * not be null. Sediment series are included only for TWO_D_ST.
    */
   public void initializeSeries(int count) {
      this.getCombinedInflow().initialize(count);
      this.getCombinedInflow().setStartTime(this.getCell().getRun().getTimeWindow().getStartTime());
      this.getSurfaceFlow().initialize(count);
      this.getSurfaceFlow().setStartTime(this.getCell().getRun().getTimeWindow().getStartTime());
      this.getBaseflow().initialize(count);
      this.getBaseflow().setStartTime(this.getCell().getRun().getTimeWindow().getStartTime());
      this.getOutflow().initialize(count);
      this.getOutflow().setStartTime(this.getCell().getRun().getTimeWindow().getStartTime());
      this.getCumulativeOutflow().initialize(count);
      this.getCumulativeOutflow().setStartTime(this.getCell().getRun().getTimeWindow().getStartTime());
      this.getStage().initialize(count);
      this.getStage().setStartTime(this.getCell().getRun().getTimeWindow().getStartTime());
      if(this.isTwoDimensional()) {
         this.getSedimentConcentration().initialize(count);
         this.getSedimentConcentration().setStartTime(this.getCell().getRun().getTimeWindow().getStartTime());
         this.getSedimentLoad().initialize(count);
         this.getSedimentLoad().setStartTime(this.getCell().getRun().getTimeWindow().getStartTime());
      }

   }

   /**
    * Outflow is truncated before computeCumulativeOutflow, so cumulative volumes are built from
    * the trimmed flow and then truncated. Sediment routing likewise runs between the concentration
    * and load truncations.
    */
   public void trimSeries(int count) {
      this.getCombinedInflow().truncate(count);
      this.getSurfaceFlow().truncate(count);
      this.getBaseflow().truncate(count);
      this.getOutflow().truncate(count);
      this.computeCumulativeOutflow();
      this.getCumulativeOutflow().truncate(count);
      this.getStage().truncate(count);
      if(this.isTwoDimensional()) {
         this.getSedimentConcentration().truncate(count);
         this.computeRouting();
         this.getSedimentLoad().truncate(count);
      }

   }

   /**
    * Writes, then clears, each series. getInflowSeries and getTimeSeries pick the unregulated pair
    * while the cell is regulated now, so the combined inflow and outflow are not flushed in that
    * case.
    */
   public void flushSeries() {
      this.getInflowSeries().write();
      this.getInflowSeries().clear();
      this.getSurfaceFlow().write();
      this.getSurfaceFlow().clear();
      this.getBaseflow().write();
      this.getBaseflow().clear();
      this.getTimeSeries().write();
      this.getTimeSeries().clear();
      this.getCumulativeOutflow().write();
      this.getCumulativeOutflow().clear();
      this.getStage().write();
      this.getStage().clear();
      if(this.isTwoDimensional()) {
         this.getSedimentConcentration().write();
         this.getSedimentConcentration().clear();
         this.getSedimentLoad().write();
      }

   }

   /**
    * Allocates each series over the time window at interval, adding sediment series only for
    * TWO_D_ST.
    */
   public void fillSeries(HecTime startTime, HecTime endTime, int interval) {
      this.getCombinedInflow().allocate(startTime, endTime, interval);
      this.getSurfaceFlow().allocate(startTime, endTime, interval);
      this.getBaseflow().allocate(startTime, endTime, interval);
      this.getOutflow().allocate(startTime, endTime, interval);
      this.getCumulativeOutflow().allocate(startTime, endTime, interval);
      this.getStage().allocate(startTime, endTime, interval);
      if(this.isTwoDimensional()) {
         this.getSedimentConcentration().allocate(startTime, endTime, interval);
         this.getSedimentLoad().allocate(startTime, endTime, interval);
      }

   }

   /**
    * Integrates outflow into cumulative volume with the trapezoid rule. It uses unregulated
    * outflow and its cumulative series when the cell is regulated, and the normal pair otherwise.
    */
   public synchronized void computeCumulativeOutflow() {
      TimeSeriesRecord flowSeries = null;
      TimeSeriesRecord cumulativeSeries = null;
      if(this.getCell().isRegulated()) {
         flowSeries = this.getUnregulatedOutflow();
         cumulativeSeries = this.getCumulativeUnregulatedOutflow();
         cumulativeSeries.setStartTime(this.getCell().getRun().getTimeWindow().getStartTime());
      } else {
         flowSeries = this.getOutflow();
         cumulativeSeries = this.getCumulativeOutflow();
         cumulativeSeries.setStartTime(this.getCell().getRun().getTimeWindow().getStartTime());
      }

      int count = flowSeries.getCount();
      flowSeries.setDataMode(2);
      double total = 0.0D;
      double volume = 0.0D;
      int missingCount = 0;
      int interval = this.getOutflow().getIntervalMinutes();
      HecTime startTime = TimeConverter.toHecTime(this.getOutflow().getStartTime());
      // When the cumulative series starts after the outflow, its first value becomes the running
      // total; for example, a stored 120 makes every later volume build on 120.
      if(cumulativeSeries.getStartTime().isAfter(startTime.getLocalDateTime())) {
         double initial = cumulativeSeries.getValue(0);
         if(initial != -3.4028234663852886E38D) {
            total = initial;
         }
      }

      if(count > 0) {
         cumulativeSeries.setValue(0, total);
      }

      // Example: interval 60 with flows 10 then 20 adds (10 + 20) / 2 × 60 × 60 / 1000 = 54 to the
      // total.
      for(int index = 1; index < count; ++index) {
         double previous = flowSeries.getValue(index - 1);
         double current = flowSeries.getValue(index);
         // A missing value at either end stores the marker at that index but leaves total
         // unchanged, so later volumes continue from the last good total.
         if(previous == -3.4028234663852886E38D || current == -3.4028234663852886E38D) {
            volume = -3.4028234663852886E38D;
            ++missingCount;
         } else {
            // average flow over the interval, converted to thousands of volume units
            volume = total + (previous + current) / 2.0D * 60.0D * (double)interval / 1000.0D;
            total = volume;
         }

         cumulativeSeries.setValue(index, volume);
      }

      int status = 0;
      // The warning 40027 is raised when missingCount reaches count − 1, meaning every interval
      // had a missing end. A count of 0 or 1 also meets this test.
      if(missingCount >= count - 1) {
         status = -2;
      }

      if(status != 0) {
         ErrorProcessor.notifyError(40027, new Object[]{this.getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }

      cumulativeSeries.write();
   }

   /**
    * True only when a basin is set and its erosion method is TWO_D_ST.
    */
   private boolean isTwoDimensional() {
      return this.basin != null?this.basin.getErosionProperties().getMethod().equals(ErosionMethod.TWO_D_ST):false;
   }

   /**
    * Routes the sediment load over its total's interval count, using the basin's loss selection
    * context and compute settings.
    */
   protected void computeRouting() {
      SedimentRouting.route(this.getSedimentLoad().getTotal().getIntervalCount(), this.getLossSettings(), this.getBasinSettings(), this.getSedimentLoad());
   }

   // The names the 2D connection editor (TwoDConnectionPanel) uses.

   /** The connection's boundary line name (its name). */
   public String getBoundaryName() {
      return getConnectionName();
   }

   /**
    * Editor alias of getConnectionType.
    */
   public MeshBoundaryType getBoundaryType() {
      return getConnectionType();
   }

   /** Links the connection to its downstream element (see linkTo). */
   public int connect(BasinElement target, boolean validate) {
      return linkTo(target, validate);
   }

   /** Takes away the link to or from the element (see compareOrder). */
   public int disconnect(BasinElement element) {
      return compareOrder(element);
   }

   /**
    * Editor aliases of addDownstreamLinkName and removeDownstreamLinkName, with the same null,
    * empty and duplicate checks.
    */
   public void addLinkName(String linkName) {
      addDownstreamLinkName(linkName);
   }

   public void removeLinkName(String linkName) {
      removeDownstreamLinkName(linkName);
   }

   /** Whether the named element is an input of the connection (linking to it would make a loop). */
   public boolean isConnectedTo(String elementName) {
      // Compares each input source's name with the nameOrder comparator, and a result of 0 counts
      // as a match.
      for (Object input : getInputs()) {
         if (DataComparators.nameOrder().compare(((ConnectionLink) input).getSource().getName(), elementName) == 0) {
            return true;
         }
      }
      return false;
   }

   /**
    * Editor aliases for the stage and flow gage names. The setters rebuild gage links and notify
    * listeners as the hydrograph setters do.
    */
   public String getStageGageName() {
      return getStageHydrographName();
   }

   public void setStageGageName(String gageName) {
      setStageHydrographName(gageName);
   }

   public String getFlowGageName() {
      return getFlowHydrographName();
   }

   public void setFlowGageName(String gageName) {
      setFlowHydrographName(gageName);
   }

   /** The energy grade slope of a flow hydrograph boundary. */
   public ParamRange getEnergySlope() {
      return getFlowSlope();
   }

   /**
    * Editor alias of setFlowSlope, which parses the text and notifies only on change.
    */
   public void setEnergySlope(String slope) {
      setFlowSlope(slope);
   }
}
