package hms.model.basin.cache;

/**
 * The cached state of the diversion an element's compute cache belongs to. The elements hold it
 * only by reference (BasinElement4.getDiversionCache, Diversion, AggregationElement); no caller
 * reads anything from it yet.
 */
public class DiversionCache
{
}
