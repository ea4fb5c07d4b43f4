package hms.model.basin.erosion;

import hms.ParamRange;
import hms.model.basin.sediment.ErosionParameters;

/**
 * The six MUSLE parameters of a subbasin as the basin-wide MUSLE table lists them (erodibility,
 * topographic, cover and practice factors, flow threshold, concentration exponent), with the
 * gradation curve its load is split by.
 */
public interface ErosionMuscleData
{
	ParamRange firstParameter();

	ParamRange secondParameter();

	ParamRange thirdParameter();

	ParamRange fourthParameter();

	ParamRange fifthParameter();

	ParamRange sixthParameter();

	ErosionParameters getDiameterTable();
}
