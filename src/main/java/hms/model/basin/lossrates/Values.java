package hms.model.basin.lossrates;

import hms.ParamRange;
import hms.model.ModelElement;
import hms.model.basin.greenampt.GreenAmptLoss;
import hms.model.basin.greenampt.InitialVariable;

/**
 * The Green and Ampt values of one subbasin as the discretization editor reads and checks them:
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

	/** 0 if the text is a valid value of the range, else the range's error code; nothing is set. */
	private static int check( ParamRange range, String text )
	{
		return new ParamRange( range ).setValue( text );
	}

	public int checkMoistureDeficit( String text )
	{
		return check( getMoistureDeficit(), text );
	}

	public int checkInitialContent( String text )
	{
		return check( getInitialContent(), text );
	}

	public int checkSaturatedContent( String text )
	{
		return check( getSaturatedContent(), text );
	}

	public int checkHydraulicConductivity( String text )
	{
		return check( getHydraulicConductivity(), text );
	}

	public int checkWettingFrontSuction( String text )
	{
		return check( getWettingFrontSuction(), text );
	}

	public int checkPercentImpervious( String text )
	{
		return check( getPercentImpervious(), text );
	}
}
