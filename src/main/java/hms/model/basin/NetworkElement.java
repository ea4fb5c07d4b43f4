package hms.model.basin;

import hms.model.element.ElementType;

/**
 * An element that can be gathered into a compute element (ComputeElement.addElement): what the
 * gathering element asks of it is its kind.
 */
public interface NetworkElement
{
	ElementType getElementType();
}
