package hms.model.basin.erosion;

/**
 * The cohesive transport potential method (Krone and Parthenaides): the sediment method the 2-D
 * solver is told to use for the cohesive classes when a subbasin has chosen it.
 */
public abstract class CohesiveTransportPotential extends SedimentBase
{
}
