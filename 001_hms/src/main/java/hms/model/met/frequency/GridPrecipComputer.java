/*
 * Computes grid-based precipitation values for one basin and computation point. The watershed
 * geometry and its spatial reference are built lazily from the basin and point ids, then cached.
 * They give the watershed area in square kilometres and, through zonal statistics over the grid's
 * DSS record, a single value for the watershed or one value per basin link. Instances come only
 * from GridPrecipComputerBuilder, which requires the ids and the grid. Grid read failures are
 * logged and rethrown as ModelException2, and a non-polygonal watershed reaches listeners as an
 * "ERROR" property change.
 */
package hms.model.met.frequency;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.model.ModelException;
import hms.model.basin.Basin;
import hms.model.basin.BasinLink;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.data.grid.GridData2;
import hms.model.data.event.ChangeNotifier;
import hms.model.element.ElementType;
import hms.grid.io.GridReader;
import hms.core.spatial.SpatialReferenceUtils;
import hms.terrain.watershed.Watershed;
import hms.terrain.zonal.ZonalFeature;
import hms.terrain.zonal.ZonalResult;
import hms.terrain.zonal.ZonalStatistics;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.UnitConverter;
import javax.measure.quantity.Area;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygonal;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class GridPrecipComputer {

private static final Logger LOGGER =
		Logger.getLogger(GridPrecipComputer.class.getName());

private final String             basinId;
private final String             pointId;
private final GridData2          grid;
private final boolean            enabled;
/**
 * NaN marks an area not yet computed; area() fills it once and reuses it on later calls.
 */
private       double             area      = Double.NaN;
/**
 * Both caches are volatile, so the unsynchronized fast path in their getters sees a fully set
 * reference once the locked first build has run.
 */
private volatile Geometry        geometry;
private volatile String          cachedName;
private final PropertyChangeSupport listeners =
		new PropertyChangeSupport(this);

	GridPrecipComputer(GridPrecipComputerBuilder b) {
		basinId = b.basinId;
		pointId = b.pointId;
		grid = b.grid;
		enabled = b.flag;
	}

	public static GridPrecipComputerBuilder builder() {
		return new GridPrecipComputerBuilder();
	}

	/**
	 * Returns the watershed area in square kilometres. The planar area of the geometry is in the
	 * squared length unit of its spatial reference, so the parsed unit is squared and then
	 * converted. For example, a reference in metres gives 2,500,000 square metres, which becomes
	 * 2.5.
	 */
	@SuppressWarnings("unchecked")
	Quantity<Area>	area() {
		if (Double.isNaN(area)) {
			Geometry geom = getGeometry();
			String name = getGridName();
			Unit unit = SpatialReferenceUtils.parseUnit(name);
			// A spatial reference whose unit cannot be parsed stops here with a
			// NullPointerException instead of yielding an area in the wrong unit.
			Objects.requireNonNull(unit);
			Unit unit2 = unit.multiply(unit).asType(Area.class);
			Unit unit3 = MetricPrefix.KILO(Units.METRE)
					.multiply(MetricPrefix.KILO(Units.METRE)).asType(Area.class);
			UnitConverter conv = unit2.getConverterTo(unit3);
			area = conv.convert(geom.getArea());
		}
		Unit unit = MetricPrefix.KILO(Units.METRE)
				.multiply(MetricPrefix.KILO(Units.METRE)).asType(Area.class);
		return (Quantity<Area>) Quantities.getQuantity(area, unit);
	}

	/**
	 * Runs zonal statistics with the whole watershed as one feature named by the basin id, and
	 * returns the first result's value in the grid's units, read as a length. Any failure,
	 * including opening the reader, is logged as severe and becomes ModelException2, and
	 * try-with-resources closes the reader either way.
	 */
	@SuppressWarnings("unchecked")
	Quantity<Length>	computeDistance() {
		Geometry geom = getGeometry();
		String name = getGridName();
		List point = Collections.singletonList(ZonalFeature.builder()
				.withName(basinId)
				.withGeometry(geom)
				.build());
		ChangeNotifier dsrc = grid.getDataSource();
		String dssPath = dsrc.getDssFileName();
		String gridPath = dsrc.getPathname();
		Unit unit = grid.getUnits()
				.asType(Length.class);
		try (GridReader rdr = GridReader.open(dssPath, gridPath)) {
			List<ZonalResult> results = ZonalStatistics.builder()
					.withFeatures(point)
					.withSpatialReference(name)
					.withReader(rdr)
					.build()
					.compute();
			// Only one feature was passed in, so its result is at index 0.
			ZonalResult result = results.get(0);
			return (Quantity<Length>) Quantities.getQuantity(result.getValue(), unit);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e, e::getMessage);
			throw new ModelException();
		}
	}

	/**
	 * Builds a PrecipGrid with one zonal result per link of the basin. Each feature carries the
	 * link's geometry and is named by the link's basin name, and the statistics use the basin's
	 * own WKT spatial reference, not the watershed's.
	 */
	@SuppressWarnings("unchecked")
	PrecipGrid precipitationGrid() {
		BasinModel pm = ModelRegistry.getProject().getBasinProxy(basinId);
		// The basin is acquired from its proxy and released in the finally block, so every path
		// gives it back, including a failed subbasin check and a failed grid read.
		Basin b = pm.acquire();
		try {
			// Only subbasins are accepted; any other element type throws IllegalStateException
			// with a localized message before the grid is opened.
			if (!b.isOfType(ElementType.SUBBASIN)) {
				String msg = Messages.getString("GriddedPrecipFreqComputerGeorefError"); //$NON-NLS-1$
				throw new IllegalStateException(msg);
			}
			String wkt = b.getSpatialRef().getWkt();
			List geom = new ArrayList<>();
			for (BasinLink l : b.getBasinLinks()) {
				String dwnstmName = l.getBasinName();
				geom.add(ZonalFeature.builder()
						.withName(dwnstmName)
						.withGeometry(l.getGeometry())
						.build());
			}
			ChangeNotifier dsrc = grid.getDataSource();
			String dssPath = dsrc.getDssFileName();
			String path = dsrc.getPathname();
			Unit unit = grid.getUnits()
					.asType(Length.class);
			try (GridReader rdr = GridReader.open(dssPath, path)) {
				List<ZonalResult> coords = ZonalStatistics.builder()
						.withFeatures(geom)
						.withSpatialReference(wkt)
						.withReader(rdr)
						.build()
						.compute();
				return new PrecipGrid(coords.toArray(size -> new ZonalResult[size]),
						unit);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, e, e::getMessage);
				throw new ModelException();
			}
		} finally {
			pm.release();
		}
	}

	/**
	 * A geometry that is not Polygonal, such as a line or a point, makes this fire error 23417
	 * naming the basin to the listeners before it returns false.
	 */
	public boolean	isPolygonal() {
		boolean polygonal = getGeometry() instanceof Polygonal;
		if (!polygonal) {
			String txt = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR,
					23417,
					new String[] {basinId});
			listeners.firePropertyChange("ERROR", null, txt); //$NON-NLS-1$
		}
		return polygonal;
	}

	private Geometry	getGeometry() {
		Geometry geomRef = geometry;
		if (geomRef != null) {
			return geomRef;
		}
		// Double-checked locking builds the watershed at most once, even when several threads ask
		// at the same time. The local copy above spares the fast path a second volatile read.
		synchronized (this) {
			if (geometry == null) {
				geometry = Watershed.builder()
						.withBasin(basinId)
						.withComputationPoint(pointId)
						.build()
						.getGeometry();
			}
			return geometry;
		}
	}

	/**
	 * Follows the same lazy double-checked pattern as getGeometry, but builds its own Watershed to
	 * read the spatial reference name.
	 */
	private String	getGridName() {
		String name = cachedName;
		if (name != null) {
			return name;
		}
		synchronized (this) {
			if (cachedName == null) {
				cachedName = Watershed.builder()
						.withBasin(basinId)
						.withComputationPoint(pointId)
						.build()
						.getSpatialReference();
			}
			return cachedName;
		}
	}

	/**
	 * Registered listeners receive the "ERROR" property change that isPolygonal fires.
	 */
	public void		addChangeListener(PropertyChangeListener l) {
		listeners.addPropertyChangeListener(l);
	}

	public void		removeChangeListener(PropertyChangeListener l) {
		listeners.removePropertyChangeListener(l);
	}
}
