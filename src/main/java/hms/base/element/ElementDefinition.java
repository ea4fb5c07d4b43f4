package hms.base.element;

import hms.model.basin.Basin;

/**
 * What a new element of a basin is made from (SubbasinModel's constructor): its name, its index
 * in the basin's network and the basin it belongs to.
 */
public interface ElementDefinition
{
	String getName();

	int getIndex();

	Basin getBasin();
}
