package hms.model.basin.snow;

/**
 * A gridded snow component that takes its initial state from named grids (the gridded energy
 * budget): the grids it reads are its parameters.
 */
public interface ParameterListener
{
}
