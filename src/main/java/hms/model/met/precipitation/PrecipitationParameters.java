package hms.model.met.precipitation;

/**
 * The parameters of a met model's precipitation method, as its listeners are told of them
 * (MetAdapter.precipitationChanged): the method object the model keeps implements it.
 */
public interface PrecipitationParameters {
}
