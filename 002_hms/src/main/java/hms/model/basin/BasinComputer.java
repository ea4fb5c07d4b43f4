/*
 * Runs a basin simulation step by step from one time step after the start through the end. Each
 * step runs meteorology and sub-basin pre-compute, then sub-basin excess, then grid updates, and
 * then the second element list. Small lists run inline and larger ones run on the common
 * ForkJoinPool, with a CountDownLatch holding the loop until the batch ends. Snow, deficit and
 * RHEM grid computers are built lazily over the cell list filled by collectOutputs, and they pull
 * grid data on a compute interval tracked by nextUpdateTime. Registered listeners are told when
 * each step begins and ends, and an optional output writer is flushed after each step.
 */
package hms.model.basin;

import hec.heclib.grid.AlbersInfo;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.HrapInfo;
import hec.heclib.grid.SpecifiedGridInfo;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.Messages;
import hms.util.DataTimeUtil;
import hms.io.StopWatch;
import hms.model.ModelElement;
import hms.model.ModelException;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.erosion.RhemComputer;
import hms.model.basin.loss.DeficitComputer;
import hms.model.basin.loss.GriddedDeficitComputer;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.mesh.TransformMethod;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.model.element.ModelContainer;
import hms.model.project.Project2;
import hms.model.met.MetModel;
import hms.model.met.snow.GriddedEnergyBudgetComputer;
import hms.model.met.snow.GriddedHybridComputer;
import hms.model.met.snow.GriddedTemperatureIndexComputer;
import hms.model.met.snow.SnowMethod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ForkJoinPool;

import rma.util.RMAConst;

/**
 * Responsible for computing an entire network.
 */
public class BasinComputer {

	private Basin basin;
	private MetModel meteorology;
	/**
	 * Guarded by synchronizing on the list itself; notifications iterate a snapshot from
	 * copyListeners instead of this list.
	 */
	private List listeners;
	
	private GridComputer snowComputer;
	private GridComputer deficitComputer;
	private RhemComputer rhemComputer;
	/**
	 * Time at which the grid computers next read new data; alignNextTime sets it and
	 * advanceNextTime moves it ahead one computeInterval per update.
	 */
	private HecTime nextUpdateTime;
	/**
	 * Minutes between grid updates; zero or less makes setupGrid leave grids not ready and makes
	 * isUpdateDue always false.
	 */
	private int computeInterval;
	/**
	 * Minutes added to a step's time to get the grid data time; an undefined value is stored as 0.
	 */
	private int timeOffset;
	
	/**
	 * True only after setupGrid has set up the grid computers; updateComputers does nothing while
	 * it is false.
	 */
	private boolean gridsReady;
	private boolean rhemEnabled;
	/**
	 * Cell list the grid computers are built over; created on demand and refilled in place by
	 * collectOutputs.
	 */
	private List cells;
	private ModelContainer outputWriter;
	
	private StopWatch excessTimer = new StopWatch("compute excess");
	private StopWatch networkTimer = new StopWatch("compute network");
	
	public BasinComputer( Basin basin ) {
		this.basin = basin;
		listeners = new ArrayList();
		outputWriter = null;
		gridsReady = false;
		rhemEnabled = false;
	}

	/**
	 * Called from the ElementComputeListener constructor; the lock matches copyListeners, so a
	 * listener added during a step is seen from the next notification on.
	 */
	protected void addListener( ElementComputeListener listener ) {
		synchronized( listeners ) {
			listeners.add( listener );
		}
	}

	protected void removeListener( ElementComputeListener listener ) {
		synchronized( listeners ) {
			listeners.remove( listener );
		}
	}
	
	/**
	 * All parallel work here runs on the JVM-wide common pool, so it shares threads with any other
	 * common-pool work.
	 */
	private static ForkJoinPool getComputePool() {
		return ForkJoinPool.commonPool();
	}
	
	/**
	 * Computes the simulation over all time steps.
	 * @param elements
	 * @param sedimentElements
	 * @param flowName
	 * @return status of the last network compute, or -1 on failure
	 */
	public int compute( List elements, List sedimentElements, String flowName ) {
		int status = 0;
		Project2 run = getComputeData();
		HecTime startTime = new HecTime( run.getStartDate() );
		// The first step is stamped one time step after the start; e.g. start 00:00, step 15, end
		// 01:00 gives steps at 00:15, 00:30, 00:45 and 01:00.
		HecTime time = new HecTime( startTime );
		int timeStep = run.getTimeStep();
		time.addMinutes( timeStep );
		HecTime endTime = new HecTime( run.getEndDate() );

		//	run time counter
		int stepNum = 0;
		
		excessTimer.reset();
		networkTimer.reset();
		
		// Only Subbasin2 elements take part in excess, grid and output work; the full list is
		// still used for day changes, blending state and the finish check.
		List subbasins = new ArrayList();
		for( Iterator iter = elements.iterator(); iter.hasNext(); ) {
			BasinElement4 element = (BasinElement4)iter.next();
			
			if ( element instanceof Subbasin2 ) {
				//ignores elements other than sub-basins
				subbasins.add( (Subbasin2)element );
			}
		}
		
		List outputElements = collectOutputs( subbasins );
		// Output grids are set up only in gridded runs where at least one sub-basin yields a cell.
		if( outputElements.size() > 0 && ModelRegistry.getSettings().isGridded() ) {			
			//-- Set up the output grids
			GridInfo info = getGridInfo();
			// A missing grid definition is warned here, and setupGrid warns again and leaves the
			// grids not ready.
			if ( info == null ) {
				logMessage( 45854, new Object[0],
						ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST );
			}
			setupGrid( getBasin().name(), info );
		}
		//-- Make sure the output store is flushed.
		run.getOutputStore().flush();
		
		// Must run before the loop so that grid updates fall on interval boundaries of the first
		// step's day.
		alignNextTime( time );
				
		List computable = filterComputable( subbasins, flowName );
		List computableOutputElements = new ArrayList();
		for ( Iterator iter = computable.iterator(); iter.hasNext(); ) {
			Subbasin2 elem = (Subbasin2) iter.next();
			List outputs = elem.getOutputs();
			computableOutputElements.addAll( outputs );
		}
		//-- Run the model time steps
		
		//Initialize required elements
		for ( BasinElement4 ele : (List<BasinElement4>) elements ) {
			ele.onTimeChanged(time);
		}
		
		//update elements when simulation crosses to a new day 
		int lastJulian = time.julian();		
		// After that, onTimeChanged runs again only on the first step of each new Julian day.
		while( time.lessThanEqualTo( endTime ) ) {
			if( lastJulian != time.julian() ) {
				//Initialize required elements 
				for( BasinElement4 ele : (List<BasinElement4>) elements ) {
					ele.onTimeChanged( time );
				}
				lastJulian = time.julian();
			}
			
			// The run's time is the start of the current interval, which is the previous step's
			// stamp, not the time being computed.
			run.setTime( startTime );
			beginStep( elements, time );

			stepNum += 1;
			try {
				status = computeStep( computable, stepNum, time, timeStep );
				// postCompute and publish run only when computable sub-basins have outputs, and
				// publish writes only after every sub-basin's postCompute for this step.
				if ( !computableOutputElements.isEmpty() ) {					
					for ( Subbasin2 elem : (List<Subbasin2>) computable ) {
						elem.postCompute( stepNum, time, timeStep);
					}
					publish( computableOutputElements );					
				}
			}
			catch ( ModelException ex ) {
				Object[] args = new Object[] { time.dateAndTime() };
				logMessage( 45850,
					args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST );
				throw ex;
			}
			// A negative status ends the whole compute with -1 after logging the step time; a
			// thrown ModelException is logged the same way and passed on.
			if( status < 0 ) {
				Object[] args = new Object[1];
				args[0]=time.dateAndTime();
				logMessage( 45850,
					args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST );
				return -1;
			}
			try {
				// The second list is computed only after all sub-basins of this step have
				// succeeded.
				status = computeElements( sedimentElements, stepNum, time, timeStep );
				
			}
			catch ( ModelException ex ) {
				Object[] args = new Object[1];
				args[0]=time.dateAndTime();
				logMessage( 45851,
					args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST );
				throw ex;
			}
			if( status < 0 ) {
				Object[] args = new Object[1];
				args[0]=time.dateAndTime();
				logMessage( 45851,
					args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST );
				return -1;
			}
			
			// Listeners and the output writer see the step only when both phases succeeded;
			// startTime then takes this step's time for the next run.setTime.
			endStep( time );
			startTime.set( time );
			time.addMinutes( timeStep );
			Thread.yield();
		}
		
		if ( ModelRegistry.isTraceEnabled() ) {
			excessTimer.printIfEnabled();
			networkTimer.printIfEnabled();
		}

		StopWatch finishWatch = new StopWatch( "finish compute" );
		finishWatch.start();
		// Elements still NOT_COMPUTED after the loop get prepareForRun; lists over 2000 go to
		// StateCheckTask on the pool, and the thread waits on a latch sized to the element count.
		if ( elements.size() <= 2000 ) {
			for ( BasinElement4 ele : (List<BasinElement4>) elements ) {
				if ( ele.getComputedState() == ComputeState.NOT_COMPUTED ) {
					ele.prepareForRun();
				}
			}
		} else {
			CountDownLatch latch = new CountDownLatch( elements.size() );
			StateCheckTask checkTask = new StateCheckTask( elements, 0, elements.size(), latch );
			getComputePool().execute( checkTask );
			try {
				latch.await();
			} catch ( InterruptedException e ) {
				// Restores the interrupt flag and reports failure instead of returning with
				// elements unchecked.
				Thread.currentThread().interrupt();
				return -1;
			}
		}
		
		finishWatch.stop();
		if ( ModelRegistry.isTraceEnabled() ) {
			finishWatch.printIfEnabled();
		}
		
		if ( getBasin().hasSediment() ) {
			prepareSediment( sedimentElements );
		}
		
		// Returns 0 when it gets here: every negative status returned -1 earlier, and status stays
		// 0 when the loop never runs.
		return status;	
		
	}

	/**
	 * Switches the progress display to this basin's sediment phase and calls newComputedState on
	 * each element of the second list.
	 */
	private void prepareSediment( List sedimentElements ) {
		ModelContainer container = getComputeData().getModelContainer();
		container.setStatusText( Messages.getString( "CP_Computing_Basin_Sediment_L" ));
		container.setStatusText( getBasin().getName() );
		container.setProgress( 0 );
		for ( BasinElement4 ele : (List<BasinElement4>) sedimentElements ) {
			ele.newComputedState();
		}
	}

	private GridInfo getGridInfo() {
		return getMeteorology().getGridInfo();
	}

	private void logMessage( int messageId, Object[] args, ErrorLevel level, ErrorDestination destination ) {
		getComputeData().logMessage( messageId, args, level, destination );
	}
	
	/**
	 * Compute a single step.
	 * Pre-compute is called first, then the elements are computed.
	 * @param subbasins
	 * @param stepNum
	 * @param time
	 * @param timeStep
	 */
	private int computeStep( List subbasins, int stepNum, HecTime time, int timeStep ) {		
		int status = preCompute( subbasins, stepNum, time, timeStep );
		if( status < 0 ) {
			return status;
		}

		//Compute each element
		excessTimer.start();
		if ( subbasins.size() <= 10 ) {
			for ( Iterator<Subbasin2> iter = subbasins.iterator(); iter.hasNext(); ) {
				status = iter.next().computeElement( stepNum, time, timeStep );
				if ( status != 0 ) return status;
			}
		} else {
			CountDownLatch latch = new CountDownLatch( subbasins.size() );
			ElementComputeTask computeTask = new ElementComputeTask( subbasins, 0, subbasins.size(), stepNum, time, timeStep, latch );
			getComputePool().execute( computeTask );
			try {
				latch.await();
			} catch ( InterruptedException e ) {
				Thread.currentThread().interrupt();
				return -1;
			}
			// A failed subbasin fails the task, as it stops the inline compute.
			computeTask.quietlyJoin();
			if ( computeTask.isCompletedAbnormally() ) return -1;
		}
		excessTimer.stop();
		
		// Grid updates run after this step's excess is done, so new grid data affects only later
		// steps.
		if( ModelRegistry.getSettings().isGridded() ) {   //-- Update the grids
			updateComputers( time, timeStep, getBasin().getUnitSystem() );
		}
		
		if( isAborted() ) {
			return -1;
		}
		
		return 0;
	}
	 
	private int computeElements( List elements, int stepNum, HecTime time, int timeStep ) {
				
		// The status starts as NOT_COMPUTED and is changed only by inline computes.
		ComputeState status = ComputeState.NOT_COMPUTED;
		
		networkTimer.start();
		
		//Compute all network elements
		Collection tasks = new ArrayList();
		for ( Iterator iter = elements.iterator(); iter.hasNext() ; ) {
			BasinElement4 current = (BasinElement4) iter.next();			

			try {
				// A BasinElement2 becomes a ComputeResultTask that starts at once. Any other
				// element fails the cast and is computed inline on this thread while earlier tasks
				// keep running.
				ComputeResultTask task = new ComputeResultTask( (BasinElement2)current, stepNum, time, timeStep );
				tasks.add( task );
				getComputePool().execute( task );				
			} catch ( ClassCastException ex ) {				
				status = current.computeStep( stepNum, time, timeStep );
				if ( status.equals( ComputeState.FAILED )) {
					tasks.forEach( task -> ((ComputeResultTask) task).quietlyJoin() );
					return -1;
				}
			}			
		}
		
		// Every task ends before a failure returns or rethrows, so none computes on into the next
		// step or the next compute (marking an element computed there).
		tasks.forEach( task -> ((ComputeResultTask) task).quietlyJoin() );
		for ( Iterator iter = tasks.iterator(); iter.hasNext(); ) {		
			ComputeResultTask task = (ComputeResultTask) iter.next();
			task.join();
			// Results are checked in list order, and the first FAILED result makes the step return
			// -1.
			if ( !((ComputeState) task.getRawResult()).equals(ComputeState.FAILED)) {
				//TODO skipped logic for logging model failure
			} else {
				return -1;
			}			
		}
		
		networkTimer.stop();
		
		if( isAborted() ) {
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * The stop request is checked first and the interrupt flag only when no stop was requested; an
	 * abort is logged each time this returns true.
	 */
	private boolean isAborted() {
		boolean aborted = getComputeData().isStopRequested();
		
		if ( !aborted )
		{
			aborted = ModelElement.isInterrupted();
		}
		
		if ( aborted ) {
			logMessage( 45852, null, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST );
		}
		
		return aborted;
	}
	
	/**
	 * Meteorology pre-computes for all sub-basins before each sub-basin's own pre-compute, and the
	 * first negative status is returned. Otherwise the result is the last sub-basin's status, or
	 * the meteorology status when the list is empty.
	 */
	private int preCompute( List subbasins, int stepNum, HecTime time, int timeStep ) {
		//Compute met if applicable
		int status = getMeteorology().preCompute( subbasins, stepNum, time, timeStep );
		if( status < 0 ) {
			return status;
		}
		
		Iterator iter = subbasins.iterator();
		Subbasin2 sub = null;
		while( iter.hasNext() ) {
			sub = (Subbasin2)iter.next();
			status = sub.preCompute( stepNum, time, timeStep );
			if( status < 0 ) {
				return status;
			}
		}
		return status;
	}
	
	public void setMeteorology( MetModel m ) {
		meteorology = m;
	}
	
	private MetModel getMeteorology() {
		return meteorology;
	}
	
	private Basin getBasin() {
		return basin;
	}
	
	private Project2 getComputeData() {
		return getBasin().getSimulationRun();
	}
	
	/**
	 * Collects the names of sub-basins that use the 2D diffusion wave transform. If any of them
	 * uses the 2D sediment erosion method, sediment is set up for the whole named set.
	 */
	protected void prepareGridCells( List elements ) {
		//collect the 2D diffusion wave subbasins and initialize the 2D solver for them
		
		List basins = new ArrayList();
		boolean rhem = false;
		
		StopWatch gridWatch = new StopWatch( "prepare grid cells" );
		gridWatch.start();
		
		for ( Iterator iter = elements.iterator(); iter.hasNext(); ) {
			BasinElement4 element = (BasinElement4) iter.next();
			if ( element.getElementType() == ElementType.SUBBASIN ) {
				Subbasin2 basin = (Subbasin2) element;
				if ( basin.getTransformMethod().equals( TransformMethod.TWO_D_DIFFUSION_WAVE )) {
					basins.add( basin.getName() );
					if ( basin.getErosionMethod().equals( ErosionMethod.TWO_D_ST ) ) {
						rhem = true;
					} 					
				}
			}		
		}
		
		initTwoD( basins, rhem );
		
		gridWatch.stop();
		gridWatch.printIfEnabled();
	}
	
	/**
	 * Does nothing when no names were collected. Otherwise it saves the project, then configures
	 * the shared native solver with the error handler, log file, unit system and basin flow, and
	 * adds sediment only when rhem is true.
	 */
	private void initTwoD( List basins, boolean rhem ) {
		
		if ( basins.size() > 0 ) {
			String[] options = (String []) basins.toArray( new String[0] );
			Project2 run = getComputeData();			
			String projectName = run.getProject().getName();
			run.getProject().saveAll();
			
			Native2DSolverWrapper solver2D = Native2DSolverWrapper.getInstance();
			solver2D.setErrorHandler(run::logMessage);
			solver2D.setFortranLogFile2( DataTimeUtil.join( ModelRegistry.getProject().projectDirectory(), DataTimeUtil.addSuffix( projectName, "_2D.log" )));
			solver2D.setUnitSystem2( getBasin().getUnitSystem());
			solver2D.setupBasinFlow2( options );
			
			if ( rhem ) {
				solver2D.setupBasinSediment2( options );
				solver2D.setSedimentProperties2(getBasin().getSedimentProperties());
			}
		}
		
	}
	
	protected void setGridOutput( boolean enabled ) {}
	
	private void setupGrid( String name, GridInfo info ) {
		// A compute interval of zero or less turns grids off before any grid info is looked at.
		if( getComputeInterval() <= 0 ) {
			setGridsReady( false );
			return;
		}
		
		if( ModelRegistry.getSettings().isGridded() ) {
			if( info == null ) {
				logMessage( 45853,	new Object[0], ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST );
				setGridsReady( false );
			} else {
				// A new GridInfo of the same concrete type is built from info, and setCellInfo is
				// applied to that new object rather than to info.
				GridInfo gridInfo = null;
				if( info instanceof AlbersInfo ) {
					gridInfo = new AlbersInfo((AlbersInfo)info);
				}
				else if( info instanceof HrapInfo ) {
					gridInfo = new HrapInfo((HrapInfo)info);
				}
				else if( info instanceof SpecifiedGridInfo ) {
					gridInfo = new SpecifiedGridInfo((SpecifiedGridInfo)info);
				}
				else {
					throw new IllegalArgumentException(
						"Programmer Error: Unknown GridInfo type");
				}
				
				// Bounding box of active cells; e.g. cells spanning x 3..5 and 6..7 give x1 = 3
				// and x2 = 7.
				int x1=Integer.MAX_VALUE;
				int y1=Integer.MAX_VALUE;
				int x2=Integer.MIN_VALUE;
				int y2=Integer.MIN_VALUE;
				
				int numValidCells = 0;
				
				for ( Iterator iter = getCells().iterator(); iter.hasNext(); ) {
					// compute cell count on the non-inactive subbasins only.
					CellGrid cell = (CellGrid) iter.next();
					
					if(	cell.getCellElement().getStatus().isInactive() ) {
						continue;
					} else {
						x1 = Math.min(x1,cell.getMinPoint().x);
						y1 = Math.min(y1,cell.getMinPoint().y);
						x2 = Math.max(x2,cell.getMaxPoint().x);
						y2 = Math.max(y2,cell.getMaxPoint().y);	
						numValidCells++;
					}					
				}
				
				//if there are no active subbasins on the network then abort setup of grids. 
				if( numValidCells == 0 ) {
					return;
				}
				
				// Bounds are inclusive, so the extent is max - min + 1; e.g. x1 = 3 and x2 = 7
				// give 5 columns.
				gridInfo.setCellInfo( x1, y1, x2-x1+1, y2-y1+1, info.getCellSize() );
				
				getSnowComputer().setupGrid( name, gridInfo );
				getDeficitComputer().setupGrid( name, gridInfo );
				RhemComputer rhem = getRhemComputer();
				if ( rhem != null ) {
					// made now that the cells are known, after the compute's names were given
					rhem.setModelNames( getDeficitComputer() );
					rhem.setupGrid( name, gridInfo );
					setRhemEnabled( true );
				} else {
					setRhemEnabled( false );
				}
				
				setGridsReady( true );
			}
		} else {
			setGridsReady( false );
		}
	}
	
	private boolean isRhemEnabled() {
		return rhemEnabled;
	}

	private void setRhemEnabled( boolean rhemEnabled ) {
		this.rhemEnabled = rhemEnabled;
	}
	
	private boolean isGridsReady() {
		return gridsReady;
	}
		
	private void setGridsReady(boolean gridsReady) {
		this.gridsReady = gridsReady;
	}
	
	private GridComputer getSnowComputer() {
		// Needs the meteorology to be set, because the snow method is read from it; the computer
		// is built once and then reused.
		if( snowComputer == null ){
			snowComputer = createSnowComputer( getMeteorology().getSnowMethod() );
		}
		return snowComputer;
	}
	
	private GridComputer createSnowComputer( SnowMethod method ) {
		GridComputer sc = null;
		if( method.equals( SnowMethod.GRIDDED_ENERGY_BUDGET )) {
			sc = new GriddedEnergyBudgetComputer( getCells() );
		}
		else if( method.equals( SnowMethod.GRIDDED_TEMPERATURE_INDEX )) {
			sc = new GriddedTemperatureIndexComputer( getCells() );
		}
		else if( method.equals( SnowMethod.GRIDDED_HYBRID )) {
			sc = new GriddedHybridComputer( getCells() );
		}
		else {
			// Any snow method other than the three gridded ones gets a DefaultGridComputer.
			sc = new DefaultGridComputer( getCells() );
		}
		return sc;
	}
	
	private GridComputer getDeficitComputer() {
		if( deficitComputer == null ) {
			deficitComputer = createDeficitComputer();
		}
		return deficitComputer;
	}
	
	private GridComputer createDeficitComputer() {
		GridComputer bc = null;
		
		Iterator iter = getCells().iterator();
		List soilInfos = new ArrayList( getCells().size() );
		CellGrid cell = null;
		while( iter.hasNext() ) {
			cell = (CellGrid)iter.next();
			soilInfos.add( cell.getSoilInfo() );
		}
		
		// Both gridded loss methods map to GriddedDeficitComputer; the check is made over the soil
		// info of every cell.
		if( getBasin().usesMethod( soilInfos, LossMethodType.GRIDDED_DEFICIT_CONSTANT ) ) {
			bc = new GriddedDeficitComputer( getCells() );
		}
		else if( getBasin().usesMethod( soilInfos, LossMethodType.GRIDDED_SOIL_MOISTURE_ACCOUNT ) ) {
			bc = new GriddedDeficitComputer( getCells() );
		}
		else {
			bc = new DeficitComputer( getCells() );
		}
		return bc;
	}
	
	private RhemComputer getRhemComputer() {
		// A null result is not cached, so each call scans the cells again until a RHEM computer is
		// made.
		if( rhemComputer == null ) {
			rhemComputer = createRhemComputer();
		}
		return rhemComputer;
	}
	
	private RhemComputer createRhemComputer() {
		RhemComputer rc = null;
		
		Iterator iter = getCells().iterator();
		List soilInfos = new ArrayList( getCells().size() );
		CellGrid cell = null;
		while( iter.hasNext() ) {
			cell = (CellGrid)iter.next();
			soilInfos.add( cell.getSoilInfo() );
		}
		
		// A RHEM computer is made only when some cell's soil info uses gridded RHEM; otherwise
		// this returns null.
		if( getBasin().usesMethod( soilInfos, ErosionMethod.GRIDDED_RHEM ) ) {
			rc = new RhemComputer( getCells() );
		}
		return rc;
	}

	public void setModelNames( String refault, String dam, String reach ) {	
		// Runs only in gridded runs and builds any missing computer from the current cell list.
		// The snow computer is skipped without meteorology, because building it reads the met snow
		// method.
		if( ModelRegistry.getSettings().isGridded() ) {
			String basinName = getBasin().name();
			if ( getMeteorology() != null ) {
				getSnowComputer().setModelName( basinName );
				getSnowComputer().setModelNames( refault, dam, reach );	
			}
			getDeficitComputer().setModelName( basinName );
			getDeficitComputer().setModelNames( refault, dam, reach );
			RhemComputer rhem = getRhemComputer();
			if ( rhem != null ) {
				rhem.setModelName( basinName );
				rhem.setModelNames( refault, dam, reach );
			}
		}
	}
	
	public void setComputeInterval( int interval ) {
		computeInterval = interval;
	}
	
	private int getComputeInterval() {
		return computeInterval;
	}
	
	public void setTimeOffset( int offset ) {
		// An undefined offset is stored as 0, so the grid data time then equals the step time.
		if( RMAConst.isUndefinedValue( offset ) ) {
			offset = 0;
		}
		timeOffset = offset;
	}
	
	private int getTimeOffset() {
		return timeOffset;
	}
	
	/**
	 * Finds the first interval boundary at or after time, counted from midnight of its day. E.g.
	 * with interval 60 and time 01:15, t goes 00:00, 01:00, 02:00, so the next update is at 02:00.
	 * With an interval of zero or less, nextUpdateTime is left as it was.
	 */
	private void alignNextTime( HecTime time ) {
		int interval = getComputeInterval();
		if( interval > 0 ) {
			HecTime t = new HecTime( time.date(), "0000" );
			while( t.lessThan( time ) ) {
				t.addMinutes( interval );
			}
			nextUpdateTime = t;
		}
	}
	
	private void advanceNextTime() {
		getNextTime().addMinutes( getComputeInterval() );
	}
	
	private HecTime getNextTime() {
		return nextUpdateTime;
	}
	
	private boolean isUpdateDue( HecTime time ) {
		boolean due = false;		
		if( getComputeInterval() > 0 ) {
			// The test is inclusive, so a step on the boundary updates, and so does a step past
			// one when steps are coarser than the interval.
			if( time.greaterThanEqualTo( getNextTime() ) ) {
				due = true;
			}
		}
		return due;
	}
	
	/**
	 * Returns at once when the grids are not ready.
	 */
	private void updateComputers( HecTime time, int timeStep, int unitSystem ) {
		
		//skip when the grids are not ready
		if ( !isGridsReady() ) {
		    return;
		}

		//reset deficits and rhem states even if no updates (grid data) are available for the current timestep.
		DeficitComputer dc = (DeficitComputer)getDeficitComputer();
		if( dc != null ) {
			dc.resetDeficits();
		}
		
		RhemComputer rhemC = null;
		if ( isRhemEnabled() ) {
			rhemC = getRhemComputer();
			if ( rhemC != null ) {
				rhemC.reset();
			}
		}
		
		if( isUpdateDue( time ) ) {
			// The data window ends at step time plus offset and starts one interval earlier; e.g.
			// at 02:00 with offset 0 and interval 60 it reads 01:00 to 02:00, and the next update
			// moves to 03:00.
			HecTime gridStartTime = new HecTime( time );
			gridStartTime.addMinutes( getTimeOffset() );
			HecTime stepStartTime = new HecTime( gridStartTime );
			stepStartTime.subtractMinutes( getComputeInterval() );
			
			GridComputer sc = getSnowComputer();
			if( sc != null ) {
				sc.update( stepStartTime, gridStartTime, unitSystem );
			}				
			
			if( dc != null ) {
				dc.update( stepStartTime, gridStartTime, unitSystem );
			}
			
			if ( rhemC != null ) {
				rhemC.update( stepStartTime, gridStartTime, unitSystem );
			}
			
			advanceNextTime();
		} 
		
	}
	
	//publishes the computed output elements to the output store
	private void publish( Collection elements ) {
		// Skips the output store entirely when there is nothing to write.
		if ( elements.isEmpty() ) {
			return;
		}
		
		getComputeData().getOutputStore().write( elements );
	}
	
	/**
	 * Notifications iterate this snapshot outside the lock, so a listener may add or remove
	 * listeners during a callback.
	 */
	private List copyListeners() {
		List copy = null;
		synchronized( listeners ) {
			copy = new ArrayList( listeners );
		}
		return copy;
	}

	/**
	 * Every element updates its blending state before listeners hear that the step begins.
	 */
	private void beginStep( List elements, HecTime time ) {
		for ( Iterator iter = elements.iterator(); iter.hasNext(); ) {
			BasinElement4 element = (BasinElement4) iter.next();
			element.updateBlendingState();
		}

		List list = copyListeners();
		for( Iterator it = list.iterator(); it.hasNext(); ) {
			ElementComputeListener l = (ElementComputeListener)it.next();
			l.beginCompute( time );
		}
	}

	private void endStep( HecTime time ) {
		List list = copyListeners();
		for( Iterator it = list.iterator(); it.hasNext(); ) {
			ElementComputeListener l = (ElementComputeListener)it.next();
			l.endCompute( time );
		}

		// Reads the field once, so setTime and flush act on the same writer even if
		// clearOutputWriter runs meanwhile.
		ModelContainer writer = outputWriter;
		if( writer != null ) {
			writer.setTime( time );
			writer.flush();
		}
	}

	public void setOutputWriter( ModelContainer writer ) {
		outputWriter = writer;
	}
	
	public void clearOutputWriter() {
		outputWriter = null;
	}
	
	public int getNumSteps() {
		return getComputeData().getStepCount();
	}
	
	private List getCells() {
		if( cells == null ) {
			cells = new ArrayList();
		}
		return cells;
	}
	
	/**
	 * Refills the shared cell list in place with disableRouting() from each sub-basin whose
	 * enableRouting() is true. It returns that same list, so the caller's count is the cell count.
	 */
	private List collectOutputs( List elements ) {
				
		//clear list
		if ( cells == null ) {
			cells = new ArrayList();
		} else {
			cells.clear();
		}
		
		for ( Iterator iter = elements.iterator(); iter.hasNext(); ) {
			Subbasin2 outputable = (Subbasin2) iter.next();
			if ( !outputable.enableRouting() ) {
				continue;
			}
			
			cells.add( outputable.disableRouting() );
		}
				
		return cells;
	}
	
	//when a compute time is set, only elements not yet computed are kept
	private List filterComputable( List elements, String computeState ) {
		List filteredElements = new ArrayList();
		
		HecTime computeTime = getBasin().getSimulationRun().getComputeTime();
		
		// Without a defined compute time every element is kept, in the given order.
		if ( computeTime != null && computeTime.isDefined() ) {			
			
			for ( Iterator iter = elements.iterator(); iter.hasNext(); ) {
				Subbasin2 current = (Subbasin2) iter.next();
				if ( current.getComputedState() == ComputeState.NOT_COMPUTED ) {
					filteredElements.add( current );
				}
			}			
			
		} else {
			filteredElements.addAll( elements );	
		}
		
		return filteredElements;
	}
}
