/*
 * Keeps a project's grids in one name-sorted map per GridType, guarded by a ReentrantLock, and
 * tells registered listeners when grids are added, replaced, renamed or removed. The constructor
 * builds the empty maps and then calls load, which reads the project's .grid file block by block.
 * Each block becomes either a GridData2 (ASCII or GeoTIFF source) or a computed GridRecord.
 * Methods that change grids first check savePermitted, change the maps under the lock, and send
 * notifications after unlocking. save writes a header block followed by each grid's describe
 * output, and load reads that same layout back.
 */
package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.VersionInfo;
import hms.model.data.event.ChangeNotifier;
import hms.model.data.grid.FileGrid;
import hms.model.data.grid.IndexValueMapper;
import hms.model.data.grid.mapping.MappingType;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;
import hms.model.DataRegistry;
import hms.model.ModelListener;
import hms.model.Project;
import hms.model.data.grid.DataItem;
import hms.model.data.grid.GridData2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class GridManager extends DataRegistry  {
  /**
   *  Define a static logger variable so that it references the
   *  Logger instance named after this class.
   */
  private static Logger logger = Logger.getLogger(GridManager.class.getName());
  /**
   * When non-null, getFilePath builds the manager's file name from this project's name and ignores
   * filePath.
   */
  private Project project;
  /**
   * Used by getFilePath only when project is null; set through setFilePath.
   */
  private String filePath;
  /**
   * One TreeMap per GridType, keyed by grid name and ordered by the shared name collator. A type
   * with no entry here makes get(type) return null, which many methods below catch as a
   * NullPointerException.
   */
  private Map<GridType,Map<String, DataItem>> gridsByType;
  /**
   * Reentrant because locked methods call other locked ones: countAllGrids calls countGridsOfType,
   * createComputedGrid calls generateUniqueName, which calls isNameAvailable, and renameGrid calls
   * save.
   */
  private ReentrantLock lock;

  /**
   * Constructor.
   */
  public GridManager(Project project, String fullName, Map<String,String> gisLibraryMap ) {
    super("");
    this.project = project;
    filePath = "";
    // EnumMap iterates in enum declaration order, so listings and the saved file walk the types in
    // that order.
    gridsByType = new EnumMap<>(GridType.class);

    // Every map uses the same collator, so two names the collator rates as equal share one key and
    // sort the same way in every type.
    Collator col = DataComparators.nameCollator();
    // UNKNOWN gets no map; lookups for it are rejected up front or fail on the missing map.
    gridsByType.put(GridType.AIR_PRESSURE, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.ALBEDO, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.ASPECT, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.COLD_CONTENT, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.COLD_CONTENT_ATI, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.CROP_COEFFICIENT, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.ELEVATION, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.ENERGY, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.FLOW_LENGTH, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.HUMIDITY, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.IMPERVIOUS_AREA, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.LIQUID_WATER_CONTENT, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.MELT_RATE_ATI, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.MOISTURE_DEFICIT, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.PERCOLATION_RATE, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.POROSITY, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.PRECIPITATION, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.PRECIPITATION_FREQUENCY, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.PRECIPITATION_NORMAL, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.PRECIPITATION_STORM_DURATION, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.PRECIPITATION_STORM_TIME_TO_PEAK, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.SATURATION, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.SCS_CURVE_NUMBER, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.SLOPE, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.SNOW_DEPTH, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.SNOW_WATER_EQUIVALENT, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.RADIATION, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.ROUGHNESS, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.STORAGE_CAPACITY, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.STORAGE_COEFFICIENT, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.TEMPERATURE, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.WATER_CONTENT, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.WATER_POTENTIAL, new TreeMap<String, DataItem>(col));
    gridsByType.put(GridType.WIND_SPEED, new TreeMap<String, DataItem>(col));

    // The lock must exist before load runs, because load reaches createComputedGrid, putGrid and
    // renameGrid, which lock it.
    lock = new ReentrantLock();

    // Runs last, since loading needs both the maps and the lock; absolute is passed as false into
    // the gage load context.
    load(fullName,gisLibraryMap, false);
  }

  /**
   * Release all grid references.
   */
  public void releaseGrids() {
    // Same as releaseReferences; afterwards the type maps are gone, not just emptied.
    releaseReferences();
  }

  @Override
  public void releaseReferences() {
    // Observers are disposed while the grids are still reachable through the maps, which are
    // cleared on the next line.
    getAllGrids().forEach(DataSourceSubject::disposeObservers);
    gridsByType.clear();
    super.releaseReferences();
  }

  /**
   * Set the filepath.
   */
  public void setFilePath(String s) {
    filePath = s;
  }

  /**
   * Returns a list of computed grid records in this manager.
   *
   * @return a non-null List of computed grid records.
   */
  public List<GridRecord> getComputedGrids() {
    lock.lock();
    try {
      // Returns a new list, so callers may change it without touching the manager. It is ordered
      // by type in enum order, then by name within each type.
      List<GridRecord> gridRecords= new ArrayList<>(50);
      for (Map<String, DataItem> list : gridsByType.values()) {
        List<GridRecord> grids = new ArrayList<>();
        list.values().forEach(o -> {
          // Only GridRecord entries are kept; file-backed items such as GridData2 are skipped.
          if(o instanceof GridRecord) {
            grids.add((GridRecord) o);
          }
        });
        gridRecords.addAll(grids);
      }
      return gridRecords;

    } finally {
      lock.unlock();
    }
  }

  /**
   * Like getComputedGrids but keeps every DataItem, computed or not, in the same type-then-name
   * order.
   */
  public List<DataItem>getAllGrids() {
    lock.lock();
    try {
      List<DataItem> grids = new ArrayList<>();
      for (Map<String, DataItem> list : gridsByType.values()) {
        grids.addAll(list.values());
      }
      return grids;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Returns the computed grid with the given name and type.
   *
   * @param name String representing a unique grid name in this manager.
   * @return <strong>GridRecord</strong> representing the computed grid named <cod>name</cod>.
   * <strong>null</strong> is returned if <cod>name</cod> is not a valid name
   * for a computed grid in this manager.
   */
  public GridRecord getComputedGrid(String name, GridType type) {
    lock.lock();
    try {
      // A null type throws on equals here; the catch below turns that into a null result.
      if(name==null||name.isEmpty()||type.equals(GridType.UNKNOWN)) return null;
      // instanceof is false for a missing entry too, so both an unknown name and a non-computed
      // item give null.
      if(gridsByType.get(type).get(name) instanceof GridRecord) {
        return (GridRecord)gridsByType.get(type).get(name);
      } else {
        return null;
      }
    } catch (NullPointerException e) {
      return null;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Returns any kind of DataItem, not only GridRecord. The argument checks run before the lock is
   * taken.
   */
  public DataItem getGrid(String name, GridType type) {
    if(name==null||name.isEmpty()||type==null||type.equals(GridType.UNKNOWN)){
      return null;
    }
    lock.lock();
    try{
      return gridsByType.get(type).get(name);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public HecTime getLastComponentModifiedTime() {
    // Keeps the latest defined write time found across the computed grids' data locations. The
    // first defined time is taken as it is, and later ones replace it only when greater. With no
    // defined time at all, the initial value is returned.
    HecTime lastModified= new HecTime(10);
    List<GridRecord> grids=getComputedGrids();
    for (GridRecord gr : grids) {
      String path=gr.getDataSource2().getLocation().getPath();
      if(!lastModified.isDefined()&&gr.getLastWriteTime(path).isDefined()) {
        lastModified.set(gr.getLastWriteTime(path));
      } else if(lastModified.isDefined()&&gr.getLastWriteTime(path).isDefined()&&gr.getLastWriteTime(path).greaterThan(lastModified)){
        lastModified.set(gr.getLastWriteTime(path));
      }
    }
    return lastModified;
  }

  @Override
  public HecTime getLastDependentModifiedTime() {
    // A fresh HecTime each call; this component reports nothing about dependents.
    return new HecTime();
  }

  /**
   * Returns a list of computed grid records of the given type.
   *
   * @param type Type code for selecting grid records to return.
   * @return a non-null List of computed grid records of the given type.
   */
  public List<GridRecord> getComputedGridsOfType(GridType type) {
    lock.lock();
    try {
      // The values are copied into a new list first, and the result holds only GridRecord entries,
      // so the caller never holds a view of the map.
      List<DataItem> list = new ArrayList<>(gridsByType.get(type).values());
      List<GridRecord> grids = new ArrayList<>();
      list.forEach((Consumer<DataItem>) o -> {
        if (o instanceof GridRecord) {
          grids.add((GridRecord) o);
        }
      });
      return grids;
    } catch (NullPointerException e) {
      Object[] args = new Object[1];
      args[0] = type.toString();
      ErrorProcessor.notifyError(10630,
          args,
          ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      return new ArrayList<>();
    } finally {
      lock.unlock();
    }
  }

  /**
   * Returns every item of the type, computed or not, in a new list; a type with no map is reported
   * and gives an empty list.
   */
  public List<DataItem>getGridsOfType(GridType type){
    lock.lock();
    try {
      return new ArrayList<>(gridsByType.get(type).values());
    } catch (NullPointerException e) {
      Object[] args = new Object[1];
      args[0] = type.toString();
      ErrorProcessor.notifyError(10630,
          args,
          ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      return new ArrayList<>();
    } finally {
      lock.unlock();
    }
  }


  /**
   * Calculates and returns the number of grids managed by this object.
   *
   * @return the non-negative number of grids in this manager.
   */
  public int countAllGrids() {
    lock.lock();
    int count = 0;
    try {
      // countGridsOfType takes the same lock again, which a ReentrantLock allows.
      for (GridType type:gridsByType.keySet()) {
        count += countGridsOfType(type);
      }
      return count;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Calculates and returns the number of grids of the given type managed by this object.
   *
   * @return the non-negative number of grids of the given type in this manager.
   */
  public int countGridsOfType(GridType type) {
    lock.lock();
    try{
      // A type with no map counts as 0 through the catch below.
      return gridsByType.get(type).size();
    } catch (NullPointerException e) {
      return 0;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Resets the index of every computed grid in this manager.
   */
  public void invalidateComputedGrids() {
    // Calls resetIndex on each GridRecord in every type and leaves file-backed items unchanged;
    // this runs without taking the lock.
    Collection<Map<String,DataItem>> values = gridsByType.values();
    for(Map<String, DataItem> value : values) {
      Collection<DataItem> items = value.values();
      if (!items.isEmpty()) {
          for(DataItem di : items) {
            if(di instanceof GridRecord) {
              ((GridRecord) di).resetIndex();
            }
          }
      }
    }
  }

  /**
   * Creates a computed grid with the given name and type and an empty description.
   *
   * @param name The unique name for the computed grid in this manager.
   * @return The newly created <b>GridRecord</b>. <b>null</b> is returned if
   * a grid with <cod>name</cod> already exists or the grid could not be created.
   */
  public GridRecord getOrCreateComputedGrid(String name, GridType type) {
    // Delegates to createComputedGrid with an empty description. When a grid of that name already
    // exists, it returns null rather than the existing grid.
    return createComputedGrid(name,"", type);
  }

  /**
   * Takes no lock and skips the savePermitted check; putGrid performs that check before forwarding
   * here.
   */
  public void putComputedGrid(GridRecord gridRecord) {
    Map<String, DataItem> map = gridsByType.get(gridRecord.getGridTypeEnum());
    // Computed grids are keyed by getName5. An occupied key with a non-null value leads to
    // gridReplaced, and any other case leads to gridAdded.
    boolean exists=map.containsKey(gridRecord.getName5());
    DataItem previous=null;
    if(exists) {
      previous=map.get(gridRecord.getName5());
    }
    map.put(gridRecord.getName5(),gridRecord);
    if(exists&&previous!=null) {
      notifyGridReplaced(previous,gridRecord);
    } else {
      notifyGridAdded(gridRecord);
    }
  }

  /**
   * Create a computed grid with the given parameters.
   *
   * @param name The unique name for the computed grid in this manager.
   * @param description A description of the computed grid.
   * @param type The type of computed grid.
   * @return The newly created <b>GridRecord</b>. <b>null</b> is returned if
   * a grid with <cod>name</cod> already exists or the grid could not be created.
   */
  public GridRecord createComputedGrid(String name, String description, GridType type) {
    // If this project does not support overwriting grid data
    // don't allow overwrite or save of any grids.
    if (!savePermitted()) {
      // No map is touched when saving is not permitted; the caller gets null.
      ErrorProcessor.notifyError(10215,
          null,
          ErrorLevel.WARNING,
          ErrorDestination.DISPLAYLIST);
      return null;
    }

    GridRecord grid=null;
    lock.lock();
    try {
      // A blank name is replaced by the first free generated name, such as "Grid 1", and a warning
      // reports the name chosen.
      if (name == null || name.isEmpty()) {
        name = generateUniqueName(type, "");
        Object[] args = new Object[1];
        args[0] = name;
        ErrorProcessor.notifyError(10631,
            args,
            ErrorLevel.WARNING,
            ErrorDestination.DISPLAYLIST);
      }

      Map<String, DataItem> map = gridsByType.get(type);

      // An existing entry under this name makes creation fail with null; nothing is overwritten.
      if (map.get(name) != null) {
        Object[] args = new Object[2];
        args[0] = name;
        ErrorProcessor.notifyError(10632,
            args,
            ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
        return null;
      }
      // The new record keeps this manager as its owner, which lets it call back, for example
      // through notifyComputedGridFileChanged.
      grid = new GridRecord(name, description, type, this);
      map.put(grid.getName5(), grid);
      return grid;
    } catch (NullPointerException e){
      Object[] args = new Object[1];
      args[0] = type.toString();
      ErrorProcessor.notifyError(10630,
          args,
          ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      return null;
    } finally {
      lock.unlock();
      // Listeners are told only after the lock is released, and only when a grid was actually
      // created.
      if(grid != null) {
        notifyGridAdded(grid);
      }
    }
  }

  /**
   * Add a grid to this manager.
   *
   * @param gridData  <b>DataItem</b> to add to this manager
   */
  public void putGrid(DataItem gridData) {
    // If this project does not support overwriting grid data
    // don't allow overwrite or save of any grids.
    if (!savePermitted()) {
      ErrorProcessor.notifyError(10215,
          null,
          ErrorLevel.WARNING,
          ErrorDestination.DISPLAYLIST);
      return;
    }
    // GridRecord goes through putComputedGrid, keyed by getName5; other items are keyed by
    // getName3 below.
    if(gridData instanceof GridRecord) {
      putComputedGrid((GridRecord) gridData);
      return;
    }

    GridType type = gridData.getType();
    String name = gridData.getName3();

    // A type with no map throws here instead of being reported.
    DataItem oldGrid;
    lock.lock();
    try {
      Map<String, DataItem> map = gridsByType.get(type);
      oldGrid = map.get(name);
      // Storing an equal item again changes nothing and sends no notification.
      if(oldGrid != null && oldGrid.equals(gridData)) return;
      map.put(gridData.getName3(),gridData);
    } finally {
      lock.unlock();
    }

    if (oldGrid != null) {
      notifyGridReplaced(oldGrid,gridData);
    } else {
      notifyGridAdded(gridData);
    }
  }

  public void putDerivedGrid(DataItem src, GridEntryType type, String fileName) {
    // The converted item goes through putGrid, so the same permission check and replace-or-add
    // rules apply.
    DataItem item = DataItem.convert(src,type,fileName);
    putGrid(item);
  }

  /**
   * Copies an existing grid and adds to grid manager with a unique generated name.
   *
   * @param existingGrid the grid to be copied.
   * @param includeData true to copy data to a new dss file.
   */
  public GridRecord copyComputedGrid(GridRecord existingGrid, boolean includeData, String fileName) {
    // If this project does not support overwriting grid data
    // don't allow overwrite or save of any grids.
    if (!savePermitted()) {
      ErrorProcessor.notifyError(10215,
          null,
          ErrorLevel.WARNING,
          ErrorDestination.DISPLAYLIST);
      return null;
    }

    if (existingGrid == null) {
      return null;
    }

    GridRecord newGr=null;
    lock.lock();
    try {
      // A missing map is checked explicitly here instead of being caught as a
      // NullPointerException.
      Map<String, DataItem> map = gridsByType.get(existingGrid.getGridTypeEnum());
      if (map == null) {
        Object[] args = new Object[1];
        args[0] = existingGrid.getGridTypeEnum().toString();
        ErrorProcessor.notifyError(10630,
            args,
            ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
        return null;
      }

      String name = existingGrid.getName5();
      // A grid already held by the manager finds its own name taken, so its copy gets the first
      // free "Grid n" name rather than a "Copy" name.
      if (!isNameAvailable(existingGrid.getGridTypeEnum(), existingGrid.getName5())) {
        name = generateUniqueName(existingGrid.getGridTypeEnum(), "");
      }
      newGr = new GridRecord(existingGrid, name, this);

      if (includeData) {
        // The target DSS file is named from the project name plus "_GridData", given a .dss
        // extension by FileUtil.toFileName, and placed in the project directory.
        String linkFileName = ModelRegistry.currentProject().name() + "_GridData";
        linkFileName = DataTimeUtil.toFileName(linkFileName, ".dss");
        String newFullName = DataTimeUtil.joinPath(ModelRegistry.currentProject().projectDirectory(), linkFileName);

        HecDSSUtilities newDss = new HecDSSUtilities();
        newDss.setDSSFileName(newFullName);
        HecDSSUtilities oldDss = new HecDSSUtilities();
        oldDss.setDSSFileName(newGr.getFileName());
        DSSPathname oldPathname = new DSSPathname(newGr.getDssPathname());
        // Wildcarding the D and E parts lets the catalog list every record of this grid's
        // pathname, whatever those parts hold.
        oldPathname.setDPart("*");
        oldPathname.setEPart("*");
        List<String> paths = List.of(oldDss.getCatalog(true, oldPathname.toString()));
        if (!paths.isEmpty()) {
          HecDSSUtilities tempNewDss;
          // When these records are already in the target file, copying them unchanged would clash.
          // They are staged in a "$"-prefixed temporary file and renamed there.
          if (DataTimeUtil.recordsExist(paths, newDss.DSSFileName())) {
            // Records already exist in the target file: copy to a temporary file
            // and look for a free F part to duplicate them under.
            tempNewDss = new HecDSSUtilities();
            String tempName = DataTimeUtil.joinPath(ModelRegistry.currentProject().projectDirectory(), "$" + linkFileName);
            tempNewDss.setDSSFileName(tempName);
            tempNewDss.copyRecordsInto(oldDss, new Vector<>(paths));
            // The F part of the first listed path is used as the base for every renamed record.
            String theF = new DSSPathname(paths.get(0)).fPart();

            DSSPathname pathname = new DSSPathname();
            Vector<String> name3paths = new Vector<>();
            name3paths.addAll(paths);
            // Tries suffixes -2 through -98. For an F part "RUN" the candidates are "RUN-2", then
            // "RUN-3", and so on, until none of the renamed paths exists in the target.
            for (int j = 2; j < 99; ++j) {
              String fPart = theF.concat("-" + Integer.toString(j));
              for (int i = 0; i < paths.size(); ++i) {
                // Each path is rewritten at the same index, so name3paths stays index-aligned with
                // paths for duplicateRecords.
                pathname.setPathname(name3paths.remove(i));
                pathname.setFPart(fPart);
                name3paths.add(i, pathname.pathname());
              }

              if (DataTimeUtil.recordsExist(name3paths, newDss.DSSFileName())) {
                continue;
              }

              // The records are duplicated under the new names in the temporary file, and only
              // those renamed records are copied into the target.
              tempNewDss.duplicateRecords(new Vector<>(paths), name3paths);
              newDss.copyRecordsInto(tempNewDss, name3paths);
              // The copy now points at the target file and at its pathname with the chosen F part.
              newGr.setFileName(linkFileName, true);
              final DSSPathname newPathname = new DSSPathname();
              newPathname.setPathname(newGr.getDssPathname());
              newPathname.setFPart(fPart);
              newGr.setDssPathname(newPathname.pathname());
              // The temporary file is closed and deleted only on the branch that found a free
              // suffix. If no suffix is free, the copy keeps its original file and pathname.
              tempNewDss.close();
              new File(tempName).delete();
              break;
            }
          } else {
            // With no clash, the records are copied unchanged, and only the file name of the copy
            // changes.
            newDss.copyRecordsInto(oldDss, new Vector<>(paths));
            newGr.setFileName(linkFileName, true);
          }

          oldDss.close();
          newDss.close();
        }
      }
      // The copy is stored under its own getName5, and listeners hear of it after the lock is
      // released.
      map.put(newGr.getName5(),newGr);
      return newGr;
    } finally {
      lock.unlock();
      if(newGr!=null) {
        notifyGridAdded(newGr);
      }
    }
  }

  /**
   * Adds a copy of an existing grid under the specified name and saves
   * this manager. Proper steps are taken to verify a grid can be renamed.
   * If conditions are violated, nothing is changed.
   *
   * @param oldName Current name of the grid in grid manager to be renamed.
   * @param newName New name for the grid to be renamed.
   */
  public void renameComputedGrid(String oldName, String newName, GridType gridType) {
    // If this project does not support overwriting grid data
    // don't allow overwrite or save of any grids.
    if (!savePermitted()) {
      ErrorProcessor.notifyError(10215,
          null,
          ErrorLevel.WARNING,
          ErrorDestination.DISPLAYLIST);
      return;
    }

    // An empty or null old name is rejected before the lock is taken.
    if (oldName==null||oldName.length()==0) {
      ErrorProcessor.notifyError(10633,
          null,
          ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      return;
    }
    DataItem grid = null;
    lock.lock();
    try{
      if(newName == null || newName.isEmpty()) {
        newName=generateUniqueName(gridType, "");
        Object[] args = new Object[1];
        args[0] = newName;
        ErrorProcessor.notifyError(10631,
            args,
            ErrorLevel.WARNING,
            ErrorDestination.DISPLAYLIST);
      }

      // With a limit of 32, a 40-character name is cut to its first 31 characters, one below the
      // limit.
      if(newName.length()> FieldLimits.NAME.maxLength()) {
        Object[] args = new Object[2];
        args[0] = newName;
        args[1] = Integer.toString(FieldLimits.NAME.maxLength());
        ErrorProcessor.notifyError(
            10645,
            args,
            ErrorLevel.WARNING,
            ErrorDestination.DISPLAYLIST);
        newName=newName.substring(0,FieldLimits.NAME.maxLength()-1);
      }

      Map<String, DataItem> map = gridsByType.get(gridType);
      DataItem newGrid;

      // Make sure the new name is not already in use.
      newGrid=map.get(newName);
      if(newGrid!=null) {
        Object[] args = new Object[2];
        args[0] = newName;
        ErrorProcessor.notifyError(10632,
            args,
            ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
        return;
      }

      grid=map.get(oldName);
      if(grid==null) {
        Object[] args = new Object[1];
        args[0] = oldName;
        ErrorProcessor.notifyError(10635,
            args,
            ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
        return;
      }
      // A renamed copy is stored under its getName3, and the entry under oldName is left in place,
      // so both names remain.
      grid=DataItem.copyWithName(newName,grid);
      map.put(grid.getName3(),grid);

    } catch (NullPointerException e) {
      Object[] args = new Object[1];
      args[0] = gridType.toString();
      ErrorProcessor.notifyError(10630,
          args,
          ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      return;
    } finally {
      // save runs on every path out of the try, including the early error returns. It happens
      // after unlocking, and the copy is then announced as an added grid.
      lock.unlock();
      save();
      if(grid!=null) {
        notifyGridAdded(grid);
      }
    }
  }

  /**
   * Renames an existing grid by creating a new grid with the specified
   * name and removing the old one. Proper steps are taken to verify a
   * grid can be renamed. If conditions are violated, <strong>null</strong>
   * is returned.
   *
   * @param oldName Current name of the grid in grid manager to be renamed.
   * @param newName New name for the grid to be renamed.
   * @return the renamed grid, or <strong>null</strong> if no grid was renamed.
   */
  public DataItem renameGrid(String oldName, String newName, GridType gridType) {
    // If this project does not support overwriting grid data
    // don't allow overwrite or save of any grids.
    if (!savePermitted()) {
      ErrorProcessor.notifyError(10215,
          null,
          ErrorLevel.WARNING,
          ErrorDestination.DISPLAYLIST);
      return null;
    }

    if (oldName==null||oldName.isEmpty()) {
      ErrorProcessor.notifyError(10634,
          null,
          ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      return null;
    }
    DataItem grid=null;
    lock.lock();
    try{
      if(newName == null || newName.isEmpty()) {
        newName=generateUniqueName(gridType, "");
        Object[] args = new Object[1];
        // The map has not changed since the line above, so this second call gives the same name as
        // newName.
        args[0] = generateUniqueName(gridType, "");
        ErrorProcessor.notifyError(10631,
            args,
            ErrorLevel.WARNING,
            ErrorDestination.DISPLAYLIST);
      }

      if(newName.length()> FieldLimits.NAME.maxLength()) {
        Object[] args = new Object[2];
        args[0] = newName;
        args[1] = Integer.toString(FieldLimits.NAME.maxLength());
        ErrorProcessor.notifyError(10645,
            args,
            ErrorLevel.WARNING,
            ErrorDestination.DISPLAYLIST);
        newName= newName.substring(0,FieldLimits.NAME.maxLength()-1);
      }

      Map<String, DataItem> map = gridsByType.get(gridType);
      DataItem newGrid;

      // Make sure the new name is not already in use.
      newGrid=map.get(newName);
      if(newGrid!=null) {
        Object[] args = new Object[2];
        args[0] = newName;
        ErrorProcessor.notifyError(10632,
            args,
            ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
        return null;
      }

      grid=map.get(oldName);
      if(grid==null) {
        Object[] args = new Object[1];
        args[0] = oldName;
        ErrorProcessor.notifyError(10635,
            args,
            ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
        return null;
      }
      // The old entry is removed before the renamed copy is put under newName, so the grid ends up
      // under exactly one name.
      map.remove(oldName);
      grid=DataItem.copyWithName(newName,grid);
      map.put(newName,grid);
      // Saving while the lock is held works because saveToFile takes the same reentrant lock.
      save();
      return grid;

    } catch (NullPointerException e) {
      Object[] args = new Object[1];
      args[0] = gridType.toString();
      ErrorProcessor.notifyError(10630,
          args,
          ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      return null;
    } finally {
      lock.unlock();
      // Runs on every exit. On the early returns, grid is still null, which the instanceof test in
      // notifyGridRenamed skips for editors.
      notifyGridRenamed(oldName,grid);
    }
  }

  /**
   * Removes a grid from the grid manager matching
   * the given name and type.
   *
   * @param name The name of the grid to remove.
   * @param type The type of grid to remove.
   */
  public void removeGrid(String name, GridType type) {
    // If this project does not support overwriting grid data
    // don't allow overwrite or save of any grids.
    if(!savePermitted()) {
      ErrorProcessor.notifyError(10215,
          null,
          ErrorLevel.WARNING,
          ErrorDestination.DISPLAYLIST);
      return;
    }
    DataItem grid=null;
    lock.lock();
    try {
      Map<String, DataItem> map=gridsByType.get(type);
      // A missing grid is reported only as a note; the finally block still sends a removal with a
      // null grid.
      grid=map.get(name);
      if(grid==null) {
        Object[] args = new Object[1];
        args[0] = name;
        ErrorProcessor.notifyError(10636,
            args,
            ErrorLevel.NOTE,
            ErrorDestination.DISPLAYLIST);
        return;
      }
      // Removal uses the stored item's getName3, and its observers are disposed so it stops
      // notifying once it is out of the map.
      map.remove(grid.getName3());
      grid.disposeObservers();
    } catch (NullPointerException e) {
      Object[] args = new Object[1];
      args[0] = type.toString();
      ErrorProcessor.notifyError(10630,
          args,
          ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      return;
    } finally {
      lock.unlock();
      notifyGridRemoved(grid);
      //notify in any case
    }
  }

  public String getFilePath() {
    String fn;
    // With a project, the file is the project name with a .grid extension inside
    // DataComparators.dataDirectory(); setFilePath then has no effect.
    if(project!=null) {
      fn=DataTimeUtil.toFileName(project.name(),".grid");
      fn=DataTimeUtil.joinPath(DataComparators.dataDirectory(),fn);
    } else {
      fn=filePath;
    }
    return fn;
  }

  /**
   * Accessor for the file paths of all grids in this manager.
   *
   * @return The set of filepaths for all grids.
   */
  public Set<String> getGridFilePaths() {
    Set<String> filePaths = new HashSet<>();

    Collection<Map<String,DataItem>> gridsList = gridsByType.values();
    for (Map<String,DataItem> list : gridsList) {
      Collection<DataItem> grids = list.values();
      for(DataItem gr : grids) {
        // Runs without the lock. Computed grids add their path only when it is non-blank;
        // file-backed items contribute every matching file beside their source.
        String fn = gr.getDataSource().getFilePath();
        if(gr instanceof GridRecord) {
          if(fn!=null&&!fn.isEmpty()) { // Computed grids may have a blank file path.
            filePaths.add(gr.getDataSource().getFilePath());
          }
        } else {
          // For a source /d/dem.asc the base name is "dem". Files.list searches the parent
          // directory only, and the regex keeps any file whose name starts with "dem" followed
          // by a dot, such as dem.prj.
          Path pfn=Paths.get(fn);
          String baseName=DataTimeUtil.baseName(pfn.getFileName().toString());

          List<Path> directoryListing=new ArrayList<>();
          try(Stream<Path> stream=Files.list(pfn.getParent())) {

            directoryListing.
                addAll(stream.
                    filter(p->!Files.isDirectory(p)).
                    filter(p->p.getFileName().toString().matches(Pattern.quote(baseName) + "\\..*")).
                    collect(Collectors.toList()));
          } catch (IOException e) {
            // A walk failure is only logged; the paths gathered so far are still returned.
            logger.log(Level.WARNING,e,e::getMessage);
          }
          for(Path path : directoryListing) {
            String fp=path.toString();
            if(fp!=null&&!fp.isEmpty()) {
              filePaths.add(fp);
            }
          }
        }
      }
    }
    return filePaths;
  }

  /**
   * Saves the grid manager's data to its default file name.
   *
   * @return 0 for normal save, -1 for Error code
   */
  public int save() {
    // Always writes to getFilePath, the same location load reads from.
    return saveToFile(getFilePath());
  }

  /**
   * Saves the grid manager's data to the given filepath.
   *
   * @param fn Name of file to save to.
   * @return 0 for normal save, -1 for Error code
   */
  public int saveToFile(String fn) {
    // When saving is not permitted, this returns 0, the success code, without writing anything.
    if(!savePermitted()) return 0;
    lock.lock();
    try {
      // Records the running version so that the header written below carries it.
      setSavedModelVersion(VersionInfo.getVersion(3));

      File file=new File(fn);

      // A failed create is only logged; the canWrite check that follows then rejects the missing
      // file.
      if(!file.exists()) {
        try {
          file.createNewFile();
        } catch (IOException e) {
          logger.log(Level.SEVERE,e.getMessage(),e);
        }
      }

      if(!file.canWrite()) {
        Object[] args = new Object[1];
        args[0] = fn;
        ErrorProcessor.notifyError(10637,
            args,
            ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
        return -1;
      }

      // FileWriter truncates the file, so each save rewrites the whole manager.
      try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
        // The header block names the project, version and path separator, and load reads it back
        // as the first block.
        writer.println("Grid Manager: " + ModelRegistry.currentProject().name());
        writer.println("     Version: " + savedModelVersion());
        writer.println("     Filepath Separator: "+ System.getProperty("file.separator"));
        writer.println("End:");
        writer.println("");
        Collection<Map<String,DataItem>> gridMaps=gridsByType.values();
        // Grids are written by type in enum order, then by collator name order, each through its
        // own describe.
        for(Map<String,DataItem> gridMap : gridMaps) {
          Collection<DataItem> grids=gridMap.values();
          for(DataItem grid : grids) {
            grid.describe(writer);
          }
        }
      } catch (IOException e) {
        logger.log(Level.SEVERE,e.getMessage(),e);
        Object[] args = new Object[1];
        args[0] = fn;
        ErrorProcessor.notifyError(10639,
            args,
            ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
        return -1;
      }
    } finally {
      lock.unlock();
    }
    return 0;
  }

  /**
   * Loads the grid manager's data from its default filepath.
   *
   * @return 0 for normal load, -1 for Error code
   */
  public int load(String gageFilepath, Map<String, String> dssGageLibs, boolean absolute) {
    // Model-modified tracking is off while grids are loaded, so the adds below do not mark the
    // project as changed; it is turned back on before every return.
    setAcceptModelModified(false);
    boolean canWrite;
    FileReader fr;
    // The grid file always comes from getFilePath; gageFilepath only goes into the load context
    // for GridRecord properties.
    String fn = getFilePath();

    File file = new File(fn);
    // A missing file is not an error; the manager just stays empty.
    if(!file.exists()) {
      setAcceptModelModified(true);
      return 0;
    }

    if(!file.canRead()) {
      Object[] args = new Object[1];
      args[0] = fn;
      ErrorProcessor.notifyError(10638,
          args,
          ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      setAcceptModelModified(true);
      return -1;
    }
    canWrite=file.canWrite();
    // A read-only file is reported and still read; saving is switched off after the read, since
    // createComputedGrid and putGrid refuse every grid while it is off.
    if(!canWrite) {
      // If the file can't be rewritten, warn.
      Object[] args = new Object[1];
      args[0] = fn;
      ErrorProcessor.notifyError(10637,
          args,
          ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
    }

    try {
      fr = new FileReader(file);
    } catch (FileNotFoundException e) {
      logger.log(Level.SEVERE,e.getMessage(),e);
      setAcceptModelModified(true);
      return -1;
    }

    List<PropertyEntry> l = new ArrayList<>(25);
    BufferedReader reader = new BufferedReader(fr);

    // Reads the first block into l; a result of 0 means nothing was read.
    int status=DataTimeUtil.readBlock(reader,l,false,false);

    if(status==0){
      // Failed to read anything.
      Object[] args = new Object[1];
      args[0]=fn;
      ErrorProcessor.notifyError(10641,
          args,
          ErrorLevel.WARNING,
          ErrorDestination.DISPLAYLIST);
      closeReader(reader);
      setAcceptModelModified(true);
      return -1;
    }

    Iterator<PropertyEntry> itr=l.iterator();
    // The first entry of the first block decides whether this is a manager file with a header or a
    // file that starts directly with a grid block.
    PropertyEntry pe=itr.next();

    // Verify this is really a Grid Manager Config file.
    if(pe!=null&&pe.key.compareToIgnoreCase("gridmanager")==0){
      pe.consumed=true;
      PropertyEntry p;
      while(itr.hasNext()){
        p=itr.next();
        if(p.key.compareToIgnoreCase("version")==0){
          setSavedModelVersion(p.value);
          p.consumed=true;
        } else if(p.key.equalsIgnoreCase("FilepathSeparator")){
          // This separator is passed on through the context, so grid paths saved under one
          // platform's separator can be read on another.
          setSavedFilepathSeparator(p.value);
          p.consumed=true;
        } else if(p.key.compareToIgnoreCase("end")==0){
          p.consumed=true;
        }
      }
    } else {
      // A file that starts with a Grid entry is accepted without a header, and that block is
      // processed by the first pass of the loop below.
      if(pe==null||pe.key.compareToIgnoreCase("grid")!=0){
        // Doesn't look like Grid Manager or Grid files.
        Object[] args = new Object[1];
        args[0]=fn;
        ErrorProcessor.notifyError(10641,
            args,
            ErrorLevel.WARNING,
            ErrorDestination.DISPLAYLIST);
        closeReader(reader);
        setAcceptModelModified(true);
        return -1;
      }
    }
    GageLoadContext ctx=new GageLoadContext();
    ctx.setGageFilepath(gageFilepath);
    ctx.setDssLibraries(dssGageLibs);
    ctx.setAbsolute(absolute);
    ctx.setFilepathSeparator(savedFilepathSeparator());

    // The first pass reuses the block already in l. A header block has no Grid key, so its name
    // stays empty and it is skipped; later passes read further blocks until readBlock returns 0.
    do {
      String name = "";
      GridType type = GridType.UNKNOWN;

      PropertyEntry p;
      itr=l.iterator();
      GridEntryType dst=GridEntryType.UNSPECIFIED;
      while(itr.hasNext()) {
        p=itr.next();
        if(p.key.compareToIgnoreCase("Grid")==0) {
          name=p.value;
          p.consumed=true;
        } else if(p.key.compareToIgnoreCase("GridType")==0) {
          type=GridType.fromInternalName(p.value);
          p.consumed=true;
        } else if(p.key.compareToIgnoreCase("End")==0) {
          p.consumed=true;
        } else if(p.key.equalsIgnoreCase("DataSourceType")){
          // DataSourceType is read but not marked consumed, unlike the keys above.
          dst=GridEntryType.fromInternalString(p.value);

        }
      }

      // ASCII and GeoTIFF entries become GridData2 whatever their GridType. Other entries need a
      // known type, and a named block with neither is skipped without a message.
      if(!name.isEmpty()&&(dst.equals(GridEntryType.ASCII)||dst.equals(GridEntryType.GEOTIFF))) {
        GridData2 ds=new GridData2();
        ds.load(l);
        putGrid(ds);
      } else if(name.length()>0&&!type.equals(GridType.UNKNOWN)) {
        // A null result, for example when the name is already taken or saving is not permitted,
        // leaves the block unread.
        GridRecord grid = getOrCreateComputedGrid(name, type);
        if(grid!=null) {
          grid.readRecords(l,ctx);

          // Trim or rename any field too long.
          if(grid.getName5().length()> FieldLimits.GRID_NAME.maxLength()) {
            String newName=grid.getName5().substring(0,FieldLimits.GRID_NAME.maxLength()-1).trim();
            if(!isNameAvailable(grid.getGridTypeEnum(),newName)) {
              newName=generateUniqueName(grid.getGridTypeEnum(),"");
            }
            Object[] args = new Object[3];
            args[0] = grid.getName5();
            args[1] = Integer.toString(FieldLimits.GRID_NAME.maxLength());
            args[2] = newName;
            ErrorProcessor.notifyError(10645,
                args,
                ErrorLevel.WARNING,
                ErrorDestination.DISPLAYLIST);
            renameGrid(grid.getName5(),newName,grid.getGridTypeEnum());
          }
        }
      }
    } while (DataTimeUtil.readBlock(reader,l,false,false)>0);

    // The reader is closed here after the last block; the early returns above close it themselves.
    try {
      fr.close();
    } catch (IOException e) {
      logger.log(Level.SEVERE,e.getMessage(),e);
      Object[] args = new Object[1];
      args[0] = fn;
      ErrorProcessor.notifyError(10640,
          args,
          ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      setAcceptModelModified(true);
      return -1;
    }

    // Checked again after reading: turns saving off for a read-only file, including one that
    // became read-only while it was being read.
    if(!file.canWrite()) {
        setSavePermitted(false);
    }
    setAcceptModelModified(true);
    return 0;
  }

  private static void closeReader(BufferedReader reader) {
    try {
      reader.close();
    } catch (IOException e) {
      logger.log(Level.SEVERE,e.getMessage(),e);
    }
  }

  /**
   * Find a unique grid name.
   *
   * @param type The type of grid.
   *
   * @param name Base name to be changed if not unique.
   * @return String containing a unique grid name or a blank String
   * if none was found.
   */
  public String generateUniqueName(GridType type, String name) {
    lock.lock();
    try{
      // Try the given name.
      String n, n2;
      // With no base name, the search tries "Grid 1" through "Grid 998". With "Rain" it tries
      // "Rain", then "Rain - Copy", then "Rain - Copy (2)" through "Rain - Copy (998)". An empty
      // string means all of these were taken.
      if(name==null||name.length()<=0) {
        // Search for a Grid n
        for(int i=1;i<999;++i) {
          n2="Grid "+ Integer.toString(i);
          if(isNameAvailable(type, n2)) return n2;
        }
      } else {
        n=name;
        if(isNameAvailable(type, n)) return n;

        // Try " - Copy" + the name
        n2=name+" - Copy";
        if(isNameAvailable(type, n2)) return n2;

        // Try numerals after the given name
        for(int i=2;i<999;++i) {
          n2=name+" - Copy ("+ Integer.toString(i)+")";
          if(isNameAvailable(type, n2)) return n2;
        }
      }
      // No available name was found.
      return "";
    } finally {
      lock.unlock();
    }
  }

  /**
   * Tests whether a grid name is available for use.
   *
   * @param type The type of grid to check.
   * @param name Proposed grid name.
   * @return True if <i>name</i> is not used by a grid of <i>type</i> in this manager.
   */
  public boolean isNameAvailable(GridType type, String name) {
    // UNKNOWN and null types always count as unavailable, so generateUniqueName returns an empty
    // string for them.
    if(type==null||type.equals(GridType.UNKNOWN)) return false;
    if(name==null||name.isEmpty()) return false;
    boolean available=true;

    lock.lock();
    try{
      Map<String, DataItem> map = gridsByType.get(type);
      // A linear scan compares each item's getName3 with the name comparator instead of a key
      // lookup. This can differ from the key under which putComputedGrid stored the item.
      for (DataItem grid : map.values()) {
        if (DataComparators.nameComparator().compare(name, grid.getName3()) == 0) {
          available = false;
          break;
        }
      }
    } catch (NullPointerException e) {
      // A type with no map has no names in use, so any name counts as available.
      return true;
    } finally {
      lock.unlock();
    }

    return available;
  }

  /**
   * Tests whether the given grid's type is used to specify parameter grids.
   * @param grid The grid of which to test the type.
   * @return true if the type is a permament parameter.
   */
  public static boolean isParameterGrid(GridRecord grid) {
    // True for the thirteen listed types; types such as PRECIPITATION or TEMPERATURE give false.
    // This list must stay the same as in the DataItem overload below.
    boolean result=false;
    if(grid.getGridTypeEnum().equals(GridType.FLOW_LENGTH)||
        grid.getGridTypeEnum().equals(GridType.CROP_COEFFICIENT)||
        grid.getGridTypeEnum().equals(GridType.IMPERVIOUS_AREA)||
        grid.getGridTypeEnum().equals(GridType.MOISTURE_DEFICIT)||
        grid.getGridTypeEnum().equals(GridType.PERCOLATION_RATE)||
        grid.getGridTypeEnum().equals(GridType.POROSITY)||
        grid.getGridTypeEnum().equals(GridType.SATURATION)||
        grid.getGridTypeEnum().equals(GridType.SCS_CURVE_NUMBER)||
        grid.getGridTypeEnum().equals(GridType.SLOPE)||
        grid.getGridTypeEnum().equals(GridType.STORAGE_CAPACITY)||
        grid.getGridTypeEnum().equals(GridType.STORAGE_COEFFICIENT)||
        grid.getGridTypeEnum().equals(GridType.WATER_CONTENT)||
        grid.getGridTypeEnum().equals(GridType.WATER_POTENTIAL)) {
      result=true;
    }
    return result;
  }

  /**
   * Tests whether the given grid's type is used to specify parameter grids.
   * @param grid The grid of which to test the type.
   * @return true if the type is a permament parameter.
   */
  public static boolean isParameterGrid(DataItem grid) {
    // Same list as the GridRecord overload, but read through getType rather than getGridTypeEnum.
    boolean result=false;
    if(grid.getType().equals(GridType.FLOW_LENGTH)||
        grid.getType().equals(GridType.CROP_COEFFICIENT)||
        grid.getType().equals(GridType.IMPERVIOUS_AREA)||
        grid.getType().equals(GridType.MOISTURE_DEFICIT)||
        grid.getType().equals(GridType.PERCOLATION_RATE)||
        grid.getType().equals(GridType.POROSITY)||
        grid.getType().equals(GridType.SATURATION)||
        grid.getType().equals(GridType.SCS_CURVE_NUMBER)||
        grid.getType().equals(GridType.SLOPE)||
        grid.getType().equals(GridType.STORAGE_CAPACITY)||
        grid.getType().equals(GridType.STORAGE_COEFFICIENT)||
        grid.getType().equals(GridType.WATER_CONTENT)||
        grid.getType().equals(GridType.WATER_POTENTIAL)) {
      result=true;
    }
    return result;
  }

  private List<DataSourceEditor> getComputedGridListeners() {
    List<DataSourceEditor> list=new ArrayList<>();
    // recordFields is the shared listener list; holding its monitor while copying keeps it from
    // changing during the copy.
    synchronized (recordFields) {
      for(ModelListener l : recordFields) {
        if(l instanceof DataSourceEditor) list.add((DataSourceEditor)l);
      }
    }
    return list;
  }

  private void notifyGridAdded(DataItem gridData) {
    // The listener list is copied under its monitor so that callbacks run without holding it and
    // may add or remove listeners. Editors are told only about GridRecord items, while
    // DataListenerBase listeners hear about every item.
    modelModified();
    List<ModelListener> listeners;
    synchronized(recordFields) {
      listeners = new ArrayList<>(recordFields);
    }
    for(ModelListener ml : listeners) {
        if(ml instanceof DataSourceEditor) {
          DataSourceEditor dse=(DataSourceEditor)ml;
          if(gridData instanceof GridRecord) dse.addSource((GridRecord)gridData);
        } else if(ml instanceof DataListenerBase) {
          DataListenerBase listener=(DataListenerBase)ml;
          listener.gridAdded(gridData);
        }
    }
  }

  private void notifyGridRemoved(DataItem gridData) {
    // Also called with a null grid when removeGrid found nothing; editors skip it and
    // DataListenerBase listeners receive it.
    modelModified();
    List<ModelListener> listeners;
    synchronized(recordFields) {
      listeners = new ArrayList<>(recordFields);
    }
    for(ModelListener ml : listeners) {
      if(ml instanceof DataSourceEditor) {
        DataSourceEditor dse=(DataSourceEditor)ml;
        if(gridData instanceof GridRecord) dse.removeSource((GridRecord)gridData);
      } else if(ml instanceof DataListenerBase) {
        DataListenerBase listener=(DataListenerBase)ml;
        listener.gridRemoved(gridData);
      }
    }
  }

  private void notifyGridRenamed(String oldName, DataItem gridData) {
    modelModified();
    List<ModelListener> listeners;
    synchronized(recordFields) {
      listeners = new ArrayList<>(recordFields);
    }
    for(ModelListener ml : listeners) {
      if(ml instanceof DataSourceEditor) {
        DataSourceEditor dse=(DataSourceEditor)ml;
        // Editors swap the source registered under oldName for the renamed record.
        if(gridData instanceof GridRecord) dse.replaceSource(oldName,(GridRecord)gridData);
      } else if(ml instanceof DataListenerBase) {
        DataListenerBase listener=(DataListenerBase)ml;
        listener.gridRenamed(oldName,gridData);
      }
    }
  }

  private void notifyGridReplaced(DataItem oldGrid, DataItem newGrid) {
    modelModified();
    List<ModelListener> listeners;
    synchronized(recordFields) {
      listeners = new ArrayList<>(recordFields);
    }
    for(ModelListener ml : listeners) {
      // Only DataListenerBase listeners hear of replacements; editors are not told.
      if(ml instanceof DataListenerBase) {
        DataListenerBase listener=(DataListenerBase)ml;
        listener.gridReplaced(oldGrid,newGrid);
      }
    }
  }

  /**
   * Package-private, for callers in this package such as the GridRecord this manager owns. It
   * marks the model modified and gives each editor the record together with its previous file
   * name.
   */
  void notifyComputedGridFileChanged(GridRecord gr, String oldFile) {
    modelModified();
    for(DataSourceEditor dse : getComputedGridListeners()) {
      dse.setSourceName(gr,oldFile);
    }
  }

  // The same operations under the names the callers of ModelRegistry's stores use.

  public DataItem findGrid(String name, GridType type) { return getGrid(name, type); }

  public void deleteGrid(String name, GridType type) { removeGrid(name, type); }

  /** Whether no grid of that type stands under the met data's name (the grids a met data brings are named after it). */
  public boolean isUnassigned(GridType type, String metName) { return getGrid(metName, type) == null; }

  /** Removes the grid of that type that stands under the met data's name. */
  public void unassign(String metName, GridType type) { removeGrid(metName, type); }

  public DataItem renameRecord(String oldName, String newName, GridType type) { return renameGrid(oldName, newName, type); }

  /** The grid under the name it keeps: renamed, or under its old name when the rename is refused (reported). */
  public DataItem rename(String oldName, String newName, GridType type) {
    DataItem renamed = renameGrid(oldName, newName, type);
    return renamed != null ? renamed : getGrid(oldName, type);
  }

  public String getDefaultName(GridType type, String name) { return generateUniqueName(type, name); }
  /** The grids of the type as entries: a store grid record as its entry, an imported file grid as a record of its raster. */
  public List<DataEntry> getEntries(GridType type) { return getGridsOfType(type).stream().map(GridManager::entryOf).filter(e -> e != null).toList(); }

  static DataEntry entryOf(DataItem grid) {
    return grid instanceof DataEntry entry ? entry : grid instanceof GridRecord record ? new DataEntry(record)
        : grid instanceof GridData2 file ? new FileGridRecord(file) : null;
  }

  public GridRecord createGridData(String name, String description, GridType type) { return createComputedGrid(name, description, type); }

  public GridRecord getRecord(String name, GridType type) { return getGridRecord(name, type); }

  /** The store grid record of the name, or an imported file grid's as a record of its raster. */
  public GridRecord getGridRecord(String name, GridType type) {
    return getGrid(name, type) instanceof GridData2 file ? new FileGridRecord(file) : getComputedGrid(name, type);
  }

  public GridRecord findRecord(String name, GridType type) { return getGridRecord(name, type); }

  public GridRecord lookup(String name, GridType type) { return getGridRecord(name, type); }

  public List<DataItem> getGrids(GridType type) { return getGridsOfType(type); }

  public List<DataItem> getItems(GridType type) { return getGridsOfType(type); }

  public List<GridRecord> getGridRecords(GridType type) { return getComputedGridsOfType(type); }

  public List<GridRecord> getByType(GridType type) { return getComputedGridsOfType(type); }

  /** A copy of the named grid under the new name; a DSS grid's records are copied too. A taken name is refused, as renameComputedGrid refuses it. */
  public DataItem copy(String name, String newName, GridType type) {
    if (!isNameAvailable(type, newName)) {
      ErrorProcessor.notifyError(10632, new Object[] {newName, null}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return null;
    }
    DataItem source = getGrid(name, type);
    if (source instanceof GridRecord record) return copyComputedGrid(new GridRecord(record, newName, this), true, "");
    if (source != null) putGrid(DataItem.copyWithName(newName, source));
    return source == null ? null : getGrid(newName, type);
  }
  /** Adds a grid (putGrid), under the name the auto-forecast import uses. */
  public void add(DataItem gridData) { putGrid(gridData); }
  /** The grid records, each read from its DSS file (the data-source manager lists their files). */
  public List<GridRecord> getGages() { return getComputedGrids(); }

  /**
   * Stores a grid file entry as the raster mapping editor gives it back: an index mapping's table
   * is written to its DSS record, and the store's grid of the same name and type maps its values
   * by index (or not, for any other mapper).
   */
  public void putEntry(FileGrid entry) {
    if (!savePermitted()) {
      ErrorProcessor.notifyError(10215, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      return;
    }
    boolean indexed = entry.getValueMapper() instanceof IndexValueMapper;
    if (indexed) {
      // Writing the mapper's details writes its table record; the lines themselves are not kept.
      entry.getValueMapper().writeDetails(new PrintWriter(Writer.nullWriter()));
    }
    if (getGrid(entry.getName(), entry.getGridType()) instanceof GridData2 grid) {
      // The data source names the mapping in the grid's block, so the project keeps it.
      grid.setDataSource(ChangeNotifier.create(grid.getDataSource(), indexed
          ? MappingType.INDEXED : MappingType.NONE));
      grid.setSource(ChangeNotifier.create(grid.getSource(), indexed
          ? MappingType.INDEXED : MappingType.NONE));
    }
    modelModified();
  }
}
