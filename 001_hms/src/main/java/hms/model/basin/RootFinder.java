/*
 * Finds the x at which f.evaluate(x) equals a target discharge by solving f(x) - disc = 0. First,
 * bracket widens the starting interval until the shifted function changes sign. Then findRoot runs
 * a bracketed iteration that mixes bisection with linear and inverse quadratic interpolation. The
 * answer and its residual are also stored in fields, so getRoot and getRootValue can be read after
 * findRoot returns or throws. setBounds limits how far bracket may expand and must be called
 * before findRoot to take effect.
 */
package hms.model.basin;

import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;

/**
 * Encapsulate the Root Finding algorithm. Brent's method.
 */
public class RootFinder
{
	/**
	 * MAX_ITERATIONS caps the interpolation loop in findRoot; MAX_BRACKET_ITERATIONS caps the
	 * number of interval expansions in bracket.
	 */
	private static final int MAX_ITERATIONS = 100;
	private static final int MAX_BRACKET_ITERATIONS = 50;
	/**
	 * Double machine epsilon, the gap between 1.0 and the next larger double; it scales the
	 * relative part of the minimum step tol1.
	 */
	private static final double DBL_EPSILON = 2.220446049250313e-16;
	
	/**
	 * Outcome of the last findRoot call, set on every return and before every throw.
	 */
	private BracketState state = BracketState.NOT_BRACKETED;
	
	/**
	 * bracketLow and bracketHigh hold the interval left by bracket, sorted ascending, with their
	 * residuals; root and rootValue hold the last answer.
	 */
	private double bracketLow, fLow, bracketHigh, fHigh, root, rootValue;
	
	/**
	 * Clamp limits for bracket's expansion, and the values findRoot compares the ends against to
	 * report that a limit was hit.
	 */
	private double lowerBound = -1.7e308;
	private double upperBound = +1.7e308;
		
	/**
	 * Set the bounds for the root-finding algorithm.
	 * By default, these are -1.7e308 to +1.7e308.
	 * Finding a bound that hits one of these values is an error in rootfinding.
	 * Using this is optional.
	 * <b>Arguments</b>
	 * @param lower The smallest value to check.
	 * @param upper The largest value to check.
	 */
	public void setBounds(double lower, double upper)
	{
		lowerBound = lower;
		upperBound = upper;
	}

	/**
	 * Use Brent's method to find a root, or return the error.
	 * <b>Arguments</b>
	 * @param f An object that holds the method you're going to call to get f(x).
	 * 
	 * @param disc A discharge value to get depths for.
	 * @param lowerBound Starting lower end of the search interval.
	 * @param upperBound Starting upper end of the search interval.
	 * 
	 * @param tolerance Convergence tolerance on the root.
	 * @exception IllegalStateException if no bracket could be found
	 */
	public double findRoot(RealFunction f, double disc, double lowerBound, double upperBound, double tolerance)
	{
		// Get the function values at each end of the interval.
		// Containers let bracket() move the ends and update their function values.
		doubleContainer lower = new doubleContainer(lowerBound);
		doubleContainer upper = new doubleContainer(upperBound);
		doubleContainer fLower = new doubleContainer(0.0);
		doubleContainer fUpper = new doubleContainer(0.0);
		// bracket clamps to the fields set by setBounds, not to the starting values passed here.
		boolean bracketed = bracket(f, disc, lower, upper, fLower, fUpper);
		// bracket may leave lower above upper, so the stored interval is sorted before use.
		if (lower.value < upper.value)
		{
			bracketLow = lower.value;
			fLow = fLower.value;
			bracketHigh = upper.value;
			fHigh = fUpper.value;
		}
		else
		{
			bracketLow = upper.value;
			fLow = fUpper.value;
			bracketHigh = lower.value;
			fHigh = fLower.value;
		}

		// No bracket covers four cases: an end is an exact root, expansion stopped at a limit, no
		// sign change was found, or an evaluation failed.
		if (!bracketed)
		{
			// Either end may already be a root.
			if (fLower.value == 0.0)
			{
				// lower is root
				state = BracketState.CONVERGED;
				root = lower.value;
				rootValue = fLower.value;
				return(root);
			}
			else if (fUpper.value == 0.0)
			{
				// upper is root
				state = BracketState.CONVERGED;
				root = upper.value;
				rootValue = fUpper.value;
				return(root);
			}

			// messages: lower end, lower limit, upper end, upper limit
			Object[] messages = new Object[4];
			// The message entries list the ends low to high, whichever container ended lower.
			if (lower.value < upper.value)
			{
				messages[0] = Double.toString(lower.value);
				messages[2] = Double.toString(upper.value);
			}
			else
			{
				messages[0] = Double.toString(upper.value);
				messages[2] = Double.toString(lower.value);
			}
			// this. is needed to reach the setBounds limits, because the parameters of the same
			// name shadow them here.
			messages[1] = Double.toString(this.lowerBound);
			messages[3] = Double.toString(this.upperBound);
			// Was the lower bound within 1/1,000,000?
			if (Math.abs(lower.value - this.lowerBound) < 0.000001)
			{
				ErrorProcessor.notifyError(45550, messages, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				// root and rootValue are set before throwing, so a caller that catches the
				// exception can still read the end that was reached.
				root = bracketLow;
				rootValue = fLow;
				state = BracketState.AT_LOWER_LIMIT;
				throw new IllegalStateException();
			}
			else if (Math.abs(upper.value - this.upperBound) < 0.000001)
			{
				ErrorProcessor.notifyError(45551, messages, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				root = bracketHigh;
				rootValue = fHigh;
				state = BracketState.AT_UPPER_LIMIT;
				throw new IllegalStateException();
			}
			else
			{
				// Neither end is at a limit. The end with the smaller absolute residual is kept as
				// the best guess, so residuals -3 and 2 keep the upper container's end.
				state = BracketState.NOT_BRACKETED;
				// well, grab the smaller one.
				if (Math.abs(fLower.value) < Math.abs(fUpper.value))
				{
					root = lower.value;
					rootValue = fLower.value;
				}
				else
				{
					root = upper.value;
					rootValue = fUpper.value;
				}
				ErrorProcessor.notifyError(45552, messages, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new IllegalStateException();
			}
		}
		else // we got a bracket
		{
			// machine epsilon for the tolerance
			double floatTolerance = DBL_EPSILON;
			
			// Temporary variables
			double d = 0.0, e = 0.0;
			// b is the current estimate, a the previous one, and c the end whose residual has the
			// opposite sign to b's. d is the latest step and e the step before it, used to judge
			// whether interpolation is shrinking fast enough.
			double a, b, c;
			doubleContainer fa, fb, fc;
			a = lower.value;
			b = upper.value;
			c = b;
			fa = new doubleContainer(fLower.value);
			fb = new doubleContainer(fUpper.value);
			fc = new doubleContainer(fb.value);

			int curIter = 0;
			while (curIter++ < MAX_ITERATIONS)
			{
				// Keep the root between b and c
				if ((fb.value * fc.value) > 0.0) // always the case on the first iteration
				{
					// c moves to a's side, and both step memories are reset to the full width so
					// that interpolation is allowed on the next test.
					c = a;
					fc.value = fa.value;
					d = b - a;
					e = d;
				}

				// Make b the best estimate
				if (Math.abs(fc.value) < Math.abs(fb.value))
				{
					// After the swap, b holds the end with the smaller |f|, and a and c both sit
					// at the old b. That is why the interpolation branch can fall back to linear
					// when a == c.
					a = b;
					b = c;
					c = a;
					fa.value = fb.value;
					fb.value = fc.value;
					fc.value = fa.value;
				}

				// Test for convergence
				double tol1 = 2.0 * floatTolerance * Math.abs(b) + 0.5 * tolerance;
				// tol1 combines a relative term, 2*eps*|b|, with half the caller's tolerance; tol2
				// is the signed half-width from b toward c. Convergence compares |tol2| with the
				// full tolerance, so a tolerance of 0.01 stops once b and c are within 0.02.
				double tol2 = 0.5 * (c - b);
				if ((Math.abs(tol2) <= tolerance) || (fb.value == 0.0))
				{
					state = BracketState.CONVERGED;
					root = b;
					rootValue = fb.value;
					return (root);
				}

				// Decide bisection or interpolation 
				if ((Math.abs(e) >= tol1) && (Math.abs(fa.value) > Math.abs(fb.value)))
				{
					// Inverse quadratic interpolation
					double p, q, r, s;
					// Interpolation is tried only when the step before last was not tiny and |f|
					// shrank from a to b.
					s = fb.value / fa.value;

					// if a == c, then linear
					if (a == c)
					{
						// Linear interpolation
						p = 2.0 * tol2 * s;
						q = 1.0 - s;
					}
					else
					{
						q = fa.value / fc.value;
						r = fb.value / fc.value;
						p = s * (2.0 * tol2 * q * (q - r) - (b - a) * (r - 1.0));
						q = (q - 1.0) * (r - 1.0) * (s - 1.0);
					}

					// p is left non-negative, so the direction of the step p/q is carried in q.
					if (p > 0.0)
						q = -q;
					else
						p = Math.abs(p);

					// Accept interpolation?
					if (((2.0 * p) < Math.min(3.0 * tol2 * q - Math.abs(tol1 * q), Math.abs(e * q))))
					{
						// Interpolation good
						e = d;
						// The interpolated step is kept only if it stays inside three quarters of
						// the way toward c and is less than half the step before last; otherwise
						// the loop bisects toward c.
						d = p / q;
					}
					else
					{
						// Bisection good
						d = tol2;
						e = d;
					}
				}
				else
				{
					// Bisection forced
					d = tol2;
					e = d;
				}

				// Update
				a = b;
				fa.value = fb.value;
				// Steps no larger than tol1 are replaced by a step of exactly tol1 toward c, so b
				// always moves by at least tol1.
				if (Math.abs(d) > tol1)
					b += d;
				else
				{
					if (tol2 > 0.0)
						b += Math.abs(tol1);
					else
						b -= Math.abs(tol1);
				}
				// The residual is measured against disc, so the next pass's sign tests use the
				// same shifted function as bracket.
				fb.value = f.evaluate(b) - disc;
			}

			// Running out of iterations only raises a note: the last estimate is returned without
			// throwing, and state records that it did not converge.
			state = BracketState.NOT_CONVERGED;
			ErrorProcessor.notifyError(45553, new Object[] { }, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			
			root = b;
			rootValue = fb.value;
			return (root);
		}
	}

	/**
	 * Expands the interval until the function changes sign across it.
	 * <b>Arguments</b>
	 * @param f An object that holds the method you're going to call to get f(x).
	 * 
	 * @param disc A discharge value to get depths for.
	 * 
	 * @param bracketedlower Lower end of the interval, updated in place.
	 * @param bracketedupper Upper end of the interval, updated in place.
	 * @param fLower Function value at the lower end, updated in place.
	 * @param fUpper Function value at the upper end, updated in place.
	 * @return Whether or not you found a bracket.
	 */
	private boolean bracket(RealFunction f, double disc, doubleContainer bracketedlower, doubleContainer bracketedupper, doubleContainer fLower, doubleContainer fUpper)
	{
		// Growth factor per expansion; with MAX_BRACKET_ITERATIONS it limits how far the interval
		// can widen before bracket gives up.
		double expand = 1.6;
		
		if (bracketedlower.value == bracketedupper.value)	// range of 0, so expand a bit.
			bracketedupper.value = 1.01 * bracketedlower.value;
		// Residuals are taken against disc, so a sign change means f crosses the target discharge.
		fLower.value = f.evaluate(bracketedlower.value) - disc;
		fUpper.value = f.evaluate(bracketedupper.value) - disc;

		// A residual equal to -Float.MAX_VALUE is treated as a failed evaluation and ends
		// bracketing with no bracket.
		if (fLower.value == -Float.MAX_VALUE || fUpper.value == -Float.MAX_VALUE)
			return (false);
		
		// Each pass first tests the current ends. Opposite signs mean a bracket; a zero product
		// means one end is already a root, which bracket reports as false and findRoot then
		// returns directly.
		int curPass = 0;
		for (curPass = 0; curPass < MAX_BRACKET_ITERATIONS; curPass++)
		{
			// different signs: bracketed; a zero product: no bracket
			if ((fLower.value * fUpper.value) < 0.0)
				return (true);
			else if (0.0 == (fLower.value * fUpper.value))
				return (false);

			// expand the end with the smaller function value, clamped to the bounds
			if (Math.abs(fLower.value) < Math.abs(fUpper.value))
			{
				// The lower end moves away from upper by 1.6 times the width: lower 1 and upper 2
				// give lower = 1 + 1.6*(1-2) = -0.6.
				bracketedlower.value += expand * (bracketedlower.value - bracketedupper.value);
				// Clamping to the setBounds limits lets findRoot detect that an end stopped at a
				// limit.
				if (bracketedlower.value < lowerBound)
					bracketedlower.value = lowerBound;
				else if (bracketedlower.value > upperBound)
					bracketedlower.value = upperBound;
				fLower.value = f.evaluate(bracketedlower.value) - disc;
			}
			else
			{
				// The upper end grows by the same factor: lower 1 and upper 2 give upper = 2 +
				// 1.6*(2-1) = 3.6.
				bracketedupper.value += expand * (bracketedupper.value - bracketedlower.value);
				if (bracketedupper.value < lowerBound)
					bracketedupper.value = lowerBound;
				else if (bracketedupper.value > upperBound)
					bracketedupper.value = upperBound;
				fUpper.value = f.evaluate(bracketedupper.value) - disc;
			}
			
			if (fLower.value == -Float.MAX_VALUE || fUpper.value == -Float.MAX_VALUE)
				return (false);
		}
		
		// Fifty expansions without a sign change report no bracket; findRoot then checks whether
		// an end sits at a limit.
		return (false);
	}
	
	public double getRoot()
	{
		// Last estimate from findRoot, set on every return and before every throw; 0 before the
		// first call.
		return (root);
	}
	public double getRootValue()
	{
		// Residual f(root) - disc at that estimate.
		return (rootValue);
	}
}
