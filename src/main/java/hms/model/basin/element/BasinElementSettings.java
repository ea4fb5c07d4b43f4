package hms.model.basin.element;

/**
 * The snow settings of a basin element that it takes as text (BasinElementTask): its snow by
 * elevation band, hms.model.basin.SnowMethod.LumpedSnow.
 */
public interface BasinElementSettings
{
	/** Takes the settings from their text, as the basin file gives them. */
	void setValue( String value );
}
