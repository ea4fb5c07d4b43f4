package hms.model.met.et;

/**
 * The parameters of a met model's evapotranspiration method, as its listeners are told of them
 * (MetAdapter.evapotranspirationParametersChanged): the method object the model keeps implements it.
 */
public interface EtParameters {
}
