package hms.model.basin.maps;

/**
 * The parameters of one background map of a basin model, kept by ModelRegistry in its cache of
 * maps by basin name and map name (setBasinMaps, getOrCreateBasinMaps, clearBasinMaps). The
 * registry only stores and hands back these objects.
 */
public class MapParameterData {
}
