package hms.model.met.radiation.clearsky;

/**
 * The parameters of a met model's clear-sky radiation, as its listeners are told of them
 * (MetAdapter.clearSkyChanged).
 */
public interface ClearSkyParameters {
}
