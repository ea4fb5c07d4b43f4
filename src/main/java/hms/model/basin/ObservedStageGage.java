package hms.model.basin;

/**
 * An element's observed stage gage as the run and the reservoir route keep it: 001 StageGage,
 * observed and residual stage in metres or feet. There is no cumulative stage.
 */
public class ObservedStageGage extends StageGage
{
	public ObservedStageGage( BasinElement4 owner )
	{
		super( owner );
	}

	public ObservedStageGage( ObservedStageGage source, BasinElement4 owner )
	{
		super( source, owner );
	}
}
