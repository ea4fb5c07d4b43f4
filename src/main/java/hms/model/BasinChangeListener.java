package hms.model;

import hms.ParamRange;
import hms.model.basin.ConnectionLink;
import hms.model.basin.StageFlowTable;
import java.util.List;

/**
 * A listener on one model element: made with its element, it registers itself there and stays
 * until disposed. The element calls it when its name changes; subclasses override the events they
 * need. A name change comes in as onNameChanged, which passes it on as nameChanged and then
 * onNameChange, so a subclass may take it under any of those names.
 */
public class BasinChangeListener
{
	private ModelElement element;

	public BasinChangeListener()
	{
	}

	public BasinChangeListener( ModelElement element )
	{
		this.element = element;
		if ( element != null )
		{
			element.addListener( this );
		}
	}

	/** The element this listener is made with; kept once disposed. */
	public ModelElement getElement()
	{
		return element;
	}

	/** Takes the listener off its element; a second dispose finds it gone and removes nothing. */
	public void dispose()
	{
		if ( element != null )
		{
			element.removeListener( this );
		}
	}

	public void onNameChanged( String oldName, String newName )
	{
		nameChanged( oldName, newName );
	}

	public void nameChanged( String oldName, String newName )
	{
		onNameChange( oldName, newName );
	}

	public void onNameChange( String oldName, String newName )
	{
	}

	// Changes of a basin element (BasinElement4 calls them on its BasinListenerAdapter listeners).

	public void areaChanged( ParamRange area )
	{
	}

	public void computationPointChanged( boolean computationPoint )
	{
	}

	public void linksChanged( List links )
	{
	}

	public void linkChanged( ConnectionLink link )
	{
	}

	public void stageFlowTableChanged( StageFlowTable table )
	{
	}

	public void referenceFlowChanged( ParamRange referenceFlow, String label )
	{
	}

	public void pictureChanged( String picture )
	{
	}

	public void referenceGageChanged( String name )
	{
	}

	public void referenceGageEnabledChanged( boolean enabled )
	{
	}

	/** A numeric parameter of the element's methods changed. */
	public void parameterChanged( NumericMethodParameter parameter )
	{
	}
}
