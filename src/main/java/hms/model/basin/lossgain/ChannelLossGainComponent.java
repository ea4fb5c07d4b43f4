package hms.model.basin.lossgain;

import hms.Messages;
import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.ModelCategory;
import hms.model.Parameter2;

import java.util.List;

/**
 * The channel loss/gain methods a reach can use, each with an internal name that toString returns
 * and that fromName matches (ignoring case). 002 calls this type ChannelLossMethod, 003 LossType.
 */
public enum ChannelLossGainComponent implements ModelCategory, ComponentType {
	CONSTANT("Constant"),
	PERCOLATION("Percolation"),
	NONE("None"),
	UNSPECIFIED("Unspecified");

	private final String internalName;

	ChannelLossGainComponent( String internalName )
	{
		this.internalName = internalName;
	}

	@Override
	public String toString()
	{
		return internalName;
	}

	/** The method whose internal name matches, ignoring case; UNSPECIFIED when none does. */
	public static ChannelLossGainComponent fromName( String name )
	{
		return ModelCategory.fromName( ChannelLossGainComponent.class, name, UNSPECIFIED );
	}

	/** The methods whose internal names the list holds, in its order; names matching none are left out. */
	public static List<ChannelLossGainComponent> fromList( List<String> names )
	{
		return ModelCategory.fromList( ChannelLossGainComponent.class, names );
	}

	public String getLabel()
	{
		return getDisplayName();
	}

	@Override
	public String getName()
	{
		return getDisplayName();
	}

	@Override
	public String getDisplayName()
	{
		return Messages.getString( "ChannelLossGainComponent_" + name() );
	}

	@Override
	public MethodCategory getCategory()
	{
		return MethodCategory.CHANNEL_LOSS_GAIN;
	}

	/**
	 * The named calibration parameter of the given method; no ChannelLossGainComponent method names calibration
	 * parameters, so every name is refused.
	 */
	public static Parameter2<?> createParameter( ChannelLossGainComponent method, String name, int row )
	{
		throw new IllegalArgumentException( name + " is not a valid " + method + " parameter" );
	}
}
