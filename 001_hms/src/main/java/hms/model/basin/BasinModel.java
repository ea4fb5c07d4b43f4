/*
 * Keeps a basin model's name, description, file name and last-modified time, and opens the basin
 * file on demand, sharing one open Basin among callers by reference counting. Callers pair each
 * acquire with one release; the first acquire on an unopened model opens the file through
 * openModel, and the release that brings the count back to zero collects dependent data
 * components, releases the basin and drops it. Observers are told when the model opens, is
 * closing, has closed, or gets a newer modified time. referenceLock guards the basin, its data
 * holder and the count, while contentLock guards the name, description and file name.
 */
package hms.model.basin;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.DataTimeUtil;
import hms.model.data.DataGage;
import hms.model.data.DataRc;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.GageType;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.JunctionData;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.PatternData2;
import hms.model.data.TableData;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**  Proxy for an HMS Basin Model. It manages the loading, reference counting
 *  and release of a basin model within a project.
 */
public class BasinModel implements Comparable
{
	/**
	 * Receives the warnings logged when a NullPointerException or ClassCastException is caught and
	 * swallowed below.
	 */
	static Logger LOGGER = Logger.getLogger (BasinModel.class.getName ());
	/**
	 * When set, openModel and release print start, finish and close timestamps to standard output.
	 */
	private static boolean verbose = false;

	// -- Fields --------------------------------- //

	/** The internal name of this model.        */
	private String name;

	/** The descriptive name of this model.     */
	private String description;

	/** The last modified time of the basin.    */
	private HecTime lastModifiedTime;

	/** Number of outstanding references to the opened basin. */
	private AtomicInteger referenceCount;

	/** The filename associated with this model. */
	private String filename;

	/** The basin itself.                       */
	private Basin model;

	/** The data holder for the model.          */
	private BasinDataHolder dataHolder;

	/** The BasinRecordSink for this basin model.      */
	private BasinRecordSink recordSink;

	/** The time series sink for this basin model.     */
	private BasinTimeSeriesSink timeseriesSink;

	/** The point depth sink for this basin model.     */
	private BasinDepthSink depthSink;

	/** Primary lock used to prevent concurrent access.     */
	private ReentrantLock referenceLock;

	/** Lock used for protecting the contents of the model. */
	private ReentrantLock contentLock;

	/** List of listeners attached to this Basin Model.    */
	private List<BasinObserver> observers;

	/** List of the data components for this Basin Model.    */
	private List<BasinComponent> components;

	// -- Constructors --------------------------- //

	/** Constructs a new BasinModel from an opened basin.
	 */
	public BasinModel (Basin basin)
	{
		// Initialize the member variables.
		this.model          = basin;
		// The data holder wraps the basin that was passed in already open, so this proxy starts
		// out loaded.
		this.dataHolder     = new BasinDataHolder (this, this.model);
		// The count starts at 1 because the caller already holds the open basin, so isLoaded is
		// true at once and one release closes it. The other constructors start at 0 with no basin,
		// so their first acquire opens the file.
		this.referenceCount = new AtomicInteger (1);
		this.referenceLock  = new ReentrantLock ();
		this.contentLock    = new ReentrantLock ();
		this.observers      = new ArrayList<BasinObserver> (20);
		this.components     = new ArrayList<BasinComponent> (20);

		// Extract some basin information.
		this.name              = basin.name ();
		this.description       = basin.description ();
		this.filename          = basin.filename ();
		// The cached time is a copy of the basin's own time, which the two blocks below raise to
		// the latest of it and the component and dependent times. For example, if the basin's own
		// time is undefined and the component time is defined, the component time is kept; if both
		// are defined, the later one wins.
		this.lastModifiedTime       = new HecTime (basin.getLastModifiedTime ());

		HecTime chron = basin.getLastComponentModifiedTime ();
		if (chron.isDefined ())
		{
			if (!this.lastModifiedTime.isDefined ())
				this.lastModifiedTime.set (chron);
			else if (chron.greaterThan (this.lastModifiedTime))
				this.lastModifiedTime.set (chron);
		}

		chron = basin.getLastDependentModifiedTime ();
		if (chron.isDefined ())
		{
			if (!this.lastModifiedTime.isDefined ())
				this.lastModifiedTime.set (chron);
			else if (chron.greaterThan (this.lastModifiedTime))
				this.lastModifiedTime.set (chron);
		}

		// Create and initialize the sinks.
		this.recordSink     = new BasinRecordSink (this, ModelRegistry.getSeriesStore ());
		this.depthSink      = new BasinDepthSink (this, ModelRegistry.getPointStore ());
		this.timeseriesSink = new BasinTimeSeriesSink (this, ModelRegistry.getRecordStore ());
	}

	/** Constructs a new BasinModel with the information provided.
	 * @param nameStr - The internal name to assign to this basin.
	 * @param descriptionStr - The description to assign to this basin.
	 * @param filenameStr - The filename to assign to this basin.
	 * @param lastModDateStr - The string representation of this basin's last modified date.
	 * @param lastModTimeStr - The string representation of this basin's last modified time.
	 */
	public BasinModel (String nameStr, String descriptionStr, String extension, String filenameStr, String lastModDateStr,
		String lastModTimeStr)
	{
		// Initialize the member variables.
		this.model          = null;
		this.dataHolder     = null;
		// This builds an unopened proxy from stored text: there is no basin and no data holder
		// until acquire opens the file.
		this.referenceCount = new AtomicInteger (0);
		this.referenceLock  = new ReentrantLock ();
		this.contentLock    = new ReentrantLock ();
		this.observers      = new ArrayList<BasinObserver> (20);
		this.components     = new ArrayList<BasinComponent> (20);

		// Set the basin information.
		this.name              = nameStr;
		this.description       = descriptionStr;
		this.filename          = filenameStr;

		// Construct the last modified date time.
		if ((lastModDateStr != null) && (lastModDateStr.length () > 0) && (lastModTimeStr != null) && (lastModTimeStr.length () > 0))
		{
			HecTime time = new HecTime ();
			time.setDate (lastModDateStr);
			time.setTime (lastModTimeStr);
			// The date and time strings are parsed into one HecTime and converted with
			// toStoredTime, the reverse of the toDisplayTime conversion used by getDateText and
			// getTimeText.
			this.lastModifiedTime = DataTimeUtil.toStoredTime (time);

		}
		else
		{
			// This runs unless both strings are non-null and non-empty; getModifiedTime later
			// reads the time from the basin whenever this value reports itself undefined.
			this.lastModifiedTime = new HecTime (10);
		}

		// Create and initialize the sinks.
		this.recordSink     = new BasinRecordSink (this, ModelRegistry.getSeriesStore ());
		this.depthSink      = new BasinDepthSink (this, ModelRegistry.getPointStore ());
		this.timeseriesSink = new BasinTimeSeriesSink (this, ModelRegistry.getRecordStore ());
	}

	/** Creates a copy of this basin model.
	 */
	public BasinModel (BasinModel existing)
	{
		// Initialize the member variables.
		this.model          = null;
		this.dataHolder     = null;
		// A copy takes only the descriptive fields and starts unopened, with its own locks, empty
		// observer and component lists, and new sinks.
		this.referenceCount = new AtomicInteger (0);
		this.referenceLock  = new ReentrantLock ();
		this.contentLock    = new ReentrantLock ();
		this.observers      = new ArrayList<BasinObserver> (20);
		this.components     = new ArrayList<BasinComponent> (20);

		// Set the basin information.
		this.name              = existing.getName2 ();
		this.description       = existing.getDescription2 ();
		this.filename          = existing.getFilename2 ();
		// getModifiedTime on the source may open and release the source's basin when its cached
		// time is undefined.
		this.lastModifiedTime  = new HecTime (existing.getModifiedTime ());

		// Create and initialize the sinks.
		this.recordSink     = new BasinRecordSink (this, ModelRegistry.getSeriesStore ());
		this.depthSink      = new BasinDepthSink (this, ModelRegistry.getPointStore ());
		this.timeseriesSink = new BasinTimeSeriesSink (this, ModelRegistry.getRecordStore ());
	}

		// -- Accessors : Core Information ----------- //

	/** Retrieves the Name associated with this Basin Model.
	 * @return The model's Name.
	 */
	private String getName2 ()
	{
		// These three getters read the fields without contentLock; the copy constructor and
		// printSummary use them.
		return this.name;
	}

	/** Retrieves the Description associated with this Basin Model.
	 * @return The model's Description.
	 */
	private String getDescription2 ()
	{
		return this.description;
	}

	/** Retrieves the Filename associated with this Basin Model.
	 * @return The model's Filename.
	 */
	private String getFilename2 ()
	{
		return this.filename;
	}

	/** Retrieves the LastModified Date associated with the model.
	 * @return The LastModified Date text.
	 */
	private String getDateText ()
	{
		// The stored time is converted to display form before its date or time text is taken.
		HecTime date = DataTimeUtil.toDisplayTime (this.lastModifiedTime);
		return date.date ();
	}

	/** Retrieves the LastModified Time associated with the model.
	 * @return The LastModified Time text.
	 */
	private String getTimeText ()
	{
		HecTime time = DataTimeUtil.toDisplayTime (this.lastModifiedTime);
		return time.time ();
	}

	public int compareByName (BasinModel comparand)
	{
		String n1 = this.getName ();
		String n2 = comparand.getName ();

		// Ordering and equality both rely only on the name, compared with the shared comparator
		// from DataRc.
		Comparator comp = DataRc.getNameComparator ();
		return comp.compare (n1, n2);
	}

	public boolean equals (Object comparand)
	{
		// Two models are equal when the comparator reports zero for their names; any other object
		// type is caught as a ClassCastException, logged, and treated as unequal.
		boolean equals = true;

		if (comparand == null)
			return false;

		try
		{
			BasinModel model = (BasinModel) comparand;
			if (this.compareByName (model) != 0)
				equals = false;
		}
		catch (ClassCastException ex)
		{
			LOGGER.log (Level.WARNING, ex, ex::getMessage);
			equals = false;
		}
		return equals;
	}

	/** Get the name of the Basin Model.
	 */
	public String getName ()
	{
		// Taking contentLock means a read cannot overlap setName, which changes the name and the
		// file name together.
		this.contentLock.lock ();
		try
		{
			return this.name;
		}
		finally
		{
			this.contentLock.unlock ();
		}
	}

	/** Get the Description of the Basin Model.
	 */
	public String getDescription ()
	{
		this.contentLock.lock ();
		try
		{
			return this.description;
		}
		finally
		{
			this.contentLock.unlock ();
		}
	}

	/** Get the filename for the Basin model.
	 */
	public String getFilename ()
	{
		this.contentLock.lock ();
		try
		{
			return this.filename;
		}
		finally
		{
			this.contentLock.unlock ();
		}
	}

	/** Get the modification time for this object,
	 *
	 * @return the HecTime object that represents this objects last modified time.
	 */
	public HecTime getModifiedTime ()
	{
		HecTime chron = null;

		// If the basin is open, the time is always computed fresh from it rather than taken from
		// the cache.
		if (this.isLoaded ())
		{
			// This acquire only raises the reference count, because the basin is already open, and
			// the matching release below lowers it again without closing.
			Basin middleEarth = this.acquire ();
			chron = new HecTime (middleEarth.getLastModifiedTime ());
			HecTime time = middleEarth.getLastComponentModifiedTime ();
			if (time.isDefined ())
			{
				if (!chron.isDefined ())
					chron.set (time);
				else if (time.greaterThan (chron))
					chron.set (time);
			}
			time = middleEarth.getLastDependentModifiedTime ();
			if (time.isDefined ())
			{
				if (!chron.isDefined ())
					chron.set (time);
				else if (time.greaterThan (chron))
					chron.set (time);
			}

			// The fresh result is not written back to lastModifiedTime in this branch.
			this.release ();
		}
		else
		{
			// If the model is not open and its cached time is undefined, the basin has to be read
			// from its file to get a time.
			if (!this.lastModifiedTime.isDefined ())
			{
				// This acquire opens the basin from disk. openModel may already set the cache from
				// the basin's own time, and the code below then raises it to the component and
				// dependent times.
				Basin middleEarth = this.acquire ();
				this.lastModifiedTime = new HecTime (middleEarth.getLastModifiedTime ());
				HecTime time = middleEarth.getLastComponentModifiedTime ();
				if (time.isDefined ())
				{
					if (!this.lastModifiedTime.isDefined ())
						this.lastModifiedTime.set (time);
					else if (time.greaterThan (this.lastModifiedTime))
						this.lastModifiedTime.set (time);
				}
				time = middleEarth.getLastDependentModifiedTime ();
				if (time.isDefined ())
				{
					if (!this.lastModifiedTime.isDefined ())
						this.lastModifiedTime.set (time);
					else if (time.greaterThan (this.lastModifiedTime))
						this.lastModifiedTime.set (time);
				}
				// If no other caller acquired the model meanwhile, this release brings the count
				// back to zero, which closes the basin again, so this getter costs a full open and
				// close.
				this.release ();
				chron = new HecTime (this.lastModifiedTime);
			}
			else
				chron = new HecTime (this.lastModifiedTime);
		}

		return chron;
	}

		// -- Modifiers ------------------------------------------------ //

	/**  Attaches an observer to this basin model.
	 *   @param obs - The listener to notify of basin events.
	 */
	public void addObserver (BasinObserver obs)
	{
		// Additions and removals lock on the list itself, the same monitor the notify methods use
		// when they copy it.
		synchronized (this.observers)
		{
			this.observers.add (obs);
		}
	}

	/**  Removes the given observer from this basin model.
	 *   @param obs - The listener to remove as an observer.
	 */
	public void removeObserver (BasinObserver obs)
	{
		synchronized (this.observers)
		{
			this.observers.remove (obs);
		}
	}

		// -- Compute : Library mechanics ------------------------ //

	/**  Flag indicating if the model is currently opened, and ready for use.
	 */
	public boolean isLoaded ()
	{
		this.referenceLock.lock ();
		try
		{
			// Both conditions are required: the count can be positive while the basin is null, for
			// example when release has reset the count of a model that was never opened.
			return ((this.referenceCount.get () > 0) && (this.model != null));
		}
		finally
		{
			this.referenceLock.unlock ();
		}
	}

	/** Returns this model for use by the Java interface. This will open
	 *  the model from its file if it is not currently active, and
	 *  will increment the current reference count, whether the model was already
	 *  open or not.
	 */
	public Basin acquire ()
	{
		this.referenceLock.lock ();
		try
		{
			// The count is raised before the null check, so a caller that finds the basin already
			// open still owns one reference and must release it.
			this.referenceCount.incrementAndGet ();

			// Only an unopened model reaches openModel; passing null makes it resolve the file
			// against the project directory.
			if (this.model == null)
			{
				try
				{
					this.openModel (null);
				}
				catch (RuntimeException | Error ex)
				{
					this.referenceCount.decrementAndGet ();
					throw ex;
				}
			}

			return this.model;
		}
		finally
		{
			this.referenceLock.unlock ();
		}
	}

	/** acquire () under the names 002/003 call it; pair each with one release. */
	public Basin getBasin () { return this.acquire (); }
	public Basin getModel () { return this.acquire (); }
	public Basin getBasinModel () { return this.acquire (); }
	public void load () { this.acquire (); }

	/** Writes the open basin to its file and takes its time as the last modified time. */
	public void save ()
	{
		Basin basin = this.acquire ();
		try { if (basin.save () == 0) this.updateModifiedTime (basin.getLastModifiedTime ()); }
		finally { this.release (); }
	}

	/** Takes a newer modified time from the open basin, telling observers; an unopened model is left as it is. */
	public void refresh ()
	{
		if (this.isLoaded ())
			this.updateModifiedTime (this.getModifiedTime ());
	}
	public void update () { this.refresh (); }

	/** Returns the index of the basin model in the current HMS Model's
	 *  collection of basin models.
	 */
	public int getProjectIndex ()
	{
		// The model's file is resolved against the directory of the project registered in
		// ModelRegistry.
		String projectPath = ModelRegistry.getProject ().projectDirectory ();
		return this.lookupFile (projectPath);
	}

	/** Returns the index of the basin model in the current HMS Model's
	 *  collection of basin models, resolving its file against the given path.
	 */
	public int lookupFile (String basePath)
	{
		// The result is 0 when no basin is open, -1 when the file cannot be resolved, and
		// otherwise whatever index the basin finds for the absolute path.
		this.referenceLock.lock ();
		try
		{
			// If the model is not open, then return 0
			if (this.model == null)
				return 0;
			else
			{
				// Determine the absolute filename for this model.
				String absolute = DataTimeUtil.getAbsolutePath (basePath, this.model.filename ());

				// If not available, then error
				if (absolute.length () == 0)
				{
					// An empty absolute path is reported to the display list at error level,
					// naming the basin, before -1 is returned.
					ErrorProcessor.notifyError (10141, new Object[] { this.model.name () }, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
					return -1;
				}
				// Look up the index using the absolute filename.
				else
					return this.model.findIndex (absolute);
			}
		}
		finally
		{
			this.referenceLock.unlock ();
		}
	}

	public void printSummary (PrintWriter writer)
	{
		// The summary uses the unlocked getters and the display-form date and time, then writes an
		// "End:" line and a blank line.
		writer.println ("Basin: " + this.getName2 ());
		writer.println ("     Filename: " + this.getFilename2 ());
		writer.println ("     Description: " + this.getDescription2 ());
		writer.println ("     Last Modified Date: " + this.getDateText ());
		writer.println ("     Last Modified Time: " + this.getTimeText ());
		writer.println ("End:");
		writer.println ();
		return;
	}

		// -- Modifiers ------------------------------------------------ //

	/** Assigns a new name to the model, and derives the filename from it.
	 *
	 * @param newName The new name to assign to the model.
	 */
	protected void setName (String newName)
	{
		this.contentLock.lock ();
		try
		{
			if (newName != null)
			{
				this.name = newName;
				// Renaming always rebuilds the file name from the new name with a ".basin"
				// extension, so the two never go out of step; a null name leaves both unchanged.
				this.filename = DataTimeUtil.buildFilename (this.name, ".basin");
			}
		}
		finally
		{
			this.contentLock.unlock ();
		}
	}

	/** Assigns a new description to the model.
	 *
	 * @param newDescription The new description to assign to the model.
	 */
	protected void setDescription (String newDescription)
	{
		this.contentLock.lock ();
		try
		{
			// A null description is ignored rather than stored.
			if (newDescription != null)
				this.description = newDescription;
		}
		finally
		{
			this.contentLock.unlock ();
		}
	}

	/** Assigns a new lastModified Time to the model. This method provides
	 *  a mechanism for updating our internal cache.
	 */
	protected void updateModifiedTime (HecTime newTime)
	{
		// The first time a defined value is set over an undefined cache, observers are not
		// notified. An older or equal time is ignored, and only a strictly later time replaces the
		// cache and is sent to observers.
		if (!this.lastModifiedTime.isDefined ())
			this.lastModifiedTime.set (newTime);
		else if (newTime.greaterThan (this.lastModifiedTime))
		{
			this.lastModifiedTime.set (newTime);
			this.notifyTimeUpdated (this.lastModifiedTime);
		}
	}

	/** Releases one reference to the model, closing it when no references remain.
	 */
	public void release ()
	{
		this.referenceLock.lock ();
		try
		{
			// Make sure we don't close the model unless we have to.
			int count = this.referenceCount.decrementAndGet ();
			// Only the release that brings the count exactly to zero tears the basin down. A
			// release beyond that drives the count negative, and the check after this block puts
			// it back to 0.
			if (count == 0)
			{
				// Observers hear modelClosing before anything is closed, so they can still use the
				// basin.
				this.notifyModelClosing ();

				// Look up the model's index in the project.
				this.getProjectIndex ();

				// Clean up the data holder's handle.
				try
				{
					// The data holder is closed first. A NullPointerException, for example when no
					// basin was ever opened, is logged so the teardown continues, and the
					// dependent data components are then collected from the basin while it is
					// still available.
					this.dataHolder.close ();
					this.dataHolder = null;
				}
				catch (NullPointerException ex)
				{
					LOGGER.log (Level.WARNING, ex, ex::getMessage);
				}

				// Make sure we have a model.
				if (this.model != null)
					this.loadComponents (this.model);

				// Properly clean up the model.
				try
				{
					// The basin is set to null in the finally block even if releaseReferences
					// fails, so the next acquire always reopens the file.
					this.model.releaseReferences ();
				}
				catch (NullPointerException ex)
				{
					LOGGER.log (Level.WARNING, ex, ex::getMessage);
				}
				finally
				{
					this.model = null;
				}

				this.notifyModelClosed ();
				if (BasinModel.verbose)
				{
					HecTime time = new HecTime (10);
					time.setCurrent ();
					System.out.println ("Closing basin model \"" + this.getName () + "\" at " + time.dateAndTime ());
				}
			}

			// Make sure the reference count is sane.
			if (count < 0)
				this.referenceCount.set (0);
		}
		finally
		{
			this.referenceLock.unlock ();
		}
	}

	/** Convenience method for closing the model together with its sinks,
	 *  observers and components.
	 */
	public void closeResources (boolean notify)
	{
		// Forces the basin closed first, then closes the three sinks. Each sink close has its own
		// try block, so one missing sink does not stop the rest.
		this.releaseModel (notify);

		// Close the basin record sink.
		try
		{
			// A NullPointerException from any of these closes is only logged.
			this.recordSink.close ();
		}
		catch (NullPointerException ex)
		{
			LOGGER.log (Level.WARNING, ex, ex::getMessage);
		}

		// Close the basin depth sink.
		try
		{
			this.depthSink.close ();
		}
		catch (NullPointerException ex)
		{
			LOGGER.log (Level.WARNING, ex, ex::getMessage);
		}

		// Close the basin time series sink.
		try
		{
			this.timeseriesSink.close ();
		}
		catch (NullPointerException ex)
		{
			LOGGER.log (Level.WARNING, ex, ex::getMessage);
		}

		// Close all of the observers.
		List<BasinObserver> existing = null;
		synchronized (this.observers)
		{
			// Observers are closed from a copy while the lock is held, and the live list is
			// cleared afterwards, so every observer registered at this point is closed once and
			// then forgotten.
			existing = new ArrayList<BasinObserver> (this.observers);

			for (BasinObserver basin : existing)
				basin.close ();
			this.observers.clear ();
		}
		existing = null;

		// Close all the components.
		List<BasinComponent> components = null;
		synchronized (this.components)
		{
			// Components get the same treatment: each is closed from a copy, then the live list is
			// emptied.
			components = new ArrayList<BasinComponent> (this.components);

			for (BasinComponent aComponent : components)
				aComponent.close ();
			this.components.clear ();
		}
		components = null;

		return;
	}

	/** Closes the basin model regardless of its reference count.
	 */
	public void releaseModel (boolean notify)
	{
		this.referenceLock.lock ();
		try
		{
			// Notify the application that we are in the process of closing a model.
			this.notifyModelClosing ();

			// Look up the model's index in the project when requested.
			if (notify)
				this.getProjectIndex ();

			// Close the data holder.
			try
			{
				// Unlike release, this ignores the reference count. The data holder and the basin
				// are handled through Optional, so a model that is not open is skipped without an
				// exception, and the count is then reset to 0 so the next acquire reopens the
				// file.
				Optional.ofNullable (this.dataHolder).ifPresent (BasinDataHolder::close);
				this.dataHolder = null;
			}
			catch (NullPointerException ex)
			{
				LOGGER.log (Level.WARNING, ex, ex::getMessage);
			}

			// Properly release the associated model.
			try
			{
				// No dependent components are collected on this path, unlike in release.
				Optional.ofNullable (this.model).ifPresent (Basin::releaseReferences);
			}
			catch (NullPointerException ex)
			{
				LOGGER.log (Level.WARNING, ex, ex::getMessage);
			}
			finally
			{
				this.model = null;
			}

			// Reinitialize the reference count.
			this.referenceCount.set (0);

			// Notify interested parties that the model has been closed.
			this.notifyModelClosed ();
		}
		finally
		{
			this.referenceLock.unlock ();
		}

		return;
	}

	/** Opens this basin model for use by the Java interface.
	 */
	private Basin openModel (String currFileName)
	{
		this.referenceLock.lock ();
		try
		{
			if (BasinModel.verbose)
			{
				HecTime time = new HecTime (10);
				time.setCurrent ();
				System.out.println ("Begin opening basin model \"" + this.getName () + "\" at " + time.dateAndTime ());
			}
			// Modify the filename to include the project's path.
			String currFilePath;
			// A null or empty argument means the project directory is the base path; otherwise the
			// argument itself is used as the directory the file name is resolved against.
			if ((currFileName == null) || (currFileName.length () <= 0))
				currFilePath = ModelRegistry.getProject ().projectDirectory ();
			else
				currFilePath = currFileName;

			String absolute = DataTimeUtil.getAbsolutePath (currFilePath, this.filename);
			// The basin is opened with the registered model's settings. The data holder is rebuilt
			// around the new basin so it never refers to a previously closed basin.
			this.model = Basin.open (absolute, currFilePath, ModelRegistry.getModel ().getSettings (), true, false);
			this.dataHolder = new BasinDataHolder (this, this.model);
			// The modified flag is cleared right after opening, and the stored update and modified
			// flags are then loaded from the basin.
			this.model.setModified (false);

			// Load the update and modified flags from the basin.
			this.model.loadUpdateFlags ();
			this.model.loadModifiedFlags ();

			// Update the collection's metadata if required.
			if (!this.lastModifiedTime.isDefined ())
				this.lastModifiedTime.set (this.model.getLastModifiedTime ());

			// Reset the components.
			this.initComponents ();

			// Notify the UI that the model has been opened.
			this.notifyModelOpened ();

			if (BasinModel.verbose)
			{
				HecTime time = new HecTime (10);
				time.setCurrent ();
				System.out.println ("Finished opening basin model \"" + this.getName () + "\" at " + time.dateAndTime ());
			}
			return this.model;
		}
		finally
		{
			this.referenceLock.unlock ();
		}
	}

	/** Internal method for retrieving the data components from a basin. This
	 *  is called when the model is released.
	 */
	private void loadComponents (Basin basin)
	{
		// Retrieve the dependent data from the model.
		DataSet dependency = basin.getDependentData ();
		// A basin with no dependent data adds no components.
		if (dependency.size () < 1)
			return;

		// Construct the list of data references.
		Iterator items = dependency.iterator ();

		// Synchronize the list of components
		DataGage gage;
		// Each dependent data reference is matched on its type value and then looked up by name in
		// a registry store. A reference whose data cannot be found is skipped, so only resolved
		// data becomes a component.
		synchronized (this.components)
		{
			// Loop through all of the data components.
			while (items.hasNext ())
			{
				// Initialize the component reference.
				BasinComponent component = null;

				// Retrieve the data reference.
				DataReference reference = (DataReference) items.next ();
				// This branch wraps a gage found through ModelRegistry.findSeries as a series
				// component.
				if (reference.getType ().equals (0))
				{
					gage = ModelRegistry.findSeries (reference.getName (), (GageType) reference.getType ());
					if (gage == null)
						continue;

					// Define a basin series.
					BasinSeriesWrapper series = new BasinSeriesWrapper (this, gage);

					// Add the reference to the collection.
					this.components.add (series);
				}
				else if (reference.getType ().equals (1))
				{
					PairedData paired = ModelRegistry.getPointStore ().getRecord (reference.getName (),
						(PairedDataType) reference.getType ());
					// Paired data becomes a collection component only if it is pattern, junction
					// or table data; any other subclass leaves component null and is not added.
					if (paired == null)
						continue;
					else if (paired instanceof PatternData2)
						component = new BasinCollectionWrapper (this, (PatternData2) paired);
					else if (paired instanceof JunctionData)
						component = new BasinCollectionWrapper (this, (JunctionData) paired);
					else if (paired instanceof TableData)
						component = new BasinCollectionWrapper (this, (TableData) paired);

					// The null check also covers paired data of a subclass that none of the
					// branches above handles.
					if (component != null)
						this.components.add (component);
				}
				else if (reference.getType ().equals (2))
				{
					// This branch wraps a grid record found through ModelRegistry.findRecord as a
					// grid component.
					GridRecord gridRec = ModelRegistry.findRecord (reference.getName (), (GridType) reference.getType ());
					if (gridRec == null)
						continue;

					// Define a basin grid.
					BasinGridWrapper grid = new BasinGridWrapper (this, gridRec);

					// Add the reference to the collection.
					this.components.add (grid);
				}
			}
		}
	}

	/** Closes and clears the data components for this object.
	 */
	private void initComponents ()
	{
		// Lock the component arraylist.
		synchronized (this.components)
		{
			// Clean up all the components.
			for (BasinComponent aComponent : this.components)
				aComponent.close ();

			// Clear out the component list.
			this.components.clear ();
		}
	}

	/** Sends the BasinModel Opened message to all registered observers.
	 */
	private void notifyModelOpened ()
	{
		// Make a local copy of the observer list.
		List<BasinObserver> existing = null;
		synchronized (this.observers)
		{
			// The list is copied under the lock and the callbacks run on the copy outside it. An
			// observer may therefore add or remove observers during its callback, and the lock is
			// not held while observer code runs.
			existing = new ArrayList<BasinObserver> (this.observers);
		}

		// Loop through all existing observers in the copied list,
		// Notifying them of the model's opening.
		for (BasinObserver basinObserver : existing)
			basinObserver.modelOpened (this.model);
	}

	/** Sends the BasinModel Closing message to all registered observers.
	 */
	private void notifyModelClosing ()
	{
		// Make a local copy of the observer list.
		List<BasinObserver> existing = null;
		synchronized (this.observers)
		{
			// This closing notice is sent by both release and releaseModel before any resource is
			// closed.
			existing = new ArrayList<BasinObserver> (this.observers);
		}

		// Loop through all existing observers in the copied list,
		// Notifying them that the model is closing.
		for (BasinObserver basin : existing)
			basin.modelClosing ();
	}

	/** Sends the BasinModel Closed message to all registered observers.
	 */
	private void notifyModelClosed ()
	{
		// Make a local copy of the observer list.
		List<BasinObserver> existing = null;
		synchronized (this.observers)
		{
			existing = new ArrayList<BasinObserver> (this.observers);
		}

		// Loop through all existing observers in the copied list,
		// Notifying them that the model has closed.
		for (BasinObserver observer : existing)
			observer.modelClosed ();
	}

	/** Sends the BasinModel Timestamp message to all registered observers.
	 */
	private void notifyTimeUpdated (HecTime time)
	{
		// Make a local copy of the observer list.
		List<BasinObserver> existing = null;
		synchronized (this.observers)
		{
			// Observers receive the cache object itself, not a copy of the time.
			existing = new ArrayList<BasinObserver> (this.observers);
		}

		// Loop through all existing observers in the copied list,
		// Notifying them of the new modification time.
		for (BasinObserver observer : existing)
			observer.timeUpdated (time);
	}

	@Override
	public int compareTo (Object comparand)
	{
		// The cast throws ClassCastException for anything other than a BasinModel, and the
		// ordering is by name only, the same as in equals.
		return this.compareByName ((BasinModel) comparand);
	}
}
