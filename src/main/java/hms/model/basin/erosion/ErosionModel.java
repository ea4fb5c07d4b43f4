package hms.model.basin.erosion;

import hms.model.data.TimeSeriesRecord;

/**
 * The erosion part of a subbasin's computation (Subbasin2.getErosionModel): the erosion method
 * chosen, the sediment classes it computes with, and the series of the sediment concentration
 * leaving the subbasin.
 */
public interface ErosionModel
{
	ErosionMethod getErosionMethod();

	ComputeSettings getComputeSettings();

	/** The concentration of the sediment the subbasin sends out, one value per period. */
	TimeSeriesRecord getConcentrationSeries();
}
