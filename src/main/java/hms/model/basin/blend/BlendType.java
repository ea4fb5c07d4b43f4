package hms.model.basin.blend;

/**
 * How an element's computed outflow is blended with its observed flow: not at all, a step from
 * observed to computed after the last observation, or a linear taper of the difference. An element
 * without a blend method reports NO_BLEND; UNSPECIFIED_BLEND is the kind no element has chosen.
 */
public enum BlendType
{
	UNSPECIFIED_BLEND,
	NO_BLEND,
	STEP_BLEND,
	LINEAR_TAPER_BLEND
}
