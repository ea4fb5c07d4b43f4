package hms.model.met.vapor;

/**
 * The parameters of a met model's vapor (dew point, humidity) method, as its listeners are told
 * of them (MetAdapter.vaporChanged): the method object the model keeps implements it.
 */
public interface VaporParameters {
}
