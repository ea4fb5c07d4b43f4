package hms.model.basin;

import hms.model.ElementModel;

/** An element as the basin schematic shows it: its name and its place on the map. */
public interface SchematicElement
{
	String getName();

	ElementModel getModel();
}
