package hms.model.basin.crosssection;

/** The kinds of reach cross section: eight station-elevation points, or tables of hydraulic values. */
public enum BasinState
{
	EIGHT_POINT,
	TABULAR
}
