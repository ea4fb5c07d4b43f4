/*
 * Passes itself to its listener on notifyChanged; with a null listener nothing happens.
 */
package hms.model.met.frequency;

public class ListenerNotifier
{
	PrecipListener listener;
	public ListenerNotifier(PrecipListener pl)
	{
		listener = pl;
	}
	public void notifyChanged()
	{
		if(listener != null)
		{
			listener.handle(this);
		}
	}

}
