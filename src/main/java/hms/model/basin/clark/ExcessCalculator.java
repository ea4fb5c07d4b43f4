package hms.model.basin.clark;

import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.intContainer;

import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.basin.mesh.DiscretizationType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The ordinates of the variable Clark method for one step: the excess of the steps within the
 * time of concentration is averaged per step (the lagged average excess), the transform scales tc
 * and R by its excess-Tc and excess-R curves at that average (clampTc, clampR, floored at the step
 * and half the step) and the Clark ordinates are made with the scaled values.
 */
class ExcessCalculator
{
	private final ClarkTransform owner;
	private final Deque<Double> recent = new ArrayDeque<>();

	ExcessCalculator( ClarkTransform owner )
	{
		this.owner = owner;
	}

	double[] calculate( double intervalMin, TimeStep step )
	{
		double dtHours = intervalMin / 60.0;
		double tcBase = owner.getTimeOfConcentration().getHecValue().value();
		int window = Math.max( 1, (int)Math.ceil( tcBase / dtHours - 1e-9 ) );
		recent.addLast( owner.getExcess() );
		while ( recent.size() > window )
		{
			recent.removeFirst();
		}
		double sum = 0.0;
		for ( double e : recent )
		{
			sum += e;
		}
		double lagged = sum / window;
		double tc = owner.clampTc( lagged, dtHours );
		double r = owner.clampR( lagged, dtHours );
		int steps = owner.getSimulation() == null ? 0 : owner.getSimulation().getStepCount();
		intContainer count = new intContainer();
		if ( owner.computeTimeSteps( steps, tc, r, count ) != 0 )
		{
			throw new ModelException();
		}
		boolean paired = owner.getTimeAreaMethod().equals( DiscretizationType.PAIRED_DATA );
		doubleArrayContainer out = new doubleArrayContainer();
		intContainer filled = new intContainer();
		double area = ProjectContext.getContextValue().getHecValue().value();
		if ( owner.fillOrdinates( steps, tc, r, area, paired, paired ? ModelRegistry.findPointAlt( owner.getTimeAreaCurve(), PairedDataType.PERCENT_TABLE ) : null, count.value,
			filled, out ) != 0 )
		{
			throw new ModelException();
		}
		return out.array;
	}
}
