/*
 * Computes an HMR52 storm for a meteorologic dataset. countErrors first checks that the dataset
 * geometry yields a usable footprint polygon. fillGridValues then turns that geometry into the
 * vertices of a StormFootprint, scales the footprint so its area matches the dataset's target
 * area, asks it for depths, stores them as the series and commits. Ratio adjustment is not
 * supported and throws.
 */
package hms.model.met.frequency;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException;
import hms.model.met.MetDataset;
import hms.model.met.MetMethod;
import hms.model.project.Project2;
import hms.terrain.Vertex;
import hms.terrain.geometry.GeometryUtil;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

public class Hmr52StormModel extends Computation {

	/**
	 * Constructor
	 * @param ds Parent dataset
	 */
	public Hmr52StormModel(int op, MetDataset ds) {
		super(op, ds);
	}


	/**
	 * Copy constructor
	 * @param srcOp Source operation
	 * @param trgDs Target dataset
	 */
	public Hmr52StormModel(Computation srcOp, MetDataset trgDs) {
		super(srcOp, trgDs);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int countErrors() {
		// Adds footprint checks to the base count. A missing geometry, or one with no coordinates,
		// is error 22852; fewer than three coordinates is error 22853. Each failing case adds one.
		int errCount = super.countErrors();
		MetDataset myDs = getDataset();
		//  verify storm footprint polygon
		Geometry g = myDs.getGeometry();
		Coordinate[] coords;
		if (g == null) {
			reportError(22852,
				new Object[] {myDs.getBasin().getName()},
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errCount;
		} else {
			// A geometry with no parts gives its coordinates directly. Otherwise the parts are
			// merged and only the first merged part is checked, the same way fillGridValues reads
			// the geometry.
			if (g.getNumGeometries() == 0) {
				coords = g.getCoordinates();
			} else {
				g = GeometryUtil.merge(g);
				if (g.getNumGeometries() == 0) {
					coords = g.getCoordinates();
				} else {
					coords = g.getGeometryN(0).getCoordinates();
				}
			}
			if (coords == null || coords.length == 0) {
				reportError(22852,
						new Object[] {myDs.getBasin().getName()},
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errCount;
			} else if (coords.length < 3) {
				reportError(22853,
						new Object[] {myDs.getBasin().getName()},
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errCount;
			}
		}

		return errCount;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int applyRatio(double val) {
		throw new UnsupportedOperationException();
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public PrecipMethod getMethodType() {
		return PrecipMethod.HMR_52;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MetMethod getMetMethod() {
		return MetMethod.HMR_52;
	}

	///////////////////////////////////////////////////////////////////////////
	//  Subordinate methods
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Builds the storm footprint from the dataset geometry, scales it to the
	 * target area and stores the precipitation series computed from the
	 * storm depths.
	 * @param sf Storm footprint for the storm
	 */
	public void fillGridValues(StormFootprint sf) {
		MetDataset md = getDataset();
		//  Assemble coordinates, skipping closed rings of four vertices
		Geometry geom = md.getGeometry();
		Coordinate coords[];
		Geometry g = geom;
		if (g.getNumGeometries() == 0) {
			coords = g.getCoordinates();
		} else {
			g = GeometryUtil.merge(g);
			if (g.getNumGeometries() == 0) {
				coords = g.getCoordinates();
			} else {
				coords = g.getGeometryN(0).getCoordinates();
			}
		}
		List<Coordinate> coordList = new ArrayList();
		for (int i = 0; i < coords.length; ++i) {
			Coordinate c = coords[i];
			// When the coordinate four places ahead equals the current one, the current coordinate
			// and the four after it are dropped together, because the loop's own increment follows
			// the jump of four. For coordinates A B C D A E, only E is kept.
			if (i+4 < coords.length) {
				Coordinate c2 = coords[i+4];
				if (c2.equals(c)) {
					i += 4;
					continue;
				}
			}
			coordList.add(c);
		}
		double[][] poly = new double[coordList.size()][2];
		for (int i = 0; i < coordList.size(); ++i) {
			poly[i][0] = coordList.get(i).x;
			poly[i][1] = coordList.get(i).y;
		}
		List<Vertex> points = Vertex.listOf(poly);

		// sanity checks
		if (points.size() < 3) {
			String msg = ErrorProcessor.getMessage(22852,
				new Object[]{md.getBasin().getName()});
			ErrorProcessor.notifyError(msg, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			throw new ModelException(msg);
		}


		//  set geometry for storm
		sf.setCoordinates(points);
		
		//  scale storm footprint to the target area
		double scaleFactor = computeScaleFactor();
		sf.setScale(scaleFactor);
		
		//  calculate depth series
		Project2 p = getProject();
		int interval = p.getTimeInterval();
		int numSteps = p.getNumSteps();
		double size = getStormSizeQuantity().getValue().value();

		double[] outputDepths = new double[numSteps];
		double[] depths;
		//  For an interval of 1, compute depths for an interval of 5 and
		//  spread each of them evenly over five steps.
		if (interval == 1) {
			// For 12 steps and two depths, steps 0 to 4 get depths[0]/5, steps 5 to 9 get
			// depths[1]/5, and steps 10 and 11 stay 0. Since i/5 is integer division, floor
			// changes nothing.
			depths = sf.computeDepths(5, size);
			
			for (int i = 0; i < numSteps; ++i) {
				if (i/5 < depths.length) {
					outputDepths[i] = depths[(int) Math.floor(i/5)] / 5;
				} else {
					outputDepths[i] = 0;
				}
			}
			
		} else {
			depths = sf.computeDepths(interval, size);
			// Only as many steps as both arrays allow are filled. NaN, zero and negative depths
			// leave their step at 0, as do steps beyond the end of depths.
			int min = Math.min(numSteps, depths.length);
			for (int i = 0; i < min; ++i) {
				double depth = depths[i];
				//  keep only valid positive depths
				if (!Double.isNaN(depth) && depth > 0.0) {
					outputDepths[i] = depth;
				}
			}
		}
		
		// The series time step is the interval its depths were spread over.
		getSeries().setTimeStep(interval);
		getSeries().setValues(outputDepths);

		commit();
	}

	
	/**
	 * Returns the linear factor that brings the native footprint area to the target area: the
	 * square root of their ratio, since area grows with the square of a linear scale. A native
	 * area of 100 and a target of 400 give 2. A native area of zero or less is error 22851 and
	 * throws ModelException2.
	 */
	@SuppressWarnings("boxing")
	private double computeScaleFactor() {
		double scale = 1d; //CHECKSTYLE:off
		MetDataset md = getDataset();
		double nativeArea = md.getGeometry().getArea();
		if (nativeArea > 0) {
			double targetArea = md.getTargetArea().getValue().value();
			scale = Math.sqrt(targetArea / nativeArea);
		} else {
			String msg = ErrorProcessor.getMessage(22851,
				new Object[]{getDataset().getName()});
			ErrorProcessor.notifyError(msg, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			throw new ModelException(msg);
			
		}//CHECKSTYLE:on
		
		return scale;
	}
}
