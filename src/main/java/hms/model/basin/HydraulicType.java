package hms.model.basin;

/**
 * How an element passes its flow on: unregulated (the flow follows from the element's inflow) or
 * regulated (a reservoir's route method releases it).
 */
public enum HydraulicType
{
	UNREGULATED,
	REGULATED
}
