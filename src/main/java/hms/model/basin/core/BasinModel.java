package hms.model.basin.core;

/**
 * 003's name for the open basin network, hms.model.basin.Basin, which implements it; its
 * listeners (BasinListener of this package) register with the basin.
 */
public interface BasinModel
{
}
