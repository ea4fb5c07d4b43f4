package hms.model.basin;

/**
 * The locks a basin model's explorer popup sets: whether its elements are locked (no element
 * may be added, removed or renamed) and whether its hydrologic order is locked (the elements may
 * not be moved up or down or sorted).
 */
public class LockSettings
{
	private boolean elementsLocked;
	private boolean orderLocked;

	public boolean isElementsLocked()
	{
		return elementsLocked;
	}

	public void setElementsLocked( boolean locked )
	{
		this.elementsLocked = locked;
	}

	public boolean isOrderLocked()
	{
		return orderLocked;
	}

	public void setOrderLocked( boolean locked )
	{
		this.orderLocked = locked;
	}
}
