package hms.model.met.radiation.solar;

/**
 * The parameters of a met model's short-wave (solar) radiation method, as its listeners are told
 * of them (MetAdapter.solarChanged): the method object the model keeps implements it.
 */
public interface SolarParameters {
}
