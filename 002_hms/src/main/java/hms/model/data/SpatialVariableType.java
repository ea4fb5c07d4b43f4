/*
 * Lists the spatial variable types, each with an internal name, a message key for its display name
 * and an order index. toString returns the internal name, and fromName maps a name back by a
 * case-insensitive search that falls back to UNDEFINED. As a result, names written with toString
 * read back to the same constant. getDisplayName resolves the key through Messages on each call.
 */
package hms.model.data;

import hms.Messages;

public enum SpatialVariableType
{
	ALBEDO("Albedo", "SV_Albedo", 0),
	ATI("ATI", "SV_ATI", 0),
	BED_CHANGE("Bed Change", "SV_BedChange", 0),
	CLAY_BED_CHANGE("Bed Change - Clay", "SV_BedChangeClay", 0),
	SILT_BED_CHANGE("Bed Change - Silt", "SV_BedChangeSilt", 0),
	SAND_BED_CHANGE("Bed Change - Sand", "SV_BedChangeSand", 0),
	GRAVEL_BED_CHANGE("Bed Change - Gravel", "SV_BedChangeGravel", 0),
	COLD_CONTENT("Cold Content", "SV_ColdContent", 0),
	COLD_CONTENT_ATI("Cold Content ATI", "SV_ColdContentATI", 0),
	CUM_EXCESS("Cumulative Excess", "SV_CumExcess", 0),
	CUM_LOSS("Cumulative Loss", "SV_CumLoss", 0),
	CUM_PRECIP("Cumulative Precipitation", "SV_CumPrecip", 0),
	FACE_VELOCITY("Face Velocity", "SV_FaceVelocity", 0),
	HEAT_DEFICIT("Heat Deficit", "SV_HeatDeficit", 0),
	INC_EXCESS("Incremental Excess", "SV_IncExcess", 0),
	INC_LOSS("Incremental Loss", "SV_IncLoss", 0),
	INC_PRECIP("Incremental Precipitation", "SV_IncPrecip", 0),
	LIQUID_WATER_CONTENT("Liquid Water Content", "SV_LiquidWaterContent", 0),
	MELT_RATE_ATI("Melt Rate ATI", "SV_MeltRateATI", 0),
	PACK_ENERGY("Pack Energy", "SV_PackEnergy", 0),
	PACK_TEMPERATURE("Pack Temperature", "SV_PackTemperature", 0),
	SEDIMENT_CONCENTRATION("Sediment Concentration", "SV_SedimentConcentration", 0),
	CLAY_SEDIMENT_CONCENTRATION("Sediment Concentration - Clay", "SV_SedimentConcentrationClay", 0),
	SILT_SEDIMENT_CONCENTRATION("Sediment Concentration - Silt", "SV_SedimentConcentrationSilt", 0),
	SAND_SEDIMENT_CONCENTRATION("Sediment Concentration - Sand", "SV_SedimentConcentrationSand", 0),
	GRAVEL_SEDIMENT_CONCENTRATION("Sediment Concentration - Gravel", "SV_SedimentConcentrationGravel", 0),
	SNOW_DEPTH("Snow Depth", "SV_SnowDepth", 0),
	SURFACE_TEMPERATURE("Surface Temperature", "SV_SurfaceTemperature", 0),
	SWE("SWE", "SV_SWE", 0),
	FLOW_DEPTH("Flow Depth", "SV_FlowDepth", 0),
	WATER_SURFACE_ELEVATION("Water Surface Elevation", "SV_WaterSurfaceElevation", 0),
	HYDRAULIC_DEPTH("Hydraulic Depth", "SV_HydraulicDepth", 0),
	AVERAGE_CELL_VELOCITY("Average Cell Velocity", "SV_AvgCellVelocity", 0),
	/**
	 * The fallback for fromName and the default type of a new SpatialVariable, and the only
	 * constant with order index -1.
	 */
	UNDEFINED("Undefined", "", -1);

	/**
	 * fromName compares this case-insensitively, so it must stay unique ignoring case.
	 */
	private String _internalName;
	private String _displayStringKey;
	private int _orderIndex;

	private SpatialVariableType(String internalName, String displayStringKey, int orderIndex){
		_internalName = internalName;
		_displayStringKey = displayStringKey; 
		_orderIndex = orderIndex;
	}
	public String getDisplayName(){
		// Looked up on every call, so the result follows whatever Messages returns for the key at
		// that time.
		return Messages.get(_displayStringKey);
	}
	
	@Override
	public String toString(){
		return _internalName;
	}
	
	/**
	 * Scans all constants in order; for example, "cumulative precipitation" matches CUM_PRECIP. A
	 * null or unknown name returns UNDEFINED rather than throwing.
	 */
	public static SpatialVariableType fromName(String internalName){
		for(SpatialVariableType type : SpatialVariableType.values()){
			if (type.toString().equalsIgnoreCase(internalName))
				return type;
		}
		return UNDEFINED;
	}
}
