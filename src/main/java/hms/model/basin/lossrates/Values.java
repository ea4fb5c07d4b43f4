package hms.model.basin.lossrates;

import hms.ParamRange;
import hms.model.ModelElement;
import hms.model.basin.greenampt.GreenAmptLoss;
import hms.model.basin.greenampt.InitialVariable;
import hms.model.basin.loss.LossParameters;

/**
 * The Green and Ampt values of one subbasin as the discretization editor reads, checks and sets them:
 * a view of the subbasin's {@link GreenAmptLoss}.
 */
public class Values
{
	final ModelElement element;
	final GreenAmptLoss loss;

	/** The subbasin and its Green and Ampt loss. */
	public Values( ModelElement element, GreenAmptLoss loss )
	{
		this.element = element;
		this.loss = loss;
	}

	public GreenAmptLoss getLoss()
	{
		return loss;
	}

	public ModelElement getElement()
	{
		return element;
	}

	public InitialVariable getInitialVariable()
	{
		return loss.getInitialVariable();
	}

	public void setInitialVariable( InitialVariable variable )
	{
		loss.setInitialVariable( variable );
		if ( loss.getLossParameters() != null )
			loss.getLossParameters().getParameters().setText( LossParameters.INITIAL_VARIABLE, variable.toString() );
	}

	public ParamRange getMoistureDeficit()
	{
		return loss.getInitialDeficit();
	}

	public ParamRange getInitialContent()
	{
		return loss.getInitialContent();
	}

	public ParamRange getSaturatedContent()
	{
		return loss.getSaturatedContent();
	}

	public ParamRange getHydraulicConductivity()
	{
		return loss.getConductivity();
	}

	public ParamRange getWettingFrontSuction()
	{
		return loss.getWettingFrontSuction();
	}

	public ParamRange getPercentImpervious()
	{
		return loss.getImperviousArea();
	}

	/**
	 * 0 if the text is a valid value of the range, else the range's error code; a valid value is
	 * set, in the loss parameters of the loss's plane too (what the basin file keeps and a run starts from).
	 */
	private int check( ParamRange range, String text, String name )
	{
		int status = new ParamRange( range ).setValue( text );
		if ( status == 0 && !range.toString().equals( text ) )
		{
			range.setValue( text );
			if ( loss.getLossParameters() != null )
				loss.getLossParameters().getParameters().setText( name, range.toString() );
		}
		return status;
	}

	public int checkMoistureDeficit( String text )
	{
		return check( getMoistureDeficit(), text, LossParameters.MOISTURE_DEFICIT );
	}

	public int checkInitialContent( String text )
	{
		return check( getInitialContent(), text, LossParameters.INITIAL_CONTENT );
	}

	public int checkSaturatedContent( String text )
	{
		return check( getSaturatedContent(), text, LossParameters.SATURATED_CONTENT );
	}

	public int checkHydraulicConductivity( String text )
	{
		return check( getHydraulicConductivity(), text, LossParameters.HYDRAULIC_CONDUCTIVITY );
	}

	public int checkWettingFrontSuction( String text )
	{
		return check( getWettingFrontSuction(), text, LossParameters.WETTING_FRONT_SUCTION );
	}

	public int checkPercentImpervious( String text )
	{
		return check( getPercentImpervious(), text, LossParameters.PERCENT_IMPERVIOUS );
	}
}
