package hms.copy;

import hms.model.data.GridType;

/**
 * A new grid data component as the new-grid dialog collects it: its name, description and the
 * kind of values it holds. GridRegistry.register makes it in the project's grid data.
 */
public class GridDefinition
{
    private final String name;
    private final String description;
    private final GridType type;

    public GridDefinition( String name, String description, GridType type )
    {
	this.name = name;
	this.description = description;
	this.type = type;
    }

    public String getName()
    {
	return name;
    }

    public String getDescription()
    {
	return description;
    }

    public GridType getType()
    {
	return type;
    }
}
