/*
 * Supplies gridded temperature to a meteorologic model from a named temperature grid record, both
 * as precomputed per-element series and as on-demand lookups by location. A run calls prepareRun
 * first, which fixes the minute offset applied to every grid read, and then computeValues, which
 * walks each time step, samples the grid at each element's cell and fills the temperature series
 * and the daily mean, min and max series. Outside that pass, the getters and applyToBasins reload
 * a raster only when the requested step or day differs from the one already loaded. They also keep
 * per-location value caches, which are cleared whenever the grid behind them is replaced.
 * Grid-name and disaggregation changes are pushed to TemperatureGridReceiver components, and a
 * TemperatureGridWatcher is bound to the current record.
 */
package hms.model.met.temperature;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.data.grid.GridData2;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;
import hms.model.CachedLookup;
import hms.model.ComputeException;
import hms.model.Locatable;
import hms.model.TimeStep;
import hms.model.basin.BasinLink;
import hms.model.basin.GridCell;
import hms.model.data.CachedGrid;
import hms.model.data.DataComparators;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.FileGridRecord;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.grid.disaggregation.DisaggregationSettings;
import hms.model.data.grid.disaggregation.DisaggregationType;
import hms.model.met.GridDataMethod;
import hms.model.met.MetComponent;
import hms.model.met.MetKind;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.project.RunControl;
import hms.grid.FloatRaster;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class TemperatureGridMet extends MetMethod implements GridDataMethod {
   /**
    * Disaggregation settings; they supply the read offset through countValues and are written out
    * by writeParameters.
    */
   private DisaggregationSettings dataType;
   /**
    * Minutes by which every grid read is shifted; set in prepareRun, so reads done before it use
    * zero.
    */
   private int offsetMinutes;
   /**
    * Guarded by lock; read and written only through getGridName and setGridName.
    */
   private String gridName;
   private TemperatureGridWatcher gridWatcher;
   private final ReentrantLock lock;
   /**
    * Location-to-index lookup for the current grid, read without locking on the fast path and
    * rebuilt when it reports itself invalid.
    */
   private volatile CachedLookup cachedGrid;
   /**
    * Raster for one time step, reused while the requested step's start and end match;
    * computeValues also overwrites it.
    */
   private CachedGrid dailySeries;
   /**
    * Day-long raster read by getDayValues and applyToBasins, keyed by the offset day window.
    */
   private CachedGrid windowSeries;
   /**
    * Min and max day rasters are always loaded together by getMinSeries and getMaxSeries, so both
    * cover the same window.
    */
   private CachedGrid minSeries;
   private CachedGrid maxSeries;
   /**
    * Per-location values for whichever raster is currently loaded; each map is cleared when its
    * raster is reloaded, so a hit is valid only for that raster.
    */
   private final Map<Locatable, Double> valueCache;
   private final Map<Locatable, Double> dayValueCache;
   private final Map<Locatable, Double> minValueCache;
   private final Map<Locatable, Double> maxValueCache;

   /**
    * Starts with no grid name, no watcher and no disaggregation.
    */
   TemperatureGridMet(MetModel met) {
      super(met);
      this.valueCache = new HashMap();
      this.dayValueCache = new HashMap();
      this.minValueCache = new HashMap();
      this.maxValueCache = new HashMap();
      this.lock = new ReentrantLock();
      this.gridName = "";
      this.gridWatcher = null;
      this.dataType = DisaggregationSettings.of(DisaggregationType.NONE);
   }

   /**
    * Copies the grid name and disaggregation settings; the caches and the lock are new, not shared
    * with the source.
    */
   TemperatureGridMet(TemperatureGridMet clone, MetModel met) {
      super(clone, met);
      this.valueCache = new HashMap();
      this.dayValueCache = new HashMap();
      this.minValueCache = new HashMap();
      this.maxValueCache = new HashMap();
      this.lock = new ReentrantLock();
      this.gridName = clone.getGridName();
      this.rebindWatcher(this.gridName);
      this.dataType = clone.dataType;
   }

   @Override
   public void clearCaches() {
      // Clearing the lookup and all four value caches makes the next read start from fresh grid
      // data.
      super.clearCaches();
      if(this.cachedGrid != null) {
         this.cachedGrid.clear();
      }

      this.valueCache.clear();
      this.dayValueCache.clear();
      this.minValueCache.clear();
      this.maxValueCache.clear();
   }

   @Override
   public MetMethodType getGridKind() {
      return MetMethodType.GRID_TEMPERATURE;
   }

   @Override
   public boolean isDerived() {
      return false;
   }

   @Override
   public boolean isGridded() {
      return true;
   }

   @Override
   public synchronized ElementComputer createSlice(MetRecord met) {
      ElementComputer result = new TemperatureSlice(met, this.getMetModel());
      result.setIndex(this.getIndex());
      return result;
   }

   @Override
   public synchronized ElementComputer createSliceCopy(ElementComputer slice, MetRecord met) {
      ElementComputer newSlice = new TemperatureSlice((TemperatureSlice)slice, met);
      newSlice.setHasMissingValues(met.hasMissingValues());
      return newSlice;
   }

   /**
    * Counts configuration errors before a run: an empty or null grid name, a name with no matching
    * record, or a record that is not available each add errors, and the base class's count is
    * added on top.
    */
   @Override
   public int countErrors(List<? extends MetRecord> records) {
      int errors = 0;
      String name = this.getGridName();
      if(name != null && name.length() != 0) {
         GridRecord dataSet = this.getDataSet();
         if(dataSet == null) {
            ++errors;
            this.reportMessage(24351, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         } else if(!dataSet.checkAllRecords(false)) {
            ++errors;
            this.reportMessage(24352, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         }
      } else {
         ++errors;
         this.reportMessage(24350, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      }

      errors += super.countErrors(records);
      return errors;
   }

   @Override
   public void prepareRun(List<? extends MetRecord> records) {
      // The offset must be fixed before computeValues and the getters run, because all of them
      // shift their reads by it.
      super.prepareRun(records);
      this.offsetMinutes = this.countValues();
      this.finishPrepare();
   }

   @Override
   public void computeValues(List<? extends MetRecord> allRecords, String totalElements, Set<MetKind> intervalChanged) {
      // When this method's interval changed, every record is recomputed; otherwise only those
      // passing filterRecords are.
      List records;
      if(intervalChanged.contains(this.getMetKind())) {
         records = new ArrayList<>(allRecords);
      } else {
         records = this.filterRecords(allRecords);
      }

      if(records.isEmpty()) {
         return;
      }

      RunControl runControl = this.getRunControl();
      HecTime startTime = runControl.getStartTime();
      // The whole pass is skipped when the run starts after the latest time already computed for
      // these records.
      if(startTime.isDefined() && startTime.greaterThan(this.getLastComputedTime(records))) {
         return;
      }

      Map<ElementComputer, DailyTemperatureStats> dailyStats = new HashMap<>();
      List<SliceMissingCount> counts = new ArrayList<>();
      List<MetRecord> single = new ArrayList<>();
      // Records already computed past the run start are dropped one at a time by the same test;
      // each kept slice gets a missing-value counter and its own daily statistics.
      for(MetRecord record : (List<MetRecord>)records) {
         single.clear();
         single.add(record);
         if(startTime.isDefined() && startTime.greaterThan(this.getLastComputedTime(single))) {
            continue;
         }

         ElementComputer slice = record.getSlice();
         counts.add(new SliceMissingCount(slice));
         dailyStats.put(slice, new DailyTemperatureStats(slice));
      }

      GridRecord dataSet = this.getDataSet();
      if(dataSet != null) {
         // Drops any rasters the record holds from earlier reads so this pass reads current data.
         dataSet.clearCache();
      }

      LocalDateTime endTime = runControl.getEndTime().getLocalDateTime();
      TimeStep step = TimeStep.first(runControl);
      LocalDate day = step.getDate();
      // Steps from the first step of the run up to the end time; each raster is read at the step
      // shifted by offsetMinutes, but values are stored under the unshifted step.
      while(step.getStartDateTime().isBefore(endTime)) {
         TimeStep offsetStep = step.shiftedBy(this.offsetMinutes);
         FloatRaster raster = dataSet != null ? dataSet.getFloatRaster(offsetStep, 2) : null;
         if(raster != null) {
            this.valueCache.clear();
            this.dailySeries = CachedGrid.builder().raster(raster).start(step.getStartDateTime()).end(step.getEndDateTime()).build();
            int errorCount = 0;
            for(SliceMissingCount count : counts) {
               DailyTemperatureStats stats = dailyStats.get(count.slice);
               Locatable location = count.slice.getElement().getLocation();
               // Elements without a grid cell are reported one by one, and then a single summary
               // error aborts the run once the whole step has been checked.
               if(location.hasGridCell()) {
                  int[] indices = this.getOrCreateGrid().getIndices(location);
                  double value = this.dailySeries.getValue(indices);
                  // An undefined grid value is still stored and added to the day's statistics, and
                  // it is also counted as missing.
                  if(!DataTimeUtil.isDefined(value)) {
                     ++count.missingCount;
                  }

                  count.slice.getTemperatureSeries().setValue(step, value);
                  stats.add(value);
                  continue;
               }

               this.reportMessage(25400, new Object[]{location.getOwner().getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               ++errorCount;
            }

            if(errorCount > 0) {
               this.reportMessage(25401, new Object[]{Integer.toString(errorCount)}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               throw new ComputeException();
            }
         } else {
            // With no raster for this step, every slice gets one more missing value.
            for(SliceMissingCount count : counts) {
               ++count.missingCount;
               // undefined value marker
               count.slice.getTemperatureSeries().setValue(step, -3.4028234663852886E38);
            }
         }

         // Closes a day as soon as the next step falls on a later date. With hourly steps, the
         // step after 23:00 is at 00:00 on the next date, so finishDay runs for the earlier day
         // before day moves on.
         step = step.next();
         if(step.getDate().isAfter(day)) {
            for(SliceMissingCount count : counts) {
               dailyStats.get(count.slice).finishDay(day);
            }

            day = step.getDate();
         }
      }

      // The last day is closed here even if the run ends part-way through it.
      for(SliceMissingCount count : counts) {
         dailyStats.get(count.slice).finishDay(day);
      }

      int errorCount = 0;
      // Missing values become warnings when the compute options allow missing data, and errors
      // otherwise. The errors are counted and stop the run only after every slice has been
      // finished.
      for(SliceMissingCount count : counts) {
         if(count.missingCount > 0) {
            Object[] args = new Object[]{Integer.toString(count.missingCount), count.slice.getElement().getDisplayName()};
            if(this.getComputeOptions().isMissingDataAllowed()) {
               this.reportMessage(25402, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            } else {
               this.reportMessage(25402, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               ++errorCount;
            }
         }

         ElementComputer slice = count.slice;
         // Every series is finished even when errors follow, and a slice is flagged when its
         // temperature series still holds missing values.
         slice.getTemperatureSeries().finish();
         slice.getDailyMeanSeries().finish();
         slice.getDailyMinSeries().finish();
         slice.getDailyMaxSeries().finish();
         if(slice.getTemperatureSeries().hasMissingValues()) {
            slice.setHasMissingValues(true);
         }
      }

      if(errorCount > 0) {
         this.reportMessage(25403, new Object[]{Integer.toString(errorCount)}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         throw new ComputeException();
      }
   }

   @Override
   public void updateGridName(String pNewName) {
      this.setGridName(pNewName);
   }

   @Override
   public String getDisplayName() {
      return this.getGridName();
   }

   @Override
   public GridType getDataKind() {
      return GridType.TEMPERATURE;
   }

   @Override
   public synchronized void setDataType(DisaggregationSettings newDataType) {
      if(this.dataType.equals(newDataType)) {
         return;
      }
      this.dataType = newDataType;
      this.notifyDataTypeChanged();
   }

   @Override
   public DisaggregationType getDataMode() {
      return this.dataType.getType();
   }

   @Override
   public synchronized int countValues() {
      // Offset in minutes derived from the settings, the run control and the current data set;
      // prepareRun stores it in offsetMinutes.
      return this.dataType.getOffsetMinutes(this.getRunControl(), this.getDataSet());
   }

   @Override
   public HecTime getStartTime() {
      return this.getDataSet().getEarliestTime();
   }

   @Override
   public double getValue(Locatable location, TimeStep time) {
      ElementComputer slice = this.getSlice(location.getOwner().getName());
      if (location.usesElementData() && slice.hasElementData()) {
         return slice.getTemperature(time);
      } else {
         CachedGrid dailySeries = this.getDailySeries(time);
         if (this.valueCache.containsKey(location)) {
            return this.valueCache.get(location);
         } else {
            double value = dailySeries.getValue(this.getOrCreateGrid().getIndices(location));
            this.valueCache.put(location, value);
            return value;
         }
      }
   }

   @Override
   public double[] getValues(Locatable[] location, TimeStep time) {
      double[] data = new double[location.length];
      Arrays.fill(data, Double.NaN);
      CachedGrid dailySeries = this.getDailySeries(time);

      for(int i = 0; i < location.length; ++i) {
         Locatable locatable = location[i];
         if(this.valueCache.containsKey(locatable)) {
            data[i] = this.valueCache.get(locatable);
         } else {
            ElementComputer slice = this.getSlice(locatable.getOwner().getName());
            if(locatable.usesElementData() && slice.hasElementData()) {
               data[i] = slice.getTemperature(time);
            } else {
               data[i] = dailySeries.getValue(this.getOrCreateGrid().getIndices(locatable));
            }

            this.valueCache.put(locatable, data[i]);
         }
      }

      return data;
   }

   @Override
   public double getDayValue(Locatable location, TimeStep time) {
      // Shares dayValueCache with getDayValues.
      return this.getDayValues(new Locatable[]{location}, time)[0];
   }

   @Override
   public double[] getDayValues(Locatable[] location, TimeStep time) {
      double[] data = new double[location.length];
      Arrays.fill(data, Double.NaN);
      CachedGrid dailySeries = this.getWindowSeries(time);

      for(int i = 0; i < location.length; ++i) {
         Locatable locatable = location[i];
         if(this.dayValueCache.containsKey(locatable)) {
            data[i] = this.dayValueCache.get(locatable);
         } else {
            ElementComputer slice = this.getSlice(locatable.getOwner().getName());
            if(locatable.usesElementData() && slice.hasElementData()) {
               data[i] = slice.getTemperature(time);
            } else {
               data[i] = dailySeries.getValue(this.getOrCreateGrid().getIndices(locatable));
            }

            this.dayValueCache.put(locatable, data[i]);
         }
      }

      return data;
   }

   @Override
   public double getMinValue(Locatable location, TimeStep time) {
      ElementComputer slice = this.getSlice(location.getOwner().getName());
      if(location.usesElementData() && slice.hasElementData()) {
         return slice.getMinTemperature(time);
      }

      CachedGrid minSeries = this.getMinSeries(time);
      if(this.minValueCache.containsKey(location)) {
         return this.minValueCache.get(location);
      } else {
         double value = minSeries.getValue(this.getOrCreateGrid().getIndices(location));
         this.minValueCache.put(location, value);
         return value;
      }
   }

   @Override
   public double[] getMinValues(Locatable[] location, TimeStep time) {
      double[] data = new double[location.length];
      Arrays.fill(data, Double.NaN);
      CachedGrid minSeries = this.getMinSeries(time);

      for(int i = 0; i < location.length; ++i) {
         Locatable locatable = location[i];
         if(this.minValueCache.containsKey(locatable)) {
            data[i] = this.minValueCache.get(locatable);
         } else {
            ElementComputer slice = this.getSlice(locatable.getOwner().getName());
            if(locatable.usesElementData() && slice.hasElementData()) {
               data[i] = slice.getMinTemperature(time);
            } else {
               data[i] = minSeries.getValue(this.getOrCreateGrid().getIndices(locatable));
            }

            this.minValueCache.put(locatable, data[i]);
         }
      }

      return data;
   }

   @Override
   public double getMaxValue(Locatable location, TimeStep time) {
      ElementComputer slice = this.getSlice(location.getOwner().getName());
      if(location.usesElementData() && slice.hasElementData()) {
         return slice.getMaxTemperature(time);
      }

      CachedGrid maxSeries = this.getMaxSeries(time);
      if(this.maxValueCache.containsKey(location)) {
         return this.maxValueCache.get(location);
      } else {
         double value = maxSeries.getValue(this.getOrCreateGrid().getIndices(location));
         this.maxValueCache.put(location, value);
         return value;
      }
   }

   @Override
   public double[] getMaxValues(Locatable[] location, TimeStep time) {
      double[] data = new double[location.length];
      Arrays.fill(data, Double.NaN);
      CachedGrid maxSeries = this.getMaxSeries(time);

      for(int i = 0; i < location.length; ++i) {
         Locatable locatable = location[i];
         if(this.maxValueCache.containsKey(locatable)) {
            data[i] = this.maxValueCache.get(locatable);
         } else {
            ElementComputer slice = this.getSlice(locatable.getOwner().getName());
            if(locatable.usesElementData() && slice.hasElementData()) {
               data[i] = slice.getMaxTemperature(time);
            } else {
               data[i] = maxSeries.getValue(this.getOrCreateGrid().getIndices(locatable));
            }

            this.maxValueCache.put(locatable, data[i]);
         }
      }

      return data;
   }

   @Override
   public int applyToBasins(List<BasinLink> basinLinks, TimeStep time) {
      int errorCount = 0;
      List objects = basinLinks.stream().filter(BasinLink::hasGridCells).map(BasinLink::getGridCells).flatMap(Collection::stream).toList();
      // With no cells at all, nothing is loaded.
      if(objects.isEmpty()) {
         return errorCount;
      } else {
         CachedGrid dailySeries = this.getDailySeries(time);
         CachedGrid windowSeries = this.getWindowSeries(time);
         CachedGrid minSeries = this.getMinSeries(time);
         CachedGrid maxSeries = this.getMaxSeries(time);
         Iterator iterator = objects.iterator();

         while(iterator.hasNext()) {
            GridCell basinElement = (GridCell)iterator.next();
            Locatable location = basinElement.getLocation();
            int[] indices = this.getOrCreateGrid().getIndices(location);
            basinElement.setTemperature(dailySeries.getValue(indices));
            basinElement.setDailyTemperature(windowSeries.getValue(indices));
            basinElement.setMinTemperature(minSeries.getValue(indices));
            basinElement.setMaxTemperature(maxSeries.getValue(indices));
         }

         return errorCount;
      }
   }

   private CachedGrid getDailySeries(TimeStep time) {
      // Reloads only when the cached raster's start or end differs from the step's; the read is
      // shifted by offsetMinutes while the stored bounds stay unshifted. With no data set or no
      // raster, an empty grid is returned but not stored.
      if (this.dailySeries == null || !this.dailySeries.getStart().equals(time.getStartDateTime()) || !this.dailySeries.getEnd().equals(time.getEndDateTime())) {
         this.valueCache.clear();
         GridRecord dataSet = this.getDataSet();
         if (dataSet == null) {
            return CachedGrid.empty();
         }

         FloatRaster raster = dataSet.getFloatRaster(time.shiftedBy(this.offsetMinutes), 2);
         if (raster == null) {
            return CachedGrid.empty();
         }

         this.dailySeries = CachedGrid.builder().raster(raster).start(time.getStartDateTime()).end(time.getEndDateTime()).build();
      }

      return this.dailySeries;
   }

   private CachedGrid getWindowSeries(TimeStep time) {
      // The window runs from midnight of the step's date plus offsetMinutes for exactly one day;
      // with a 60-minute offset, it runs from 01:00 to 01:00 on the next date.
      LocalDateTime dataTimeOffset = time.getDate().atStartOfDay().plusMinutes((long)this.offsetMinutes);
      LocalDateTime end = dataTimeOffset.plusDays(1L);
      if (this.windowSeries == null || !this.windowSeries.getStart().equals(dataTimeOffset) || !this.windowSeries.getEnd().equals(end)) {
         this.dayValueCache.clear();
         GridRecord dataSet = this.getDataSet();
         if (dataSet == null) {
            return CachedGrid.empty();
         }

         // If the data starts inside the window, the read begins at the data start instead. This
         // test can match only when the window starts at midnight, since truncating to days gives
         // midnight. For example, a window at 00:00 with data starting at 06:00 reads from 06:00.
         LocalDateTime dataTimeMin = dataSet.getEarliestTime().getLocalDateTime();
         LocalDateTime dataTimeMax;
         if (dataTimeMin.isAfter(dataTimeOffset) && dataTimeMin.truncatedTo(ChronoUnit.DAYS).equals(dataTimeOffset)) {
            dataTimeMax = dataTimeMin;
         } else {
            dataTimeMax = dataTimeOffset;
         }

         // Likewise, the read ends early at the data end when that falls inside a window that ends
         // at midnight.
         LocalDateTime dataMax = dataSet.getEndTime().getLocalDateTime();
         LocalDateTime dataMin;
         if (dataMax.isBefore(end) && dataMax.truncatedTo(ChronoUnit.DAYS).plusDays(1L).equals(end)) {
            dataMin = dataMax;
         } else {
            dataMin = end;
         }

         FloatRaster raster = dataSet.getFloatRaster(dataTimeMax, dataMin, 2);
         if (raster == null) {
            return CachedGrid.empty();
         }

         this.windowSeries = CachedGrid.builder().raster(raster).start(dataTimeOffset).end(end).build();
      }

      return this.windowSeries;
   }

   // Loads the minimum and maximum grids together
   private CachedGrid getMinSeries(TimeStep time) {
      LocalDateTime dataTimeOffset = time.getDate().atStartOfDay().plusMinutes((long)this.offsetMinutes);
      LocalDateTime end = dataTimeOffset.plusDays(1L);
      if (this.minSeries == null || !this.minSeries.getStart().equals(dataTimeOffset) || !this.minSeries.getEnd().equals(end)) {
         this.minValueCache.clear();
         this.maxValueCache.clear();
         // Unlike the single-step getters, a missing raster here is stored as an empty grid, so
         // both the min and max fields are always replaced together.
         GridRecord dataSet = this.getDataSet();
         if (dataSet == null) {
            return CachedGrid.empty();
         }

         LocalDateTime dataTimeMin = dataSet.getEarliestTime().getLocalDateTime();
         LocalDateTime dataTimeMax;
         if (dataTimeMin.isAfter(dataTimeOffset) && dataTimeMin.truncatedTo(ChronoUnit.DAYS).equals(dataTimeOffset)) {
            dataTimeMax = dataTimeMin;
         } else {
            dataTimeMax = dataTimeOffset;
         }

         LocalDateTime dataMax = dataSet.getEndTime().getLocalDateTime();
         LocalDateTime dataMin;
         if (dataMax.isBefore(end) && dataMax.truncatedTo(ChronoUnit.DAYS).plusDays(1L).equals(end)) {
            dataMin = dataMax;
         } else {
            dataMin = end;
         }

         // The paired min/max read is bracketed by beginRead and endRead on the record.
         dataSet.beginRead();
         // Index 0 holds the min raster and index 1 the max raster.
         FloatRaster[] rasters = dataSet.getFloatRasters(dataTimeMax, dataMin, 2);
         dataSet.endRead();
         if (rasters[0] == null) {
            this.minSeries = CachedGrid.empty();
         } else {
            this.minSeries = CachedGrid.builder().raster(rasters[0]).start(dataTimeOffset).end(end).build();
         }

         if (rasters[1] == null) {
            this.maxSeries = CachedGrid.empty();
         } else {
            this.maxSeries = CachedGrid.builder().raster(rasters[1]).start(dataTimeOffset).end(end).build();
         }
      }

      return this.minSeries;
   }

   // Loads the minimum and maximum grids together
   private CachedGrid getMaxSeries(TimeStep time) {
      LocalDateTime dataTimeOffset = time.getDate().atStartOfDay().plusMinutes((long)this.offsetMinutes);
      LocalDateTime end = dataTimeOffset.plusDays(1L);
      // The staleness test uses maxSeries, but since both fields are refreshed together it agrees
      // with getMinSeries.
      if (this.maxSeries == null || !this.maxSeries.getStart().equals(dataTimeOffset) || !this.maxSeries.getEnd().equals(end)) {
         this.minValueCache.clear();
         this.maxValueCache.clear();
         GridRecord dataSet = this.getDataSet();
         if (dataSet == null) {
            return CachedGrid.empty();
         }

         LocalDateTime dataTimeMin = dataSet.getEarliestTime().getLocalDateTime();
         LocalDateTime dataTimeMax;
         if (dataTimeMin.isAfter(dataTimeOffset) && dataTimeMin.truncatedTo(ChronoUnit.DAYS).equals(dataTimeOffset)) {
            dataTimeMax = dataTimeMin;
         } else {
            dataTimeMax = dataTimeOffset;
         }

         LocalDateTime dataMax = dataSet.getEndTime().getLocalDateTime();
         LocalDateTime dataMin;
         if (dataMax.isBefore(end) && dataMax.truncatedTo(ChronoUnit.DAYS).plusDays(1L).equals(end)) {
            dataMin = dataMax;
         } else {
            dataMin = end;
         }

         dataSet.beginRead();
         FloatRaster[] rasters = dataSet.getFloatRasters(dataTimeMax, dataMin, 2);
         dataSet.endRead();
         if (rasters[0] == null) {
            this.minSeries = CachedGrid.empty();
         } else {
            this.minSeries = CachedGrid.builder().raster(rasters[0]).start(dataTimeOffset).end(end).build();
         }

         if (rasters[1] == null) {
            this.maxSeries = CachedGrid.empty();
         } else {
            this.maxSeries = CachedGrid.builder().raster(rasters[1]).start(dataTimeOffset).end(end).build();
         }
      }

      return this.maxSeries;
   }

   private CachedLookup getOrCreateGrid() {
      // Reads the volatile field once, so the check and the return use the same object.
      CachedLookup lookup = this.cachedGrid;
      if (lookup != null && lookup.isValid()) {
         return lookup;
      } else {
         // Rebuilt under this object's monitor from the current record's grid info.
         synchronized(this) {
            this.cachedGrid = new CachedLookup(this.getDataSet().getGridInfo());
            return this.cachedGrid;
         }
      }
   }

   GridRecord getDataSet() {
      // Looked up by name on every call, so a renamed or replaced record is picked up without
      // caching; an imported ASCII or GeoTIFF grid is read as a record of one raster.
      GridRecord record = ModelRegistry.findRecord(this.getGridName(), GridType.TEMPERATURE);
      if (record == null && ModelRegistry.findRecordAlt(this.getGridName(), GridType.TEMPERATURE)
            instanceof GridData2 file) {
         if (this.fileGrid == null || this.fileGrid.file != file) {
            this.fileGrid = new FileGridRecord(file);
         }
         return this.fileGrid;
      }
      return record;
   }

   private FileGridRecord fileGrid;

   @Override
   public String getGridName() {
      this.lock.lock();

      String name;
      try {
         name = this.gridName;
      } finally {
         this.lock.unlock();
      }

      return name;
   }

   @Override
   public void setGridName(String newName) {
      this.lock.lock();
      boolean notify = false;
      String gridName = "";

      try {
         // Names that the name comparator treats as equal leave the state unchanged and fire
         // nothing.
         if(this.gridName != null && newName != null && DataComparators.nameComparator().equals(this.gridName, newName)) {
            return;
         }
         this.gridName = newName;
         this.rebindWatcher(this.gridName);
         notify = true;
         gridName = this.gridName;
      } finally {
         this.lock.unlock();
         if(notify) {
            this.notifyGridNameChanged(gridName);
         }

      }

   }

   private void rebindWatcher(String newName) {
      // The old watcher is detached before any new one is created, so at most one record is
      // watched. An empty name, or one with no record, leaves no watcher.
      if(this.gridWatcher != null) {
         this.gridWatcher.detach();
         this.gridWatcher = null;
      }

      if(newName != null && newName.length() > 0) {
         GridRecord dataSet = ModelRegistry.findRecord(newName, GridType.TEMPERATURE);
         if (dataSet != null) {
            this.gridWatcher = new TemperatureGridWatcher(this, dataSet);
         }
      }

   }

   @Override
   public int replaceGridName(String oldName, String newName, GridType time) {
      int numReplaced = super.replaceGridName(oldName, newName, time);
      if(time.equals(GridType.TEMPERATURE) && DataComparators.nameComparator().equals(oldName, this.getGridName())) {
         if(newName.length() > 0) {
            this.setGridName(newName);
         } else {
            this.setGridName("");
         }
         ++numReplaced;
      }

      return numReplaced;
   }

   @Override
   public void addGridListener(DataSet dataSetParent) {
      String gridName = this.getGridName();
      // A reference is registered only when a grid name is set; a null parent throws from
      // requireNonNull.
      if(gridName != null && gridName.length() > 0) {
         Objects.requireNonNull(dataSetParent);
         dataSetParent.addReference(new DataReference(dataSetParent, gridName, GridType.TEMPERATURE));
      }

   }

   @Override
   public void registerListeners(DataSet dataSetParent) {
      super.registerListeners(dataSetParent);
      this.addGridListener(dataSetParent);
   }

   @Override
   public void readParameters(List<PropertyEntry> properties) {
      this.setEventsEnabled(false);
      this.readCommonParameters(properties);

      for (PropertyEntry property : properties) {
         if (property.processed) {
            continue;
         }

         if (property.key.equalsIgnoreCase("TemperatureGridName")) {
            this.setGridName(property.value);
            property.processed = true;
         } else if (property.key.equalsIgnoreCase("End")) {
            property.processed = true;
            break;
         }
      }

      // Assigned directly, so receivers are not told of settings loaded this way, unlike with
      // setDataType.
      this.dataType = DisaggregationSettings.fromProperties(properties);
      this.setEventsEnabled(true);
   }

   @Override
   public synchronized int writeParameters(PrintWriter out) {
      // The End line written last is the marker at which readParameters stops.
      super.writeParameters(out);
      String gridName = this.getGridName();
      if (gridName != null && gridName.length() > 0) {
         out.println("     Temperature Grid Name: " + gridName);
      }

      this.dataType.write(out);
      out.println("End:");
      return 0;
   }

   @Override
   public void setIndex(int index) {
   }

   /**
    * Builds a new list on each call from the components that are receivers.
    */
   private synchronized List<TemperatureGridReceiver> getGridComponents() {
      List<TemperatureGridReceiver> gridComponents = new ArrayList();

      for (MetComponent component : this.getComponents()) {
         if (component instanceof TemperatureGridReceiver) {
            gridComponents.add((TemperatureGridReceiver) component);
         }
      }

      return gridComponents;
   }

   private void notifyGridNameChanged(String gridName) {
      // Fires a model modification before pushing the new name to each receiver.
      this.fireModified();

      for (TemperatureGridReceiver receiver : this.getGridComponents()) {
         receiver.setGridName(gridName);
      }

   }

   private void notifyDataTypeChanged() {
      this.fireModified();

      for (TemperatureGridReceiver receiver : this.getGridComponents()) {
         receiver.setDataType(this.dataType);
      }

   }
}
