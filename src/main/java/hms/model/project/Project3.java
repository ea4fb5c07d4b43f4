package hms.model.project;

import hms.client.view.ElementSelector;
import hms.model.element.ComponentType;

/**
 * One compute of a project as a list of computes holds it (the items of an analysis, the computes
 * a results frame follows): its name, its kind and the basin and met models it joins, by the ids
 * the project finds them by. Every ComputeResult is one.
 */
public interface Project3 {

	String getName();

	ComponentType getType();

	String getBasinId();

	String getMetId();

	/** The DSS file the compute's results are stored in. */
	String getDssFileName();

	/** The F part of the compute's result records. */
	String getFPart();

	/** Which series of which elements the compute records. */
	ElementSelector<?> getSelector();
}
