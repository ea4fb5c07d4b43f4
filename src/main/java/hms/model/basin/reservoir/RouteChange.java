package hms.model.basin.reservoir;

import hec.heclib.util.HecDouble;

import hms.ParamRange;
import hms.model.Attribute2;
import hms.model.Model;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.ComputeState;
import hms.model.basin.sediment.ComputeBuffer;
import hms.model.data.DataItem;
import hms.model.data.DataListener;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.TimeSeriesRecord;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * The route of 003's reservoir element (ReservoirElement.getRouteElement): the outflow method a
 * reservoir routes its inflow with (BasinOutflowType: NONE, MODIFIED_PULS, CONTROLLED_OUTFLOW,
 * RULE_BASED, SPECIFIED_OUTFLOW). The element builds one for its method over its own inflow and
 * outflow series (setRouteMethod), hands it the run's window and time steps, computes it one time
 * step after the other (prepare, simulate/advance, getOutflowFor) and reads and writes its records
 * in the basin file after the element's "Route:" record. The sediment methods route deposited
 * sediment through the pool it computes (beginStep, solve, routeSediment).
 * <p>
 * The reservoir editor panels cast it to the route they edit (ControlledOutflowRoute,
 * RouteElement), so the routes of the computing reservoir implement it.
 */
public interface RouteChange
{
	/** The outflow method of the route. */
	BasinOutflowType getMethodType();

	/** Releases the route's listeners and series; the element drops it next. */
	void dispose();

	/** Marks the route computed (true) or to be computed again (false). */
	void setFlag( boolean value );

	/** The element's place in the compute order, passed on to the route. */
	void setSequence( int value );

	/** Writes a property of the route's stored results (key, units, value). */
	void writeDss( String key, String units, String value );

	/** The window of the run: start, end and the time step in minutes. */
	void setWindow( LocalDateTime startTime, LocalDateTime endTime, int duration );

	/** The route's inflow series (the element's combined inflow). */
	void setInflow( TimeSeriesRecord inflow );

	/** The route's outflow series (the element's outflow). */
	void setOutflow( TimeSeriesRecord outflow );

	/** The series of the route: outflow, storage, pool elevation and those of its method. */
	List<HmsTimeSeries> getSeriesList();

	/** The series of the route the descriptor names; null when the route has none. */
	TimeSeriesRecord getSeries( SeriesDescriptor descriptor );

	/** The descriptors of the route's series. */
	List<SeriesDescriptor> getDescriptors();

	/** The kind of storage table the route computes its pool by. */
	OutflowType getTableType();

	/** The pool elevation at a time step (getValue / evaluate). */
	TimeSeriesRecord getRouteFunction();

	/** The pool elevation series computed. */
	TimeSeriesRecord getElevationSeries();

	/** The series the route's outflow is made from (the inflow, or the specified outflow). */
	TimeSeriesRecord getSourceSeries();

	/** The inflow series the route computes from (the element's result group's primary series). */
	TimeSeriesRecord getInflowSeriesSource();

	/** The flow sent to the auxiliary location; only when hasAuxiliary. */
	TimeSeriesRecord getAuxiliaryFlowSeries();

	/** Registers the listener on the project data the route reads (gages, tables). */
	void onSeriesChanged( DataListener listener );

	/** True when the route sends part of its flow to an auxiliary location. */
	boolean hasAuxiliary();

	/** True when the route has a storage relation (a storage or elevation table). */
	boolean hasStorageData();

	/** The peak outflow computed. */
	double getPeakOutflow();

	/** Number of errors in the route's parameters (reported as it goes). */
	int countErrors();

	/** Sets the initial state at the start of the window. */
	void initialize();

	/** The time step the route computes next. */
	void setTimeStep( TimeStep timeStep );

	/** Readies the route to compute the time step. */
	void prepare( TimeStep timeStep );

	/** Computes the time step (defer: leave the storage for the next step's call). */
	void simulate( TimeStep timeStep, boolean defer );

	/** Computes the time step and gives the state of the compute after it. */
	ComputeState advance( TimeStep timeStep );

	/** The outflow at the time step. */
	double getOutflowFor( TimeStep timeStep );

	/** The outflow computed for the present step. */
	double getCalculatedFlow();

	/** Keeps the results of the time step computed. */
	void applyTimeStep( TimeStep timeStep );

	/** Ends the compute of the run. */
	void finishCompute();

	/** True when the route's settings changed since it was last computed. */
	boolean isChanged();

	/** True when the route has steps to update after the compute. */
	boolean needsUpdate();

	/** Updates the steps after the compute. */
	void updateStep();

	/** The message of the last compute; empty when none. */
	String getMessage();

	/** Labels the route's results with the message. */
	void applyLabel();

	/** The outflow in the units the element reports. */
	double convertOutflow( double outflow );

	/** Starts the sediment step of the pool. */
	void beginStep();

	/** Solves the pool for the time step of the sediment compute. */
	void solve( TimeStep step );

	/**
	 * Routes the sediment deposited in the pool (per node of buffer) at the surface elevation over
	 * duration minutes, adding what stays to cumulative.
	 */
	void routeSediment( ComputeBuffer buffer, double surfaceElevation, int duration, ComputeBuffer cumulative );

	/** Takes over the settings of a route of the same method. */
	void setRouteElement( RouteChange source );

	/** The observed pool elevation gage. */
	void setGage( String name );

	/** Reads the route's records among the element's records (the unhandled ones). */
	void readParameters( List<PropertyEntry> records );

	/** Reads the records of the route that follow its "Route:" record; 0 when read. */
	int readRecord( String method, List<PropertyEntry> records );

	/** Reads a data record of the route; 0 when read. */
	int readRecord( String command, DataItem item );

	/** Reads a data record of the route with its store path part; 0 when read. */
	int readRecord( String command, String dssPart, DataItem item );

	/** Reads a record of the route's results with its store path part; 0 when read. */
	int readRecord( String command, String dssPart, PropertyEntry record );

	/** Reads a record of the route's results; 0 when read. */
	int readRecord( String command, PropertyEntry record );

	/** Writes the route's records in the basin file. */
	void writeDetails( PrintWriter writer );

	/** Writes the route's summary of results; the number of errors. */
	int writeSummary( PrintWriter writer );

	/** Sets an attribute of the route's method (category: a category attribute). */
	void setAttribute( Attribute2 attribute, boolean category );

	/** The parameters of the route's method. */
	List<Parameter2<?>> getParameters();

	/** Sets a parameter of the route's method; 0 when set. */
	int setParameter( Parameter2<?> key, HecDouble value );

	/** The value of a parameter of the route's method. */
	ParamRange getParameterValue( Parameter2<?> key );

	/** The part of the route that holds the attribute. */
	Model getModelFor( Attribute2 attribute );
}
