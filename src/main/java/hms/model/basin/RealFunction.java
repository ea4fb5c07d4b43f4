package hms.model.basin;

/**
 * A real function of one real variable, as the root finder evaluates it.
 */
public interface RealFunction
{
	double evaluate( double x );
}
