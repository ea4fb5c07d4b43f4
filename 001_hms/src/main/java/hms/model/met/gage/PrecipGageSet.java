/*
 * Keeps the settings for a group of gages (interpolation method, adjustment method, lapse rate
 * with its units, bias grid name, gage type) together with the gage references, and turns them
 * into data for interpolation. A set is created from a saved property list through the builder,
 * and each gage name is then resolved once to a registry gage record, which is kept. Those records
 * feed buildPoints, which projects gage positions into a target projection and attaches each
 * gage's length value, and getTimeSeries, which returns one interval series per gage. For bias
 * adjustment, computeValues loads the named precipitation-normal grid, reprojects and clips it,
 * converts it to millimetres and stores both values and grid. The gage records and the grid are
 * computed on first use and never cleared, so the first projection and envelope passed in fix them
 * for the life of the object.
 */
package hms.model.met.gage;

import hec.data.UnitsConversionException;
import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.grid.DataItem;
import hms.model.data.grid.GridData2;
import hms.model.data.grid.GridDataConverter;
import hms.terrain.interpolation.AdjustmentMethod;
import hms.terrain.interpolation.InterpolationMethod;
import hms.terrain.interpolation.PointSet;
import hms.terrain.interpolation.PointSetBuilder;
import hms.grid.DoubleRaster;
import hms.terrain.raster.Grid;
import hms.terrain.raster.ValueUtil;
import hms.core.spatial.CoordinateTransformer;
import hms.core.spatial.SpatialReferenceUtils;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.MetricPrefix;
import javax.measure.Unit;
import javax.measure.UnitConverter;
import javax.measure.format.MeasurementParseException;
import javax.measure.format.UnitFormat;
import javax.measure.quantity.Length;
import javax.measure.quantity.Temperature;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;

import systems.uom.common.USCustomary;

import tech.units.indriya.format.SimpleUnitFormat;
import tech.units.indriya.unit.Units;

/**
 * Defines a set of gages with associated interpolation,
 * adjustment, and other settings.
 */
public class PrecipGageSet {

  private static final Logger LOG;

  static {
    // The returned instance is discarded; the call only forces the class to initialise before its
    // units, such as FAHRENHEIT, are compared or assigned below.
    USCustomary.getInstance();
    LOG = Logger.getLogger(PrecipGageSet.class.getName());
  }

  private final InterpolationMethod interpolation;
  private final AdjustmentMethod adjustment;
  private final float lapseRate;
  private final Unit<Temperature> lapseTemperatureUnit;
  private final Unit<Length> lapseVerticalUnit;
  private final String biasGrid;
  private final GageType gageType;
  private final Set<GageRef> gages;
  /**
   * Null until computeValues succeeds. After that it is reused for every later call, whatever
   * projection or envelope is passed.
   */
  private float[] cachedValues = null;
  private Grid cachedGrid = null;
  /**
   * Resolved gage records, filled once by getGageData and shared by buildPoints, getTimeSeries and
   * the data-type checks.
   */
  private List<DataGage> gageData = null;
  private HecTime lastModified;

  /**
   * Copy constructor.
   *
   * @param other other object
   */
  public PrecipGageSet(PrecipGageSet other) {
    super();
    this.interpolation = other.interpolation;
    this.adjustment = other.adjustment;
    this.lapseRate = other.lapseRate;
    this.lapseTemperatureUnit = other.lapseTemperatureUnit;
    this.lapseVerticalUnit = other.lapseVerticalUnit;
    this.biasGrid = other.biasGrid;
    this.gageType = other.gageType;
    // The gage set is copied so that adding or removing gages in one object does not change the
    // other. The GageRef elements and the caches are not carried over, so the copy recomputes its
    // grid and gage records.
    this.gages = new HashSet<>(other.gages);
    this.lastModified = new HecTime(other.getLastModified());
  }

  PrecipGageSet(PrecipGageSetBuilder builder) {
    super();
    this.interpolation = builder.interpolation;
    this.adjustment = builder.adjustment;
    this.lapseRate = builder.lapseRate;
    this.lapseTemperatureUnit = builder.temperatureUnit;
    this.lapseVerticalUnit = builder.verticalUnit;
    this.biasGrid = builder.biasGrid;
    this.gageType = builder.gageType;
    // The builder's set is kept as it is, not copied.
    this.gages = builder.gages;
    lastModified = new HecTime(10);
    // A new set is stamped with the current time. fromProperties replaces this stamp when a saved
    // time is present.
    lastModified.setCurrent();
  }

  public void setLastModified(HecTime time) {
    lastModified = time;
  }

  public HecTime getLastModified() {
    return new HecTime(lastModified);
  }

  /**
   * Compares the settings and the gages of both sets, including each gage's
   * value in metres.
   */
  public boolean matches(PrecipGageSet other) {
    boolean result = false;
    // The null test comes first so that the chain of && stops before other fields are read.
    result = other != null;
    result = result && interpolation.equals(other.interpolation);
    result = result && adjustment.equals(other.adjustment);
    result = result && Double.compare(lapseRate, other.lapseRate) == 0;
    // Units are compared by their string form. The temperature unit is always compared, while the
    // vertical unit and the bias grid matter only for the adjustment that uses them.
    result = result && lapseTemperatureUnit.toString().equals(other.lapseTemperatureUnit.toString());
    result = result && (!AdjustmentMethod.LAPSE.equals(adjustment) || lapseVerticalUnit.toString().equals(other.lapseVerticalUnit.toString()));
    result = result && (!AdjustmentMethod.BIAS.equals(adjustment) || biasGrid.equals(other.biasGrid));
    result = result && gageType.equals(other.gageType);
    result = result && gagesMatch(other);
    return result;
  }

  /**
   * Checks that both sets hold the same gages with the same values in metres.
   */
  private boolean gagesMatch(PrecipGageSet other) {
    // Membership uses GageRef equality. The loop below then compares values in metres for pairs
    // with the same name, and gages with a null name are skipped.
    boolean result = gages.containsAll(other.gages) && other.gages.containsAll(gages);
    if (result) {
      for (GageRef gage1 : gages) {
        for (GageRef gage2 : other.gages) {
          if (gage1.getName() != null ? gage1.getName().equals(gage2.getName()) : false) {
            if (Double.compare(gage1.getLength(Units.METRE), gage2.getLength(Units.METRE)) != 0) {
              result = false;
              // This break leaves only the inner loop, but result stays false.
              break;
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Returns a new builder.
   *
   * @return a new builder
   */
  public static PrecipGageSetBuilder builder() {
    return new PrecipGageSetBuilder();
  }

  public AdjustmentMethod getAdjustment() {
    return adjustment;
  }

  /**
   * Returns the lapse rate converted to the given temperature and vertical units.
   */
  public float getScaleFactor(Unit<Temperature> temperatureUnit, Unit<Length> verticalUnit) {
    UnitConverter temperatureConverter = lapseTemperatureUnit.getConverterTo(temperatureUnit);
    // The rate is per vertical unit, so the length converter is inverted. Converting per kilometre
    // to per metre multiplies by 0.001, not 1000.
    UnitConverter verticalConverter = lapseVerticalUnit.getConverterTo(verticalUnit).inverse();
    List<? extends UnitConverter> conversionSteps = temperatureConverter.getConversionSteps();
    UnitConverter baseConverter;
    // only the linear (scaling) step applies to a temperature difference
    if (conversionSteps.get(0).isLinear()) {
      baseConverter = conversionSteps.get(0);
    } else {
      baseConverter = conversionSteps.get(1);
    }
    // Example: 6.5 per 1000 m in Celsius, requested as Celsius per metre, gives 1 × 0.001 × 6.5 =
    // 0.0065. Requested as Fahrenheit per metre, it gives 1.8 × 0.001 × 6.5 = 0.0117.
    return (float) (baseConverter.convert(1.0) * verticalConverter.convert(1.0) * lapseRate);
  }

  /**
   * The projection and envelope are used only on the first call. If the grid cannot be found or
   * read, the result stays null and the next call tries again.
   */
  synchronized float[] getValues(String wkt, Envelope envelope) {
    if (cachedValues == null) {
      computeValues(wkt, envelope);
    }
    return cachedValues;
  }

  private void computeValues(String wkt, Envelope envelope) {
    PointSet points = buildPoints(wkt);
    // The caller's envelope is copied before it is widened, and it is widened to cover every gage
    // point so that the clipped grid reaches all gages.
    Envelope newEnvelope = new Envelope(envelope);

    for (int i = 0; i < points.size(); i++) {
      newEnvelope.expandToInclude(points.getCoordinate(i));
    }

    DataItem dataItem = findGrid();
    if (dataItem == null) {
      // No exception is thrown here, so both caches stay null.
      ErrorProcessor.notifyError(25601, new Object[]{biasGrid}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    } else {
      GridData2 data;
      if (dataItem instanceof GridRecord) {
        data = GridDataConverter.convertToGrid((GridRecord) dataItem);
      } else if (dataItem instanceof GridData2) {
        data = (GridData2) dataItem;
      } else {
        throw new IllegalStateException("ManageableStaticGrid object not found");
      }
      DoubleRaster coarseGrid = data.getLoadedGrid();
      if (coarseGrid == null) {
        // A grid file that cannot be read is reported like a missing grid; both caches stay null.
        ErrorProcessor.notifyError(10648, new Object[]{biasGrid, data.getDataSource().getFilePath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        return;
      }
      // The whole grid is reprojected from its own projection into the target one and only then
      // clipped to the widened envelope.
      CoordinateTransformer gridToWkt = CoordinateTransformer.builder().source(coarseGrid.getGrid().getCrs()).target(wkt).build();
      DoubleRaster ft = ValueUtil.DEFAULT.clip(gridToWkt.transformRaster(coarseGrid), newEnvelope);
      gridToWkt.close();
      double[] values = ft.getBand(1);
      UnitConverter converter = null;
      if (data.getUnits() != null) {
        try {
          // If the grid's units cannot be treated as a length, a warning is reported and the
          // values are kept in their native units. Without units, no conversion is attempted.
          converter = data.getUnits().asType(Length.class).getConverterTo(MetricPrefix.MILLI(Units.METRE));
        } catch (Exception e) {
          ErrorProcessor.notifyError(25610, new Object[]{biasGrid}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
      }
      float[] fValues = new float[values.length];
      for (int i = 0; i < fValues.length; i++) {
        if (converter != null) {
          // Invalid cells become NaN only when a converter exists; otherwise every value is copied
          // unchanged. Example: 2.0 in inches becomes 50.8 mm.
          if (DataTimeUtil.isValid(values[i])) {
            values[i] = converter.convert(values[i]);
          } else {
            values[i] = Double.NaN;
          }
        }
        fValues[i] = (float) values[i];
      }
      // The grid and the values are set together, so getGrid and getValues always describe the
      // same clipped raster.
      cachedGrid = Grid.fromDefinition(ft.getGrid());
      cachedValues = fValues;
    }
  }

  private DataItem findGrid() {
    // Returns the first precipitation-normal item whose name equals the bias grid name exactly,
    // including case, or null when none matches.
    for (DataItem dataItem : ModelRegistry.getRecordStore().getItems(GridType.PRECIPITATION_NORMAL)) {
      if (dataItem.getName().equals(biasGrid)) {
        return dataItem;
      }
    }
    return null;
  }

  /**
   * Shares computeValues with getValues. Both are synchronized on this object and both caches are
   * filled together, so calling one after the other does not recompute.
   */
  synchronized Grid getGrid(String wkt, Envelope envelope) {
    if (cachedGrid == null) {
      computeValues(wkt, envelope);
    }
    return cachedGrid;
  }

  /**
   * Always returns 0. Lapse lines are written only for LAPSE adjustment and the bias grid only for
   * BIAS. Any temperature unit other than Fahrenheit is labelled with the metric text.
   */
  public int writeDetails(PrintWriter writer) {

    writer.println("     Interpolation Method: " + interpolation.name());
    writer.println("     Adjustment Method: " + adjustment.name());
    if (adjustment.equals(AdjustmentMethod.LAPSE)) {
      writer.println("     Lapse Rate: " + lapseRate);
      if (lapseTemperatureUnit.equals(USCustomary.FAHRENHEIT)) {
        writer.println("     Lapse Rate Temperature Units: " + Messages.getString("LapseRate_TemperatureUnits_USC_L"));
      } else {
        writer.println("     Lapse Rate Temperature Units: " + Messages.getString("LapseRate_TemperatureUnits_Metric_L"));
      }
      writer.println("     Lapse Rate Vertical Units: " + lapseVerticalUnit);
    }
    if (adjustment.equals(AdjustmentMethod.BIAS)) {
      writer.println("     Bias Grid: " + biasGrid);

    }
    writer.println("     Gage Type: " + gageType.name());
    for (GageRef ref : gages) {
      ref.write(writer);
    }
    if (lastModified.isDefined()) {
      // The time is converted for display, the inverse of the fromDisplayTime step in
      // fromProperties.
      HecTime ts = DataTimeUtil.toDisplayTime(getLastModified());
      writer.println("     Last Modified Date: " + ts.date());
      writer.println("     Last Modified Time: " + ts.time());
    }

    return 0;
  }

  public static PrecipGageSet fromProperties(final List<PropertyEntry> definitionProperties) {
    // Keys are the labels with spaces removed and are matched ignoring case, so a stored key such
    // as "adjustmentmethod" matches.
    final String INTERPOLATION_METHOD = "Interpolation Method".replaceAll("\\s", "");
    final String ADJUSTMENT_METHOD = "Adjustment Method".replaceAll("\\s", "");
    final String GAGE_TYPE = "Gage Type".replaceAll("\\s", "");
    final String BIAS_GRID = "Bias Grid".replaceAll("\\s", "");
    final String LAPSE_RATE = "Lapse Rate".replaceAll("\\s", "");
    final String LAPSE_RATE_TEMPERATURE_UNITS = "Lapse Rate Temperature Units".replaceAll("\\s", "");
    final String LAPSE_RATE_VERTICAL_UNITS = "Lapse Rate Vertical Units".replaceAll("\\s", "");
    final String GAGE_KEY = "Gage".replaceAll("\\s", "");

    // Defaults apply to any setting that is absent.
    InterpolationMethod interpolationMethodValue = InterpolationMethod.NEAREST_NEIGHBOR;
    AdjustmentMethod adjustmentMethodValue = AdjustmentMethod.NONE;
    float lapseRateValue = 0f;
    Unit<Temperature> lapseRateTemperatureUnitsValue = Units.CELSIUS;
    // The default vertical unit is 1000 metres.
    Unit<Length> lapseRateVerticalUnitsValue = Units.METRE.multiply(1000.0);
    String biasGridName = "";
    GageType gageTypeValue = GageType.PRECIP_GAGE;
    Set<GageRef> gages = new HashSet();
    for (PropertyEntry propEntry : definitionProperties) {
      // Entries already marked handled are skipped. Each entry used here is marked, so the later
      // parsers see only what is left.
      if (!propEntry.handled) {

        if (propEntry.key.equalsIgnoreCase(INTERPOLATION_METHOD)) {
          // Enum.valueOf throws IllegalArgumentException for a name it does not know, and this
          // method does not catch it.
          interpolationMethodValue = InterpolationMethod.valueOf(propEntry.value);
          propEntry.handled = true;
        } else if (propEntry.key.equalsIgnoreCase(ADJUSTMENT_METHOD)) {
          adjustmentMethodValue = AdjustmentMethod.valueOf(propEntry.value);
          propEntry.handled = true;
        } else if (propEntry.key.equalsIgnoreCase(GAGE_TYPE)) {
          gageTypeValue = GageType.valueOf(propEntry.value);
          propEntry.handled = true;
        } else if (propEntry.key.equalsIgnoreCase(BIAS_GRID)) {
          biasGridName = propEntry.value;
          propEntry.handled = true;
        } else if (propEntry.key.equalsIgnoreCase(LAPSE_RATE)) {
          try {
            lapseRateValue = Float.parseFloat(propEntry.value);
          } catch (NumberFormatException e) {
            ErrorProcessor.notifyError(25602, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            Logger.getLogger(PrecipGageSet.class.getName()).log(Level.SEVERE, "Unable to parse lapse rate");
            // A rate that cannot be parsed is reported and falls back to 0.
            lapseRateValue = 0f;
          }
          propEntry.handled = true;
        } else if (propEntry.key.equalsIgnoreCase(LAPSE_RATE_TEMPERATURE_UNITS)) {
          if (propEntry.value.equals("\u00c2\u00b0F") || propEntry.value.equalsIgnoreCase(Messages.getString("LapseRate_TemperatureUnits_USC_L"))) {
            lapseRateTemperatureUnitsValue = USCustomary.FAHRENHEIT;
            propEntry.handled = true;
          } else if (propEntry.value.equals("\u00c2\u00b0C") || propEntry.value.equalsIgnoreCase(Messages.getString("LapseRate_TemperatureUnits_Metric_L"))) {
            lapseRateTemperatureUnitsValue = Units.CELSIUS;
            propEntry.handled = true;
          } else {
            // An unrecognised temperature text is still marked handled and leaves the unit at its
            // previous value, Celsius by default.
            propEntry.handled = true;
          }
        } else if (propEntry.key.equalsIgnoreCase(LAPSE_RATE_VERTICAL_UNITS)) {
          try {
            lapseRateVerticalUnitsValue = ((UnitFormat) SimpleUnitFormat.getInstance()).parse(propEntry.value).asType(Length.class);
          } catch (MeasurementParseException e) {
            // A failed parse is reported and keeps the previous vertical unit.
            ErrorProcessor.notifyError(25609, new Object[]{propEntry.value}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          }

          propEntry.handled = true;
        } else if (propEntry.key.equalsIgnoreCase(GAGE_KEY)) {
          // The whole property list is passed, not only this entry, and this loop does not mark
          // the entry handled itself.
          GageRef gage = GageRef.fromProperties(definitionProperties);
          if (gage != null) {
            gages.add(gage);
          }
        }
      }
    }
    // Runs after the main loop, so it sees only entries that loop did not claim.
    HecTime lastModified = parseLastModified(definitionProperties);
    PrecipGageSet result = PrecipGageSet.builder().gageType(gageTypeValue).interpolation(interpolationMethodValue)
            .adjustment(adjustmentMethodValue).biasGrid(biasGridName).lapseRate(lapseRateValue)
            .lapseUnits(lapseRateTemperatureUnitsValue, lapseRateVerticalUnitsValue)
            .gages(gages).build();
    // A stored time is applied only when a date or time was parsed; otherwise the current time set
    // by the constructor stays.
    if (lastModified.isDefined()) {
      result.setLastModified(DataTimeUtil.fromDisplayTime(lastModified));
    }
    return result;
  }

  private static HecTime parseLastModified(final List<PropertyEntry> definitionProperties) {
    HecTime result = new HecTime(0);
    for (final PropertyEntry entry : definitionProperties) {
      if (!entry.handled) {
        // Entries with a null or empty key are marked handled and ignored. Date or time entries
        // with empty values are left unhandled.
        if (entry.key == null || entry.key.length() < 1) {
          entry.handled = true;
          continue;
        } else if (entry.key.compareToIgnoreCase("lastmodifieddate") == 0) {
          if (entry.value != null && entry.value.length() > 0) {
            result.setDate(entry.value);
            entry.handled = true;
          }
        } else if (entry.key.compareToIgnoreCase("lastmodifiedtime") == 0) {
          if (entry.value != null && entry.value.length() > 0) {
            result.setTime(entry.value);
            entry.handled = true;
          }
        }
      }
    }
    return result;
  }

  public PointSet buildPoints(String wkt) {
    Unit<Length> internalLinearUnits = Units.METRE;
    CoordinateTransformer nativeToWkt = null;
    // Without a projection, raw longitude and latitude are used as coordinates and lengths are
    // given in metres. With one, points are transformed from geographic coordinates and lengths
    // use that projection's linear unit (metres still for a geographic system, which has none).
    if (wkt != null && !wkt.isEmpty()) {
      nativeToWkt = CoordinateTransformer.builder().geographicSource().target(wkt).build();
      if (!Double.isNaN(SpatialReferenceUtils.getLinearUnits(wkt))) {
        internalLinearUnits = SpatialReferenceUtils.getLinearUnit(wkt);
      }
    }
    // Maps each gage name to its length value in the chosen unit; the map is read by name when
    // each point is built.
    Map<String, Float> gageLats = new HashMap<>();
    for (GageRef gageRef : gages) {
      gageLats.put(gageRef.getName(), gageRef.getLength(internalLinearUnits));
    }

    // Only gages that getGageData resolved become points, so there can be fewer points than
    // references in the set.
    PointSetBuilder[] builders = new PointSetBuilder[getGageData().size()];
    for (int i = 0; i < getGageData().size(); i++) {
      DataGage dataGage = getGageData().get(i);
      double[] coords;
      if (nativeToWkt == null) {
        coords = new double[]{dataGage.getLongitudeObj().getValue(), dataGage.getLatitudeObj().getValue()};
      } else {
        coords = nativeToWkt.transformPoint(dataGage.getLongitudeObj().getValue(), dataGage.getLatitudeObj().getValue());
      }
      builders[i] = PointSetBuilder.builder().coordinate(new Coordinate(coords[0], coords[1])).value(gageLats.get(dataGage.getName4())).elevation((float) dataGage.getElevationCopy().getQuantity(2).value()).build();
    }
    // The transform is closed once all points are built, and only if one was created.
    Optional.ofNullable(nativeToWkt).ifPresent(CoordinateTransformer::close);
    return new PointSet(builders);
  }

  /**
   * The list is built once. Gages that are missing from the registry, or that have an invalid
   * latitude or longitude, are reported and left out, and the order follows the hash set's
   * iteration.
   */
  public synchronized List<DataGage> getGageData() {
    if (gageData == null) {
      gageData = new ArrayList<>();
      for (GageRef gageRef : gages) {
        String gageName = gageRef.getName();
        DataGage gage = ModelRegistry.findGage(gageName, gageType);
        if (gage == null) {
          ErrorProcessor.notifyError(25604, new Object[]{gageName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else if (!DataTimeUtil.isValid(gage.getLatitudeObj().getValue()) || !DataTimeUtil.isValid(gage.getLongitudeObj().getValue())) {
          ErrorProcessor.notifyError(25605, new Object[]{gageName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
          gageData.add(gage);
        }
      }
    }
    return gageData;
  }

  /** A gage of the set renamed in the project: the set names it anew, its length kept. */
  public synchronized void renameGage(String oldName, String newName) {
    for (GageRef ref : List.copyOf(gages)) {
      if (ref.getName().equals(oldName)) {
        gages.remove(ref);
        gages.add(ref.named(newName));
        gageData = null;
      }
    }
  }

  public String getBiasGrid() {
    return biasGrid;
  }

  public GageType getGageType() {
    return gageType;
  }

  public Set<GageRef> getGages() {
    return gages;
  }

  /**
   * Makes the data set depend on the set's gages: one reference to each, by name and gage type.
   * A method read from its file before it is attached to a data set has none yet (null): nothing.
   */
  public void setData(DataSet data) {
    for (GageRef ref : data == null ? Set.<GageRef>of() : gages) {
      data.add(new DataReference(data, ref.getName(), gageType));
    }
  }

  public InterpolationMethod getInterpolation() {
    return interpolation;
  }

  /**
   * Returns one container per resolved gage, in getGageData order. Values are read in each gage's
   * own units over the interval in MINUTES and then converted in place to the requested unit
   * system.
   */
  public List<doubleArrayContainer> getTimeSeries(LocalDateTime startDateTime, LocalDateTime endDateTime, int MINUTES, String unitSystem) {
    List<doubleArrayContainer> result = new ArrayList<>();
    int seriesType = getSeriesType();
    for (int i = 0; i < getGageData().size(); i++) {
      doubleArrayContainer container = new doubleArrayContainer();
      getGageData().get(i).getIntervalValuesWithUnits(startDateTime, endDateTime, MINUTES, getGageData().get(i).getUnitsOrDefault(), seriesType, container);
      try {
        hec.data.Units.convertUnits(container.array, hec.data.Units.getBestMatch(getGageData().get(i).getUnitsOrDefault()), hec.data.Units.getBestMatch(unitSystem));
      } catch (UnitsConversionException ex) {
        // When conversion fails, a warning names the gage and its units, and the container keeps
        // its unconverted values.
        ErrorProcessor.notifyError(25611, new Object[]{getGageData().get(i).getName4(), getGageData().get(i).getUnitsOrDefault(), unitSystem}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }
      result.add(container);
    }
    return result;
  }

  /**
   * Maps the data type to a number: PER_AVER gives 1, INST_VAL gives 0, and anything else, such as
   * PER_CUM, gives 2.
   */
  int getSeriesType() {
    int result;
    DssDataType overriddenType = getDataType();
    if (DssDataType.PER_AVER.equals(overriddenType)) {
      result = 1;
    } else if (DssDataType.INST_VAL.equals(overriddenType)) {
      result = 0;
    } else {
      result = 2;
    }
    return result;
  }

  private boolean allInstantaneous() {
    // An empty gage list counts as all instantaneous. A gage with a null data type makes the
    // result false.
    boolean result = true;
    for (DataGage gage : getGageData()) {
      if (!(gage.getDataType() != null ? DssDataType.INST_VAL.equals(gage.getDataType()) : false)) {
        result = false;
      }
    }
    return result;
  }

  public DssDataType getDataType() {
    DssDataType result;
    // Precipitation and ET gage types always give PER_CUM. Other types give INST_VAL only when
    // every gage is instantaneous. Example: three gages with one PER_AVER give PER_AVER, which
    // getSeriesType maps to 1.
    if (GageType.PRECIP_GAGE.equals(getGageType()) || GageType.ET_GAGE.equals(getGageType())) {
      result = DssDataType.PER_CUM;
    } else {
      if (allInstantaneous()) {
        result = DssDataType.INST_VAL;
      } else {
        result = DssDataType.PER_AVER;
      }

    }
    return result;
  }

}
