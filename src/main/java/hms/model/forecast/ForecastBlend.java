package hms.model.forecast;

import java.util.List;

/** The blending of a forecast: its blend elements, found by name. */
public interface ForecastBlend
{
	List<? extends BlendElement> getElements();

	/** The blend element of that name; null when there is none. */
	BlendElement findElement( String name );
}
