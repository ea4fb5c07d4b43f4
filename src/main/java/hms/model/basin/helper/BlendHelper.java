package hms.model.basin.helper;

import hms.model.basin.BasinElement4;
import hms.model.basin.blend.BlendType;

/**
 * Keeps a routed element's blending in step with the element: while attached it answers the
 * element's blend kind, and the element drops it (detach) when it stops being routed.
 */
public class BlendHelper
{
	private BasinElement4 element;

	public BlendHelper( BasinElement4 element )
	{
		this.element = element;
	}

	public BasinElement4 getElement()
	{
		return element;
	}

	/** The blend kind of the element; NO_BLEND once detached. */
	public BlendType getBlendType()
	{
		return element == null ? BlendType.NO_BLEND : element.getBlendType();
	}

	public void detach()
	{
		element = null;
	}
}
