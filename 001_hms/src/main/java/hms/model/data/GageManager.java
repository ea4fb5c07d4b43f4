/*
 * Keeps every data gage of a project in one map per gage type, each map ordered by a shared
 * collator, and guards edits with a reentrant lock. Adding, copying, importing, renaming and
 * removing gages all take that lock and refuse to act when saving is not permitted. They report
 * problems to ErrorProcessor rather than throwing, and they tell listeners of each change only
 * after the lock is released. The constructor builds the per-type maps and then calls load, which
 * reads the gage file named by getFilePath block by block and builds each gage through createGage.
 * saveToFile writes a header and then asks every gage to write its own description, so load and
 * saveToFile share one file layout.
 */
package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.VersionInfo;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;
import hms.model.ModelComponent;
import hms.model.ModelListener;
import hms.model.Project;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.frequency.PrecipMethod;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.Collator;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

/**
 * Holds a collection of {@link DataGage}. Provides methods for 
 * manipulating the collection including load and save operations.
 */
public class GageManager extends ModelComponent {

  /* Has both project and directory pointers. The file path comes from the
   * project, or from the directory when there is no project. */
  protected Project project;
  /**
   * Read by getFilePath only when project is null. The constructor sets it to an empty string and
   * only setDirectory replaces it, so with no project it must be set before save or a later load
   * can find a file.
   */
  protected String directory;
    
  /**
   * The outer key is the gage type. The inner maps key gages by getName4() and keep them in
   * collator order, so every listing comes out sorted by name within its type. Both levels are
   * synchronized wrappers, so any iteration over them must hold the wrapper's monitor, as
   * releaseReferences, getAllGages and size2 do.
   */
  private final Map<GageType, Map<String, DataGage>> gagesByType;
  /**
   * Makes multi-step edits atomic (check the name, build the gage, insert it), which the
   * synchronized maps cannot do alone. Because the lock is reentrant, addGage can call createGage
   * and truncateNames can call renameGage and save while already holding it.
   */
  private ReentrantLock lock;
  
  /**
   * Constructs the gage manager and loads its gage file.
   * @param project the hms project, may be null.
   * @param directory base directory handed to the loader.
   * @param properties load options.
   */
  public GageManager(Project project, String directory, HashMap<String,String> properties) {
    super("");
    this.project = project;
    // The directory argument is not stored; it reaches load below only as the base directory of
    // the load context.
    this.directory = "";
    
    // Only the types put below get a map. Any other type, such as UNKNOWN, maps to null, and the
    // NullPointerException catches in this class turn that null into an error report, a null or an
    // empty result.
    gagesByType = Collections.synchronizedMap(new HashMap<GageType,Map<String,DataGage>>());
    // One collator is shared by all sixteen TreeMaps, so every type orders names the same way.
    // TreeMap lookups treat names the collator ranks equal as the same key.
    final Collator stringComparator = DataComparators.collator();
    gagesByType.put(GageType.CROP_COEFFICIENT, Collections.synchronizedMap(new TreeMap<String, DataGage>(stringComparator)));
    gagesByType.put(GageType.ET_GAGE, Collections.synchronizedMap(new TreeMap<String, DataGage>(stringComparator)));
    gagesByType.put(GageType.FLOW_GAGE, Collections.synchronizedMap(new TreeMap<String, DataGage>(stringComparator)));
    gagesByType.put(GageType.PRECIP_GAGE, Collections.synchronizedMap(new TreeMap<String, DataGage>(stringComparator)));
    gagesByType.put(GageType.SEDIMENT_LOAD, Collections.synchronizedMap(new TreeMap<String, DataGage>(stringComparator)));
    gagesByType.put(GageType.RADIATION, Collections.synchronizedMap(new TreeMap<String, DataGage>(stringComparator)));
    gagesByType.put(GageType.STAGE_GAGE, Collections.synchronizedMap(new TreeMap<String, DataGage>(stringComparator)));
    gagesByType.put(GageType.SUNSHINE_HOURS, Collections.synchronizedMap(new TreeMap<String, DataGage>(stringComparator)));
    gagesByType.put(GageType.TEMPERATURE_GAGE, Collections.synchronizedMap(new TreeMap<String, DataGage>(stringComparator)));
    gagesByType.put(GageType.SWE_GAGE, Collections.synchronizedMap(new TreeMap<String, DataGage>(stringComparator)));
    gagesByType.put(GageType.WINDSPEED, Collections.synchronizedMap(new TreeMap<String, DataGage>(stringComparator)));
    gagesByType.put(GageType.CONCENTRATION, Collections.synchronizedMap(new TreeMap<String, DataGage>(stringComparator)));
    gagesByType.put(GageType.HUMIDITY, Collections.synchronizedMap(new TreeMap<String, DataGage>(stringComparator)));
    gagesByType.put(GageType.AIR_PRESSURE, Collections.synchronizedMap(new TreeMap<String, DataGage>(stringComparator)));
    gagesByType.put(GageType.ALTITUDE, Collections.synchronizedMap(new TreeMap<String, DataGage>(stringComparator)));
    gagesByType.put(GageType.PERCENT, Collections.synchronizedMap(new TreeMap<String, DataGage>(stringComparator)));
    
    // The lock must exist before load runs, because load reaches createGage, which locks it.
    // Swapping these two lines would throw a NullPointerException during construction.
    lock = new ReentrantLock(); 
    load(directory, properties, false);
  }
  
  /**
   * Delegates to releaseReferences, so the manager holds no gages afterwards.
   */
  public void dispose() {
    releaseReferences();
  }

  /**
   * Releases references to all gages and clears the collection.
   */
  @Override
  public void releaseReferences() {
    // Holding the outer map's monitor keeps other synchronized users from iterating while gages
    // are disposed; null entries are skipped rather than disposed. After the final clear the outer
    // map has no type keys at all, so from then on getGage returns null, countGages returns 0 and
    // getGages reports an error.
    synchronized(gagesByType) {
      Iterator<Map<String,DataGage>> iter1 = gagesByType.values().iterator();
      while(iter1.hasNext()) {
        Map<String,DataGage> gages = iter1.next();
        Iterator<DataGage> iter2 = gages.values().iterator();
        while(iter2.hasNext()) {
          Optional.ofNullable(iter2.next()).ifPresent(DataGage::dispose);
        }
        gages.clear();
      }
    }
    gagesByType.clear();
    super.releaseReferences();
  }

  /** 
   * Sets the directory for files. 
   */
  public void setDirectory(String directory) { this.directory = directory; }
  
  /**
   * Returns the gages of all types.
   * 
   * @return a new list of all gages.
   */
  public List<DataGage>getAllGages() {
    // Returns a fresh list that the caller may change; it does not follow later additions or
    // removals. Types come in the outer hash map's order, and names come in collator order within
    // each type.
    List<DataGage>theGages = new ArrayList<DataGage>();
    synchronized(gagesByType) {
      Iterator<Map<String,DataGage>> iter1 = gagesByType.values().iterator();
      while(iter1.hasNext()) {
        theGages.addAll(iter1.next().values());
      }
    }
    return theGages;
  }
  
  /**
   * Gets gage by name.
   * Returns null for missing argument or missing gage.
   * @param name name4 of gage
   * @param gageType type of gage
   * @return the gage or null.
   */
  public DataGage getGage(final String name, final GageType gageType) {
    // A type with no map makes the inner get throw, and the catch turns that into null, the same
    // as a missing name. gageType must not be null, since equals is called on it before the try.
    if (name == null || name.isEmpty() || gageType.equals(GageType.UNKNOWN)) return null;
    try {
      return gagesByType.get(gageType).get(name);
    } catch (NullPointerException e) {
      return null;
    }
  }
  
  /**
   * @see hms.model.ModelComponent#getLastComponentModifiedTime()
   */
  @Override
  public HecTime getLastComponentModifiedTime() {
    // The value is the latest series start time over all gages. For each gage, the start time for
    // its data source's variant name replaces outputTime when outputTime is still undefined or the
    // new time is greater. Example: starts of 01 Jan 2000 and 05 Jan 2000 give 05 Jan 2000. With
    // no gages, or no defined starts, the result stays undefined.
    HecTime outputTime = new HecTime();
    for(DataGage jeg : getAllGages()) {
      String variant = jeg.getDataSource().getVariant().getName();
      if(!outputTime.isDefined() && jeg.getStartTimeFromSeries(variant).isDefined()) {
        outputTime.set(jeg.getStartTimeFromSeries(variant));
      } else if(outputTime.isDefined() && jeg.getStartTimeFromSeries(variant).isDefined() 
        && jeg.getStartTimeFromSeries(variant).greaterThan(outputTime)) {
        outputTime.set(jeg.getStartTimeFromSeries(variant));
      }
    }
    return outputTime;
  }

  /**
   * @see hms.model.ModelComponent#getLastDependentModifiedTime()
   */
  @Override
  public HecTime getLastDependentModifiedTime() {
    // Always returns a new, undefined HecTime.
    return new HecTime();
  }

  /**
   * Gets list of gages of the specified type.
   * 
   * @param gageType A gage type
   * @return A list of gages of the specified type
   * Never returns null, but list may be empty if no matching gages.
   */
  public List<DataGage> getGages(GageType gageType) {
    // Copies the values so callers can iterate without holding the map's monitor. A type with no
    // map reports error 10400 with the type name and yields an empty list, never null.
    try { return new ArrayList<DataGage>(gagesByType.get(gageType).values());}
    catch (NullPointerException e) {
      Object [] args = {gageType.toString()};
      ErrorProcessor.notifyError(10400, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return new ArrayList<DataGage>();
    } 
  }
  
  /** 
   * Total number of gages of all types.
   * @see #countGages(GageType) 
  */
  public int size2() {
    // Sums countGages over every type key while holding the outer monitor; each inner size call
    // also synchronizes on its own map.
    int count = 0;
    synchronized(gagesByType) {
      Iterator<GageType> iter = gagesByType.keySet().iterator();
      while (iter.hasNext()) {
        count += countGages(iter.next());
      }
    }
    
    return count;
  }
  
  public int countGages(GageType gageType) {
    // A type with no map counts as zero instead of throwing.
    try { return gagesByType.get(gageType).size();}
    catch (NullPointerException e) { return 0; }
  }

  /**
   * Add a new empty DataGage to the GageManager.
   * Initializes its gageType to the indicated value.
   * A unique name will be assigned if the indicated name is null or empty.
   * Gives the gage a default time window if its variant has none.
   * @param name
   * @param description
   * @param gageType
   * @return the new gage, or null if the name exists or the gage type is invalid
   */
  public DataGage addGage(String name, String description, GageType gageType) {
    // When createGage refuses, it returns null, and the next line throws NullPointerException; the
    // empty catch absorbs it, so the method returns null and notifies no one. If the gage was
    // created but its data source or variant is null, the catch also fires, yet the gage stays in
    // the map and listeners are still told about it.
    DataGage result = null;
    lock.lock();
    try {
      result = createGage(name, description, gageType, false);
      Variant variant = result.getDataSource().getVariant();
      if (variant.getTimeWindowCount() == 0) {
        // A new gage with no time window gets one covering a single day, 01 Jan 2000 from 00:00 to
        // 24:00.
        result.addTimeWindow(variant, new HecTime("01 jan 2000", "00:00"), new HecTime("01 jan 2000", "24:00"));
      }
    } catch (NullPointerException e) {
    } finally { 
      // Listeners run only after the lock is released, so their callbacks never execute while this
      // thread holds it.
      lock.unlock();
      if (result != null)
        notifyAdded(result);
    }
    return result;
  }
  
  private DataGage createGage(String name, String description, GageType gageType, boolean loadingFile) {
    // loadingFile affects only the weighted-gage check below; every other rule, including this
    // permission check, also applies while reading the file.
    if (!savePermitted()) {
      ErrorProcessor.notifyError(10215, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      return null;
    }

    DataGage result = null;
    
    lock.lock();
    try {
      // A missing name becomes the first free "Gage n" (n counting from 1), and a warning names
      // the chosen name.
      if (name == null || name.isEmpty()) {
        name = makeUniqueName(gageType, "");
        Object [] args = {name};
        ErrorProcessor.notifyError(10401, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }
      
      // A type with no map makes this get return null and the next call throw. The catch at the
      // end then reports error 10400, and the method returns null.
      Map<String, DataGage> gagesOfType = gagesByType.get(gageType);
      // The lookup goes through the TreeMap's collator, so a name the collator ranks equal to an
      // existing one counts as a duplicate.
      if (gagesOfType.get(name) != null) {
        Object [] args = {name};
        ErrorProcessor.notifyError(10402, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        return null;
      }
      
      // Check weight gages
      if (!loadingFile && project != null && gageType.equals(GageType.PRECIP_GAGE) 
        && project.getMetNameList().size() > 0) {
        // Applies only outside file loading, only with a project, only for precipitation gages and
        // only when the project has met models. In every met model whose precipitation method is
        // WEIGHTED_GAGES, the weight list is scanned; a weight whose gage name equals the new name
        // under nameComparator blocks creation with error 10418.
        List<String> metnames = project.getMetNameList();
        boolean found = false;
        for (String name2 : metnames) {
          MetProxy proxy = project.getMetProxy(name2);
          if (proxy == null) { continue; }
          
          MetModel model = proxy.getModel();
          try {
            if (model.getPrecipMethod().equals(PrecipMethod.WEIGHTED_GAGES)) {
              List<?> weights = model.getSettings().get(DataKey.WEIGHTED_GAGES);
              if (weights != null && weights.size() > 0) {
                for (int i = 0; i < weights.size(); i++) {
                  // Elements of the weighted-gages list are cast to WeightedGage, so any other
                  // element type throws ClassCastException; the lock is still released by the
                  // outer finally.
                  WeightedGage theGage = (WeightedGage) weights.get(i);
                  if (DataComparators.nameComparator().equals(theGage.getGageName(), name)) {
                    found = true;
                    break;
                  }
                }
                if (found) { break; }
              }
            }
          } finally {
            // Runs for every proxy fetched, including the one that produced a match and any whose
            // model throws, so each getMetProxy call is paired with exactly one release.
            proxy.release();
          }
        }
        if (found) {
          Object [] args = {name};
          ErrorProcessor.notifyError(10418, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          return null;
        }
      }
      
      // The gage is stored under the built object's getName4() rather than the name argument, so
      // later lookups use whatever name the DataGage reports.
      result = new DataGage(name, description, gageType, this);
      gagesOfType.put(result.getName4(), result);
    } catch (NullPointerException e) {
      Object [] args = {gageType.toString()};
      ErrorProcessor.notifyError(10400, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    } finally {
      lock.unlock();
    }
    
    return result;
  }
  
  /**
   * Takes no lock and does not check savePermitted. An existing gage with the same type and name
   * is dropped, and listeners hear it was removed, before the given gage is stored and reported as
   * added. The dropped gage is not disposed. A null argument is returned with no effect.
   */
  public DataGage replaceGage(DataGage gage) {
    
    if (gage != null) {
      Map<String, DataGage> groups = gagesByType.get(gage.getGageType());
      DataGage original = groups.get(gage.getName4());
      
      if (original != null) {
        groups.remove(gage.getName4());
        notifyRemoved(original);
      }
      groups.put(gage.getName4(), gage);
      notifyAdded(gage);
    }
    return gage;
  }
  
  /**
   * Imports a copy of the given gage into the GageManager.
   * Returns the new imported gage, or null if cannot import.
   */
  public DataGage importGage(DataGage sourceGage, boolean copyDss, String targetDir) {

    // Returns null with a warning when saving is not permitted, and returns null silently for a
    // null source.
    if (!savePermitted()) {
      ErrorProcessor.notifyError(10215, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      return null;
    }
    if (sourceGage == null) { return null; }
    
    DataGage result = null;
    lock.lock();
    try {      
      /* imported gage must not replace existing gage of same name, so may rename */
      Map<String, DataGage> targetGages = gagesByType.get(sourceGage.getGageType());
      // A type with no map reports error 10630. Returning from inside the try still releases the
      // lock in finally, and since result is null nothing is announced.
      if (targetGages == null) { 
        Object [] args = {sourceGage.getGageType().toString()};
        ErrorProcessor.notifyError(10630, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        return null;
      }
      String newName = sourceGage.getName4();
      // A clash is resolved with a fresh "Gage n" name, not a variant of the source name, so an
      // imported gage never overwrites an existing one.
      if (!isNameAvailable(sourceGage.getGageType(), sourceGage.getName4())) {
        newName = makeUniqueName(sourceGage.getGageType(), "");
      }

      /* Create a gage with basic properties. */
      String fileName = DataTimeUtil.withExtension(ModelRegistry.getProject().name(), ".dss");
      String pathname = DataTimeUtil.joinPath(ModelRegistry.getProject().projectDirectory(), fileName);
      result = new DataGage(sourceGage, newName, pathname,  this);

      /* If the gage is a time series, see if we need to copy data and get a unique path.
       * As gage path may be same as that of the bounding DataGage, duplicate and rename paths */
      if (sourceGage.isNotManual() && copyDss) {
        // Copied records go to a separate file in the project directory, named with the project
        // name plus "_TimeSeries.dss".
        String dssFile = DataTimeUtil.withExtension(ModelRegistry.getProject().name() + "_TimeSeries", ".dss");
        String dssFullPath = DataTimeUtil.joinPath(ModelRegistry.getProject().projectDirectory(), dssFile);

        HecDSSUtilities targetDSS = new HecDSSUtilities();
        targetDSS.setDSSFileName(dssFullPath);
        /* Catalog the source records */  
        HecDSSUtilities sourceDSS = new HecDSSUtilities();
        sourceDSS.setDSSFileName(result.getSourceDssName());
        DSSPathname sourcePathname = new DSSPathname(result.getSourcePathname());
        // Setting the D part to "*" and appending "*" to the E part catalogs every block date and
        // every E part that starts with the original. Example: an E part of "1HOUR" becomes
        // "1HOUR*", which matches "1HOUR" and any longer name that starts with it.
        sourcePathname.setDPart("*");
        /* Match any suffix on the E part */
        sourcePathname.setEPart(sourcePathname.getEPart().concat("*"));
        String[] rawCatalog = sourceDSS.getCatalog(true, sourcePathname.toString());
        // List.of throws if getCatalog returns null or an array that contains a null.
        List<String> catalog = List.of(rawCatalog);
        
        /* If there are records, see if target file has identity; if not copy them over */
        if (catalog.isEmpty()) {
          /* No Records. */
        }
        else if (DataTimeUtil.containsName(catalog, targetDSS.DSSFileName())) {
          // When containsName matches the catalog against the target file's name, the paths are
          // renamed before copying. The records first go into a "$"-prefixed temporary file in the
          // project directory, where they can be duplicated under new pathnames without touching
          // the source file.
          HecDSSUtilities tempDSS = new HecDSSUtilities();
          String tempDssFullPath = DataTimeUtil.joinPath(ModelRegistry.getProject().projectDirectory(), "$" + dssFile);
          tempDSS.setDSSFileName(tempDssFullPath);
          tempDSS.copyRecordsInto(sourceDSS, new Vector(catalog));
  
          // The F part of the first catalog entry is the base for every renamed path, so all of
          // the gage's records get the same suffix.
          String fpart = new DSSPathname(catalog.get(0)).fPart();
          DSSPathname newPathname = new DSSPathname();
          /* Add a numbered suffix to the F part until the paths are not in the target file */
          Vector newCatalog = new Vector();
          newCatalog.addAll(catalog);
          // Tries suffixes "-2" through "-98". Each pass rewrites the F part of every path in
          // newCatalog, removing and reinserting at the same index so that entry j still
          // corresponds to catalog entry j. Example: F part "OBS" becomes "OBS-2", then "OBS-3" if
          // that still matches.
          for (int i=2; i<99; i++) {
            String fpart1 = fpart.concat("-" + Integer.toString(i));
            int n = catalog.size();
            for (int j=0; j<n; j++) {
              String aPathname = (String)newCatalog.remove(j);
              newPathname.setPathname(aPathname);
              newPathname.setFPart(fpart1);
              newCatalog.add(j, newPathname.pathname());
            }
  
            // At the first suffix with no match, the temporary file's records are duplicated to
            // the new paths, and those paths are copied into the target file. The gage is then
            // pointed at the target file and at its own pathname with the new F part, and the
            // temporary file is closed and deleted.
            if (!DataTimeUtil.containsName(newCatalog, targetDSS.DSSFileName())) {
              /* OK, ready to copy/rename original */
              tempDSS.duplicateRecords(new Vector(catalog), newCatalog);
  
              targetDSS.copyRecordsInto(tempDSS, newCatalog);
              result.setDssFileName(dssFile, true, false);
              DSSPathname newGageDSSPath = new DSSPathname();
              newGageDSSPath.setPathname(result.getSourcePathname());
              newGageDSSPath.setFPart(fpart1);
              result.setDssPathname(newGageDSSPath.pathname(), true);
              tempDSS.close();
              File f = new File(tempDssFullPath);
              f.delete();
              tempDSS = null;
              break;
            }
          }
          if (tempDSS != null) {
            tempDSS.close();
            new File(tempDssFullPath).delete();
          }
        } else {
          /* Copy original, no renaming needed */
          targetDSS.copyRecordsInto(sourceDSS, new Vector(catalog));
          // In this branch the gage keeps its pathname; only its DSS file name is switched to the
          // target file.
          result.setDssFileName(dssFile, true, true);
        }
        sourceDSS.close();
        targetDSS.close();
      }  
      
      // The new gage is stored under its getName4() key before the lock is released. Listeners
      // hear of it only after unlocking.
      if (result != null) {
        targetGages.put(result.getName4(), result);
      }
    } finally { 
      lock.unlock();
      if (result!=null)
        notifyAdded(result);
    }
    
    return result;
  }

  /**
   * Copies an existing gage to a new gage with the given name.
   * @return the new gage or null if it could not be copied.
   */
  public DataGage copyGage(String name, String newName, GageType gageType) {
    if (!savePermitted()) {
      ErrorProcessor.notifyError(10215, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      return null;
    }
    // name identifies the existing gage to copy. An empty newName is replaced with a generated
    // "Gage n" name and a warning.
    if (name == null  || name.isEmpty()) {
      ErrorProcessor.notifyError(10403, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return null;
    }

    DataGage result = null;
    lock.lock();
    try {
      if (newName == null || newName.isEmpty()) {
        newName = makeUniqueName(gageType, "");
        Object [] args = {newName};
        ErrorProcessor.notifyError(10401, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }
      // A name that is too long is cut to one character below the limit, not to the limit itself.
      // Example: with a limit of 32, a 40-character name keeps its first 31 characters. The
      // duplicate check that follows tests the cut name.
      if (newName.length() > FieldLimits.NEW_NAME.maxLength()) {
        Object [] args = {newName, Integer.toString(FieldLimits.NEW_NAME.maxLength())};
        ErrorProcessor.notifyError(10417, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        newName = newName.substring(0, FieldLimits.NEW_NAME.maxLength() - 1);
      }
      
      final Map<String, DataGage> gagesOfType = gagesByType.get(gageType);
      // The target name is checked before the source is looked up, so a taken name reports 10402
      // even when the source gage does not exist.
      if (gagesOfType.get(newName) != null) {
        Object [] args = {newName};
        ErrorProcessor.notifyError(10402, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        return null;
      }

      DataGage gage = gagesOfType.get(name);
      
      if (gage == null) {
        Object [] args = {name};
        ErrorProcessor.notifyError(10404, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        return null;
      }
      
      // The copy is built by DataGage's copy constructor and stored under its own getName4()
      // value.
      result = new DataGage(gage, newName, this);
      gagesOfType.put(result.getName4(), result);
      
    } catch (NullPointerException e) {
      Object [] args = {gageType.toString()};
      ErrorProcessor.notifyError(10400, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    } finally {
      lock.unlock();
      if (result!=null)
        notifyAdded(result);
    }
    
    return result;
  }
  
  /**
   * Renames a gage within one type and returns it, or returns null after an error report.
   * Validation matches copyGage: an empty new name is replaced with a generated name, a long name
   * is truncated to one below the limit, and a name already taken is rejected.
   */
  public DataGage renameGage(String oldName, String newName, GageType gageType) {
    if (!savePermitted()) {
      ErrorProcessor.notifyError(10215, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      return null;
    }
    if (oldName == null  || oldName.isEmpty()) {
      ErrorProcessor.notifyError(10405, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return null;
    }
    
    DataGage result = null;
    lock.lock();
    try {
      if (newName == null || newName.isEmpty()) {
        newName = makeUniqueName(gageType, "");
        Object [] args = {newName};
        ErrorProcessor.notifyError(10401, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }
      if (newName.length() > FieldLimits.NEW_NAME.maxLength()) {
        Object [] args = {newName, Integer.toString(FieldLimits.NEW_NAME.maxLength())};
        ErrorProcessor.notifyError(10417, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        newName = newName.substring(0, FieldLimits.NEW_NAME.maxLength() - 1);
      }
      
      final Map<String, DataGage> gagesOfType = gagesByType.get(gageType);
      if (gagesOfType.get(newName) != null) {
        Object [] args = {newName};
        ErrorProcessor.notifyError(10402, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        return null;
      }

      result = gagesOfType.get(oldName);
      
      if (result == null) {
        Object [] args = {oldName};
        ErrorProcessor.notifyError(10404, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        return null;
      }
      
      // The gage is removed under its current key and put back after the rename calls, keyed by
      // whatever getName4() reports at that point, so the TreeMap position matches the gage's name
      // after renameCatalog and renameDssFile.
      gagesOfType.remove(result.getName4());
      // For manual-entry gages (isNotManual false), the catalog entries are renamed from oldName
      // to newName; every gage then has renameDssFile called with the new name.
      if (!result.isNotManual()) {
        result.renameCatalog(oldName, newName);
      } 
      result.setGageName(newName);
      gagesOfType.put(result.getName4(), result);
      
    } catch (NullPointerException e) {
      Object [] args = {gageType.toString()};
      ErrorProcessor.notifyError(10400, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    } finally {
      lock.unlock();
      // Listeners receive the old name together with the renamed gage, after the lock is released.
      if (result!=null)
        notifyRenamed(oldName, result);
    }
    
    return result;
  }
  
  /**
   * Returns 0 on success. It returns -1 when saving is refused, when the name is not found
   * (reported only as a note) or when the type has no map.
   */
  public int removeGage(String name, GageType gageType) {
    if (!savePermitted()) {
      ErrorProcessor.notifyError(10215, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      return -1;
    }

    DataGage gage = null;
    lock.lock();
    try {
      final Map<String, DataGage> gagesOfType = gagesByType.get(gageType);
      gage = gagesOfType.get(name);
      if (gage == null) {
        Object [] args = {name};
        ErrorProcessor.notifyError(10406, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        return -1;
      }
      
      gagesOfType.remove(gage.getName4());
      // For manual-entry gages, the stored records are deleted using the gage's DSS file and path,
      // either of which may be null, unless a gage named so in other case is left: the store's
      // catalog is blind to case, so they are its records too. The gage is disposed before
      // listeners hear of the removal, so they receive an already disposed object.
      if (!gage.isNotManual() && gagesOfType.keySet().stream().noneMatch(name::equalsIgnoreCase)) { 
        gage.deleteCatalog(gage.getSourceBPart(), gage.getSourceEPart()); 
      }
      gage.dispose();
    } catch (NullPointerException e) {
      Object [] args = {gageType.toString()};
      ErrorProcessor.notifyError(10400, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return -1;
    } finally {
      lock.unlock();
      if (gage != null)
        notifyRemoved(gage);
    }
    
    return 0;
  }

  /**
   * Collects the gages of the given type that have a non-empty station id, and runs a DataTrimmer
   * over them bounded by earliestDate. Gages of other types, and gages without a station id, are
   * left alone. getStationId must not return null, since isEmpty is called on it.
   */
  public void trimData(GageType gType, ZonedDateTime earliestDate) {
    final Set<DataGage> xtrim = this.getAllGages().stream()
    .filter(g -> g.getGageType().equals(gType))
    .filter(g -> !g.getStationId().isEmpty())
    .collect(Collectors.toSet());
    
    hms.model.data.trim.DataTrimmer.create().forGages(xtrim).until(earliestDate).build().run();
  }

  /** 
   * Remove any time series existing between start/end.
   * Set these times for the gage. Update gage elsewhere. 
   */
  public DataGage setValues(String gageName, GageType gageType, String timeSeriesPathname, 
    HecTime startTime, HecTime endTime) {
    if (!savePermitted()) {
      ErrorProcessor.notifyError(10215, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      return null;
    }
    
    // Manual entry and external DSS sources use DataSource2's active variant, and modifiable DSS
    // uses DssDataSource's variant. Any other source type leaves variant null, and that null is
    // passed on to addTimeWindow.
    DataGage gage = getGage(gageName, gageType);

    if (gage!=null) {
      Variant variant = null;
      if (gage.getSourceType().equals(GridEntryType.MANUAL_ENTRY)) {
        DataSource2 src = (DataSource2)gage.getDataSource();
        variant = src.getActiveVariant();
      } else if (gage.getSourceType().equals(GridEntryType.EXTERNAL_DSS)) {
        DataSource2 src = (DataSource2)gage.getDataSource();
        variant = src.getActiveVariant();
      } else if (gage.getSourceType().equals(GridEntryType.MODIFIABLE_DSS)) {
        DssDataSource src = (DssDataSource)gage.getDataSource();
        variant = src.getVariant();
      } 
      
      // Listeners hear of the new window only when addTimeWindow returns true.
      if (gage.addTimeWindow(variant, startTime, endTime)) {
        notifyValueSet(gage, timeSeriesPathname, startTime, endTime);
      }
    }
    return gage;
  }


  /** 
   * Do not remove existing time series. Append between start/end.
   * Set these times for the gage. Update gage elsewhere. 
   */
  public DataGage appendValues(String gageName, GageType gageType, String timeSeriesPathname, 
    HecTime startTime, HecTime endTime) {
    if (!savePermitted()) {
      ErrorProcessor.notifyError(10215, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      return null;
    }
    
    DataGage gage = getGage(gageName, gageType);

    if (gage!=null) {
      Variant variant = null;
      if (gage.getSourceType().equals(GridEntryType.MANUAL_ENTRY)) {
        DataSource2 src = (DataSource2)gage.getDataSource();
        variant = src.getActiveVariant();
      } else if (gage.getSourceType().equals(GridEntryType.EXTERNAL_DSS)) {
        DataSource2 src = (DataSource2)gage.getDataSource();
        variant = src.getActiveVariant();
      } else if (gage.getSourceType().equals(GridEntryType.MODIFIABLE_DSS)) {
        DssDataSource src = (DssDataSource)gage.getDataSource();
        variant = src.getVariant();
      } 
      // Listeners are told only when the gage has no intervals between startTime and endTime for
      // the variant, so an append is never reported over existing data.
      if (gage.addTimeWindow(variant, startTime, endTime)) {
        notifyValueAppended(gage, timeSeriesPathname, startTime, endTime);
      }

    }
    return gage;
  }

 
  /** 
   * Check the record and period times against the gage's time window.
   * Listeners are notified when the check returns 0. 
   */
  public DataGage setPeriodValues(String gageName, GageType gageType, HecTime recordStartTime, HecTime recordEndTime,
      HecTime periodStartDate, HecTime periodEndDate) {
    
    // Unlike setValues and appendValues, this method does not check savePermitted; it only looks
    // up the gage and may notify.
    DataGage gage = getGage(gageName, gageType);

    if (gage!=null) {
      Variant variant = null;
      if (gage.getSourceType().equals(GridEntryType.MANUAL_ENTRY)) {
        DataSource2 src = (DataSource2)gage.getDataSource();
        variant = src.getActiveVariant();
      } else if (gage.getSourceType().equals(GridEntryType.EXTERNAL_DSS)) {
        DataSource2 src = (DataSource2)gage.getDataSource();
        variant = src.getActiveVariant();
      } else if (gage.getSourceType().equals(GridEntryType.MODIFIABLE_DSS)) {
        DssDataSource src = (DssDataSource)gage.getDataSource();
        variant = src.getVariant();
      } 
      
      // A checkTimeWindow result of 0 triggers notifyValuesSet, with the variant's name passed
      // where the other notifiers pass a pathname. variant must be non-null here, because getName
      // is called on it.
      if (gage.changeTimeWindow(variant, recordStartTime, recordEndTime, periodStartDate, periodEndDate) == 0) {
        notifyValuesSet(gage, variant.getName(), recordStartTime, recordEndTime, periodStartDate, periodEndDate);
      }
    }
    return gage;
  }

  /**
   * Saves this to a file.
   * @param fullPathname full path name to the file.
   * @return 0 on success or -1 on failure
   */
  public int saveToFile(String fullPathname) {
    if (!savePermitted()) {
      // A skipped save returns 0, the same code as a completed write.
      return 0;
    }
    
    lock.lock();
    try {
      // The version set here is the one written into the header below through savedModelVersion().
      setSavedModelVersion(VersionInfo.versionFor(3));
      File file = new File(fullPathname);
      if(!file.exists()) {
        try {
          // A failed create is ignored here; the canWrite check that follows turns it into error
          // 10412 and a return of -1.
          file.createNewFile();
        } catch (IOException ioe) {
        }
      }
      if (!file.canWrite()) {
        Object [] args = {fullPathname};
        ErrorProcessor.notifyError(10412, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        return -1;
      }
      
      PrintWriter printWriter = null;
      try {
        printWriter = new PrintWriter(new FileWriter(file));
        
        // load looks for the entry names "gagemanager", "version", "FilepathSeparator" and "end"
        // in the first block it reads back from these header lines.
        printWriter.println("Gage Manager: " + ModelRegistry.getProject().name());
        printWriter.println("     Version: " + savedModelVersion());
        printWriter.println("     Filepath Separator: " + System.getProperty("file.separator"));
        printWriter.println("End:");
        printWriter.println("");
        
        // Gages are written type by type, each type's gages in collator name order, and
        // writeDescription decides the content of each gage's block.
        Iterator<Map<String, DataGage>> iter = gagesByType.values().iterator();
        while (iter.hasNext()) {
          Map<String, DataGage> gages = iter.next();
          Iterator<DataGage> gageIter = gages.values().iterator();
          while (gageIter.hasNext()) {
            gageIter.next().writeDescription(printWriter);
          }
        }
        // Returning here still runs both finally blocks: the writer is closed first, then the lock
        // is released. Because PrintWriter does not throw on write failures, only the FileWriter
        // constructor's IOException reaches the catch.
        return 0;
      } catch (IOException ioe) {
        System.out.println("File IO Exception: " + fullPathname);
        System.out.println(ioe.getMessage());
        ioe.printStackTrace();
        Object [] args = {fullPathname};
        ErrorProcessor.notifyError(10413, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        return -1;
      } finally {
        if(printWriter != null) {
          printWriter.close();
        }
      }
    } finally {
      lock.unlock();
    }
  }
  
  public String getFilePath() {
    // With a project, the path is the project name plus ".gage" inside
    // DataComparators.defaultDirectory(). Without one, the directory field is returned as the
    // whole path, so it must name the file itself.
    String retval = "";
    
    if(project != null) {
      String filename = DataTimeUtil.withExtension(project.name(), ".gage");
      retval = DataTimeUtil.joinPath(DataComparators.defaultDirectory(), filename);        
    } else {
      retval = directory;
    }
    
    return retval;
  }
  
  public HashSet<String> getDssFileNames() {
    // Only gages that are not on manual entry and have a non-empty source DSS name contribute. The
    // set drops repeats when several gages share a file, and its order is unspecified.
    HashSet<String> retVal = new HashSet<String>();
    Iterator<Map<String, DataGage>> iter = gagesByType.values().iterator();
    while (iter.hasNext()) {
      Map<String, DataGage> gages = iter.next();
      Iterator<DataGage> gageIter = gages.values().iterator();
      while (gageIter.hasNext()) {
        DataGage gage = gageIter.next();
        if (gage.isNotManual()) {
          String dssFile = gage.getSourceDssName();
          if (dssFile != null && !dssFile.isEmpty())
            retVal.add(gage.getSourceDssName());
        }
      }
    }
    return retVal;
  }

  public int save() {
    // Writes to whatever path getFilePath gives at the moment of the call.
    return saveToFile(getFilePath());
  }
   
  public int load(String baseDir, HashMap<String,String> options, boolean keepLinks) {
    // Model-modified tracking is switched off for the whole read and switched back on only at the
    // successful end; the early returns below leave it off.
    setAcceptModelModified(false);
    String filename = getFilePath();
    
    File file = new File(filename);
    // A missing file is not an error: the manager stays empty and 0 is returned.
    if (!file.exists()) {
      return 0;
    }
    if (!file.canRead()) {
      Object [] args = {file.toString()};
      ErrorProcessor.notifyError(10414, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return -1;
    }
    // A file that cannot be written is reported with error 10412 and still loaded; saving is
    // switched off after the read, since createGage refuses every gage while it is off.
    if (!file.canWrite()) {
      Object [] args = {file.toString()};
      ErrorProcessor.notifyError(10412, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }
    
    FileReader fileReader = null;
    
    try {
      fileReader = new FileReader(file);
    } catch (FileNotFoundException ioe) {
      System.out.println("File Not Found Exception: " + file.getName());
      System.out.println(ioe.getMessage());
      ioe.printStackTrace();
      return -1;
    }
    
    final List<PropertyEntry> entries = new ArrayList<PropertyEntry>(25);
    BufferedReader reader = new BufferedReader(fileReader);      
    // readEntries fills entries with the next block of the file. A count of 0 on this first read
    // means there is nothing usable, and the load fails with a warning.
    if (DataTimeUtil.readEntries(reader, entries, false, false) == 0) {
      Object [] args = {filename};
      ErrorProcessor.notifyError(10415, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      try { fileReader.close(); } catch (IOException e) { }
      return -1;
    }
    Iterator<PropertyEntry> iterator = entries.iterator();

    // The first block must be either the manager header, whose version and path separator are
    // recorded, or a block that starts with a gage entry; anything else is rejected with 10415.
    PropertyEntry firstEntry = iterator.next();
    if (firstEntry != null && firstEntry.name.compareToIgnoreCase("gagemanager") == 0) {
      // Gage Manager has title line
      firstEntry.processed = true;
      while ( iterator.hasNext() ) {
        PropertyEntry entry = iterator.next();
        if (entry.name.compareToIgnoreCase("version") == 0) {
          setSavedModelVersion(entry.value);
          entry.processed = true;
        } 
        else if (entry.name.equalsIgnoreCase("FilepathSeparator")) {
          setSavedFilepathSeparator(entry.value);
          entry.processed = true;
        }
        else if (entry.name.compareToIgnoreCase("end") == 0) {
          entry.processed = true;
        }
      }
    } else if (firstEntry == null || firstEntry.name.compareToIgnoreCase("gage") != 0) {
      // neither a manager header nor a gage entry
      Object [] args = {filename};
      ErrorProcessor.notifyError(10415, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      try { fileReader.close(); } catch (IOException e) { }
      return -1;
    }

    // The context carries the base directory, the options, keepLinks and the separator recorded
    // from the header to every gage's readFrom.
    GageLoadContext context = new GageLoadContext();
    context.setBaseDirectory(baseDir);
    context.setOptions(options);
    context.setKeepLinks(keepLinks);
    context.setFilepathSeparator(savedFilepathSeparator());
    
    // Each pass scans entries for the gage name and gage type and marks "end" processed. A
    // header-only block has no gage entry, so name stays empty and no gage is created. The loop
    // keeps reading blocks until readEntries returns 0.
    do {
      String name = "";
      GageType gageType = GageType.UNKNOWN;
      Iterator<PropertyEntry> iter = entries.iterator();
      while ( iter.hasNext() ) {
        PropertyEntry entry = iter.next();
        if (entry.name.compareToIgnoreCase("gage") == 0) {
          name = entry.value;
          entry.processed = true;
        } else if (entry.name.compareToIgnoreCase("gagetype") == 0) {
          gageType = GageType.fromString(entry.value);
          entry.processed = true;
        } else if (entry.name.compareToIgnoreCase("end") == 0) {
          entry.processed = true;
        }
      }

      if(name.length() > 0 && !gageType.equals(GageType.UNKNOWN)) {
        // Passing true skips the weighted-gage check. A duplicate name or a refused save makes
        // createGage return null, and that block is skipped.
        DataGage dg = createGage(name, "", gageType, true);
        if (dg != null) {
          dg.loadProperties(entries, context);
          // Long names are cut exactly as in truncateNames. Example: with a limit of 32, a
          // 40-character name keeps 31 characters before trim, and if that is taken a "Gage n"
          // name is used. The rename runs through renameGage, so listeners hear of it during the
          // load.
          if (dg.getName4().length() > FieldLimits.GAGE_NAME.maxLength()) {
            String newName = dg.getName4().substring(0, FieldLimits.GAGE_NAME.maxLength() - 1).trim();
            if (!isNameAvailable(dg.getGageType(), newName))
              newName = makeUniqueName(dg.getGageType(), "");
            Object [] args = {dg.getName4(), Integer.toString(FieldLimits.GAGE_NAME.maxLength()), newName};
            ErrorProcessor.notifyError(10417, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            renameGage(dg.getName4(), newName, dg.getGageType());
          }
        }
      }
    } while (DataTimeUtil.readEntries(reader, entries, false, false) > 0);
    try {
      fileReader.close();
    } catch (IOException ioe) {
      System.out.println("File IO Exception: " + filename);
      System.out.println(ioe.getMessage());
      ioe.printStackTrace();
      Object [] args = {filename};
      ErrorProcessor.notifyError(10416, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return -1;
    }
    
    // This second canWrite check turns saving off for a read-only file, including one that became
    // read-only while it was being read.
    if (!file.canWrite()) {
      setSavePermitted(false);
    }
    setAcceptModelModified(true);
    
    return 0;
  }
  
  /** Check gage names for length and truncate and rename as necessary */
  public void truncateNames() {
    // Iterates over the snapshot list from getAllGages, so renameGage can change the maps during
    // the loop. save runs afterwards even when nothing was renamed. The warning code here is
    // 10542, while load uses 10417 for the same cut.
    lock.lock();
    try {
      Iterator<DataGage> iter = getAllGages().iterator();
      while (iter.hasNext()) {
        DataGage dg = iter.next();
        if (dg.getName4().length() > FieldLimits.GAGE_NAME.maxLength()) {
          String newName = dg.getName4().substring(0, FieldLimits.GAGE_NAME.maxLength() - 1).trim();
          if (!isNameAvailable(dg.getGageType(), newName))
            newName = makeUniqueName(dg.getGageType(), "");
          Object [] args = {dg.getName4(), Integer.toString(FieldLimits.GAGE_NAME.maxLength()), newName};
          ErrorProcessor.notifyError(10542, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
          renameGage(dg.getName4(), newName, dg.getGageType());
        }
      }
      save();
    } finally {
      lock.unlock();
    }
  }
  
  /**
   * Finds a gage name not used by another Gage of the same type.
   * If "suggestion" is null or empty, names "Gage n" are tried; otherwise
   * the suggestion itself and then " - Copy" variants of it are tried.
   * Returns empty string if cannot find a name.
   * @param gageType
   * @param suggestion preferred name
   * @return a Gage name not being used, or empty string
   */
  public String makeUniqueName(GageType gageType, final String suggestion) {
    // Example: with "Outlet" taken, the candidates tried are "Outlet - Copy", then "Outlet - Copy
    // (2)" up to "Outlet - Copy (998)". With no suggestion, "Gage 1" through "Gage 998" are tried.
    // If every candidate is taken, the empty string is returned, and callers pass that on as a
    // name.
    lock.lock();
    try {
      if (suggestion!= null && suggestion.length() > 0) {
        if (isNameAvailable(gageType, suggestion)) {
          return suggestion;
        }
        String newName = suggestion + " - Copy";
        if (isNameAvailable(gageType, newName)) {
          return newName;
        } else {
          for (int i=2; i<999; i++) {
            newName = suggestion + " - Copy (" + Integer.toString(i) + ")";
            if (isNameAvailable(gageType, newName)) return newName;
          }
        }
      } else {
        for (int i=1; i<999; i++) {
          String newName = "Gage " + Integer.toString(i);
          if (isNameAvailable(gageType, newName)) return newName;
        }
      }
    } finally {
      lock.unlock();
    }
    return "";
  }
  
  /**
   * @param gageType
   * @param name
   * @return true if name provided is not currently in use in manager for the specified gage type
   */
  public boolean isNameAvailable(GageType gageType, final String name) {
    // A null or UNKNOWN type, or a null or empty name, is never available. Otherwise every gage of
    // the type is scanned and compared with nameComparator instead of the map key, so availability
    // follows that comparator. A type with no map throws inside the try and is reported as
    // available.
    if (gageType == null || gageType.equals(GageType.UNKNOWN)) return false;
    if (name == null || name.isEmpty()) return false;
    
    Iterator<DataGage> itr;
    lock.lock();
    try {
      itr = gagesByType.get(gageType).values().iterator();
      while(itr.hasNext()) {
        if (DataComparators.nameComparator().compare(name, itr.next().getName4()) == 0) { return false; }
      }
    } catch (NullPointerException e) {
      return true;
    } finally {
      lock.unlock();
    }
    return true;
  }
  
  /**
   * Lists the data listeners of this gage manager
   * @return
   */
  private List<DataListenerAdapter> getListeners() {
    // Copies the matching listeners while holding recordFields' monitor, so notifications run over
    // a snapshot and a listener may add or remove listeners without disturbing the loop. Only
    // DataListenerAdapter instances are kept.
    List<DataListenerAdapter> listeners = new ArrayList<DataListenerAdapter>();
    synchronized (recordFields) {
      for ( ModelListener theMListener : recordFields ) {
        if ( theMListener instanceof DataListenerAdapter) {
          listeners.add((DataListenerAdapter)theMListener);
        }
      }
    }
    return listeners;          
  }
  
  /**
   * Notify listeners of values set in the gage for the record and period times
   * @param source
   * @param pathName
   * @param recordStartTime
   * @param recordEndTime
   * @param periodStartDate
   * @param periodEndDate
   */
  void notifyValuesSet(DataGage source, String pathName, HecTime recordStartTime, HecTime recordEndTime, HecTime periodStartDate, HecTime periodEndDate) {
    // Package-visible. Unlike the add, remove, rename and copy notifiers, it does not call
    // modelModified.
    List<DataListenerAdapter> listeners = getListeners();
    for(DataListenerAdapter listener : listeners)
      listener.valuesSet(source, pathName, recordStartTime, recordEndTime, periodStartDate, periodEndDate);
  }
  
  /**
   * Notify listeners of a value set in the gage with timeStart as the first and timeEnd as last time window
   * @param source
   * @param pathName
   * @param timeStart
   * @param timeEnd
   */
  private void notifyValueSet(DataGage source, String pathName, HecTime timeStart, HecTime timeEnd) {
    // Like notifyValueAppended, it does not mark the model modified; it only forwards the window
    // to each listener.
    List<DataListenerAdapter> listeners = getListeners();
    for(DataListenerAdapter listener : listeners)
      listener.valueSet(source, pathName, timeStart, timeEnd);
  }
  
  /**
   * Notify listeners of a value appended in the gage between timeStart and timeEnd
   * @param source
   * @param pathName
   * @param timeStart
   * @param timeEnd
   */
  private void notifyValueAppended(DataGage source, String pathName, HecTime timeStart, HecTime timeEnd) {
    List<DataListenerAdapter> listeners = getListeners();
    for(DataListenerAdapter listener : listeners)
      listener.valueAppended(source, pathName, timeStart, timeEnd);
  }
  
  /**
   * Mark model dirty and notify listeners of the added gage
   */
  private void notifyAdded(DataGage source) { 
    // modelModified runs before any listener is called, so listeners already see the model marked
    // as modified.
    modelModified(); 
    List<DataListenerAdapter> listeners = getListeners();
    for(DataListenerAdapter listener : listeners)
      listener.added(source);
  }
  
  /**
   * Mark model dirty and notify listeners of the removed gage
   */
  private void notifyRemoved(DataGage source) { 
    modelModified();
    List<DataListenerAdapter> listeners = getListeners();
    for(DataListenerAdapter listener : listeners)
      listener.removed(source);
  }
  
  private void notifyRenamed(String oldName, DataGage source) {
    // Marks the model modified, then passes each listener the name the gage had before the rename
    // along with the renamed gage.
    modelModified();
    List<DataListenerAdapter> listeners = getListeners();
    for(DataListenerAdapter listener : listeners)
      listener.renamed(oldName, source);
  }
  
  void notifyCopied(DataGage source, String targetPathnameString) {
    // Package-visible. It marks the model modified and passes listeners the gage along with the
    // target pathname string of the copy.
    modelModified();
    List<DataListenerAdapter> listeners = getListeners();
    for(DataListenerAdapter listener : listeners)
      listener.copied(source, targetPathnameString);
  }
  

  // The same operations under the names the callers of ModelRegistry's stores use.

  /**
   * Adds the gage of the container: none when this manager holds one of its name and type, else a
   * copy of the container's gage, or a new empty gage of its name and type when it has none.
   */
  public DataGage addGage(GageContainer container) {
    DataGage held = getGage(container.getName(), container.getType());
    if (held != null) {
      return held;
    }
    if (container.getGage() != null) {
      return importGage(container.getGage(), false, directory);
    }
    return addGage(container.getName(), "", container.getType());
  }

  public DataGage copy(String name, String newName, GageType gageType) { return copyGage(name, newName, gageType); }

  public int deleteGage(String name, GageType gageType) { return removeGage(name, gageType); }

  public DataGage renameSeries(String oldName, String newName, GageType gageType) { return renameGage(oldName, newName, gageType); }

  /** The gage under the name it keeps: renamed, or under its old name when the rename is refused (reported). */
  public DataGage rename(String oldName, String newName, GageType gageType) {
    DataGage renamed = renameGage(oldName, newName, gageType);
    return renamed != null ? renamed : getGage(oldName, gageType);
  }

  public DataGage createTimeSeries(String name, String description, GageType gageType) { return addGage(name, description, gageType); }

  public List<DataGage> getByType(GageType gageType) { return getGages(gageType); }
  /** Every gage, each with the DSS file its series is read from (the data-source manager lists them). */
  public List<DataGage> getSeries() { return getAllGages(); }
}
