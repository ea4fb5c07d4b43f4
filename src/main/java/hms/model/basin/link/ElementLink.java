package hms.model.basin.link;

import hms.model.element.ElementType;

/**
 * One basin element that can be linked to a 2-D flow area: its position in the basin (the model
 * id, Basin.getElement(int)) and its type.
 */
public class ElementLink
{
    private final int modelId;
    private final ElementType type;

    public ElementLink( int modelId, ElementType type )
    {
	this.modelId = modelId;
	this.type = type;
    }

    public int getModelId()
    {
	return modelId;
    }

    public ElementType getType()
    {
	return type;
    }
}
