package hms.model.basin.erosion;

/**
 * The bed-load formula a subbasin's sediment transport method computes with (SedimentBase.getType).
 */
public enum SedimentFormula
{
	WILCOCK
}
